/*
 * Builds a settings list inside permissionLin. Each row carries an int tag. One shared listener
 * reads the tag: 1 opens the auto-start screen and 2 the app's settings screen, both through
 * JumpPermissionManagement. Resume and pause are also reported to MobclickAgent.
 */
package com.solsara.box.kunshi.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.JumpPermissionManagement;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Two rows opening the system screens the app needs: the auto-start manager and the app
 * permission settings, the same two actions as the first-run tips dialog.
 */
public class PermissionSettingActivity extends BasicActivity {

    LinearLayout permissionLin;

    @Override
    protected int getContentView() {
        return R.layout.act_permission_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // This lookup must come before the addItem calls, because addItem appends rows to this
        // layout.
        permissionLin = (LinearLayout) findViewById(R.id.permissionLin);
        setLeftDefault();
        setTitle(StringUtil.getString(R.string.setting_permission_str));

        // Call order sets the on-screen order. The tag, not the position, decides what a tap does,
        // so a new row needs its own tag and a matching case in mOnRootClickListener.
        addItem(StringUtil.getString(R.string.setting_permission_str2), 1);
        addItem(StringUtil.getString(R.string.setting_permission_str), 2);
    }

    /**
     * Adds a row whose tap reaches mOnRootClickListener with the given tag.
     */
    void addItem(String text, int tag) {
        ItemListView item = new ItemListView(this).init(R.drawable.setting, text)
                .setRootBg(R.drawable.ripple_item_white_bg)
                .setLeftIconSize(25, 25).showLeftIcon(false)
                .setIvRightIcon(R.drawable.right_row)
                .setDividerBottomHigiht(1)
                .setOnRootClickListener(mOnRootClickListener, tag)
                .setRootPaddingTopBottom(15, 15);
        permissionLin.addView(item);
    }

    ItemListView.OnRootClickListener mOnRootClickListener = new ItemListView.OnRootClickListener() {
        @Override
        public void onRootClick(View v) {
            // The tag is cast to int. A value other than 1 or 2 matches no case, so the tap does
            // nothing.
            switch ((int) v.getTag()) {
                case 1:
                    JumpPermissionManagement.jumpAutoStart(PermissionSettingActivity.this);
                    break;
                case 2:
                    JumpPermissionManagement.GoToSetting(PermissionSettingActivity.this);
                    break;
            }
        }
    };

    /**
     * This screen ignores bus events.
     */
    @Override
    protected void onEventMain(Object object) {
    }

    /**
     * Call callbacks are ignored as well; this screen only opens system screens.
     */
    @Override
    public void onCallBack(Object object, CallType ct) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so each visit to this screen is reported as a
        // start and an end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
