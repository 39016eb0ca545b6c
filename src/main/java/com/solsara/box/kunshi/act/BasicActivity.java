/*
 * Base screen for the app's activities: it builds a shared layout with a top bar (title, left and
 * right text or image buttons, centre image) and inflates each subclass's own layout into a frame
 * inside it. onCreate finds the bar views, inflates getContentView(), registers with EventBus and
 * only then calls init, so subclasses can reconfigure the bar and receive events from init onward.
 * Posted events reach onEvent and are forwarded to onEventMain when non-null. onResume points the
 * static state in ActivityUtil and MyApp at this screen, and onDestroy unregisters and drops the
 * loading dialog. Static helpers start screens and finish several tracked activities at once.
 */
package com.solsara.box.kunshi.act;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.inter.CallBack;
import com.solsara.box.kunshi.utils.ActivityUtil;
import com.solsara.box.kunshi.utils.DensityUtil;
import com.solsara.box.kunshi.utils.LoadingDialog;
import com.solsara.box.kunshi.utils.StatusBarUtil;
import com.qitong.ckpbx.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BasicActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, CallBack{

    /**
     * Layout resource inflated into layoutContent during onCreate, so it must be a valid layout
     * id.
     */
    protected abstract int getContentView();

    /**
     * Runs near the end of onCreate, after the bar views are found, the content is inflated and
     * EventBus registration is done, but before keyboard suppression on edTitle.
     */
    protected abstract void init(Bundle saveInstanceState);

    /**
     * Set to this activity in onCreate and handed to MyApp.mConfig on every resume.
     */
    protected CallBack mCallBack;

    protected LoadingDialog mLoadingDialog;
    protected LinearLayout basicRootLin;
    protected FrameLayout layoutContent;
    protected TextView tvTitle;
    protected EditText edTitle;
    protected TextView tvTitleMini;
    protected TextView lineView;
    protected TextView ivLeft, ivRight;
    protected ImageView ivLeftImgae, ivRightimage, ivRightimage1, ivCenterimage, ivTitleImage;
    protected RelativeLayout topView;
    protected FrameLayout fraRight;
    protected LinearLayout centerLin;


    protected String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};

    private boolean isNeedCheck = true;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Lets the window show over the keyguard and wake the display when this screen opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // act_basic holds the top bar and the layout_content frame, so it must be set before the
        // findViewById calls below.
        setContentView(R.layout.act_basic);
        StatusBarUtil.setColor(this, Color.parseColor("#FFFFFF"), 50);
        mCallBack = this;
        basicRootLin = (LinearLayout) findViewById(R.id.basicRootLin);
        layoutContent = (FrameLayout) findViewById(R.id.layout_content);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        edTitle = (EditText) findViewById(R.id.edTitle);
        ivLeft = (TextView) findViewById(R.id.ivLeft);
        ivRight = (TextView) findViewById(R.id.ivRight);
        tvTitleMini = (TextView) findViewById(R.id.tvTitleMini);
        ivRightimage = (ImageView) findViewById(R.id.ivRightimage);
        ivLeftImgae = (ImageView) findViewById(R.id.ivLeftImgae);
        ivCenterimage = (ImageView) findViewById(R.id.ivCenterimage);
        ivTitleImage = (ImageView) findViewById(R.id.ivTitleImage);
        ivRightimage1 = (ImageView) findViewById(R.id.ivRightimage1);
        topView = (RelativeLayout) findViewById(R.id.topbar);
        lineView = (TextView) findViewById(R.id.lineView);
        fraRight = (FrameLayout) findViewById(R.id.fraRight);
        centerLin = (LinearLayout) findViewById(R.id.centerLin);


        // Title text is forced to black, whatever the layout declares.
        tvTitle.setTextColor(Color.BLACK);
        edTitle.setTextColor(Color.BLACK);

        // Starts with a back-arrow image on the left; init runs later, so subclasses can replace
        // it there.
        setLeftDefault();
        mLoadingDialog = new LoadingDialog(this);
        // Inflated with layoutContent as parent and attached at once; the returned view is not
        // needed.
        LayoutInflater.from(this).inflate(getContentView(), layoutContent);
        // Registering before init lets events posted during init reach onEvent; onDestroy undoes
        // this.
        EventBus.getDefault().register(this);
        init(saveInstanceState);


        // On API 10 and below, edTitle gets no input type, which keeps the keyboard away.
        // Otherwise the keyboard is hidden window-wide and setShowSoftInputOnFocus(false) is
        // called by reflection so focusing edTitle does not open it; if the method is missing, the
        // exception is printed and the default behaviour stays.
        if (Build.VERSION.SDK_INT <= 10) {
            edTitle.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edTitle, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the image variant of the left slot, hides the text variant, and makes a tap go back.
     */
    protected void setLeftDefault() {
        topView.setVisibility(View.VISIBLE);
        ivLeftImgae.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
        ivLeftImgae.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the bar visible but hides both left variants, leaving the slot empty.
     */
    protected void dissLeft() {
        topView.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
        ivLeftImgae.setVisibility(View.GONE);
    }

    /**
     * Hides both right variants; ivRightimage1 is left untouched.
     */
    protected void dissRight() {
        topView.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
        ivRightimage.setVisibility(View.GONE);
    }

    public void dissTopView() {
        topView.setVisibility(View.GONE);
    }

    public void showTopView() {
        topView.setVisibility(View.VISIBLE);
    }

    // ====== title ====== //
    protected void setTitle(String title) {
        topView.setVisibility(View.VISIBLE);
        // A non-empty title also clears tvTitle's background; a null or empty one blanks the text
        // but keeps any background.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setBackground(null);
        } else {
            tvTitle.setText("");
        }
    }

    protected void setTitleGone() {
        topView.setVisibility(View.GONE);
    }

    protected void setTvTitleMini(String title) {
        // The subtitle is shown even for empty input, in which case its previous text stays.
        tvTitleMini.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitleMini.setText(title);
        }
    }

    protected void setTitle(String title, OnClickListener listener) {
        setTitle(title);
        tvTitle.setOnClickListener(listener);
    }

    /**
     * Swaps the text titles for a centred image set as a background.
     */
    protected void setTitleRid(int rid) {
        topView.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvTitleMini.setVisibility(View.GONE);
        ivCenterimage.setVisibility(View.VISIBLE);
        ivCenterimage.setBackgroundResource(rid);
    }

    /**
     * Unlike the one-argument form, this does not make ivCenterimage visible; w and h are raw
     * pixels for LinearLayout params.
     */
    protected void setTitleRid(int rid, int w, int h) {
        topView.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvTitleMini.setVisibility(View.GONE);
        ivCenterimage.setBackgroundResource(rid);
        LinearLayout.LayoutParams layoutParamsImg = new LinearLayout.LayoutParams(w, h);
        ivCenterimage.setLayoutParams(layoutParamsImg);
    }

    // ====== left ====== //
    protected void setTopView(int leftId, CharSequence title, int rightId) {
        // A null title becomes setTitle(null), which blanks the text. setRight(int, null) only
        // sets the image, so showRightImage is still needed to display it.
        setTitle(title == null ? null : title.toString());
        setLeft(leftId, null);
        setRight(rightId, null);
    }

    protected void setTopView(int leftId, CharSequence title, CharSequence rightText) {
        setTitle(title == null ? null : title.toString());
        setLeft(leftId, null);
        // The right text is made visible, but no click listener is attached by this call.
        setRight(rightText, null);
    }

    protected void setLeft(CharSequence leftText, OnClickListener listener) {
        topView.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        ivLeftImgae.setVisibility(View.GONE);
        ivLeft.setText(leftText);
        // With no listener, the text button falls back to back navigation.
        if (listener != null) {
            ivLeft.setOnClickListener(listener);
        } else {
            ivLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void setLeft(int leftId, OnClickListener listener) {
        topView.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
        ivLeftImgae.setVisibility(View.VISIBLE);
        ivLeftImgae.setImageResource(leftId);
        if (listener != null) {
            ivLeftImgae.setOnClickListener(listener);
        } else {
            ivLeftImgae.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected void setLeft(int leftId, OnClickListener listener, int w, int h) {
        setLeft(leftId, listener);
        // Replaces the image's layout params: w and h in pixels, vertically centred, with a 15dp
        // left margin converted to pixels.
        LinearLayout.LayoutParams layoutParamsImg = new LinearLayout.LayoutParams(w, h);
        layoutParamsImg.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsImg.leftMargin = DensityUtil.dip2px(15.0F);
        ivLeftImgae.setLayoutParams(layoutParamsImg);
    }

    protected void setRight(CharSequence rightText, OnClickListener listener) {
        topView.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        ivRightimage.setVisibility(View.GONE);
        ivRight.setText(rightText);
        // Unlike setLeft, a null listener leaves any earlier listener in place and adds no back
        // fallback.
        if (listener != null) {
            ivRight.setOnClickListener(listener);
        }
    }

    protected void setRight(int rightId, OnClickListener listener) {
        // Changes neither the bar's nor the image's visibility; call showRightImage to reveal it.
        ivRightimage.setImageResource(rightId);
        if (listener != null) {
            ivRightimage.setOnClickListener(listener);
        }
    }

    protected void showRightImage() {
        ivRightimage.setVisibility(View.VISIBLE);
    }

    protected void hideRightImage() {
        ivRightimage.setVisibility(View.GONE);
    }


    protected void setRight(int rightId, OnClickListener listener, int w, int h) {
        setRight(rightId, listener);
        // Same sizing as the left image, but with a 15dp right margin.
        LinearLayout.LayoutParams layoutParamsImg = new LinearLayout.LayoutParams(w, h);
        layoutParamsImg.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsImg.rightMargin = DensityUtil.dip2px(15.0F);
        ivRightimage.setLayoutParams(layoutParamsImg);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed screen becomes the current activity and supplies the shared
        // callback and dialog; the handoff is skipped while MyApp.mConfig is null.
        ActivityUtil.curAct = this;
        if (MyApp.mConfig != null) {
            MyApp.mConfig.setmCallBack(mCallBack);
            MyApp.mConfig.mLoadingDialog = mLoadingDialog;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 数据更新
     */
    @Subscribe
    public void onEvent(Object object) {
        // The Object parameter subscribes this screen to every posted event type. With EventBus's
        // default mode, it runs on the posting thread, so onEventMain is not guaranteed to run on
        // the main thread.
        if (object != null) {
            onEventMain(object);
        }
    }

    protected abstract void onEventMain(Object object);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the default EventBus from keeping a reference to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        ActivityUtil.removeSingleActivity(this);
        // A showing dialog is dismissed before the reference is dropped.
        // MyApp.mConfig.mLoadingDialog is not cleared and may still point to it until another
        // screen resumes.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }


    // ================= 权限管理 ================= //
    private RxPermissions mRxPermissions;


    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // Opens this app's system details page, where permissions can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * Request code used to match permission results.
     */
    private static final int PERMISSON_REQUESTCODE = 0;


    /**
     * 检测是否说有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {

        // The first non-granted entry returns false, so {GRANTED, DENIED} fails at the second
        // entry; an empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    // ====== 跳转方式 ===== //

    public static void startAc(Activity activity, Class<?> clazz, Bundle bundle) {
        // The calling activity, not the new screen, is added to ActivityUtil's list before the
        // launch; extras are attached only when a bundle is given.
        ActivityUtil.addActivity(activity);
        Intent it = new Intent(activity, clazz);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        activity.startActivity(it);
    }

    protected void finishActivty() {
        ActivityUtil.finishActivity();
        finish();
    }

    protected void finishActivty(int more) {
        // This screen is finished separately, so ActivityUtil is asked for one fewer: with more =
        // 3, it receives 2.
        ActivityUtil.finishActivty(more - 1);
        finish();
    }

    protected void finishLeaveActivty(int leaveSize) {
        // With 5 tracked activities and leaveSize 2, ActivityUtil.finishActivty(3) is called; an
        // empty list skips straight to finishing this screen.
        if (ActivityUtil.activityList.size() > 0) {
            ActivityUtil.finishActivty(ActivityUtil.activityList.size() - leaveSize);
        }
        finish();
    }

    protected void fishLastAc(BasicActivity activity) {
        // Null and already-finishing activities are ignored.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Shared config and the activity list are cleared only when the task root being finished
        // is MainActivity, compared by class name ignoring case.
        if (isTaskRoot()) {
            if (this.getClass().getName().equalsIgnoreCase(MainActivity.class.getName())) {
                MyApp.mConfig = null;
                ActivityUtil.clear();
            }
        }
    }

}
