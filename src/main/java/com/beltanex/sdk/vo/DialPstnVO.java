/*
 * Parses a dial-PSTN reply into four strings: two caller credential values, the callee and the
 * call id. fromJson is the only way an instance gets filled, and the class has getters only.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫电话号码的返回信息，键与DialPeerVo相同
 */
public class DialPstnVO {
    private String callerVosUserId;
    private String callerVosUserPwd;
    private String callee;
    private String callId;

    public String getCallerVosUserId() {
        return callerVosUserId;
    }

    public String getCallerVosUserPwd() {
        return callerVosUserPwd;
    }

    public String getCallee() {
        return callee;
    }

    public String getCallId() {
        return callId;
    }

    /**
     * All four keys are required. Malformed JSON or a missing key throws JSONException.
     */
    public static DialPstnVO fromJson(String json) throws JSONException {
        // A missing key stops parsing at its getString call, and the partly filled instance is
        // dropped.
        DialPstnVO dialPstnVO = new DialPstnVO();
        JSONObject jobj = new JSONObject(json);
        dialPstnVO.callerVosUserId = jobj.getString("callerVosUserId");
        dialPstnVO.callerVosUserPwd = jobj.getString("callerVosUserPwd");
        dialPstnVO.callee = jobj.getString("callee");
        dialPstnVO.callId = jobj.getString("callId");
        return dialPstnVO;
    }

    @Override
    public String toString() {
        // Uses a bracketed Name[key=value] form without quotes, unlike the brace-and-quote form of
        // the other reply classes.
        return "DialPstnVO[" +
                "callerVosUserId=" + callerVosUserId +
                ", callerVosUserPwd=" + callerVosUserPwd +
                ", callee=" + callee +
                ", callId=" + callId +
                ']';
    }
}
