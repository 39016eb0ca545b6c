/*
 * Requests monitoring of a channel for a user. On success it stores the TCP credentials returned
 * by the server in SdkConfig's static fields, then reports completion. It sends a signed request
 * with no explicit timeout and parses the result data into a MonitorVo. Every failure becomes
 * FYError 302070, with a message that tells which stage failed. The class is package-private;
 * TaskExecutor.monitor creates it with task id 20.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.vo.MonitorVo;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

class MonitorTask extends BaseTask {
    private String channelId;
    private String userId;

    MonitorTask(int taskId, TaskResultListener listener, String channelId, String userId) {
        super(taskId, listener);
        this.channelId = channelId;
        this.userId = userId;
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getMonitorChannelUrl());
            req.addStringParam("channelId", channelId);
            req.addStringParam("userId", userId);

            // No setTimeout call here, so the request uses HttpRequest's own default, unlike the
            // Ks tasks which set 10000.
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("MonitorTask, response:" + res);

            if (res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if(resultVO.isSuccess()) {
                    MonitorVo vo = MonitorVo.fromJson(resultVO.getData());
                    // The credentials are written before onSuccess so they are already in place
                    // when the listener hears of success. They are shared statics, so each later
                    // successful monitor call overwrites them.
                    SdkConfig.tcpUserId = vo.getTcpUserId();
                    SdkConfig.tcpPassword = vo.getTcpPwd();
                    onSuccess();
                } else {
                    SdkLogger.errorToFile("MonitorTask, ResultVO Failed:" + res);
                    // The same code, 302070, is used on every failure path; only the message
                    // differs.
                    onError(new FYError(302070, resultVO.getMessage()));
                }
            } else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("MonitorTask, ResCode_Not_200, code:" + code);
                onError(new FYError(302070, "Http response code:" + code));
            }
        } catch (IOException e) {
            SdkLogger.errorToFile("MonitorTask, IO_Exception:" + e.getMessage());
            onError(new FYError(302070, "IO error"));
        } catch (JSONException e) {
            SdkLogger.errorToFile("MonitorTask, JSON_Exception:" + e.getMessage());
            onError(new FYError(302070, "Invalid data"));
        } catch (Exception e) {
            // The generic catch logs only the message, not the stack trace.
            SdkLogger.errorToFile("MonitorTask, Exception:" + e.getMessage());
            onError(new FYError(302070, "Error:" + e.getMessage()));
        }
    }
}
