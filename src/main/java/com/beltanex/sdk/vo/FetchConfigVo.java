/*
 * Holds the server configuration reply. fromJson parses a JSON string into a new instance, and the
 * getters expose each value, with no setters. The field initializers give defaults, but fromJson
 * overwrites every field, so those defaults survive only in an instance built with the implicit
 * no-argument constructor.
 */
package com.beltanex.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置信息，如API地址、TCP地址、SIP地址、超时等信息
 */
public class FetchConfigVo {
    /**
     * Read with getLong, so values beyond int range are kept.
     */
    private long serverTime;
    private String apiAddress;
    private String tcpAddress;
    private int udpProbeTimeout = 2000;
    private String dtmfType;
    private String sipAddress;
    private int httpTimeout = 10000;
    private int sipPublishTimeout = 1000;
    private String ispId;
    /**
     * The flags are kept as strings such as "Y" or "N", and any other text from the JSON is stored
     * unchanged.
     */
    private String enableSinglePort = "N";
    private int ptime = 20;
    private int upBandWidth = 30;
    private String annexb = "N";

    public long getServerTime() {
        return serverTime;
    }

    public String getApiAddress() {
        return apiAddress;
    }

    public String getTcpAddress() {
        return tcpAddress;
    }

    public int getUdpProbeTimeout() {
        return udpProbeTimeout;
    }

    public String getDtmfType() {
        return dtmfType;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public int getHttpTimeout() {
        return httpTimeout;
    }

    public int getSipPublishTimeout() {
        return sipPublishTimeout;
    }

    public String getIspId() {
        return ispId;
    }

    public String getEnableSinglePort() {
        return enableSinglePort;
    }

    public int getPtime() {
        return ptime;
    }

    public int getUpBandWidth() {
        return upBandWidth;
    }

    public String getAnnexb() {
        return annexb;
    }

    /**
     * The text is parsed before the instance is created, so malformed input throws first. Each of
     * the thirteen keys is then required, and the first missing one throws JSONException, so no
     * partly filled object is returned.
     */
    public static FetchConfigVo fromJson(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);
        FetchConfigVo fetchConfigVo = new FetchConfigVo();
        fetchConfigVo.serverTime = jobj.getLong("serverTime");
        fetchConfigVo.apiAddress = jobj.getString("apiAddress");
        fetchConfigVo.tcpAddress = jobj.getString("tcpAddress");
        // getInt also accepts a numeric string such as "2000" and truncates 2000.9 to 2000, while
        // a non-numeric value throws.
        fetchConfigVo.udpProbeTimeout = jobj.getInt("udpProbeTimeout");
        fetchConfigVo.dtmfType = jobj.getString("dtmfType");
        fetchConfigVo.sipAddress = jobj.getString("sipAddress");
        fetchConfigVo.httpTimeout = jobj.getInt("httpTimeout");
        fetchConfigVo.sipPublishTimeout = jobj.getInt("sipPublishTimeout");
        fetchConfigVo.ispId = jobj.getString("ispId");
        fetchConfigVo.enableSinglePort = jobj.getString("enableSinglePort");
        fetchConfigVo.ptime = jobj.getInt("ptime");
        fetchConfigVo.upBandWidth = jobj.getInt("upBandWidth");
        fetchConfigVo.annexb = jobj.getString("annexb");
        return fetchConfigVo;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers are not, so a null string prints as 'null'.
        return "FetchConfigVO{" +
                "serverTime=" + serverTime +
                ", apiAddress='" + apiAddress + '\'' +
                ", tcpAddress='" + tcpAddress + '\'' +
                ", udpProbeTimeout=" + udpProbeTimeout +
                ", dtmfType='" + dtmfType + '\'' +
                ", sipAddress='" + sipAddress + '\'' +
                ", httpTimeout=" + httpTimeout +
                ", sipPublishTimeout=" + sipPublishTimeout +
                ", ispId='" + ispId + '\'' +
                ", enableSinglePort='" + enableSinglePort + '\'' +
                ", ptime=" + ptime +
                ", upBandWidth=" + upBandWidth +
                ", annexb='" + annexb + '\'' +
                '}';
    }
}
