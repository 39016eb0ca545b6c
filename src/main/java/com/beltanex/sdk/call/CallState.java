/*
 * Keeps the kind of call in progress for the whole process: idle, peer, PSTN, incoming or channel.
 * Each setter overwrites the shared AtomicInteger and logs the change, and the is-checks and
 * getStateName read it back, so a reader sees whatever state was set last from any thread.
 */
package com.beltanex.sdk.call;

import com.beltanex.sdk.SdkLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide call state kept in one atomic int. The last setter wins.
 */
public class CallState {

    /**
     * Starts at CALL_IDLE, 0.
     */
    private static AtomicInteger callState = new AtomicInteger(0);//空闲状态
    
    private static final int CALL_PEER = 1;//点对点呼叫
    private static final int CALL_PSTN = 2;//pstn呼叫
    /**
     * The only negative code; every code must stay distinct for the checks and getStateName to
     * tell the states apart.
     */
    private static final int CALL_CHANNEL = -1;//频道多人呼叫
    private static final int CALL_INCOMING = 3;//被叫方会话
    private static final int CALL_IDLE = 0;
    
    
    public static void setIdle() {
        SdkLogger.debug("--------------------->>> CallType changeToIdle");
        // No transition is checked, so any state may follow any other.
        callState.getAndSet(CALL_IDLE);
    }
    
    public static void setChannel() {
        SdkLogger.debug("--------------------->>> CallType changeToChannel");
        // The previous state that getAndSet returns is discarded, so callers cannot learn what the
        // state was before.
        callState.getAndSet(CALL_CHANNEL);
    }
    
    public static void setPeer() {
        SdkLogger.debug("--------------------->>> CallType changeToPeer");
        callState.getAndSet(CALL_PEER);
    }
    
    public static void setPstn() {
        SdkLogger.debug("--------------------->>> CallType changeToPstn");
        callState.getAndSet(CALL_PSTN);
    }
    
    /**
     * Only getStateName reports this state, as no isIncoming check exists here.
     */
    public static void setIncoming() {
        SdkLogger.debug("--------------------->>> CallType changeToIncoming");
        callState.getAndSet(CALL_INCOMING);
    }
    
    /**
     * While the state is incoming, this and the other three checks all return false, so incoming
     * is not treated as idle.
     */
    public static boolean isIdle() {
        return callState.get() == CALL_IDLE;
    }
    
    public static boolean isChannel() {
        return callState.get() == CALL_CHANNEL;
    }
    
    public static boolean isPeer() {
        return callState.get() == CALL_PEER;
    }
    
    public static boolean isPstn() {
        return callState.get() == CALL_PSTN;
    }
    
    /**
     * Any other value gives "unknown".
     */
    public static String getStateName() {
        // The value is read once, so the switch works on a single snapshot even if another thread
        // changes the state meanwhile.
        int state = callState.get();
        String name = "unknown";
        switch(state) {
            case CALL_IDLE:
                name = "idle";
                break;
            case CALL_PEER:
                name = "peer";
                break;
            case CALL_PSTN:
                name = "pstn";
                break;
            case CALL_INCOMING:
                name = "incoming";
                break;
            case CALL_CHANNEL:
                name = "channel";
                break;
        }
        return name;
    }
    
}
