package com.solsara.box.kunshi.bean;

/**
 * EventBus event naming what to refresh: "updatePhone" reloads the call log and "updateUser" the
 * user tab.
 */
public class UpdataType {
    private String type;

    public UpdataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
