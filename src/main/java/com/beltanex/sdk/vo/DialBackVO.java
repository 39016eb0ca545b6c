package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回拨的返回信息，只有呼叫ID
 */
public class DialBackVO {
    private String callId;

    public String getCallId() {
        return callId;
    }

    /**
     * The callId key is required. Malformed JSON or a missing key throws JSONException.
     */
    public static DialBackVO fromJson(String json) throws JSONException {
        DialBackVO dialBackVO = new DialBackVO();
        JSONObject jobj = new JSONObject(json);
        dialBackVO.callId = jobj.getString("callId");
        return dialBackVO;
    }

    @Override
    public String toString() {
        return "DialBackVO{" +
                "callId='" + callId + '\'' +
                '}';
    }
}
