package com.solsara.box.kunshi.util;

import android.content.Context;

/**
 * List divider; the support library's DividerItemDecoration (orientation 1 = vertical list).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
