package com.beltanex.sdk.call;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A per-install device id: a random UUID (hex only, so it is safe in file names) made on the
 * first call and kept in the SDK's preferences.
 */
class DeviceId {

    private static final String KEY_DEVICE_ID = "fy_device_id";

    static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("fy_rtc_config", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
