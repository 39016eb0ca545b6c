package com.beltanex.sdk.call;

import android.content.Context;

import com.beltanex.sdk.vo.FetchConfigVo;

/**
 * Process-wide settings in static fields. The defaults hold until applyConfig copies in fetched
 * values.
 */
public class SdkConfig {

    public static String clientKey, appId, appName;
    public static String logLevel = "info";
    public static int mediaTimeoutMs = 2000;
    public static int requestTimeoutMs = 10000;
    public static int retryIntervalMs = 1000;
    public static int networkType = -1;
    public static String regionCode;
    public static String callServerUrl, sipServerUrl, mediaServerUrl, tokenUrl, uploadUrl;
    public static String dateFormat = "8601";
    public static boolean recordEnabled = false;
    public static int maxRetryCount = 20;
    public static int maxIdleSeconds = 30;
    public static boolean pushEnabled = false;
    public static String deviceToken;
    public static String pushToken, vendorName;
    
    public static String userId;
    public static String calleeUserId;
    /**
     * How long a prepared callee stays registered after RegistrationOk before the delayed
     * unregister, in ms.
     */
    public static int sipOnlineTime = 60000;
    
    public static long serverTimeOffset;
    public static long lastSyncTime;
    
    public static volatile boolean started = false;
    
    public static boolean initialized = false;
    
    public static void applyConfig(Context context, FetchConfigVo fetchConfig) {
        // Server time minus local time in ms. For example, server 1000500 and local 1000000 give
        // 500, and adding it to local time estimates server time.
        serverTimeOffset = fetchConfig.getServerTime() - System.currentTimeMillis();
        callServerUrl = fetchConfig.getApiAddress();
        sipServerUrl = fetchConfig.getTcpAddress();
        mediaTimeoutMs = fetchConfig.getUdpProbeTimeout();
        logLevel = fetchConfig.getDtmfType();
        mediaServerUrl = fetchConfig.getSipAddress();
        requestTimeoutMs = fetchConfig.getHttpTimeout();
        retryIntervalMs = fetchConfig.getSipPublishTimeout();
        dateFormat = fetchConfig.getIspId();
        // Only exactly "Y" enables this flag or pushEnabled. Any other value or null leaves them
        // false.
        recordEnabled = "Y".equals(fetchConfig.getEnableSinglePort());
        maxRetryCount = fetchConfig.getPtime();
        maxIdleSeconds = fetchConfig.getUpBandWidth();
        pushEnabled = "Y".equals(fetchConfig.getAnnexb());
        networkType = NetworkUtil.getNetworkType(context);
        
        // Set last, so once true every field above has been assigned.
        initialized = true;
    }
}
