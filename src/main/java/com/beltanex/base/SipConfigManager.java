/*
 * Singleton that reads and writes SIP settings. Config values come from the running core once
 * FYSipManager is ready, and otherwise from a config file opened directly. The account, port and
 * codec methods all go through getConfig or getCore. AccountBuilder collects account fields, and
 * its save method turns them into a proxy config and auth info that it registers with the core.
 */
package com.beltanex.base;

import android.content.Context;

import com.beltanex.core.FYSipAddress;
import com.beltanex.core.FYSipAuthInfo;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipCoreException;
import com.beltanex.core.FYSipCoreFactory;
import com.beltanex.core.FYSipProxyConfig;
import com.beltanex.core.LpConfig;
import com.beltanex.mediastream.Log;
import com.beltanex.sdk.SdkLogger;

public class SipConfigManager {
	private static SipConfigManager instance;
	/**
	 * Package-visible; getConfig reads it only when FYSipManager has never been instantiated, to
	 * find the app files directory.
	 */
	Context context;

	public static final synchronized SipConfigManager getInstance() {
		if (instance == null) {
			instance = new SipConfigManager();
		}
		return instance;
	}

	private SipConfigManager() {
		
	}

	/**
	 * Returns null until FYSipManager reports ready. setDefaultAccount, setSignalingPort and
	 * AccountBuilder-free callers that dereference the result directly need a ready manager.
	 */
	private FYSipCore getCore() {
		if (!FYSipManager.isReady()) {
			return null;
		}
		return FYSipManager.getLc();
	}

	/**
	 * Three sources, tried in order: the live core's config, then a config file in the app files
	 * directory if the manager was never instantiated, and otherwise the manager's configFile.
	 */
	public LpConfig getConfig() {
		LpConfig config = null;
		FYSipCore core = getCore();
		if (core != null) {
			config = core.getConfig();
		} else if (!FYSipManager.isInstantiated()) {
			SdkLogger.warn("FYSipManager not instanciated yet...");
			config = FYSipCoreFactory.getInstance().createLpConfig(context.getFilesDir().getAbsolutePath() + "/.linphonerc");
		} else {
			config = FYSipCoreFactory.getInstance().createLpConfig(FYSipManager.getInstance().configFile);
		}
		return config;
	}

	public void setDefaultAccount(int id) {
		FYSipProxyConfig prxCfgs[] = getCore().getProxyConfigList();
		// Out-of-range ids are ignored; with 2 accounts, for example, an id of 2 or -1 changes
		// nothing.
		if (id >= 0 && id < prxCfgs.length) {
			getCore().setDefaultProxyConfig(prxCfgs[id]);
		}
	}

	public int getAccountCount() {
		// Returns 0 when the core is not ready or has no proxy list.
		if (getCore() != null && getCore().getProxyConfigList() != null) {
			return getCore().getProxyConfigList().length;
		} else {
			return 0;
		}
	}

	public void setAudioPortRandom(boolean random) {
		if (random) {
			// A random port is stored as -1, and a fixed port as 7078.
			getConfig().setString("rtp", "audio_rtp_port", "-1");
		} else {
			getConfig().setString("rtp", "audio_rtp_port", "7078");
		}
	}

	public void setRandomPort(boolean random) {
		setRandomPortAndApply(random, true);
	}

	/**
	 * The random_port flag is always stored. Only when apply is true are the live signaling ports
	 * changed as well, to -1 for random or to 5060.
	 */
	public void setRandomPortAndApply(boolean random, boolean apply) {
		getConfig().setBool("app", "random_port", random);
		if (apply) {
			if (random) {
				setSignalingPort(-1);
			} else {
				setSignalingPort(5060);
			}
		}
	}

	public void setSignalingPort(int port) {
		// The core's transport ports are read, edited and written back, so the core must be ready.
		// UDP and TCP get the same port and TLS is set to -1.
		FYSipCore.Transports tr = getCore().getSignalingTransportPorts();
		tr.udp = port;
		tr.tcp = port;
		tr.tls = -1;
		getCore().setSignalingTransportPorts(tr);
	}

	public boolean shouldShowLoginView() {
		// Returns false if no config can be obtained or the key is unset.
		return (getConfig() != null) ? getConfig().getBool("app","show_login_view", false) : false;
	}

	public int getCodecBitrateLimit() {
		// Falls back to 36 when the key is absent.
		return getConfig().getInt("audio", "codec_bitrate_limit", 36);
	}

	public void setCodecBitrateLimit(int codecBitrateLimit) {
		getConfig().setInt("audio", "codec_bitrate_limit", codecBitrateLimit);
	}

	/**
	 * Accumulates account settings for save; fields without a setter keep their initial values, so
	 * registerEnabled stays true while the other flags and numbers stay false or 0.
	 */
	public static class AccountBuilder {
		private FYSipCore core;
		private String username;
		private String displayName;
		private String password;
		private String domain;
		private String proxyHost;
		private FYSipAddress.TransportType transport;
		private String contactParams;
		private String expires;
		private String dialPrefix;
		private boolean avpfEnabled = false;
		private int avpfInterval = 0;
		private boolean qualityReportingEnabled = false;
		private int qualityReportingInterval = 0;
		private String qualityCollector;
		private boolean registerEnabled = true;
		private boolean skipDefault = false;
		private String realm;
		private String authPassword;
		private String authUserId;
		/**
		 * When true, the proxy URI is also passed to the core as the route.
		 */
		private boolean useRoute;

		public AccountBuilder(FYSipCore lc) {
			core = lc;
		}

		public AccountBuilder setUsername(String username) {
			this.username = username;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			this.password = password;
			return this;
		}

		public AccountBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public void save() throws FYSipCoreException {
			// Both username and domain are required; if either is null or empty, save returns
			// without touching the core.
			if (username == null || username.length() < 1 || domain == null
					|| domain.length() < 1) {
				Log.warn("Skipping account save: username or domain not provided");
				return;
			}

			// For example, username 1001 and domain pbx give sip:1001@pbx.
			String identity = "sip:" + username + "@" + domain;
			String proxy = "sip:";
			// A null proxyHost gives sip:<domain>. A host already starting with sip:, <sip:, sips:
			// or <sips: is used as it is, and any other host gets the sip: prefix, so pbx:5070
			// becomes sip:pbx:5070.
			if (proxyHost == null) {
				proxy += domain;
			} else if (proxyHost.startsWith("sip:")
					|| proxyHost.startsWith("<sip:")
					|| proxyHost.startsWith("sips:")
					|| proxyHost.startsWith("<sips:")) {
				proxy = proxyHost;
			} else {
				proxy += proxyHost;
			}

			FYSipAddress proxyAddr = FYSipCoreFactory.getInstance().createSipAddress(proxy);
			FYSipAddress identityAddr = FYSipCoreFactory.getInstance().createSipAddress(identity);

			if (displayName != null) {
				identityAddr.setDisplayName(displayName);
			}
			if (transport != null) {
				proxyAddr.setTransport(transport);
			}

			String route = null;
			if (useRoute) {
				route = proxyAddr.asStringUriOnly();
			}

			// The proxy is passed as a bare URI, without a display name.
			FYSipProxyConfig prxCfg = core.createProxyConfig(identityAddr
					.asString(), proxyAddr.asStringUriOnly(), route,
					registerEnabled);

			if (contactParams != null) {
				prxCfg.setContactUriParameters(contactParams);
			}

			if (expires != null) {
				// An expires value that is not an integer is skipped, and the proxy config keeps
				// its own expiry.
				try {
					prxCfg.setExpires(Integer.parseInt(expires));
				} catch (NumberFormatException nfe) {
				}
			}

			prxCfg.enableAvpf(avpfEnabled);
			prxCfg.setAvpfRRInterval(avpfInterval);

			prxCfg.enableQualityReporting(qualityReportingEnabled);
			prxCfg.setQualityReportingCollector(qualityCollector);
			prxCfg.setQualityReportingInterval(qualityReportingInterval);

			// Saved with registration off: the engine turns it on when asked to register
			// (registerSip, calleePrepare), so that a dial alone does not register the device.
			prxCfg.enableRegister(false);

			if (dialPrefix != null) {
				prxCfg.setDialPrefix(dialPrefix);
			}

			if (realm != null) {
				prxCfg.setRealm(realm);
			}

			// Auth info is built from the same username, password, realm and domain as the
			// account.
			FYSipAuthInfo authInfo = FYSipCoreFactory
					.getInstance()
					.createAuthInfo(username, authUserId, password, authPassword, realm,
							domain);

			// The proxy config is added to the core before it can become the default. skipDefault
			// leaves the current default in place.
			core.addProxyConfig(prxCfg);
			core.addAuthInfo(authInfo);

			if (!skipDefault) {
				core.setDefaultProxyConfig(prxCfg);
			}
		}
	}

}
