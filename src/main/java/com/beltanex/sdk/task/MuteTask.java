/*
 * Turns muting on or off for one user in a channel through a signed HTTP request and reports only
 * success or failure. The boolean becomes a "Y"/"N" flag at construction. The request carries
 * channelId, userId, userType and that flag, and success requires status 200 plus a successful
 * ResultVO. All failures map to FYError 302020, with a message naming the HTTP code, IO error,
 * invalid data or the exception text.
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

class MuteTask extends BaseTask {
    private String channelId;
    private String userId;
    private String userType;
    private String enableFlag;

    MuteTask(int taskId, TaskResultListener listener, String channelId, String userId, String userType, boolean enabled) {
        super(taskId, listener);
        this.channelId = channelId;
        this.userId = userId;
        this.userType = userType;
        // true becomes "Y" and false "N"; this string is what is sent as the enable parameter.
        this.enableFlag = enabled ? "Y" : "N";
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getMuteChannelUrl());
            req.addStringParam("channelId", channelId);
            req.addStringParam("userId", userId);
            req.addStringParam("userType", userType);
            req.addStringParam("enable", enableFlag);

            // No timeout is set, so HttpRequest's default applies.
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("MuteTask, response:" + res);

            // Any status but 200 fails without parsing the body.
            if (res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if(resultVO.isSuccess()) {
                    onSuccess();
                } else {
                    SdkLogger.errorToFile("MuteTask, ResultVO Failed:" + res);
                    onError(new FYError(302020, resultVO.getMessage()));
                }
            } else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("MuteTask, ResCode_Not_200, code:" + code);
                onError(new FYError(302020, "Http response code:" + code));
            }

        } catch (IOException e) {
            SdkLogger.errorToFile("MuteTask, IO_Exception:" + e.getMessage());
            onError(new FYError(302020, "IO error"));
        } catch (JSONException e) {
            SdkLogger.errorToFile("MuteTask, JSON_Exception:" + e.getMessage());
            onError(new FYError(302020, "Invalid data"));
        } catch (Exception e) {
            SdkLogger.errorToFile("MuteTask, Exception:" + e.getMessage());
            onError(new FYError(302020, "Error:" + e.getMessage()));
        }
    }
}
