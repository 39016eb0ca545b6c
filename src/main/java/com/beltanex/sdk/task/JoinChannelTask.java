/*
 * Asks the server to let a caller user id join a channel. It sends both ids and the option values
 * as a signed request. On a 200 response with a successful result, it stores the returned account
 * id, password, callee, call id, tcp user id and tcp password in static SdkConfig fields, then
 * calls onSuccess. All other outcomes are logged to file and reported through onError with code
 * 302010. This task writes the largest set of SdkConfig fields among these tasks, so its values
 * replace those stored by DialPeerTask, DialPstnTask and CalleePrepareTask.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.JoinChannelVo;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 请求服务端加入频道，并应用服务端返回的资源信息
 */
class JoinChannelTask extends BaseTask {

    private String callerUserId;
    private String channelId;
    private FYOptionData option;

    /**
     * The parameter order is channelId then callerUserId, the reverse of the field order. Swapping
     * them at a call site would send each id under the wrong key.
     */
    JoinChannelTask(int taskId, TaskResultListener listener, String channelId, String callerUserId, FYOptionData option) {
        super(taskId, listener);
        this.callerUserId = callerUserId;
        this.channelId = channelId;
        this.option = option;
    }

    @Override
    void execute() {
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getJoinChannelUrl());
            req.addStringParam("callerUserId", callerUserId);
            req.addStringParam("channelId", channelId);
            // The option must be non-null here. Its fields are read at execute time, and a null is
            // reported by the last catch with code 302010.
            req.addIntParam("maxDuration", option.maxDuration);
            req.addStringParam("isRecord", option.isRecord? "Y":"N");
            req.addStringParam("extraData",option.data);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.debug("JoinChannelTask, response:" + res);
            // Only status 200 is parsed; other statuses are reported with their code in the
            // message.
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    // If fromJson throws, none of the six SdkConfig writes below happen.
                    JoinChannelVo resultVo = JoinChannelVo.fromJson(resultVO.getData());
                    //apply config
                    SdkConfig.sipUserId = resultVo.getCallerVosUserId();
                    SdkConfig.sipPassword = resultVo.getCallerVosUserPwd();
                    SdkConfig.callee = resultVo.getCallee();
                    SdkConfig.callId = resultVo.getCallId();
                    // DialPeerTask and DialPstnTask do not write the tcp fields, so after a join
                    // these two keep their values until another task replaces them.
                    SdkConfig.tcpUserId = resultVo.getTcpUserId();
                    SdkConfig.tcpPassword = resultVo.getTcpPwd();
                    //success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("JoinChannelTask, ResultVO Failed:" + res);
                    FYError error = new FYError(302010, resultVO.getMessage());
                    onError(error);
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("JoinChannelTask, ResCode_Not_200, code:" + code);
                FYError error = new FYError(302010, "Http response code:" + code);
                onError(error);
            }

        }catch (IOException ex) {
            SdkLogger.errorToFile("JoinChannelTask, IO_Exception:" + ex.getMessage());
            FYError error = new FYError(302010, "IO error");
            onError(error);
        }catch (JSONException ex) {
            SdkLogger.errorToFile("JoinChannelTask, JSON_Exception:" + ex.getMessage());
            FYError error = new FYError(302010, "Invalid data");
            onError(error);
        }catch (Exception ex) {
            SdkLogger.errorToFile("JoinChannelTask, Exception:" + ex.getMessage());
            FYError error = new FYError(302010, "Error:" + ex.getMessage());
            onError(error);
        }
    }
}
