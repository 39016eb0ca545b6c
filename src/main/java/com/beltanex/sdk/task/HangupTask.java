/*
 * Sends a channel id, user id and user type to the hang-up endpoint as a signed request. It
 * reports the result through onSuccess or onError. Only the result's success flag is checked: no
 * data is parsed and SdkConfig is not touched. The error code for all failure paths is fixed in
 * the constructor from userType, and every catch and else branch uses it.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 请求服务端挂断频道中的用户，userType为"all"时挂断所有用户
 */
class HangupTask extends BaseTask {

    private String channelId;
    private String userId;
    private String userType;
    /**
     * Chosen once in the constructor. A userType of "all" gives 302090; any other value gives
     * 302080, for example "caller" gives 302080.
     */
    private final int errorCode;

    HangupTask(int taskId, TaskResultListener listener, String channelId, String userId, String userType) {
        super(taskId, listener);
        this.channelId = channelId;
        this.userId = userId;
        this.userType = userType;
        // Calling equals on the literal means a null userType does not throw here and simply
        // selects 302080.
        if("all".equals(userType)) {
            errorCode = 302090;
        }else {
            errorCode = 302080;
        }
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getHangupChannelUrl());
            req.addStringParam("channelId", channelId);
            req.addStringParam("userId", userId);
            req.addStringParam("userType", userType);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("HangupTask, response:" + res);
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                // A successful result needs no further parsing, because the reply carries nothing
                // that is used.
                if (resultVO.isSuccess()) {
                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("HangupTask, ResultVO Failed:" + res);
                    FYError error = new FYError(errorCode, resultVO.getMessage());
                    onError(error);
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("HangupTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(errorCode, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("HangupTask, IO_Exception:" + ex.getMessage());
            FYError error = new FYError(errorCode, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("HangupTask, JSON_Exception:" + ex.getMessage());
            FYError error = new FYError(errorCode, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("HangupTask, Exception:" + ex.getMessage());
            FYError error = new FYError(errorCode, "Error:" + ex.getMessage());
            onError(error);
        }
    }
}
