// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Receives the engine's log lines. Levels: 1 debug, 2 trace, 4 message, 8 warning, 16 error,
 * 32 fatal.
 */
public interface FYSipLogHandler {

    void log(String appName, int level, String levelString, String message, Throwable e);
}
