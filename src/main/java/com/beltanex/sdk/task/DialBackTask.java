/*
 * Sends the callee and caller phone numbers, both display strings and the call options to the
 * dial-back endpoint as a signed request. On a 200 response with a successful result, it parses
 * the data and stores only the returned call id before calling onSuccess. Any other outcome is
 * logged to file and passed to onError with code 302060; the message shows the cause, such as "IO
 * error" or "Invalid data". The option object is read in execute, not in the constructor. A null
 * option therefore shows up as an exception caught by the last catch, not as a failure at
 * construction.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.DialBackVO;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 向服务端发送回拨请求，包含主叫和被叫信息
 * 服务端返回相应的资源信息
 */
class DialBackTask extends BaseTask {

    private String calleePhoneNumber;
    private String calleeDisplay;
    private String callerPhoneNumber;
    private String callerDisplay;
    /**
     * Supplies maxDuration, isRecord and data at execute time. If it is null, the field access
     * throws and the last catch reports it under 302060.
     */
    private FYOptionData option;

    DialBackTask(int taskId, TaskResultListener listener, String calleePhoneNumber,
                 String calleeDisplay, String callerPhoneNumber,
                 String callerDisplay, FYOptionData option) {
        super(taskId, listener);
        this.calleePhoneNumber = calleePhoneNumber;
        this.calleeDisplay = calleeDisplay;
        this.callerPhoneNumber = callerPhoneNumber;
        this.callerDisplay = callerDisplay;
        this.option = option;
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getDialBackUrl());
            req.addStringParam("calleePhoneNumber", calleePhoneNumber);
            req.addStringParam("calleeDisplay", calleeDisplay);
            req.addStringParam("callerPhoneNumber", callerPhoneNumber);
            req.addStringParam("callerDisplay", callerDisplay);
            req.addIntParam("maxDuration", option.maxDuration);
            // The boolean is sent as a string: isRecord true becomes "Y", false becomes "N".
            req.addStringParam("isRecord", option.isRecord? "Y":"N");
            req.addStringParam("extraData",option.data);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("DialBackTask, response:" + res);
            // A status other than 200 skips parsing entirely and leaves SdkConfig.callId
            // unchanged.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    // A JSONException raised while parsing the result data is reported as "Invalid
                    // data" with code 302060.
                    DialBackVO resultVo = DialBackVO.fromJson(resultVO.getData());
                    // Only callId is taken from the reply. The other SdkConfig fields keep
                    // whatever an earlier task stored.
                    SdkConfig.callId = resultVo.getCallId();
                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("DialBackTask, ResultVO Failed:" + res);
                    FYError error = new FYError(302060, resultVO.getMessage());
                    onError(error);
                }
            }else {
                // The status goes into the message text; for example, a 500 reply gives "Http
                // response code:500".
                int code = res.getStatusCode();
                SdkLogger.errorToFile("DialBackTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(302060, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("DialBackTask, IO_Exception:" + ex.getMessage());
            FYError error = new FYError(302060, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("DialBackTask, JSON_Exception:" + ex.getMessage());
            FYError error = new FYError(302060, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("DialBackTask, Exception:" + ex.getMessage());
            FYError error = new FYError(302060, "Error:" + ex.getMessage());
            onError(error);
        }
    }
}
