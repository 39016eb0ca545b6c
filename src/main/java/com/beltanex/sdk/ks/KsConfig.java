/*
 * Process-wide call settings kept in static fields that keep their defaults until applyConfig
 * copies values from a fetched config object plus the current network type, then sets initialized
 * last. Each later applyConfig call overwrites the earlier values.
 */
package com.beltanex.sdk.ks;

import android.content.Context;

import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.task.KsFetchConfigVO;

public class KsConfig {
    /**
     * Server clock minus local clock in milliseconds: a server time of 5000 read when the local
     * clock shows 4200 stores 800, and local time plus 800 then approximates server time.
     */
    public static long serverTimeOffset = 0;  // 服务器时间差
    public static String apiAddress = null;
    public static String tcpAddress = null;
    public static String sipAddress = null;
    public static int udpProbeTimeout = 0;
    public static String dtmfType = "info";
    public static int httpTimeout = 10000;
    public static int sipPublishTimeout = 0;
    public static String ispId = "8601";
    public static boolean enableSinglePort = false;
    public static int ptime = 20;
    public static int upBandWidth = 36;
    public static boolean annexbEnabled = false;
    public static int networkTypeCode = -1;
    /**
     * appId, appToken, baseUrl, username and password are not assigned by applyConfig.
     */
    public static String appId = null;
    public static String appToken = null;
    public static String baseUrl = null;
    public static String username = null;
    public static String password = null;
    public static boolean initialized = false;  // 配置是否已加载

    public static void applyConfig(Context context, KsFetchConfigVO vo) {
        serverTimeOffset = vo.getServerTime() - System.currentTimeMillis();
        apiAddress = vo.getApiAddress();
        tcpAddress = vo.getTcpAddress();
        udpProbeTimeout = vo.getUdpProbeTimeout();
        dtmfType = vo.getDtmfType();
        sipAddress = vo.getSipAddress();
        httpTimeout = vo.getHttpTimeout();
        sipPublishTimeout = vo.getSipPublishTimeout();
        ispId = vo.getIspId();
        // Only the exact string "Y" turns this on; "N", "y" or null leave it false.
        enableSinglePort = "Y".equals(vo.getEnableSinglePort());
        ptime = vo.getPtime();
        upBandWidth = vo.getUpBandWidth();
        annexbEnabled = "Y".equals(vo.getAnnexb());
        networkTypeCode = NetworkUtil.getNetworkType(context);
        initialized = true;
    }
}
