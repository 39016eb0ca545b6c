package com.beltanex.sdk;

/**
 * Log thresholds. minLogLevel and minDebugLevel are in engine units (1/2 debug-trace, 4 info,
 * 8 warning, 16 error, 32 fatal): engine lines at or above minLogLevel go to the log file, lines
 * from minDebugLevel up to it go to debug output. POMELO_LOG_LEVEL is in libpomelo2 units
 * (0 debug, 1 info, 2 warn, 3 error, 4 disable).
 */
public class LogLevels {

    public static int minLogLevel = 4;
    public static int minDebugLevel = 1;
    public static int POMELO_LOG_LEVEL = 2;
}
