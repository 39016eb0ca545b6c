/*
 * A dialog with the MyDialog style and pop_loading layout. Its window background is made
 * transparent and stretched to the full display width, and tapping outside does not cancel it.
 */
package com.solsara.box.kunshi.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qitong.ckpbx.R;

public class LoadingDialog extends Dialog {

    private Context context;

    public LoadingDialog(Context contect) {
        super(contect, R.style.MyDialog);
        context = contect;
        initDialog();
    }

    /**
     * Runs from the constructor after super, so the window already exists. Only the width is
     * changed, and the height keeps the window's current value.
     */
    private void initDialog() {
        this.setContentView(R.layout.pop_loading);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = dm.widthPixels;
        this.getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

}
