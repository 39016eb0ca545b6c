/*
 * Saves and reads a few app-wide values through MyApp.CONTEXT, each in its own private preferences
 * file: a last-call timestamp, a blind status token, a blind id and a tips flag. Getters return a
 * default (0, "" or false) when nothing was saved. Setters write with commit(), so the value is on
 * disk before they return. getInstance creates one shared object on first use.
 */
package com.solsara.box.kunshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsara.box.kunshi.MyApp;

public class SharedPreferenceUtil extends BasePreferences {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    static SharedPreferenceUtil instance;
    static String tag = "SharedPreferenceUtil";
    /**
     * Holds the file opened by the most recent setter; the getters open their file directly and
     * never read this field.
     */
    private SharedPreferences sharedPre;

    public static SharedPreferenceUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferenceUtil();
        }
        return instance;
    }

    public void setCallingTime(Long calltime) {
        // getCallingTime reads the same file and key pair.
        sharedPre = MyApp.CONTEXT.getSharedPreferences("LastTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putLong("lastTime", calltime);
        // commit() writes synchronously on the calling thread, unlike apply().
        editor.commit();
    }
    public String getBlindToken() {
        return  MyApp.CONTEXT.getSharedPreferences("BlindStatus", Context.MODE_PRIVATE).getString("BlindStatus", "");
    }
    public void setBlindToken(String blindToken) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("BlindStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("BlindStatus", blindToken);
        editor.commit();
    }
    public String getBlindId() {
        return  MyApp.CONTEXT.getSharedPreferences("BlindId", Context.MODE_PRIVATE).getString("BlindId", "");
    }
    public void setBlindId(String blindId) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("BlindId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("BlindId", blindId);
        editor.commit();
    }
    public long getCallingTime() {
        // Returns 0 when setCallingTime has never run.
        return  MyApp.CONTEXT.getSharedPreferences("LastTime", Context.MODE_PRIVATE).getLong("lastTime", 0);
    }
    public boolean getTips() {
        return  MyApp.CONTEXT.getSharedPreferences("Tips", Context.MODE_PRIVATE).getBoolean("Tips", false);
    }
    public void setTips(boolean isTips) {
        sharedPre = MyApp.CONTEXT.getSharedPreferences("Tips", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean("Tips", isTips);
        editor.commit();
    }
}
