/*
 * Call-record kinds: incoming or outgoing, each also split into answered and unanswered.
 */
package com.solsara.box.kunshi.inter;

public enum PhoneType {
    InCall,//来电
    CallOut,//拨出
    InCallNoAns,//未接通
    CallOutNoAns,//未接通
    InCallAns,//接通
    CallOutAns;//接通


    /**
     * Same exact-name test as CallType.contains. Null gives false.
     */
    public static boolean contains(String type) {
        boolean ishave = false;
        for (PhoneType typeEnum : PhoneType.values()) {
            if (typeEnum.name().equals(type)) {
                ishave = true;
                break;
            }
        }
        return ishave;
    }
}
