package com.beltanex.sdk.call;

import com.beltanex.sdk.SdkLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide call state kept in one atomic int. The last setter wins.
 */
public class CallType2 {

    /**
     * Starts at CALL_IDLE, 0.
     */
    private static AtomicInteger callState = new AtomicInteger(0);//空闲状态
    
    private static final int CALL_PEER = 1;//点对点呼叫
    private static final int CALL_PSTN = 2;//pstn呼叫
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
     * These case labels copy the constants: 0 idle, 1 peer, 2 pstn, 3 incoming, -1 channel. Any
     * other value gives "unknown". Changing a constant means changing this switch too.
     */
    public static String getStateName() {
        int state = callState.get();
        String name = "unknown";
        switch(state) {
            case 0:
                name = "idle";
                break;
            case 1:
                name = "peer";
                break;
            case 2:
                name = "pstn";
                break;
            case 3:
                name = "incoming";
                break;
            case -1:
                name = "channel";
                break;
        }
        return name;
    }
    
}
