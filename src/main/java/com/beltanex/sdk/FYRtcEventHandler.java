package com.beltanex.sdk;

/**
 * Every callback has an empty default body, so a subclass overrides only the events it needs. The
 * rest are ignored silently.
 */
public abstract class FYRtcEventHandler {

    /**
    * Reports an error during SDK runtime.
    *
    * @param error The error.
    */
    public void onError(FYError error) {
    }

    /**
    * Occurs when the user joins a specified channel.
    *
    * @param channelId The channel ID.
    * @param uid The ID of the user.
    */
    public void onJoinChannelSuccess(String channelId, String uid) {
    }

    /**
     * Occurs when a remote user joins the channel.
     *
     * @param uid ID of the user joining the channel.
     */
    public void onUserJoined(String uid) {
    }

    /**
     * Occurs when a remote user leaves the channel.
     * @param uid ID of the user leaving the channel.
     */
    public void onUserOffline(String uid) {
    }

    /**
     * Occurs when a remote user's audio mute state changes.
     *
     * @param uid ID of the user whose audio state changes.
     * @param muted true or false.
     */
    public void onUserMuteAudio(String uid, boolean muted) {
    }

    /**
     * Reports the statistics of the call.
     *
     * @param stats The statistics of the call: {@link RtcStats}.
     */
    public void onRtcStats(RtcStats stats) {
    }

    /**
     * Occurs when the current local user leaves the channel.
     *
     * @param stats The statistics of the call: {@link RtcStats}.
     */
    public void onLeaveChannel(RtcStats stats) {
    }

    /**
     * Occurs when the local user calls calleePrepare function success.
     */
    public void onCalleePrepareSuccess() {
    }

    /**
     * Occurs when the local user calls monitor function success.
     */
    public void onMonitorSuccess (String channelId, String userId) {
    }

    /**
     * Occurs on an incoming call.
     *
     * @param caller The caller.
     */
    public void onIncomingCall(String caller) {

    }

    /**
     * Occurs on an outgoing call.
     *
     * @param callee The callee.
     * @param uid The ID of the user.
     */
    public void onOutgoingCall(String callee, String uid) {

    }

    /**
     * The Engine SDK calls this method to notify the caller of the success of calls.
     *
     * @param uid The ID of the call user.
     */
    public void onCallConnect (String uid) {
    }

    /**
     * The Engine SDK calls this method to notify the current user that the call has ended.
     *
     * @param stats call statistics data {@link RtcStats}.
     */
    public void onCallEnd(RtcStats stats) {
    }

    /**
     * The Engine SDK calls this method to notify the user that the callback was successful.
     */
    public void onDialBackSuccess() {
    }

    /**
     * Dual Tone Multi-frequency Signaling (DTMF) callback
     *
     */
    public void onDtmfReceived(char dtmf) {
    }

    /**
     * Statistics of a call.
     */
    public static class RtcStats {
        /**
         * Plain public fields with no validation. Any field the SDK does not set stays at its Java
         * default of zero, which cannot be told apart from a measured zero.
         */
        public long recvBytes;
        public long sendBytes;
        public float downBandWidth;
        public float upBandWidth;
        public float recvLossRate;
        public float sendLossRate;
    }
}
