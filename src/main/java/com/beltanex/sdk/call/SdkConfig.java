/*
 * Process-wide static settings shared by the call and HTTP code. Fields start with built-in
 * defaults and other code sets them directly. applyConfig overwrites the server-driven fields from
 * a fetched configuration and then marks the configuration initialized.
 */
package com.beltanex.sdk.call;

import android.content.Context;

import com.beltanex.sdk.vo.FetchConfigVo;

public class SdkConfig {

    public static String appToken, appId, callee;
    public static String dtmfType = "info";
    public static int udpProbeTimeout = 2000;
    public static int httpTimeout = 10000;
    public static int sipPublishTimeout = 1000;
    public static int networkType = -1;
    public static String callId;
    public static String apiAddress, tcpAddress, sipAddress, sipUserId, sipPassword;
    public static String ispId = "8601";
    public static boolean enableSinglePort = false;
    public static int ptime = 20;
    public static int upBandWidth = 30;
    public static boolean annexbEnabled = false;
    public static String channelId;
    public static String tcpPassword, tcpUserId;
    
    public static String userId;
    public static String calleeUserId;
    /**
     * How long a prepared callee stays registered after RegistrationOk before the delayed
     * unregister, in ms.
     */
    public static int sipOnlineTime = 60000;
    
    /**
     * Server clock minus local clock in ms. For example, a server time of 1,000,500 and a local
     * time of 1,000,000 give 500.
     */
    public static long serverTimeOffset;
    public static long lastSyncTime;
    
    /**
     * Volatile, so a change made on one thread is seen by reads on other threads.
     */
    public static volatile boolean started = false;
    
    public static boolean initialized = false;
    
    public static void applyConfig(Context context, FetchConfigVo fetchConfig) {
        // The offset is measured against the local clock at the moment the configuration is
        // applied.
        serverTimeOffset = fetchConfig.getServerTime() - System.currentTimeMillis();
        apiAddress = fetchConfig.getApiAddress();
        tcpAddress = fetchConfig.getTcpAddress();
        udpProbeTimeout = fetchConfig.getUdpProbeTimeout();
        dtmfType = fetchConfig.getDtmfType();
        sipAddress = fetchConfig.getSipAddress();
        httpTimeout = fetchConfig.getHttpTimeout();
        sipPublishTimeout = fetchConfig.getSipPublishTimeout();
        ispId = fetchConfig.getIspId();
        // Only exactly "Y" enables this flag or annexbEnabled. Any other value or null leaves them
        // false.
        enableSinglePort = "Y".equals(fetchConfig.getEnableSinglePort());
        ptime = fetchConfig.getPtime();
        upBandWidth = fetchConfig.getUpBandWidth();
        annexbEnabled = "Y".equals(fetchConfig.getAnnexb());
        // The network type comes from the device, not from the fetched configuration.
        networkType = NetworkUtil.getNetworkType(context);
        
        // Set last, after every field above has been assigned. If any getter throws first, this
        // stays false.
        initialized = true;
    }
}
