// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Thrown when the engine cannot build an address, a proxy config or a call.
 */
public class FYSipCoreException extends Exception {

    public FYSipCoreException(String message) {
        super(message);
    }
}
