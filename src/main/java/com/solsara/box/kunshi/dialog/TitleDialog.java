/*
 * Centered, non-cancelable dialog that shows two permission prompts in a vertical list with cancel
 * and OK buttons, all reporting to one item-click callback. The constructor inflates dialog_title,
 * binds the views, makes a tap on dowmView dismiss, stores the callback and only then runs init,
 * which hands that callback to the list adapter. Cancel reports -2 and OK reports -1 before
 * dismissing. showDialog sizes the window to 85 percent of the screen width.
 */
package com.solsara.box.kunshi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsara.box.kunshi.adpter.TitleAdapter;
import com.solsara.box.kunshi.utils.DensityUtil;
import com.solsara.box.kunshi.utils.StringUtil;
import com.qitong.ckpbx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the dialog for app request permissions
 */

public class TitleDialog extends Dialog {
    private static final String TAG = TitleDialog.class.getName();
    @Bind(R.id.tvDialogCancel)
    TextView tvDialogCancel;
    @Bind(R.id.tvDialogOk)
    TextView tvDialogOk;
    @Bind(R.id.lvMoreElement)
    RecyclerView lvMoreElement;
    @Bind(R.id.dowmView)
    View dowmView;


    TitleAdapter.OnitemClickBack mOnitemClickBack;
    private Context mContext;


    public TitleDialog(@NonNull Context context, TitleAdapter.OnitemClickBack mOnitemClickBack) {
        super(context, R.style.DialogStyle);
        mContext = context;
        setContentView(R.layout.dialog_title);
        ButterKnife.bind(this);
        // init later overrides this and also turns off back cancelling, so the dialog closes only
        // through dowmView or the buttons.
        setCanceledOnTouchOutside(true);

        dowmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must be assigned before init, since init passes it to the adapter at that moment.
        this.mOnitemClickBack = mOnitemClickBack;
        init();
    }

    /**
     * 显示Dialog
     */
    public void showDialog() {
        try {
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 0;
            int screenW = DensityUtil.getScreenW();
            // Example: a 1080 px wide screen gives 918 px; the height wraps the content.
            lp.width = (int) (screenW * 0.85);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvMoreElement.setLayoutManager(layoutManager);
        TitleAdapter adapter = new TitleAdapter(mContext);
        adapter.setmOnitemClickBack(mOnitemClickBack);
        // The list always holds two entries, in this order: setting_permission_str2, then
        // setting_permission_str.
        adapter.setValue(blidData());
        lvMoreElement.setAdapter(adapter);

        tvDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the button does nothing, not even dismiss.
                if (mOnitemClickBack != null) {
                    mOnitemClickBack.onClickBack(-2);
                    dismiss();
                }
            }
        });

        tvDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnitemClickBack != null) {
                    // OK reports -1 where cancel reports -2; both close the dialog only when a
                    // callback exists.
                    mOnitemClickBack.onClickBack(-1);
                    dismiss();
                }
            }
        });
    }


    List<String> blidData() {
        List<String> list = new ArrayList<>();
        list.add(StringUtil.getString(R.string.setting_permission_str2));

        list.add(StringUtil.getString(R.string.setting_permission_str));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Changes only what the buttons report to. init already passed the earlier value to the
     * adapter, and this setter does not pass the new one on.
     */
    public void setmOnitemClickBack(TitleAdapter.OnitemClickBack mOnitemClickBack) {
        this.mOnitemClickBack = mOnitemClickBack;
    }
}
