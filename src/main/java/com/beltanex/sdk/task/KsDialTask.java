/*
 * Asks the server to dial a callee for a caller user id, using a key-signed request with a timeout
 * of 10000. Only the result's success flag is checked; success calls onSuccess. Every failure goes
 * through notifyFailure with KsErrorCode.DIAL_ERROR. getCallee returns the callee given to the
 * constructor.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.ks.KsErrorCode;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

public class KsDialTask extends BaseTask {

    private final String callerUserId;
    private final String callee;

    /**
     * The parameter named caller is stored as callerUserId and sent under that key.
     */
    public KsDialTask(int taskId, TaskResultListener listener, String caller, String callee) {
        super(taskId, listener);
        this.callerUserId = caller;
        this.callee = callee;
    }

    @Override
    public void execute() {
        try {
            HttpRequest req = new HttpRequest(KsUrls.getDialUrl());
            req.addStringParam("callerUserId", callerUserId);
            // The callee is sent as given, with no check.
            req.addStringParam("callee", callee);
            req.setTimeout(10000);
            HttpResponse res = ApiRequests.sendWithKeySignature(req);
            SdkLogger.info("KsDialTask, response:" + res);
            // Any status other than 200 skips parsing and is reported with its code in the
            // message.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    //notify success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("KsDialTask, ResultVO Failed:" + res);
                    notifyFailure(resultVO.getMessage());
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("KsDialTask, ResCode_Not_200, code:" + code);
                notifyFailure("Http response code:" + code);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("KsDialTask, IO_Exception:" + ex.getMessage());
            notifyFailure("IO error");
        }catch (JSONException ex) {
            SdkLogger.errorToFile("KsDialTask, JSON_Exception:" + ex.getMessage());
            notifyFailure("Invalid data");
        }catch (Exception ex) {
            // This logs the exception with its stack trace before reporting DIAL_ERROR.
            SdkLogger.error("KsDialTask, Exception:" + ex.getMessage(), ex);
            notifyFailure("Error:" + ex.getMessage());
        }
    }

    /**
     * Every failure path passes through here, so all errors share DIAL_ERROR and differ only in
     * their message.
     */
    private void notifyFailure(String msg) {
        onError(new FYError(KsErrorCode.DIAL_ERROR, msg));
    }

    /**
     * Returns the constructor value unchanged.
     */
    public String getCallee() {
        return callee;
    }
}
