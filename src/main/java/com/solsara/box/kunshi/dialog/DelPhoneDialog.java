/*
 * Full-style dialog, sized in init to the screen width and half the screen height, which
 * showDialog pins to the top right corner and stretches to full height. The constructor needs an
 * Activity context, since it casts the context to set the owner activity. A static field tracks
 * the newest instance, and every dismissal runs through dissMissDialog, which unbinds ButterKnife
 * and clears that field.
 */
package com.solsara.box.kunshi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solsara.box.kunshi.utils.DensityUtil;
import com.qitong.ckpbx.R;

public class DelPhoneDialog extends Dialog {
    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface CallBack {

        void onSearhCallBack();

        void onDialogCallBack();
    }

    /**
     * Holds the most recently constructed dialog. dissMissDialog acts on this instance, so only
     * one dialog should be live at a time.
     */
    private static DelPhoneDialog mDialog;
    CallBack mCallBack;
    private Context mContext;
    private int width;
    private int height;

    private Bundle bundle;

    public DelPhoneDialog(@NonNull Context context, Bundle bundle) {
        super(context, R.style.DialogFullStyle);
        mContext = context;
        // Throws ClassCastException for any context that is not an Activity.
        setOwnerActivity((Activity) mContext);
        this.bundle = bundle;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void init() {
        mDialog = this;
        View viewDialog = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_delphone, null);
        width = DensityUtil.getScreenW();
        // Example: a 1080 by 1920 screen gives a 1080 by 960 content view; showDialog then
        // overrides the window height to match parent.
        height = DensityUtil.getScreenH() / 2;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        setContentView(viewDialog, layoutParams);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // Any dismissal, including back or a direct dismiss(), goes through dissMissDialog, so the
        // static reference is cleared.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dissMissDialog();
            }
        });
        if (bundle == null) {

        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are first
     * set to its minimum size. The right, top and bottom slots are cleared.
     */
    static void drawLeft(int rid, TextView myTextview) {
        Drawable drawable = myTextview.getContext().getResources().getDrawable(rid);

        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        myTextview.setCompoundDrawables(drawable, null, null, null);
    }


    @OnClick({})
    public void OnClick(View view) {
    }


    public void dissMissDialog() {
        {
            // The null check makes a second call do nothing, such as the one from the dismiss
            // listener after dissMissDialog already ran.
            if (mDialog != null) {
                ButterKnife.unbind(this);
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    public void showDialog() {
        try {
            Window dialogWindow = getWindow();
            // Width reuses the screen width stored in init. Any exception while showing is only
            // printed, and the dialog then stays hidden.
            dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;//在这设置宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
