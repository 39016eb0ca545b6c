/*
 * Tells whether the active network is fast enough for normal call params, and pulls the user part
 * out of SIP URI strings. Both network checks read the active network through getActiveNetwork,
 * which gives null when there is no ConnectivityManager.
 */
package com.beltanex.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {

	private NetUtils() {
	}

	/**
	 * Wi-Fi, Ethernet, or a 4G/5G mobile network. Anything slower gets low-bandwidth call params.
	 */
	public static boolean isHighBandwidthConnection(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// With no active network, or one that is not connected, the answer is false, so such a
		// network counts as low bandwidth.
		if (info == null || !info.isConnected()) {
			return false;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}
		// The subtype is only checked for TYPE_MOBILE; a mobile network on an older subtype such
		// as HSPA, or any type other than Wi-Fi, Ethernet or mobile, gives false.
		int subtype = info.getSubtype();
		return type == ConnectivityManager.TYPE_MOBILE
				&& (subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The user part of a SIP URI: "sip:123@host;transport=udp" gives "123". A URI without one
	 * gives its host.
	 */
	public static String getUserPart(String uri) {
		if (uri == null) {
			return null;
		}
		String s = uri;
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			// Only the text inside the first pair of angle brackets is kept: "Bob <sip:12@h>"
			// gives "sip:12@h". With no closing bracket after the opening one, everything after it
			// is kept.
			s = gt > lt ? s.substring(lt + 1, gt) : s.substring(lt + 1);
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			// Removes the scheme up to its first colon, so "sips:12@h" becomes "12@h".
			s = s.substring(s.indexOf(':') + 1);
		}
		int at = s.indexOf('@');
		if (at >= 0) {
			return s.substring(0, at);
		}
		// With no '@' the host ends at the earliest ':', ';' or '?': "sip:host:5060;x" gives
		// "host".
		int end = s.length();
		for (char c : new char[] {':', ';', '?'}) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return s.substring(0, end);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
