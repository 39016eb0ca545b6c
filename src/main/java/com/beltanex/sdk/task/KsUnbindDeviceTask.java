/*
 * Asks the server to unbind a user's device with one signed HTTP request on the worker thread,
 * then reports through BaseTask's callbacks. Success needs both status 200 and a successful
 * ResultVO. Every other outcome, IO and JSON errors included, becomes a single onError with
 * UNBIND_DEVICE_ERROR and a short message. No response data is kept, so onTaskDone only signals
 * that the call went through.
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

public class KsUnbindDeviceTask extends BaseTask {
    private final String userId;

    public KsUnbindDeviceTask(int taskId, TaskResultListener listener, String userId) {
        super(taskId, listener);
        this.userId = userId;
    }

    @Override
    public void execute() {
        try {
            HttpRequest req = new HttpRequest(KsUrls.getUnbindDeviceUrl());
            // userId is the only parameter sent.
            req.addStringParam("userId", userId);
            req.setTimeout(10000);

            HttpResponse res = ApiRequests.sendWithKeySignature(req);
            SdkLogger.info("KsUnbindDeviceTask, response:" + res);

            // Any status but 200 fails without reading the body, with the code in the message,
            // e.g. "Http response code:500".
            if (res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if(resultVO.isSuccess()) {
                    onSuccess();
                } else {
                    SdkLogger.errorToFile("KsUnbindDeviceTask, ResultVO Failed:" + res);
                    fail(resultVO.getMessage());
                }
            } else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("KsUnbindDeviceTask, ResCode_Not_200, code:" + code);
                fail("Http response code:" + code);
            }

        } catch (IOException e) {
            SdkLogger.errorToFile("KsUnbindDeviceTask, IO_Exception:" + e.getMessage());
            fail("IO error");
        } catch (JSONException e) {
            SdkLogger.errorToFile("KsUnbindDeviceTask, JSON_Exception:" + e.getMessage());
            fail("Invalid data");
        } catch (Exception e) {
            // This last catch also logs the stack trace and passes the exception's message to the
            // listener.
            SdkLogger.error("KsUnbindDeviceTask, Exception:" + e.getMessage(), e);
            fail("Error:" + e.getMessage());
        }
    }

    private void fail(String errorMsg) {
        onError(new FYError(KsErrorCode.UNBIND_DEVICE_ERROR, errorMsg));
    }
}
