package com.beltanex.base;

import com.beltanex.core.FYSipLogHandler;
import com.beltanex.sdk.LogLevels;
import com.beltanex.sdk.SdkLogger;

/**
 * Forwards SIP core log messages to SdkLogger with the level name prepended. Messages longer than
 * 512 characters are split at newlines, and each piece is logged at a mapped priority, or, below
 * the minimum log level, as debug output tagged [sip].
 */
class SipLogBridge implements FYSipLogHandler {

	@Override
	public void log(String appName, int level, String levelString, String message, Throwable exception) {
		String outputmsg = levelString + " " + message;
		if (outputmsg.length() > 512) {
			String[] split = outputmsg.split("\n");
			for (String line : split) {
				logToSdk(level, line);
			}
		} else {
			logToSdk(level, outputmsg);
		}
	}

	private void logToSdk(int level, String outputmsg) {
		if (level >= LogLevels.minLogLevel) {
			SdkLogger.log(toAndroidLogLevel(level), outputmsg);
		} else if (level >= LogLevels.minDebugLevel) {
			SdkLogger.debug("[sip] " + outputmsg);
		}
	}

	// Maps SIP core log levels to the logger's priority values.
	private int toAndroidLogLevel(int level) {
		// Core levels 1 and 2 map to 3, 4 to 4, 8 to 5, 16 to 6 and 32 to 7; any other value maps
		// to 4.
		switch (level) {
		case 1: 
		case 2: 
			return 3; 
		case 4: 
			return 4;
		case 8:
			return 5;
		case 16:
			return 6;
		case 32:
			return 7;
		default:
			return 4;
		}
	}
}
