package com.beltanex.base;

import com.beltanex.core.FYSipAddress;
import com.beltanex.core.FYSipCallParams;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipCoreException;
import com.beltanex.sdk.SdkLogger;

/**
 * Places outgoing calls on the SIP core.
 */
public class CallManager {
	private static CallManager instance;

	private CallManager() {
	}

	public static synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}

	/**
	 * Sends the INVITE to the given address with params for a new call. callId is the server's id
	 * of the call and is only logged.
	 */
	public void startCall(FYSipAddress to, boolean video, boolean lowBandwidth, String callId)
			throws FYSipCoreException {
		FYSipCore lc = FYSipManager.getLc();
		FYSipCallParams params = lc.createCallParams(null);
		params.setVideoEnabled(video);
		if (lowBandwidth) {
			params.enableLowBandwidth(true);
		}
		NetworkCallTuner.getInstance().applyCallParams(lc, params);
		SdkLogger.infoToFile("CallManager, startCall to " + to.asStringUriOnly() + ", callId=" + callId
				+ ", params: " + params);
		lc.inviteAddressWithParams(to, params);
	}
}
