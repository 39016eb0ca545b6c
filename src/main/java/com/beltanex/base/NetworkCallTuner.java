/*
 * Singleton that adjusts call parameters before a call: video is turned off either way, and only
 * the audio bandwidth depends on isAvailable.
 */
package com.beltanex.base;

import com.beltanex.core.FYSipCallParams;
import com.beltanex.core.FYSipCore;

public class NetworkCallTuner {
	private static NetworkCallTuner instance;
	private int state = 0;
	
	private NetworkCallTuner() {
		
	}
	
	public static final synchronized NetworkCallTuner getInstance() {
		if (instance == null) {
			instance = new NetworkCallTuner();
		}
		return instance;
	}
	
	public void applyCallParams(FYSipCore lc, FYSipCallParams params) {
		if (params == null) {
			return;
		}
		
		// When unavailable the audio bandwidth is capped at 40; otherwise it is set to 0.
		if (!isAvailable()) {
			params.setVideoEnabled(false);
			params.setAudioBandwidth(40);
		} else {
			params.setVideoEnabled(false);
			params.setAudioBandwidth(0);
		}
	}
	
	public boolean isAvailable() {
		// Only a state value of 2 counts as unavailable.
		return state != 2;
	}
}
