/*
 * Holds the reply to a dial request; fromJson is the only code that fills it, and the getters read
 * it.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起呼叫的返回信息
 */
public class DialPeerVo {
    private String callerVosUserId;
    private String callerVosUserPwd;
    private String callId;
    private String callee;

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

    /**
     * All four keys must be present, or getString throws JSONException and nothing is returned;
     * non-string JSON values such as numbers are turned into their string form.
     */
    public static DialPeerVo fromJson(String json) throws JSONException {
        DialPeerVo dialPeerVo = new DialPeerVo();
        JSONObject jobj = new JSONObject(json);
        dialPeerVo.callerVosUserId = jobj.getString("callerVosUserId");
        dialPeerVo.callerVosUserPwd = jobj.getString("callerVosUserPwd");
        dialPeerVo.callId = jobj.getString("callId");
        dialPeerVo.callee = jobj.getString("callee");
        return dialPeerVo;
    }

    @Override
    public String toString() {
        // Prints every field, callerVosUserPwd included, without quotes.
        return "DialPeerVO[" +
                "callerVosUserId=" + callerVosUserId +
                ", callerVosUserPwd=" + callerVosUserPwd +
                ", callId=" + callId +
                ", callee=" + callee +
                ']';
    }
}
