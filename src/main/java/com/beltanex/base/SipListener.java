package com.beltanex.base;

import com.beltanex.core.FYSipCall;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipProxyConfig;

/**
 * Engine events forwarded by FYSipManager, always on the main thread.
 */
public interface SipListener {

	void onDtmf(int dtmf);

	void onRegistrationState(FYSipProxyConfig proxy, FYSipCore.RegistrationState state, String message);

	void onCallState(FYSipCall call, FYSipCall.State state, String message);
}
