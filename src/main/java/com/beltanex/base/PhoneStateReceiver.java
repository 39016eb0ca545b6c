/*
 * Reacts to phone call state broadcasts by pausing and later resuming the SIP calls, but only when
 * FYSipManager is ready and a call that is neither idle nor a channel call is in progress. A
 * ringing event pauses calls at once, after a 3000 ms delay, or not at all, depending on the
 * network type, and records in needResumeCall whether a resume is owed. The next idle event then
 * queues the resume on ResumeHandler, which retries failed resumes. cancelPendingResume drops
 * whatever pause or resume is still queued.
 */
package com.beltanex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.beltanex.core.FYSipCall;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.CallState;
import com.beltanex.sdk.call.NetworkUtil;

public class PhoneStateReceiver extends BroadcastReceiver {
	/**
	 * Written on each ringing event and read on the next idle event to decide whether calls should
	 * be resumed.
	 */
	private boolean needResumeCall = false;
	private ResumeHandler resumeHandler = new ResumeHandler();

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		SdkLogger.infoToFile("PhoneStateReceiver, new state=" + state
				+ ", callType=" + CallState.getStateName());
		int nwType = NetworkUtil.getNetworkType(context);
		String nwName = NetworkUtil.getNetworkTypeName(nwType);
		SdkLogger.info("PhoneStateReceiver, network: " + nwName);
		// These guards run before any state change, so an event that returns early leaves
		// needResumeCall and the phone-idle flag untouched.
		if (!FYSipManager.isReady()) {
			SdkLogger.warnToFile("PhoneStateReceiver, FYSipManager not ready, return");
			return;
		}
		if (CallState.isIdle()) {
			SdkLogger.infoToFile("PhoneStateReceiver, CallType is idle, return");
			return;
		}
		if (CallState.isChannel()) {
			SdkLogger.infoToFile("PhoneStateReceiver, CallType to channel, return");
			return;
		}
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			FYSipManager.setPhoneIdle(false);
			// The network type decides the pause: below 1 nothing is paused, 1 pauses at once,
			// above 1 queues a pause that runs 3000 ms later on the handler.
			if (nwType < 1) {
				needResumeCall = false;
				SdkLogger.infoToFile("PhoneStateReceiver, network=unavailable, don't pause call");
			} else if (nwType == 1) {
				needResumeCall = true;
				FYSipManager.getLc().pauseAllCalls();
				SdkLogger.infoToFile("PhoneStateReceiver, network=wifi, pauseAllCalls");
			} else if (nwType > 1) {
				needResumeCall = true;
				resumeHandler.sendEmptyMessageDelayed(ResumeHandler.MSG_PAUSE_CALL, 3000);
				SdkLogger.infoToFile("PhoneStateReceiver, network=" + nwName + ", pauseAllCalls delay 3s");
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			FYSipManager.setPhoneIdle(true);
			if (needResumeCall) {
				// Mirrors the pause timing: network type 1 resumes through the handler straight
				// away, any other type waits 3000 ms.
				if (nwType == 1) {
					resumeHandler.sendEmptyMessage(ResumeHandler.MSG_RESUME_CALL);
					SdkLogger.info("PhoneStateReceiver, state to idle, resumeAllCalls");
				} else {
					SdkLogger.info("PhoneStateReceiver, state to idle, resumeAllCalls delay 3s");
					resumeHandler.sendEmptyMessageDelayed(ResumeHandler.MSG_RESUME_CALL, 3000);
				}
			} else {
				SdkLogger.infoToFile("PhoneStateReceiver, mNeedResumeCall false, don't resume call");
			}
		}
	}
	
	/**
	 * Removes both queued pauses and queued resumes, including a pending resume retry, so none of
	 * them fires later.
	 */
	public void cancelPendingResume() {
		if (resumeHandler != null) {
			if (resumeHandler.hasMessages(ResumeHandler.MSG_PAUSE_CALL)) {
				resumeHandler.removeMessages(ResumeHandler.MSG_PAUSE_CALL);
			}
			if (resumeHandler.hasMessages(ResumeHandler.MSG_RESUME_CALL)) {
				resumeHandler.removeMessages(ResumeHandler.MSG_RESUME_CALL);
			}
		}
	}

	private static class ResumeHandler extends Handler {
		private static final int MSG_PAUSE_CALL = 1;
		private static final int MSG_RESUME_CALL = 2;
		/**
		 * Counts attempts in the current resume series and is reset to 0 when the series ends.
		 */
		private int retryCount = 0;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAUSE_CALL) {
				FYSipManager.getLc().pauseAllCalls();
			} else if (msg.what == MSG_RESUME_CALL){
				retryCount++;
				boolean ret = resumeAllCalls();
				SdkLogger.info("resumeAllCalls ret: "+ret+", retryCount: "+retryCount);
				// Example: failed attempts 1, 2 and 3 each queue another try 1000 ms later;
				// attempt 4 ends the series whatever its result, because retryCount 4 fails the <
				// 4 test.
				if(!ret && retryCount < 4){
					Message message = obtainMessage(MSG_RESUME_CALL);
					sendMessageDelayed(message, 1000);
				}else{
					retryCount = 0;
				}
			}
		}
		
		/**
		 * Returns false if the manager is not ready or if any single resumeCall returned false.
		 */
		private boolean resumeAllCalls() {
	        boolean ret = true;
	        if (!FYSipManager.isReady()) {
	            return false;
	        }
	        FYSipCall[] calls = FYSipManager.getLc().getCalls();
	        for (FYSipCall call : calls) {
	        	// Using &= instead of && keeps resumeCall running for every later call even after
	        	// one of them has failed.
	        	ret &= FYSipManager.getLc().resumeCall(call); 
	        }
	        
	        return ret;
	    }
	}
}
