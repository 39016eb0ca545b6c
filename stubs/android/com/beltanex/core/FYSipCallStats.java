// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Audio statistics of a call at one moment. The stand-in streams G.711 (8 bytes of payload per
 * millisecond) in RTP packets of ptime ms with 40 bytes of IP/UDP/RTP headers each, in both
 * directions and without loss, so the counters follow from the time the streams have run.
 */
public class FYSipCallStats {
    private static final int PAYLOAD_BYTES_PER_MS = 8;
    private static final int HEADER_BYTES = 40;

    private final long bytes;
    private final float bandwidth;
    private final int jitterBufferMs;

    FYSipCallStats(long streamedMs, boolean running, int ptimeMs, int jitterBufferMs) {
        int packetBytes = PAYLOAD_BYTES_PER_MS * ptimeMs + HEADER_BYTES;
        bytes = (streamedMs / ptimeMs) * packetBytes;
        bandwidth = running ? packetBytes * 8f / ptimeMs : 0f;
        this.jitterBufferMs = jitterBufferMs;
    }

    /**
     * kbit/s received while the streams run.
     */
    public float getDownloadBandwidth() {
        return bandwidth;
    }

    /**
     * kbit/s sent while the streams run.
     */
    public float getUploadBandwidth() {
        return bandwidth;
    }

    /**
     * Percent of sent packets lost.
     */
    public float getSenderLossRate() {
        return 0f;
    }

    /**
     * Percent of received packets lost.
     */
    public float getReceiverLossRate() {
        return 0f;
    }

    public long getSentBytes() {
        return bytes;
    }

    public long getRecvBytes() {
        return bytes;
    }

    /**
     * Milliseconds.
     */
    public int getJitterBufferSize() {
        return jitterBufferMs;
    }
}
