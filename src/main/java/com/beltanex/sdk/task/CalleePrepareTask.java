/*
 * Sends the callee user id to the prepare endpoint as a signed request. On a 200 response whose
 * result reports success, it copies the returned account and tcp values into static SdkConfig
 * fields and then calls onSuccess. Every failure is logged to file and reported through onError
 * with code 302040: a non-success result, another HTTP status, or an I/O, JSON or other exception.
 * Callers can tell the causes apart only by the message.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.CalleePrepareVO;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 被叫方请求服务端，分配需要使用的资源信息
 */
class CalleePrepareTask extends BaseTask {
    
    /**
     * This is the only request parameter. It is set once in the constructor and sent as given.
     */
    private String calleeUserId;

    CalleePrepareTask(int taskId, TaskResultListener listener, String calleeUserId) {
        super(taskId, listener);
        this.calleeUserId = calleeUserId;
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getCalleePrepareUrl());
            req.addStringParam("calleeUserId", calleeUserId);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("CalleePrepareTask, response:" + res);
            // Only status 200 leads to parsing. Any other status, including other 2xx codes, goes
            // to the else branch with the code in the message.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    // The SdkConfig writes below come after fromJson returns, so if parsing
                    // throws, none of them happen.
                    CalleePrepareVO resultVo = CalleePrepareVO.fromJson(resultVO.getData());
                    //apply config
                    SdkConfig.sipUserId = resultVo.getCallerVosUserId();
                    // These are static, shared fields. DialPeerTask, DialPstnTask and
                    // JoinChannelTask write the same sipUserId and sipPassword, so the task that
                    // succeeds last decides their values.
                    SdkConfig.sipPassword = resultVo.getCallerVosUserPwd();
                    SdkConfig.calleeUserId = resultVo.getCalleeUserId();
                    SdkConfig.tcpUserId = resultVo.getTcpUserId();
                    SdkConfig.tcpPassword = resultVo.getTcpPwd();
                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("CalleePrepareTask, ResultVO Failed:" + res);
                    FYError error = new FYError(302040, resultVO.getMessage());
                    onError(error);
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("CalleePrepareTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(302040, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("CalleePrepareTask, IO_Exception: " + ex.getMessage());
            FYError error = new FYError(302040, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("CalleePrepareTask, JSON_Exception: " + ex.getMessage());
            FYError error = new FYError(302040, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("CalleePrepareTask, Exception: " + ex.getMessage());
            FYError error = new FYError(302040, "error:" + ex.getMessage());
            onError(error);
        }
    }
}
