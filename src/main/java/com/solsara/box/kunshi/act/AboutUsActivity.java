/*
 * Shows an about screen built at runtime: init binds views and adds two ItemListView rows to
 * loginLin, one for the website and one for the service phone number. Tapping the website row
 * opens it in a browser when some activity can handle it, and a long press copies it to the
 * clipboard. Tapping the phone row's right icon opens CallingPhoneActivity with the number and
 * call type. Analytics reporting and view unbinding follow the activity lifecycle.
 */
package com.solsara.box.kunshi.act;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.view.ActionSheetDialog;
import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BasicActivity {

    @Override
    protected int getContentView() {
        return R.layout.act_about_us;
    }


    @Bind(R.id.loginLin)
    LinearLayout loginLin;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Must run before addItemBot, because loginLin stays null until ButterKnife fills it.
        ButterKnife.bind(this);
        setLeftDefault();
        setTitle(StringUtil.getString(R.string.str_aboutus));

        addItemBot();
    }

    /**
     * mOnRootClickListener acts only on a tag of 1, so the phone row dials through its arrow-click
     * listener instead of a root click.
     */
    void addItemBot() {

        if (!TextUtils.isEmpty("http://www.company.example")) {

            ItemListView aboutHome = new ItemListView(this).init(R.drawable.setting,"官网地址")
                    .setRightText("http://www.company.example").setRightTextColor(R.color.c1296db)
                    .setOnRootClickListener(mOnRootClickListener, 1)
                    .setOnRootLongClickListener(new ItemListView.OnRootLongClickListener() {
                        @Override
                        public void onRootLongClick(View v, int tag) {
                            if (!TextUtils.isEmpty("http://www.company.example")) {
                                // The long press copies the address through the clipboard service,
                                // then shows a success toast.
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText("http://www.company.example");
                                RxToast.success("复制" + "http://www.company.example" + "成功");
                            }
                        }
                    }, 1)
                    .setLeftIconSize(25, 25).showLeftIcon(false)
                    .showArrow(false).setDividerBottomHigiht(20).setDividerBottomColor(R.color.cf1f1f1)
                    .setDividerTopHigiht(20).setRootPaddingTopBottom(15, 15);
            aboutHome.setRootBg(R.drawable.ripple_item_white_bg)
                    .setIvRightIcon(R.drawable.right_row)
                    .showArrow(true);
            loginLin.addView(aboutHome);

        }
if (!TextUtils.isEmpty("5550100")){
            ItemListView aboutUsItem = new ItemListView(this).init(R.drawable.aboutus, "客服电话")
                    .setRightText("5550100").setRightTextColor(R.color.c1296db)
                    .setRootBg(R.drawable.ripple_item_white_bg)
                    .setLeftIconSize(25, 25).showLeftIcon(false)
                    .setIvRightIcon(R.drawable.telephone_a)
                    .setRightIconSize(25, 25)
                    .setDividerBottomHigiht(0)
                    .setOnRootClickListener(mOnRootClickListener, 2)
                    .setOnArrowClickListener(new ItemListView.OnArrowClickListener() {
                        @Override
                        public void onArrowClick(View v) {
                            // REORDER_TO_FRONT brings an existing CallingPhoneActivity forward
                            // instead of stacking a new one; the extras carry the number, the
                            // callPhone type and TAG 1.
                            Intent intent = new Intent(AboutUsActivity.this, CallingPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tel", "5550100");
                            bundle.putString("type", CallType.callPhone.name());
                            bundle.putInt("TAG", 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }, 2).setRootPaddingTopBottom(15, 15);

            loginLin.addView(aboutUsItem);
}

    }

    ItemListView.OnRootClickListener mOnRootClickListener = new ItemListView.OnRootClickListener() {
        @Override
        public void onRootClick(View v) {
            Intent intent;
            // Prefixing "0" keeps the parse valid for an empty tag: a tag of 1 becomes "01" and
            // parses to 1, while an empty tag becomes "0" and matches no case.
            switch (Integer.parseInt("0" + v.getTag())) {
                case 1:
                    if (!TextUtils.isEmpty("http://www.company.example")) {
                        Uri uri = Uri.parse("http://www.company.example");
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // When no installed activity can view the address the tap does nothing.
                        if (intent.resolveActivity(AboutUsActivity.this.getPackageManager()) != null) {
                            ComponentName componentName = intent.resolveActivity(AboutUsActivity.this.getPackageManager());
                            LogcatHelper.e(MyApp.TAG, "componentName = " + componentName.getClassName());
                            startActivity(intent);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * Builds a non-cancelable action sheet whose first item only shows the number; choosing the
     * second item starts CallingPhoneActivity with the same extras as the phone row's icon.
     */
    void showDialog(final String phoneNumber) {

        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(this).builder();
        mActionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false);
        mActionSheetDialog
                .addSheetItem("拔打电话 \n " + phoneNumber, ActionSheetDialog.SheetItemColor.Black, 0.75f, 1.5f, null);
        mActionSheetDialog
                .addSheetItem("拔打", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                LogcatHelper.e(MyApp.TAG, "---------------goto-CallingPhoneActivity--------5---------------");

                                Intent intent = new Intent(AboutUsActivity.this, CallingPhoneActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tel", phoneNumber);
                                bundle.putString("type", CallType.callPhone.name());
                                bundle.putInt("TAG", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
        mActionSheetDialog.show();
    }

    /**
     * No events or callbacks are handled on this screen.
     */
    @Override
    protected void onEventMain(Object object) {
    }

    @Override
    public void onCallBack(Object object, CallType ct) {


    }

    /**
     * Paired with onPause so MobclickAgent tracks this page itself, since MyApp turns off
     * automatic activity duration tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears loginLin through the generated view binder.
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
