/*
 * Asks the server to set up a call from one user id to another. It sends both ids and the option
 * values as a signed request. On a 200 response with a successful result, it writes the returned
 * account id, password, callee and call id into static SdkConfig fields and calls onSuccess. Every
 * other outcome is logged to file and passed to onError with code 302030. DialPstnTask and
 * JoinChannelTask write the same SdkConfig fields, so whichever of these succeeds last decides the
 * values.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.DialPeerVo;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 向服务端发送呼叫请求，包含主叫和被叫信息
 * 服务端返回相应的资源信息，SDK应用上述资源进行呼叫
 */
class DialPeerTask extends BaseTask {

    private String calleeUserId;
    private String callerUserId;
    /**
     * Read only in execute. It must be non-null by then, otherwise the last catch reports an
     * error.
     */
    private FYOptionData option;

    DialPeerTask(int taskId, TaskResultListener listener, String calleeUserId, String callerUserId, FYOptionData option) {
        super(taskId, listener);
        this.calleeUserId = calleeUserId;
        this.callerUserId = callerUserId;
        this.option = option;
    }

    @Override
    void execute() {
        try {
            SdkLogger.debug("DialPeerTask, doing start");
            HttpRequest req = new HttpRequest(SdkUrls.getDialPeerUrl());
            req.addStringParam("calleeUserId", calleeUserId);
            req.addStringParam("callerUserId", callerUserId);
            // maxDuration goes out as an int parameter, and isRecord is mapped to "Y" or "N".
            req.addIntParam("maxDuration", option.maxDuration);
            req.addStringParam("isRecord", option.isRecord? "Y":"N");
            req.addStringParam("extraData",option.data);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("DialPeerTask, response:" + res);
            // Only status 200 is parsed; other statuses are reported with their code in the
            // message.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    // This writes callee and callId but leaves tcpUserId and tcpPassword as an
                    // earlier task set them, unlike JoinChannelTask.
                    DialPeerVo resultVo = DialPeerVo.fromJson(resultVO.getData());
                    //apply config
                    SdkConfig.sipUserId = resultVo.getCallerVosUserId();
                    SdkConfig.sipPassword = resultVo.getCallerVosUserPwd();
                    SdkConfig.callee = resultVo.getCallee();
                    SdkConfig.callId = resultVo.getCallId();

                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("DialPeerTask, ResultVO Failed:" + res);
                    FYError error = new FYError(302030, resultVO.getMessage());
                    onError(error);
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("DialPeerTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(302030, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("DialPeerTask, IO_Exception:" + ex.getMessage());
            FYError error = new FYError(302030, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("DialPeerTask, JSON_Exception:" + ex.getMessage());
            FYError error = new FYError(302030, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("DialPeerTask, Exception:" + ex.getMessage());
            FYError error = new FYError(302030, "Error:" + ex.getMessage());
            onError(error);
        }
    }
}
