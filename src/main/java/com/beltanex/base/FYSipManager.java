package com.beltanex.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.Uri;
import android.os.Vibrator;

import com.beltanex.core.FYSipCall;
import com.beltanex.core.FYSipCallParams;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipCoreException;
import com.beltanex.core.FYSipCoreFactory;
import com.beltanex.core.FYSipCoreListener;
import com.beltanex.core.FYSipProxyConfig;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton around the SIP engine core. It builds and destroys the core, applies the account and
 * media settings, rings for incoming calls, and hands the engine's registration, call and DTMF
 * events to the SipListeners on the main thread.
 */
public class FYSipManager {
	private static FYSipManager instance;
	// Last GSM phone state from PhoneStateReceiver.
	private static boolean phoneIdle = true;

	public String configFile;

	private final Context context;
	private FYSipCore lc;
	private final List<SipListener> listeners = new CopyOnWriteArrayList<>();
	private boolean pstnCall;
	private MediaPlayer ringPlayer;
	private Vibrator vibrator;

	/**
	 * The core may report from any thread; every event is posted to the main thread and dropped
	 * there if this manager has been destroyed meanwhile.
	 */
	private final FYSipCoreListener coreListener = new FYSipCoreListener() {
		@Override
		public void registrationState(FYSipCore core, final FYSipProxyConfig cfg,
									  final FYSipCore.RegistrationState state, final String message) {
			MainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (instance != FYSipManager.this) {
						return;
					}
					for (SipListener listener : listeners) {
						listener.onRegistrationState(cfg, state, message);
					}
				}
			});
		}

		@Override
		public void callState(FYSipCore core, final FYSipCall call, final FYSipCall.State state,
							  final String message) {
			MainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (instance != FYSipManager.this) {
						return;
					}
					if (state == FYSipCall.State.IncomingReceived) {
						startRinging();
					} else if (state == FYSipCall.State.Connected || state == FYSipCall.State.CallEnd
							|| state == FYSipCall.State.Error || state == FYSipCall.State.CallReleased) {
						stopRinging();
					}
					for (SipListener listener : listeners) {
						listener.onCallState(call, state, message);
					}
				}
			});
		}

		@Override
		public void dtmfReceived(FYSipCore core, FYSipCall call, final int dtmf) {
			MainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (instance != FYSipManager.this) {
						return;
					}
					for (SipListener listener : listeners) {
						listener.onDtmf(dtmf);
					}
				}
			});
		}
	};

	private FYSipManager(Context c) {
		context = c.getApplicationContext();
		configFile = context.getFilesDir().getAbsolutePath() + "/.linphonerc";
	}

	/**
	 * Builds the singleton and starts the engine core, with SipLogBridge as the engine's log.
	 */
	public static synchronized FYSipManager create(Context c) {
		if (instance != null) {
			throw new RuntimeException("FYSipManager is already created");
		}
		SipConfigManager.getInstance().context = c.getApplicationContext();
		instance = new FYSipManager(c);
		FYSipCoreFactory factory = FYSipCoreFactory.getInstance();
		factory.setLogHandler(new SipLogBridge());
		instance.lc = factory.createSipCore(instance.coreListener, instance.configFile);
		return instance;
	}

	public static synchronized FYSipManager getInstance() {
		return instance;
	}

	/**
	 * The live core, or null when there is none.
	 */
	public static synchronized FYSipCore getLc() {
		return instance == null ? null : instance.lc;
	}

	public static synchronized boolean isInstantiated() {
		return instance != null;
	}

	/**
	 * True once the core is running.
	 */
	public static synchronized boolean isReady() {
		return instance != null && instance.lc != null;
	}

	public static synchronized void setPhoneIdle(boolean idle) {
		phoneIdle = idle;
	}

	public void addListener(SipListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(SipListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Stops ringing, destroys the core and clears the singleton; the next create() starts afresh.
	 */
	public void destroy() {
		stopRinging();
		listeners.clear();
		synchronized (FYSipManager.class) {
			if (lc != null) {
				lc.destroy();
				lc = null;
			}
			if (instance == this) {
				instance = null;
			}
		}
	}

	public boolean hasBuiltInEchoCanceler() {
		return AcousticEchoCanceler.isAvailable();
	}

	/**
	 * False when the call cannot be answered (no longer ringing, or unknown to the core).
	 */
	public boolean acceptCallWithParams(FYSipCall call, FYSipCallParams params) {
		try {
			lc.acceptCallWithParams(call, params);
			return true;
		} catch (FYSipCoreException e) {
			SdkLogger.errorToFile("FYSipManager, accept call failed: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Turns REGISTER on or off for every account; refreshRegisters() sends it. Enabling also turns
	 * keep-alive back on, which RegistrationCleared turns off.
	 */
	public void setRegistrationEnabled(boolean enable) {
		for (FYSipProxyConfig cfg : lc.getProxyConfigList()) {
			cfg.enableRegister(enable);
		}
		if (enable) {
			lc.enableKeepAlive(true);
		}
	}

	/**
	 * Replaces the account with sip:username@sipAddress through proxy sip:sipAddress. Registration
	 * stays off until setRegistrationEnabled(true).
	 */
	public void configureAccount(String sipAddress, String username, String password) {
		lc.clearProxyConfigs();
		lc.clearAuthInfos();
		try {
			new SipConfigManager.AccountBuilder(lc).setUsername(username).setPassword(password)
					.setDomain(sipAddress).save();
		} catch (FYSipCoreException e) {
			SdkLogger.errorToFile("FYSipManager, configureAccount failed: " + e.getMessage());
		}
	}

	/**
	 * Audio packet time in ms.
	 */
	public void setupPtime(int ptime) {
		lc.getConfig().setInt("audio", "ptime", ptime);
	}

	/**
	 * Codec bitrate limit in kbit/s.
	 */
	public void setupBitrateLimit(int kbps) {
		SipConfigManager.getInstance().setCodecBitrateLimit(kbps);
	}

	/**
	 * "info" sends DTMF in SIP INFO requests; any other type as RFC 2833 events.
	 */
	public void setupDtmfType(String dtmfType) {
		lc.getConfig().setString("sip", "dtmf_type", dtmfType);
		lc.setUseInfoForDtmf("info".equalsIgnoreCase(dtmfType));
	}

	public void setPstnCall(boolean pstn) {
		pstnCall = pstn;
	}

	public void routeAudioToSpeaker() {
		getAudioManager().setSpeakerphoneOn(true);
	}

	public void routeAudioToReceiver() {
		getAudioManager().setSpeakerphoneOn(false);
	}

	private AudioManager getAudioManager() {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Plays the ringtone from Preferences (none when it is null) and vibrates when enabled there.
	 * Runs on the main thread.
	 */
	private void startRinging() {
		String ringtone = Preferences.getRingtone(context);
		if (ringtone != null && ringPlayer == null) {
			ringPlayer = new MediaPlayer();
			try {
				ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				ringPlayer.setDataSource(context, Uri.parse(ringtone));
				ringPlayer.setLooping(true);
				ringPlayer.prepare();
				ringPlayer.start();
			} catch (Exception e) {
				SdkLogger.errorToFile("FYSipManager, cannot play ringtone " + ringtone + ": " + e.getMessage());
				ringPlayer.release();
				ringPlayer = null;
			}
		}
		if (Preferences.isVibratorEnabled(context) && vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// 1 s on, 1 s off, repeated until stopRinging.
			vibrator.vibrate(new long[] {0, 1000, 1000}, 0);
		}
	}

	private void stopRinging() {
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
}
