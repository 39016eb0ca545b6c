// Stand-in for the native SIP/RTP engine's media library (com.beltanex.mediastream): a small
// working replacement of the called members only.
package com.beltanex.mediastream;

/**
 * The engine's own log, written to logcat.
 */
public final class Log {
    private static final String TAG = "mediastream";

    private Log() {
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }
}
