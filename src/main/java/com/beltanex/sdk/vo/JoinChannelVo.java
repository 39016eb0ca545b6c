/*
 * Holds a join reply with the same four caller and call fields as DialPeerVo plus tcpUserId and
 * tcpPwd; fromJson is the only code that fills it.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入信息，包括TCP用户和密码
 */
public class JoinChannelVo {
    private String callerVosUserId;
    private String callerVosUserPwd;
    private String callId;
    private String callee;
    /**
     * This TCP credential pair is read from the same JSON keys that MonitorVo uses.
     */
    private String tcpUserId;
    private String tcpPwd;

    public String getCallerVosUserId() {
        return callerVosUserId;
    }

    public String getCallerVosUserPwd() {
        return callerVosUserPwd;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallee() {
        return callee;
    }

    public String getTcpUserId() {
        return tcpUserId;
    }

    public String getTcpPwd() {
        return tcpPwd;
    }

    /**
     * All six keys are required: a missing one makes getString throw JSONException, and the partly
     * filled instance is dropped with the exception.
     */
    public static JoinChannelVo fromJson(String json) throws JSONException {
        JoinChannelVo joinChannelVo = new JoinChannelVo();
        JSONObject jobj = new JSONObject(json);
        joinChannelVo.callerVosUserId = jobj.getString("callerVosUserId");
        joinChannelVo.callerVosUserPwd = jobj.getString("callerVosUserPwd");
        joinChannelVo.callId = jobj.getString("callId");
        joinChannelVo.callee = jobj.getString("callee");
        joinChannelVo.tcpUserId = jobj.getString("tcpUserId");
        joinChannelVo.tcpPwd = jobj.getString("tcpPwd");
        return joinChannelVo;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "JoinChannelVO{" +
                "callerVosUserId='" + callerVosUserId + '\'' +
                ", callerVosUserPwd='" + callerVosUserPwd + '\'' +
                ", callId='" + callId + '\'' +
                ", callee='" + callee + '\'' +
                ", tcpUserId='" + tcpUserId + '\'' +
                ", tcpPwd='" + tcpPwd + '\'' +
                '}';
    }
}
