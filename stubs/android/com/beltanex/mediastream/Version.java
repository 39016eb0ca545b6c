// Stand-in for the native SIP/RTP engine's media library (com.beltanex.mediastream): a small
// working replacement of the called members only.
package com.beltanex.mediastream;

/**
 * Version text of the media engine, for log lines.
 */
public final class Version {

    private Version() {
    }

    public static String getInfo() {
        return "mediastream stand-in 1.0 (no native media, G.711 counters only)";
    }
}
