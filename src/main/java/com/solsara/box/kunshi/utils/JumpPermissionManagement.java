package com.solsara.box.kunshi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the vendor screens where the user allows auto-start and grants app permissions. The
 * screen is chosen by Build.MANUFACTURER. When the vendor has none known here, or it cannot be
 * started, the system app details screen opens instead.
 */
public class JumpPermissionManagement {

    /**
     * Opens the vendor's auto-start (background launch) manager.
     */
    public static void jumpAutoStart(Activity activity) {
        Intent intent = new Intent();
        switch (manufacturer()) {
            case "huawei":
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                break;
            case "xiaomi":
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                break;
            case "oppo":
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                break;
            case "vivo":
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                break;
            default:
                break;
        }
        start(activity, intent);
    }

    /**
     * Opens the vendor's permission manager for this app.
     */
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent();
        switch (manufacturer()) {
            case "huawei":
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            case "xiaomi":
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", activity.getPackageName());
                break;
            case "meizu":
                intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", activity.getPackageName());
                break;
            case "oppo":
                intent.setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.PermissionManagerActivity"));
                break;
            default:
                break;
        }
        start(activity, intent);
    }

    private static String manufacturer() {
        return Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    /**
     * An intent with neither component nor action (unknown vendor) goes straight to the fallback.
     */
    private static void start(Activity activity, Intent intent) {
        if (intent.getComponent() == null && intent.getAction() == null) {
            startAppSettings(activity);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogcatHelper.e("APPLICATION_KS", "vendor settings failed: " + e);
            startAppSettings(activity);
        }
    }

    /**
     * The system app details screen, where the user reaches this app's permissions.
     */
    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogcatHelper.e("APPLICATION_KS", "app settings failed: " + e);
        }
    }
}
