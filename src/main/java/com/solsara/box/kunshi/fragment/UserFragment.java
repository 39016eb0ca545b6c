/*
 * Shows the user tab: the logged-in user name, the app version and four setting rows. The layout
 * is inflated and bound in onCreateView, filled in onActivityCreated and unbound in onDestroyView.
 * onViewClicked opens the account, permission or about screen, or asks for confirmation before
 * logging out. The account that updateUser loads is kept in a field, so logout can later unbind
 * push for its user name.
 */
package com.solsara.box.kunshi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.act.AboutUsActivity;
import com.solsara.box.kunshi.act.LoginActivity;
import com.solsara.box.kunshi.act.PermissionSettingActivity;
import com.solsara.box.kunshi.act.SettingActivity;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.utils.SystemUtil;
import com.solsara.box.kunshi.view.ItemListView;
import com.qitong.ckpbx.R;

public class UserFragment extends Fragment {
    @Bind(R.id.itemBot)
    public LinearLayout itemBot;
    @Bind(R.id.userTv)
    TextView userTv;
    @Bind(R.id.setting_version)
    TextView settingVersion;

    private Activity mContext;
    private AccoutEntity accoutEntity;

    @Bind(R.id.setting_account)
    RelativeLayout settingAccount;
    @Bind(R.id.setting_system)
    RelativeLayout settingSystem;
    @Bind(R.id.setting_exit_loading)
    RelativeLayout settingExitLoading;
    @Bind(R.id.aboutUs)
    RelativeLayout aboutUs;


    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, so getArguments is non-null for fragments made here.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. The click handlers start activities from
        // it and finish it on logout.
        mContext = (Activity) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Binding fills the annotated fields. They stay null before this runs and again after
        // onDestroyView unbinds them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUser();
        settingVersion.setText(SystemUtil.getVersion());

        if (TextUtils.isEmpty("http://www.vendor.example") && TextUtils.isEmpty("99999")) {
            aboutUs.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the saved account stored under the name of CallType.onRegistrationOk. When none
     * exists, the name text keeps its layout value and the field stays null, so logout skips the
     * push unbind. This touches userTv, so call it only while the view is bound.
     */
    public void updateUser() {
        accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        if (accoutEntity != null) {
            userTv.setText(accoutEntity.getUserName());
        }
    }

    ItemListView.OnRootClickListener mOnRootClickListener = new ItemListView.OnRootClickListener() {
        @Override
        public void onRootClick(View view) {
            switch (Integer.parseInt("0" + view.getTag())) {

            }
        }
    };

    /**
     * 添加底部选项列表
     */
    void addItemBot() {
        ItemListView settingItem = new ItemListView(getContext()).init(R.drawable.setting, StringUtil.getString(R.string.str_setting))
                .setDividerBottomHigiht(1).setOnRootClickListener(mOnRootClickListener, 1).setLeftIconSize(25, 25).setIvRightIcon(R.drawable.right_row).setDividerBottomMarginLeft(50).setRootPaddingTopBottom(12, 12);

        itemBot.addView(settingItem);
        ItemListView aboutUsItem = new ItemListView(getContext()).init(R.drawable.aboutus, StringUtil.getString(R.string.str_aboutus)).setLeftIconSize(25, 25)
                .setIvRightIcon(R.drawable.right_row).setDividerBottomHigiht(1).setOnRootClickListener(mOnRootClickListener, 2).setDividerBottomMarginLeft(50).setRootPaddingTopBottom(12, 12);
        itemBot.addView(aboutUsItem);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here matches the view's lifetime, because the fragment instance can outlive
        // its view.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.setting_account, R.id.setting_system, R.id.setting_exit_loading, R.id.aboutUs})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_account:
                SettingActivity.startAc(mContext, SettingActivity.class, null);
                break;
            case R.id.setting_system:
                PermissionSettingActivity.startAc(mContext, PermissionSettingActivity.class, null);
                break;
            case R.id.aboutUs:
                AboutUsActivity.startAc(mContext, AboutUsActivity.class, null);
                break;
            case R.id.setting_exit_loading:
                // The first listener below pairs with the first button text (Cancel) and the
                // second with OK, in the order btnText lists them.
                final NormalDialog dialog = new NormalDialog(mContext);
                dialog.content("确定退出当前账号？").
                        style(1).
                        title(StringUtil.getString(R.string.public_General_Notice)).
                        btnText(StringUtil.getString(R.string.public_General_Cancel), StringUtil.getString(R.string.public_General_OK)).
                        btnTextColor(Color.parseColor("#007AFF"), Color.parseColor("#007AFF")).
                        titleTextSize(23).
                        titleTextColor(Color.parseColor("#000000")).show();
                dialog.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // The stored account is deleted first. The field still holds the
                                // entity loaded earlier, so its user name is still available for
                                // the push unbind.
                                DbAccoutHelper.getInstance().deleteAccoutEntity();
                                if (accoutEntity != null) {
                                    MyApp.mConfig.unbindPush(accoutEntity.getUserName());
                                }
                                Intent intent = new Intent();
                                intent.setClass(mContext, LoginActivity.class);
                                // CLEAR_TOP removes activities above an existing login screen in
                                // the task. Finishing mContext closes the host, so Back does not
                                // return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                mContext.finish();
                                dialog.dismiss();
                            }
                        });
                // Back and outside taps cannot close the dialog, so only the two buttons dismiss
                // it.
                dialog.setCancelable(false);
                break;
        }
    }
}
