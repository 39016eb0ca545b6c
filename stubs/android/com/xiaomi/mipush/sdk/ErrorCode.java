// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.ErrorCode): a small working replacement of the
// called members only.
package com.xiaomi.mipush.sdk;

/**
 * Result codes of push commands.
 */
public class ErrorCode {
    public static final long SUCCESS = 0;

    private ErrorCode() {
    }
}
