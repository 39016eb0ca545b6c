package com.beltanex.sdk.call;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltanex.sdk.SdkLogger;

import java.util.Arrays;

/**
 * Media probe run after a call or channel setup task: asks the SIP server over MediaFilter for
 * the media IPs of the configured network (ispId), then tells the listener on the main thread.
 * The instance is shared, so create().setListener(null) clears the listener of a running probe.
 */
class ProbeBuilder {

    interface ProbeListener {
        void onProbeFinished();
    }

    private static ProbeBuilder instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int probeType;
    private ProbeListener listener;

    static synchronized ProbeBuilder create() {
        if (instance == null) {
            instance = new ProbeBuilder();
        }
        return instance;
    }

    /**
     * 1 after calleePrepare, 2 before dialing.
     */
    ProbeBuilder setProbeType(int type) {
        probeType = type;
        return this;
    }

    ProbeBuilder setListener(ProbeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Without a SIP address, SIP user or network id there is nothing to ask, and the probe
     * finishes at once. A failed request is logged and also finishes the probe.
     */
    void start() {
        final int type = probeType;
        String sipAddress = SdkConfig.sipAddress;
        String vosUserId = SdkConfig.sipUserId;
        String isp = SdkConfig.ispId;
        SdkLogger.infoToFile("ProbeBuilder, start probe type=" + type + ", sipAddress=" + sipAddress
                + ", isp=" + isp);
        if (TextUtils.isEmpty(sipAddress) || TextUtils.isEmpty(vosUserId) || TextUtils.isEmpty(isp)) {
            finish(type);
            return;
        }
        MediaFilter filter = new MediaFilter(new MediaFilter.MediaFilterListener() {
            @Override
            public void onError(int code) {
                SdkLogger.warnToFile("ProbeBuilder, media ip filter error:" + code);
                finish(type);
            }

            @Override
            public void onIpList(String[] ips) {
                SdkLogger.infoToFile("ProbeBuilder, media ips:" + Arrays.toString(ips));
                finish(type);
            }
        });
        filter.requestIpFilter(sipAddress, vosUserId, isp);
    }

    private void finish(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SdkLogger.infoToFile("ProbeBuilder, probe type=" + type + " finished.");
                if (listener != null) {
                    listener.onProbeFinished();
                }
            }
        });
    }
}
