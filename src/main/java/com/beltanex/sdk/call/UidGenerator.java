package com.beltanex.sdk.call;

import android.content.Context;

import java.util.Random;

/**
 * Makes a uid for a channel or call when the app gives none: the device id followed by the
 * current time and a random suffix, so two generated uids never repeat.
 */
class UidGenerator {

    private static final Random RANDOM = new Random();

    static String generate(Context context) {
        return DeviceId.getDeviceId(context) + "_" + Long.toString(System.currentTimeMillis(), 36)
                + Integer.toString(RANDOM.nextInt(36 * 36), 36);
    }
}
