// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only. This class plays the other side of the engine's SIP dialogs (the PBX and the
// remote party); tests and the start command call it.
package com.beltanex.core;

/**
 * The far end of this device's SIP traffic. Each method acts on the live core at once and throws
 * IllegalStateException when there is nothing to act on. Events reach the core's listener on the
 * calling thread.
 */
public final class FarEnd {

    private FarEnd() {
    }

    /**
     * A call from callerNumber reaches this device: IncomingReceived. The server reaches only a
     * registered device.
     */
    public static FYSipCall ring(String callerNumber) {
        try {
            return core().remoteRing(callerNumber);
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The callee answers this device's outgoing call: Connected, then StreamsRunning.
     */
    public static void answer() {
        try {
            core().remoteAnswer();
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The callee declines (603): CallEnd "Call declined", then CallReleased.
     */
    public static void decline() {
        end(FYSipCall.State.CallEnd, "Call declined");
    }

    /**
     * The call fails with a SIP reason phrase such as "Busy here", "Not Found" or "Request Timeout":
     * Error with that phrase, then CallReleased.
     */
    public static void fail(String reasonPhrase) {
        end(FYSipCall.State.Error, reasonPhrase);
    }

    /**
     * The remote party hangs up (BYE, or CANCEL while ringing): CallEnd "Call terminated", then
     * CallReleased.
     */
    public static void hangUp() {
        end(FYSipCall.State.CallEnd, "Call terminated");
    }

    /**
     * The remote party hangs up with the reason phrase its BYE carries, which may be empty: CallEnd
     * with that phrase, then CallReleased.
     */
    public static void hangUp(String reasonPhrase) {
        end(FYSipCall.State.CallEnd, reasonPhrase);
    }

    /**
     * The remote party presses a key; the listener's dtmfReceived gets it.
     */
    public static void sendDtmf(char digit) {
        try {
            core().remoteDtmf(digit);
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The DTMF digits this device has sent on the newest call.
     */
    public static String getReceivedDtmf() {
        try {
            return core().receivedDtmf();
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * The unanswered PUBLISH as "Event: <event>\n<body>", or null.
     */
    public static String getPendingPublish() {
        return core().pendingPublish();
    }

    /**
     * The server accepts the PUBLISH: Ok with the answer's body (e.g. "ip=a,b").
     */
    public static void answerPublish(String body) {
        publishResult(PublishState.Ok, body);
    }

    /**
     * The server rejects the PUBLISH: Error with the reason phrase.
     */
    public static void failPublish(String reasonPhrase) {
        publishResult(PublishState.Error, reasonPhrase);
    }

    private static void publishResult(PublishState state, String body) {
        try {
            core().answerPublish(state, body);
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static void end(FYSipCall.State state, String reason) {
        try {
            core().remoteEnd(state, reason);
        } catch (FYSipCoreException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static FYSipCore core() {
        synchronized (FYSipCore.class) {
            if (FYSipCore.device == null) {
                throw new IllegalStateException("No SIP core is running");
            }
            return FYSipCore.device;
        }
    }
}
