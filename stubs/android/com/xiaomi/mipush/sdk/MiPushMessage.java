// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.MiPushMessage): a small working replacement of
// the called members only.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A push message: its id and its content (the pass-through payload).
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
