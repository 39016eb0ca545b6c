/*
 * Holds the fetchConfig response data, parsed from a JSON string. fromJson reads all thirteen
 * fields with org.json's strict getters, so a missing key or an unconvertible value throws
 * JSONException instead of leaving the field at its default. The initial values declared on the
 * fields therefore survive only in an instance made with the plain constructor and never filled.
 * toString lists every field for the log line KsFetchConfigTask writes.
 */
package com.beltanex.sdk.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config returned by the fetchConfig API.
 */
public class KsFetchConfigVO {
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
     * Flags such as enableSinglePort and annexb are kept as the string values received, "N" by
     * default, not as booleans.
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
     * Throws JSONException when the text is not a JSON object or any key is missing. getInt also
     * accepts a numeric string such as "20", and getString turns a number into its text.
     */
    public static KsFetchConfigVO fromJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        KsFetchConfigVO vo = new KsFetchConfigVO();
        vo.serverTime = jo.getLong("serverTime");
        vo.apiAddress = jo.getString("apiAddress");
        vo.tcpAddress = jo.getString("tcpAddress");
        vo.udpProbeTimeout = jo.getInt("udpProbeTimeout");
        vo.dtmfType = jo.getString("dtmfType");
        vo.sipAddress = jo.getString("sipAddress");
        vo.httpTimeout = jo.getInt("httpTimeout");
        vo.sipPublishTimeout = jo.getInt("sipPublishTimeout");
        vo.ispId = jo.getString("ispId");

        vo.enableSinglePort = jo.getString("enableSinglePort");
        vo.ptime = jo.getInt("ptime");
        vo.upBandWidth = jo.getInt("upBandWidth");
        vo.annexb = jo.getString("annexb");
        return vo;
    }

    @Override
    public String toString() {
        // Prints every field, including the addresses, so the whole config appears in the file
        // log.
        return "KsFetchConfigVO{" +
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
