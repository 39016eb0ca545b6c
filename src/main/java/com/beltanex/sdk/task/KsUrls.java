package com.beltanex.sdk.task;

import com.beltanex.sdk.ks.KsConfig;

/**
 * Each URL is built from KsConfig.baseUrl at call time, so a change to baseUrl applies to every
 * later request.
 */
public class KsUrls {


    public static String getBaseUrl() {
        return "https://" + KsConfig.baseUrl;
    }

    public static String getFetchConfigUrl() {
        return getBaseUrl() + "v1/fetchConfig";
    }

    public static String getDialUrl() {
        return getBaseUrl() + "v1/dial";
    }

    public static String getBindDeviceUrl() {
        return getBaseUrl() + "v1/bindDevice";
    }

    public static String getUnbindDeviceUrl() {
        return getBaseUrl() + "v1/unbindDevice";
    }

}
