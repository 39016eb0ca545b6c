// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk.MiPushClient): a small working replacement of
// the called members only. No push service is behind it: the reg id is made and kept on this
// install.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Registers the app for push.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS_NAME = "mipush";
    private static final String KEY_REG_ID = "reg_id";

    private MiPushClient() {
    }

    /**
     * Gives this install its reg id (made once and kept) and delivers the register result as the
     * real SDK does: a RECEIVE_MESSAGE broadcast to the app's own package carrying a
     * MiPushCommandMessage (extra "key_command") with COMMAND_REGISTER, ErrorCode.SUCCESS and the
     * reg id as its only argument.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = getOrCreateRegId(context);
        Logger.log("register app " + appId + " reg id " + regId);
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.setCommand(COMMAND_REGISTER);
        command.setResultCode(ErrorCode.SUCCESS);
        command.setCommandArguments(Collections.singletonList(regId));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
        context.sendBroadcast(intent);
    }

    /**
     * The reg id of this install, or null before registerPush.
     */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    private static synchronized String getOrCreateRegId(Context context) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).commit();
        }
        return regId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
