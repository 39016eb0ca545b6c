package com.beltanex.sdk;

/**
 * Options sent with join, dial and dial-back requests. The server decides their meaning; these
 * defaults send maxDuration 0, isRecord "N" and an empty extraData.
 */
public class FYOptionData {

    public int maxDuration = 0;
    public boolean isRecord = false;
    public String data = "";

    public FYOptionData() {
    }

    @Override
    public String toString() {
        return "FYOptionData{" +
                "maxDuration=" + maxDuration +
                ", isRecord=" + isRecord +
                ", data='" + data + '\'' +
                '}';
    }
}
