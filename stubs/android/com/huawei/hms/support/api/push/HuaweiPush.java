// Stand-in for Huawei HMS 2.x push (com.huawei.hms.support.api.push.HuaweiPush): a small working
// replacement of the called members only. No push service is behind it: the token is made and
// kept on this install.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * Entry point of the push API.
 */
public class HuaweiPush {
    public static final Api<Void> PUSH_API = new Api<>("HuaweiPush.API");

    private static final String PREFS_NAME = "huawei_push";
    private static final String KEY_TOKEN = "token";

    private HuaweiPush() {
    }

    public static class HuaweiPushApi {

        private HuaweiPushApi() {
        }

        /**
         * await() gives the token to the app as the real SDK does: by the REGISTRATION broadcast
         * (extra "device_token") sent to the app's own package. Nothing is sent while the client
         * is not connected.
         */
        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    if (client == null || !client.isConnected()) {
                        return new TokenResult();
                    }
                    Context context = client.getContext();
                    Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
                    intent.setPackage(context.getPackageName());
                    intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, getOrCreateToken(context));
                    context.sendBroadcast(intent);
                    return new TokenResult();
                }
            };
        }
    }

    /**
     * One token per install, made on first use and kept in the app's preferences.
     */
    private static synchronized String getOrCreateToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
