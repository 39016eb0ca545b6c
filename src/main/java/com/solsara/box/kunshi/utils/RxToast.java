package com.solsara.box.kunshi.utils;

import android.widget.Toast;

import com.solsara.box.kunshi.MyApp;

/**
 * Short toasts through the application context. Callers are on the UI thread.
 */
public class RxToast {

    public static void error(String msg) {
        show(msg);
    }

    public static void success(String msg) {
        show(msg);
    }

    private static void show(String msg) {
        Toast.makeText(MyApp.CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }
}
