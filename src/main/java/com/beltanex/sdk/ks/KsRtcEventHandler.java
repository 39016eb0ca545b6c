/*
 * Base class for engine callbacks where every method has an empty body, so a subclass overrides
 * only the events it needs. An instance is handed to KsRtcEngine.create, and a later create call
 * replaces it.
 */
package com.beltanex.sdk.ks;

import com.beltanex.sdk.FYError;

public abstract class KsRtcEventHandler {

    /**
     * SDK工作遇到错误时会回调此方法
     */
    public void onError(FYError error) {}

    /**
     * SIP注册成功
     */
    public void onRegistrationOk(){}

    /**
     * SIP注册失败
     */
    public void onRegistrationFailed(String error){}

    /**
     * 取消注册
     */
    public void onRegistrationCleared(){}

    /**
     * 收到sip呼入
     */
    public void onIncomingCall(String caller){}

    /**
     * sip呼出
     */
    public void onOutgoingCall(){}

    /**
     * 通话建立成功
     */
    public void onCallConnect(){}

    /**
     * 通话结束
     */
    public void onCallEnd(){}

    /**
     * 通话失败
     */
    public void onCallError(String reason){}

    /**
     * 收到dtmf
     */
    public void onDtmfReceived(char dtmf){}

    /**
     * 绑定成功
     */
    public void onBindDeviceSuccess() {}

    /**
     * 解绑成功
     */
    public void onUnbindDeviceSuccess() {}
}
