package com.solsara.box.kunshi.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import com.solsara.box.kunshi.MyApp;

import java.util.Locale;

/**
 * Device and app facts.
 */
public class SystemUtil {

    /**
     * The push vendor of this device: the lower-case manufacturer, so "huawei" on Huawei devices
     * (HMS push) and e.g. "xiaomi" elsewhere (MiPush). It is also sent as the push type when a
     * device token is bound.
     */
    public static String getBlindType() {
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersion() {
        try {
            return MyApp.CONTEXT.getPackageManager()
                    .getPackageInfo(MyApp.CONTEXT.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
