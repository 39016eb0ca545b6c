package com.solsara.box.kunshi.utils;

/**
 * Plain toast; shown the same way as RxToast's error toast.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        RxToast.error(msg);
    }
}
