/*
 * Parses a callee-prepare reply into five string credentials. fromJson is the only way an instance
 * gets filled, and there are no setters, so a parsed object keeps its values and is read only
 * through the getters.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 被叫准备的返回信息：SIP用户和密码，TCP用户和密码
 */
public class CalleePrepareVO {
    private String callerVosUserId;
    private String callerVosUserPwd;
    private String calleeUserId;
    private String tcpUserId;
    private String tcpPwd;

    public String getCallerVosUserId() {
        return callerVosUserId;
    }

    public String getCallerVosUserPwd() {
        return callerVosUserPwd;
    }

    public String getCalleeUserId() {
        return calleeUserId;
    }

    public String getTcpUserId() {
        return tcpUserId;
    }

    public String getTcpPwd() {
        return tcpPwd;
    }

    /**
     * All five keys are required. Malformed JSON or a missing key throws JSONException.
     */
    public static CalleePrepareVO fromJson(String json) throws JSONException {
        // Fields go into a fresh instance, so if a key is missing, the JSONException leaves the
        // caller with no half-filled object.
        CalleePrepareVO calleePrepareVO = new CalleePrepareVO();
        JSONObject jobj = new JSONObject(json);
        calleePrepareVO.callerVosUserId = jobj.getString("callerVosUserId");
        calleePrepareVO.callerVosUserPwd = jobj.getString("callerVosUserPwd");
        calleePrepareVO.calleeUserId = jobj.getString("calleeUserId");
        calleePrepareVO.tcpUserId = jobj.getString("tcpUserId");
        calleePrepareVO.tcpPwd = jobj.getString("tcpPwd");
        return calleePrepareVO;
    }

    @Override
    public String toString() {
        // Uses the Name{key='value'} form shared with DialBackVO and ResultVO, so every field,
        // password fields included, appears in the text.
        return "CalleePrepareVO{" +
                "callerVosUserId='" + callerVosUserId + '\'' +
                ", callerVosUserPwd='" + callerVosUserPwd + '\'' +
                ", calleeUserId='" + calleeUserId + '\'' +
                ", tcpUserId='" + tcpUserId + '\'' +
                ", tcpPwd='" + tcpPwd + '\'' +
                '}';
    }
}
