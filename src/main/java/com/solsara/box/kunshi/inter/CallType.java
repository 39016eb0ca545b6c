/*
 * Names the login, registration and call events used to tag callbacks and stored data. contains
 * checks whether a string is one of these names.
 */
package com.solsara.box.kunshi.inter;

public enum CallType {
    onLogin,
    onSecondLogin,
    onLoginError,
    onSaveUserInfo,
    onSavaUserInfoError,
    onRegistrationOk,
    onRegistrationError,
    delCallNum,
    searchPhone,
    callPhone,
    callFaile,
    incomingFaile,
    callPhoneEnd,
    IncomingCall,
    IncomingCallEnd,
    onCallConnect,
    inRinging;


    /**
     * Case-sensitive match on name(). Null or unknown text returns false instead of throwing as
     * valueOf does.
     */
    public static boolean contains(String type) {
        boolean ishave = false;
        for (CallType typeEnum : CallType.values()) {
            if (typeEnum.name().equals(type)) {
                ishave = true;
                break;
            }
        }
        return ishave;
    }
}
