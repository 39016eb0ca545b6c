package com.solsara.box.kunshi.model;

/**
 * A push message parsed by Gson from {"type":"call_push","data":{"caller":"<number>"}}. type
 * "call_push" means an incoming call. messageId is optional in the JSON; the receivers set it.
 */
public class PushMsgEntity {
    private String type;
    private String messageId;
    private Data data;

    public String getType() {
        return type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** The number calling in. */
        private String caller;

        public String getCaller() {
            return caller;
        }
    }
}
