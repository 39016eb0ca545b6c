/*
 * Thin wrappers over the USER_SETTINGS preferences file, reached through MyApp.APP, which must be
 * set before any call. Every save commits synchronously and returns commit's result. Doubles are
 * stored as strings, and getDouble and getFloat parse that string back.
 */
package com.solsara.box.kunshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsara.box.kunshi.MyApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrefsUtil {
    //用户的设置值
    public static final String CURRENT_USER_PREFS = "USER_SETTINGS";
    public static final String CONTACTS_IS_TRUE="CONTACTS_IS_TRUE";

    public static SharedPreferences getDefaultPrefs() {
        return getDefaultPrefs(CURRENT_USER_PREFS);
    }

    public static SharedPreferences getDefaultPrefs(String prefsTag) {
        return getDefaultPrefs(prefsTag, Context.MODE_PRIVATE);
    }

    /**
     * The one- and zero-argument overloads default to MODE_PRIVATE and USER_SETTINGS.
     */
    public static SharedPreferences getDefaultPrefs(String prefsTag, int mode) {
        return MyApp.APP.getSharedPreferences(prefsTag, mode);
    }

    public static boolean save(String key, String value) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes and returns false if it failed.
        return editor.commit();
    }

    public static boolean save(String key, int value) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean save(String key, long value) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean save(String key, boolean value) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Stored as a string, so save(key, 1.5) writes "1.5", which getDouble or getFloat reads back.
     */
    public static boolean save(String key, double value) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, String.valueOf(value));
        return editor.commit();
    }

    /**
     * Returns "" for a missing key. A key saved as int, long or boolean makes getString throw
     * ClassCastException.
     */
    public static String get(String key) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        return sp.getString(key,"");
    }

    public static String get(String key, String defaultValue) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        return sp.getString(key, defaultValue);
    }

    /**
     * Returns 0 for a missing key, which is the same as a stored 0.
     */
    public static int getInt(String key) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        return sp.getInt(key, 0);
    }

    public static long getLong(String key) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        return sp.getLong(key, 0);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        return sp.getBoolean(key, defValue);
    }

    /**
     * A missing key yields "", so parsing throws and the exception is printed. For example,
     * getDouble("x", 2.0) with no "x" saved returns 2.0.
     */
    public static double getDouble(String key, double defValue) {
        try {
            String value = get(key);
            defValue = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Parses the same string form as getDouble, so a value saved as 0.1 by save(key, double) comes
     * back as 0.1f.
     */
    public static float getFloat(String key, float defValue) {
        try {
            String value = get(key);
            defValue = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Writes every entry in one commit. A null value removes that key, because putString treats
     * null as remove.
     */
    public static boolean save(HashMap<String, String> values) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        SharedPreferences.Editor editor = sp.edit();
        Iterator<Map.Entry<String, String>> iter = values.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            editor.putString(entry.getKey(), entry.getValue());
        }
        return editor.commit();
    }

    public static void remove(String key) {
        SharedPreferences sp = getDefaultPrefs(CURRENT_USER_PREFS);
        // The commit result is not returned.
        sp.edit().remove(key).commit();
    }
}
