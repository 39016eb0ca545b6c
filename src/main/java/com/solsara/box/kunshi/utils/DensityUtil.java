package com.solsara.box.kunshi.utils;

import android.util.DisplayMetrics;

import com.solsara.box.kunshi.MyApp;

/**
 * Unit and screen size helpers read from the application context's display metrics, so MyApp must
 * have been created first.
 */
public class DensityUtil {

    private static DisplayMetrics getMetrics() {
        return MyApp.CONTEXT.getResources().getDisplayMetrics();
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * getMetrics().density + 0.5f);
    }

    /** Screen width in pixels. */
    public static int getScreenW() {
        return getMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenH() {
        return getMetrics().heightPixels;
    }
}
