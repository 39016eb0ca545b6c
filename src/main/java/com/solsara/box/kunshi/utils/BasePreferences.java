/*
 * Keeps one private SharedPreferences file and its editor in static fields for subclasses. load
 * must run before save, which commits pending edits synchronously and returns whether the write
 * succeeded.
 */
package com.solsara.box.kunshi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: 封装的sp
 */
public class BasePreferences {
    protected static SharedPreferences settings;
    protected static SharedPreferences.Editor editor;
    protected static SharedPreferences sp;

    public static void load(Context context) {
        settings = context.getSharedPreferences(
                "AnglerPreferences", Context.MODE_PRIVATE);
        editor = settings.edit();
        sp = settings;
    }

    public static boolean save() {
        return editor.commit();
    }
}
