/*
 * Holds a TCP user id and password that fromJson parses from a JSON reply, exposed through getters
 * with no setters.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorVo {
    private String tcpPwd;
    private String tcpUserId;

    public String getTcpPwd() {
        return tcpPwd;
    }

    public String getTcpUserId() {
        return tcpUserId;
    }

    /**
     * Both keys are required: if either is missing, getString throws JSONException and no object
     * is returned.
     */
    public static MonitorVo fromJson(String json) throws JSONException {
        MonitorVo monitorVo =new MonitorVo();
        JSONObject jsonObject = new JSONObject(json);
        monitorVo.tcpPwd = jsonObject.getString("tcpPwd");
        monitorVo.tcpUserId = jsonObject.getString("tcpUserId");
        return monitorVo;
    }

    @Override
    public String toString() {
        return "MonitorVO{" +
                "tcpPwd='" + tcpPwd + '\'' +
                ", tcpUserId='" + tcpUserId + '\'' +
                '}';
    }
}
