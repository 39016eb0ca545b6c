// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only.
package com.beltanex.core;

/**
 * The factory FYSipCoreFactory.getInstance() hands out. The native engine loads its libraries in
 * initialize(); the stand-in only installs the factory.
 */
public class FYSipCoreFactoryImpl extends FYSipCoreFactory {

    public static void initialize() {
        synchronized (FYSipCoreFactory.class) {
            if (instance == null) {
                instance = new FYSipCoreFactoryImpl();
            }
        }
    }
}
