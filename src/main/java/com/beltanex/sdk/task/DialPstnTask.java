/*
 * Requests a call from a user id to a phone number. It sends the number, the caller id, one
 * display string and the options as a signed request. On a 200 response with a successful result,
 * it writes the returned account id, password, callee and call id into static SdkConfig fields and
 * calls onSuccess. Other outcomes are logged to file and reported through onError with code
 * 302050. It follows the same request, parse and apply steps as DialPeerTask; it differs in its
 * endpoint, the phone-number and display parameters, and the error code.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.DialPstnVO;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 向服务端发送呼叫请求，包含主叫和被叫信息
 * 服务端返回相应的资源信息，SDK应用上述资源进行呼叫
 */
class DialPstnTask extends BaseTask{
    private String calleePhoneNumber;
    private String callerUserId;
    /**
     * Sent as the single "display" parameter. DialBackTask, by contrast, sends separate caller and
     * callee display values.
     */
    private String display;
    private FYOptionData option;


    DialPstnTask(int taskId, TaskResultListener listener,
                 String calleePhoneNumber, String callerUserId,
                 String display, FYOptionData option) {
        super(taskId, listener);
        this.calleePhoneNumber = calleePhoneNumber;
        this.callerUserId = callerUserId;
        this.display = display;
        this.option = option;
    }

    @Override
    void execute() {
        // Written before the try block, so it is logged even when building the request throws.
        SdkLogger.debug("DialPstnTask doing()");
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getDialPstnUrl());
            req.addStringParam("calleePhoneNumber", calleePhoneNumber);
            req.addStringParam("callerUserId", callerUserId);
            req.addStringParam("display", display);
            req.addIntParam("maxDuration", option.maxDuration);
            // The boolean is sent as "Y" or "N"; for example, isRecord false sends "N".
            req.addStringParam("isRecord", option.isRecord? "Y":"N");
            req.addStringParam("extraData",option.data);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("DialPstnTask, response:" + res);
            // Any status other than 200 skips parsing and leaves the SdkConfig fields unchanged.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    // If fromJson throws, none of the four SdkConfig fields below are written.
                    DialPstnVO resultVo = DialPstnVO.fromJson(resultVO.getData());
                    //apply config
                    SdkConfig.sipUserId = resultVo.getCallerVosUserId();
                    // These overwrite the values any earlier dial or join task stored.
                    SdkConfig.sipPassword = resultVo.getCallerVosUserPwd();
                    SdkConfig.callee = resultVo.getCallee();
                    SdkConfig.callId = resultVo.getCallId();
                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("DialPstnTask, ResultVO Failed:" + res);
                    FYError error = new FYError(302050, resultVO.getMessage());
                    onError(error);
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("DialPstnTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(302050, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("DialPstnTask, IO_Exception:" + ex.getMessage());
            FYError error = new FYError(302050, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("DialPstnTask, JSON_Exception:" + ex.getMessage());
            FYError error = new FYError(302050, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("DialPstnTask, Exception:" + ex.getMessage());
            FYError error = new FYError(302050, "Error:" + ex.getMessage());
            onError(error);
        }
    }
}
