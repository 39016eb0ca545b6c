/*
 * Builds the HTTP endpoint URLs that the SDK's tasks call.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.call.SdkConfig;

class SdkUrls {

    /**
     * These URLs read SdkConfig.apiAddress on every call, so a changed value applies to the
     * next request built.
     */
    private static String getBaseUrl() {
        return "https://" + SdkConfig.apiAddress;
    }

    static String getFetchConfigUrl() {
        // Unlike the other URLs, this one is fixed and does not read SdkConfig.apiAddress.
        return "http://t.example/v1/fetchConfig";
    }

    static String getDialPeerUrl() {
        return getBaseUrl() + "/v1/dialPeer";
    }

    static String getDialPstnUrl() {
        return getBaseUrl() + "/v1/dialPstn";
    }

    static String getDialBackUrl() {
        return getBaseUrl() + "/v1/dialBack";
    }

    static String getCalleePrepareUrl() {
        return getBaseUrl() + "/v1/calleePrepare";
    }

    static String getJoinChannelUrl() {
        return getBaseUrl() + "/v1/channel/join";
    }

    static String getMuteChannelUrl() {
        return getBaseUrl() + "/v1/channel/mute";
    }

    static String getMonitorChannelUrl() {
        return getBaseUrl() + "/v1/channel/monitor";
    }

    static String getHangupChannelUrl() {
        return getBaseUrl() + "/v1/channel/hangup";
    }

    static String getUploadLogUrl() {
        return getBaseUrl() + "/v1/uploadLog";
    }


}
