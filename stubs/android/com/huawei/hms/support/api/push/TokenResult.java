// Stand-in for Huawei HMS 2.x (com.huawei.hms.support.api.push.TokenResult): a small working
// replacement of the called members only.
package com.huawei.hms.support.api.push;

/**
 * Result of a token request. As with the real SDK, the token itself is not in it: it is handed to
 * the app's PushReceiver.onToken by the REGISTRATION broadcast.
 */
public class TokenResult {
    TokenResult() {
    }
}
