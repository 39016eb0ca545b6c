/*
 * Holds a CallType together with a tel string, both set by the constructor and publicly writable.
 */
package com.solsara.box.kunshi.bean;

import com.solsara.box.kunshi.inter.CallType;

public class EventType {
    public String tel;
    public CallType type;

    public EventType(CallType type, String tel) {
        this.tel = tel;
        this.type = type;
    }
}
