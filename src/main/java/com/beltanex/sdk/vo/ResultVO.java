package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every HTTP reply: {"resultCode":0,"resultMsg":"...","data":{...}}. Code 0 means
 * success; data is absent on replies that carry nothing.
 */
public class ResultVO {
    private int resultCode;
    private String resultMsg;
    private String data;

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public String getMessage() {
        return resultMsg;
    }

    /**
     * The text of the data object, or null when the reply has none.
     */
    public String getData() {
        return data;
    }

    /**
     * resultCode is required. A null body, malformed JSON or a missing resultCode throws
     * JSONException.
     */
    public static ResultVO fromJson(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("Empty response body");
        }
        ResultVO resultVO = new ResultVO();
        JSONObject jobj = new JSONObject(json);
        resultVO.resultCode = jobj.getInt("resultCode");
        resultVO.resultMsg = jobj.optString("resultMsg", null);
        JSONObject dataObj = jobj.optJSONObject("data");
        resultVO.data = dataObj == null ? null : dataObj.toString();
        return resultVO;
    }

    @Override
    public String toString() {
        return "ResultVO{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
