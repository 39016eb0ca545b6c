// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Media settings of a call: video, audio bandwidth limit in kbit/s (0 = none) and low-bandwidth
 * mode.
 */
public class FYSipCallParams {
    private boolean videoEnabled;
    private int audioBandwidth;
    private boolean lowBandwidth;

    FYSipCallParams() {
    }

    FYSipCallParams copy() {
        FYSipCallParams params = new FYSipCallParams();
        params.videoEnabled = videoEnabled;
        params.audioBandwidth = audioBandwidth;
        params.lowBandwidth = lowBandwidth;
        return params;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setAudioBandwidth(int kbps) {
        audioBandwidth = kbps;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidth;
    }

    @Override
    public String toString() {
        return "video=" + videoEnabled + ", audioBandwidth=" + audioBandwidth + ", lowBandwidth=" + lowBandwidth;
    }
}
