/*
 * Adds the SDK's common parameters and a signature to a request and sends it through HttpClient.
 * sendSignedRequest attaches the app id, a time-based signature and client details.
 * sendWithKeySignature signs the KsConfig credentials instead.
 */
package com.beltanex.sdk.http;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.ks.KsConfig;

public class ApiRequests {

    /**
     * Built once when the class loads, in the form manufacturer;model;device;release;API level.
     */
    public static final String DEVICE_INFO = 
            android.os.Build.MANUFACTURER + ";" 
            + android.os.Build.MODEL + ";" 
            + android.os.Build.DEVICE + ";" 
            + android.os.Build.VERSION.RELEASE + ";" 
            + android.os.Build.VERSION.SDK_INT;

    public static HttpResponse sendSignedRequest(HttpRequest req) throws Exception {
        HttpClient client = new HttpClient();
        req.addStringParam("appId", SdkConfig.appId);
        // The same curTime value feeds the signature and is also sent as a parameter, so both
        // refer to one moment.
        long curTime = NetworkUtil.getCurTime();
        req.addStringParam("signature", NetworkUtil.generateSignature(curTime));
        req.addLongParam("curTime", curTime);
        req.addStringParam("clientType", "android");
        req.addStringParam("clientInfo", DEVICE_INFO);
        req.addStringParam("clientVersion", FYRtcEngine.getVersion());
        // Replaces any timeout the caller set. HttpRequest still raises values under 1000 to 1000.
        req.setTimeout(SdkConfig.httpTimeout);
        return client.execute(req);
    }

    /**
     * Signs the app id followed by the app token. The request keeps its own timeout
     * instead of SdkConfig.httpTimeout.
     */
    public static HttpResponse sendWithKeySignature(HttpRequest req) throws Exception {
        SdkLogger.debug( "====> url:" + req.getUrl());
        HttpClient client = new HttpClient();
        String body = KsConfig.appId + KsConfig.appToken;
        String signature = NetworkUtil.signWithKey(body);
        req.addStringParam("signature", signature);
        return client.execute(req);
    }

}
