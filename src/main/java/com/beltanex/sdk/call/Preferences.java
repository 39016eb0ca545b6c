/*
 * Stores the ringtone and vibration choices in a private SharedPreferences file named
 * "fy_rtc_config". The file is fetched once through the application context and cached in a
 * static, so later calls reuse it whatever context they pass. getEditor builds on that cached
 * instance for the setters.
 */
package com.beltanex.sdk.call;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.beltanex.sdk.SdkLogger;

public class Preferences {

    private static SharedPreferences prefs = null;
    
    private static synchronized SharedPreferences getPrefs(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getApplicationContext().getSharedPreferences("fy_rtc_config", Context.MODE_PRIVATE);
        }
        return prefs;
    }
    
    private static synchronized SharedPreferences.Editor getEditor(Context ctx){
        return getPrefs(ctx).edit();
    }   
    
    /** 自定义响铃设置，no_ring 为不响铃 */
    public static void setRingtone(Context ctx, String ring) {
        // commit writes synchronously, and its success result is not checked.
        getEditor(ctx).putString("feiyu_ring", ring).commit();
    }
    
    /** 获取自定义响铃设置，no_ring 时返回 null，不响铃 */
    public static String getRingtone(Context ctx) {
        // When nothing is stored, the system default ringtone URI string is returned. The
        // "no_ring" check that follows ignores case.
        String ring = getPrefs(ctx).getString("feiyu_ring", Settings.System.DEFAULT_RINGTONE_URI.toString());
        SdkLogger.debug("getRing == ring:" + ring);
    	if ("no_ring".equalsIgnoreCase(ring)) {
    		ring = null;
    	}
    	return ring;
    }
    
    /** 自定义震动设置，true/false */
    public static void setVibratorEnabled(Context ctx, boolean enabled) {
        getEditor(ctx).putBoolean("feiyu_vibrator_enabled", enabled).commit();
    }

    /** 是否开启震动，需要 VIBRATE 权限 */
    public static boolean isVibratorEnabled(Context ctx) {
        // Without the VIBRATE permission, as reported by NetworkUtil.hasPermission, this returns
        // false whatever is stored. With the permission, an unset value counts as enabled.
        if (!NetworkUtil.hasPermission(ctx,Manifest.permission.VIBRATE)) {
            return false;
        }else {
            return getPrefs(ctx).getBoolean("feiyu_vibrator_enabled", true);
        }
        
    }
    
}
