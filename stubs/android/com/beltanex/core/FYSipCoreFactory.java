// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * Makes the engine's objects: the core, config files, addresses and credentials. Also holds the
 * log handler every engine object logs through.
 */
public class FYSipCoreFactory {
    private static final String[] LEVEL_NAMES = {"debug", "trace", "message", "warning", "error", "fatal"};

    static FYSipCoreFactory instance;
    private static volatile FYSipLogHandler logHandler;

    public static synchronized FYSipCoreFactory getInstance() {
        if (instance == null) {
            FYSipCoreFactoryImpl.initialize();
        }
        return instance;
    }

    /**
     * Null stops the engine's logging.
     */
    public void setLogHandler(FYSipLogHandler handler) {
        logHandler = handler;
    }

    /**
     * Makes a core that reads and writes its settings in configPath and reports its events to
     * listener.
     */
    public FYSipCore createSipCore(FYSipCoreListener listener, String configPath) {
        return new FYSipCore(listener, createLpConfig(configPath));
    }

    public LpConfig createLpConfig(String path) {
        return new LpConfig(path);
    }

    public FYSipAddress createSipAddress(String address) throws FYSipCoreException {
        return FYSipAddress.parse(address);
    }

    public FYSipAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1,
                                        String realm, String domain) {
        return new FYSipAuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    /**
     * Level is one of 1, 2, 4, 8, 16, 32 (debug to fatal).
     */
    static void log(int level, String message) {
        FYSipLogHandler handler = logHandler;
        if (handler != null) {
            int index = Integer.numberOfTrailingZeros(level);
            String levelString = index < LEVEL_NAMES.length ? LEVEL_NAMES[index] : "message";
            handler.log("FYSip", level, levelString, message, null);
        }
    }
}
