// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

import java.util.UUID;

/**
 * One call, incoming or outgoing, with its state, media settings and stream counters.
 */
public class FYSipCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Error, CallEnd, CallReleased
    }

    private final String callId = UUID.randomUUID().toString();
    private final boolean incoming;
    private final FYSipAddress remoteAddress;
    private volatile State state = State.Idle;
    private FYSipCallParams params;
    private final StringBuilder sentDtmf = new StringBuilder();

    private int ptimeMs = 20;
    private int jitterBufferMs;
    private long streamedMs;
    private long streamsStartedAt = -1;

    FYSipCall(boolean incoming, FYSipAddress remoteAddress, FYSipCallParams params) {
        this.incoming = incoming;
        this.remoteAddress = remoteAddress;
        this.params = params;
    }

    public String getCallId() {
        return callId;
    }

    public FYSipAddress getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public FYSipCallParams getCurrentParams() {
        return params;
    }

    void setParams(FYSipCallParams params) {
        this.params = params;
    }

    /**
     * DTMF digits this device has sent on the call, in order.
     */
    synchronized String getSentDtmf() {
        return sentDtmf.toString();
    }

    synchronized void addSentDtmf(char digit) {
        sentDtmf.append(digit);
    }

    synchronized void startStreams(int ptimeMs, int jitterBufferMs) {
        if (streamsStartedAt < 0) {
            this.ptimeMs = ptimeMs > 0 ? ptimeMs : 20;
            this.jitterBufferMs = jitterBufferMs;
            streamsStartedAt = System.currentTimeMillis();
        }
    }

    synchronized void stopStreams() {
        if (streamsStartedAt >= 0) {
            streamedMs += System.currentTimeMillis() - streamsStartedAt;
            streamsStartedAt = -1;
        }
    }

    public synchronized FYSipCallStats getAudioStats() {
        boolean running = streamsStartedAt >= 0;
        long ms = streamedMs + (running ? System.currentTimeMillis() - streamsStartedAt : 0);
        return new FYSipCallStats(ms, running, ptimeMs, jitterBufferMs);
    }

    @Override
    public String toString() {
        return (incoming ? "incoming" : "outgoing") + " call " + callId + " with "
                + remoteAddress.asStringUriOnly() + " [" + state + "]";
    }
}
