// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Engine events. They are delivered on the thread that caused them: the caller of a core method,
 * or the thread that plays the far end.
 */
public interface FYSipCoreListener {

    void registrationState(FYSipCore lc, FYSipProxyConfig cfg, FYSipCore.RegistrationState state,
                           String message);

    void callState(FYSipCore lc, FYSipCall call, FYSipCall.State state, String message);

    void dtmfReceived(FYSipCore lc, FYSipCall call, int dtmf);
}
