package com.solsara.box.kunshi.utils;

import android.content.SharedPreferences;

import com.solsara.box.kunshi.MyApp;

/**
 * Each value is kept in its own preferences file named after it and is reached through the
 * application-wide context. commit() writes synchronously before returning.
 */
public class SharedPreferenceUtil extends BasePreferences {
    static SharedPreferenceUtil instance;
    static String tag = "SharedPreferenceUtil";
    private SharedPreferences sharedPre;

    /**
     * Lazily creates the single instance on the first call.
     */
    public static SharedPreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceUtil();
        }
        return instance;
    }

    public void setCallingTime(Long calltime) {
        // Mode 0 is Context.MODE_PRIVATE. getCallingTime reads the same file and key pair.
        sharedPre = MyApp.CONTEXT.getSharedPreferences("LastTime", 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putLong("lastTime", calltime);
        editor.commit();
    }
    public String getBlindStatus() {
        // Returns an empty string until a value has been stored.
        return  MyApp.CONTEXT.getSharedPreferences("BlindStatus", 0).getString("BlindStatus", "");
    }
    public void setBlindStatus(String blindStr) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("BlindStatus", 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("BlindStatus", blindStr);
        editor.commit();
    }
    public String getBlindId() {
        return  MyApp.CONTEXT.getSharedPreferences("BlindId", 0).getString("BlindId", "");
    }
    public void setBlindId(String blindStr) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("BlindId", 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("BlindId", blindStr);
        editor.commit();
    }
    public long getCallingTime() {
        // Returns 0 until a time has been stored.
        return  MyApp.CONTEXT.getSharedPreferences("LastTime", 0).getLong("lastTime", 0);
    }
    public boolean getTips() {
        return  MyApp.CONTEXT.getSharedPreferences("Tips", 0).getBoolean("Tips", false);
    }
    public void setTips(boolean isTips) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("Tips", 0);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("Tips", isTips);
        editor.commit();
    }
}
