/*
 * Runs the main screen: a dial-pad tab, a phone-book tab and a user tab that share one fragment
 * container, plus the hand-off to CallingPhoneActivity. Setup goes from init into initData, which
 * prepares the tone generator, binds views, acts on the launch intent's type, shows the dial tab
 * and builds the keypad. A key tap goes through onPress, which plays a DTMF tone and inserts the
 * key at edTitle's cursor. numEdit's watcher then reports the text as searchPhone to onCallBack,
 * which filters the KeypadFragment list. mPhoneNum, fragmentPosition and KeypadViewIsShow are the
 * state that the tab and keypad methods share.
 */
package com.solsara.box.kunshi.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.adpter.TitleAdapter;
import com.solsara.box.kunshi.bean.EventType;
import com.solsara.box.kunshi.bean.UpdataType;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.db.helper.DbPushKeyHelper;
import com.solsara.box.kunshi.dialog.TitleDialog;
import com.solsara.box.kunshi.fragment.KeypadFragment;
import com.solsara.box.kunshi.fragment.PhoneBookFragment;
import com.solsara.box.kunshi.fragment.UserFragment;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.ActivityUtil;
import com.solsara.box.kunshi.utils.Config;
import com.solsara.box.kunshi.utils.DensityUtil;
import com.solsara.box.kunshi.utils.JumpPermissionManagement;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.SharedPreferenceUtil;
import com.solsara.box.kunshi.utils.StatusBarUtil;
import com.solsara.box.kunshi.utils.StringUtil;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BasicActivity {
    /**
     * Length in milliseconds of each keypad tone started in playTone.
     */
    private static final int TONE_LENGTH_MS = 150;
    @Bind(R.id.fragmentContent)
    FrameLayout fragmentContent;
    @Bind(R.id.rbCall)
    RadioButton mRbCall;
    @Bind(R.id.rbMessage)
    RadioButton mRbMessage;
    @Bind(R.id.rbMe)
    RadioButton mRbMe;
    @Bind(R.id.bottomtab_radio)
    RadioGroup mBottomtabRadio;
    @Bind(R.id.main_close_btn)
    ImageView mainCloseBtn;
    @Bind(R.id.main_dile_btn)
    ImageView mainDileBtn;
    @Bind(R.id.main_delete_btn)
    ImageView mainDeleteBtn;
    @Bind(R.id.main_bottom_dile)
    RelativeLayout mainBottomDile;

    @Override
    protected int getContentView() {
        return R.layout.act_main;
    }

    /**
     * The new intent replaces getIntent() before initData runs, because initData reads the extras
     * again through getIntent(). Passing the extras as the saved-state argument means that,
     * whenever extras exist, initData also looks the three fragments up again by tag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogcatHelper.e("APPLICATION_KS", "*****onNewIntent()方法*****");
        LogcatHelper.e("WooYun", "onNewIntent：" + getClass().getSimpleName() + " TaskId: " + getTaskId() + " hasCode:" + hashCode());
        setIntent(intent);
        initData(intent.getExtras());
    }

    /**
     * Only logs. Nothing is put into outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogcatHelper.e("APPLICATION_KS", "===onSaveInstanceState");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initData(savedInstanceState);

        // The tips dialog appears on every start until its callback reports -2, which stores the
        // flag. Position 0 opens the auto-start settings and 1 opens the app settings, and neither
        // of them stores the flag.
        if (!SharedPreferenceUtil.getInstance().getTips()) {
            new TitleDialog(this, new TitleAdapter.OnitemClickBack() {
                @Override
                public void onClickBack(int pos) {
                    switch (pos) {
                        case -2:
                            SharedPreferenceUtil.getInstance().setTips(true);
                            break;
                        case 0:
                            JumpPermissionManagement.jumpAutoStart(MainActivity.this);

                            break;
                        case 1:
                            JumpPermissionManagement.GoToSetting(MainActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            }).showDialog();
        }
    }


    private AudioManager mAudioManager;
    private boolean mDTMFToneEnabled;

    /**
     * Called from init and again from onNewIntent, so each step must cope with running twice on
     * one activity. The tone generator is created only when it is absent, and the keypad is built
     * only while its first row is empty.
     */
    private void initData(Bundle savedInstanceState) {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The system setting defaults to 1 when it is absent, so tones stay on unless the user
        // switched them off. playTone checks this flag before every tone.
        mDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        // The same lock guards creation here, use in playTone and release in onDestroy, so a tone
        // never starts on a generator that has been released.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    // If the ToneGenerator constructor throws, the field stays null and playTone
                    // simply returns, so dialing still works without sound. The volume of 80 is on
                    // the constructor's 0 to 100 scale, and the volume keys are pointed at the
                    // music stream that plays the tones.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, TONE_RELATIVE_VOLUME);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                    mToneGenerator = null;
                }
            }
        }
        if (savedInstanceState != null) {
            // 获取恢复的片段Fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Fragments are added under their class names as tags, so these lookups return
            // instances the FragmentManager already holds. The show methods then reuse them
            // instead of adding a second copy.
            mKeypadFragment = (KeypadFragment) fragmentManager.findFragmentByTag(KeypadFragment.class.getName());
            mPhoneBookFragment = (PhoneBookFragment) fragmentManager.findFragmentByTag(PhoneBookFragment.class.getName());
            mUserFragment = (UserFragment) fragmentManager.findFragmentByTag(UserFragment.class.getName());

        }
        LogcatHelper.e("APPLICATION_KS", "===initData");
        LogcatHelper.e("APPLICATION_KS", "----------------MainActivity-----------------------");
        ButterKnife.bind(this);
        // The tab is reset to the dial pad on every pass. Nothing below changes it before the
        // branch that reads it, so that branch always picks showCallFragment.
        fragmentPosition = 1;

        dissLeft();
        dissRight();
        // Everything else in this method, including showing a tab and building the keypad, runs
        // only when the current intent carries extras.
        Bundle bundle = getIntent().getExtras();
        LogcatHelper.e("APPLICATION_KS", "======mainAct");
        ActivityUtil.addMainActivity(this);

        if (bundle != null) {
            // The account is loaded before the switch because the onLogin branch binds push with
            // its user name. It is stored under the onRegistrationOk name.
            AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
            DbPushKeyHelper.getInstance().delCreateTime();

            String type = bundle.getString("type");
            LogcatHelper.e("APPLICATION_KS", "======mainAct:type[" + type + "]");
            try {
                // valueOf throws for a null or unknown type. The catch below swallows that, so
                // such an intent still goes on to show the dial tab.
                switch (CallType.valueOf(type)) {
                    case onLogin:
                        MyApp.mConfig.blindPush(accoutEntity.getUserName(), MyApp.APP.getRegId());
                        break;
                    case IncomingCall:
                        LogcatHelper.e("APPLICATION_KS", "======接收到电话通知");
                        // The incoming number is kept in inCallimgPhone, and the SIP engine is
                        // registered with the stored account.
                        inCallimgPhone = bundle.getString("tel");
                        blindInComingCallInfo(inCallimgPhone, type);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // showCallFragment toggles the keypad according to KeypadViewIsShow. On a new activity
            // the flag is false, so the keypad slides in.
            if (fragmentPosition == 1) {
                showCallFragment();
                mBottomtabRadio.check(mRbCall.getId());
            } else if (fragmentPosition == 2) {
                showPhoneBookFragment();
                mBottomtabRadio.check(mRbMessage.getId());
            } else if (fragmentPosition == 3) {
                showMeFragment();
                mBottomtabRadio.check(mRbMe.getId());
            }
            // The dial pad's keys and watcher are made once; a new intent finds them in place.
            if (num1.getChildCount() == 0) {
                initPopuView();
            }
            // The top-right icon clears every KeypadFragment entry, but only when there is at
            // least one, and then hides itself.
            setRight(R.drawable.ic_msg_delete, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mKeypadFragment != null && mKeypadFragment.getPhoneEntitiesSize() > 0) {
                        mKeypadFragment.deleteAll(ivRightimage);
                        hideRightImage();
                    }
                }
            });
            // A long press empties both edit fields and mPhoneNum and refreshes the list.
            // Returning false lets the ordinary click run on release, so one delkeyPressed follows
            // on an empty field, where it does nothing.
            mainDeleteBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    numEdit.setText("");
                    edTitle.setText("");
                    mPhoneNum = "";
                    if (!TextUtils.isEmpty(numEdit.getText())) {
                    }
                    if (mKeypadFragment != null) {
                        mKeypadFragment.updatePhone(0);
                    }
                    return false;
                }
            });
            // The delete-all icon is shown only while the list holds entries.
            if (mKeypadFragment != null && mKeypadFragment.getPhoneEntitiesSize() > 0) {
                showRightImage();
            } else {
                hideRightImage();
            }
        }
    }

    private Animation mShowAnimation;
    private Animation mHideAnimation;

    /**
     * Marks the keypad as showing, makes its container visible and slides the keypad up. The
     * animation is loaded on first use and reused afterwards.
     */
    private void showPopuView() {
        KeypadViewIsShow = true;
        phoneRel.setVisibility(View.VISIBLE);
        if (mShowAnimation == null) {
            mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        }
        phoneKeybordView.startAnimation(mShowAnimation);
    }

    /**
     * After a 500 ms delay the stored call state decides what happens. An active call reopens
     * CallingPhoneActivity with TAG 2. A failed call, an ended call or a missing call type ends
     * the engine's call. With no phone info at all, the call is ended unless an incoming call
     * started less than 7000 ms earlier.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // actStr is set to MainActivity before the delayed check, so the jump below happens unless
        // something sets it to CallingPhoneActivity within those 500 ms.
        if (MyApp.APP.mPhoneInfo != null) {
            MyApp.APP.mPhoneInfo.setActStr("MainActivity");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApp.APP.mPhoneInfo != null) {
                    CallType mCallType = MyApp.APP.mPhoneInfo.getmCallType();

                    LogcatHelper.e("APPLICATION_KS", "=======onRestart:mCallType[" + mCallType + "]");

                    if (mCallType != null && mCallType != CallType.callPhoneEnd && mCallType != CallType.IncomingCallEnd) {
                        if (mCallType == CallType.callFaile || mCallType == CallType.incomingFaile) {
                            if (MyApp.mConfig != null && MyApp.mConfig.ksRtcEngine != null) {
                                MyApp.mConfig.ksRtcEngine.endCall();
                            }
                            return;
                        }

                        LogcatHelper.e("APPLICATION_KS", "=======onRestart:MainAct[" + System.currentTimeMillis() + "][" + MyApp.APP.mPhoneInfo.getActStr() + "]");

                        String actStr = TextUtils.isEmpty(MyApp.APP.mPhoneInfo.getActStr()) ? "" : MyApp.APP.mPhoneInfo.getActStr();
                        if (!actStr.equalsIgnoreCase("CallingPhoneActivity")) {
                            LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------3---------------");
                            Intent intent = new Intent(MainActivity.this, CallingPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("TAG", 2);
                            // REORDER_TO_FRONT brings an existing CallingPhoneActivity forward
                            // instead of stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        if (MyApp.mConfig != null && MyApp.mConfig.ksRtcEngine != null) {
                            MyApp.mConfig.ksRtcEngine.endCall();
                        }
                    }
                } else {
                    if (MyApp.mConfig != null && MyApp.mConfig.ksRtcEngine != null) {
                        LogcatHelper.e("APPLICATION_KS", "=======onRestart:endCall[1]");
                        // Example: an IncomingCall stamped 3000 ms ago is left running, while one
                        // stamped 8000 ms ago is ended.
                        if (MyApp.mConfig.mCallType == CallType.IncomingCall && (System.currentTimeMillis() - MyApp.mConfig.lastTime) < 7000) {
                        } else {
                            LogcatHelper.e("APPLICATION_KS", "=======onRestart:endCall[2]");
                            MyApp.mConfig.ksRtcEngine.endCall();
                        }
                    }
                }
            }
        }, 500);


    }

    /**
     * Clears the showing flag and slides the keypad down. phoneRel is set to GONE straight away
     * below and again when the animation ends, when the fragment area is also redrawn.
     */
    private void hidePopuView() {
        KeypadViewIsShow = false;

        if (mHideAnimation == null) {
            mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        }
        phoneKeybordView.startAnimation(mHideAnimation);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneRel.setVisibility(View.GONE);
                fragmentContent.invalidate();
                fragmentContent.getRootView().invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        phoneRel.setVisibility(View.GONE);
        // With no number typed, the list goes back to its unfiltered state and the delete-all icon
        // follows the entry count. With a number typed, the fragment area is stretched to fill its
        // parent and KeypadFragment lays itself out again.
        if (TextUtils.isEmpty(mPhoneNum)) {
            if (mKeypadFragment != null) {
                mKeypadFragment.updatePhone(0);
            }
            if (mKeypadFragment != null && mKeypadFragment.getPhoneEntitiesSize() > 0) {
                showRightImage();
            } else {
                hideRightImage();
            }
        } else {
            fragmentContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mKeypadFragment.refreshLayout();
        }
    }

    /**
     * Acts only when the matching field is already set. The show methods assign their field before
     * committing, and the commit runs later, so attaching a fragment they just added passes this
     * test and calls the same show method again. For the keypad the flag is cleared first, so that
     * repeat call slides the keypad in.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mKeypadFragment != null && fragment instanceof KeypadFragment) {
            LogcatHelper.d("APPLICATION_KS", "onAttachFragment1[" + fragment + "]");

            mKeypadFragment = (KeypadFragment) fragment;
            KeypadViewIsShow = false;
            showCallFragment();
        } else if (mPhoneBookFragment != null && fragment instanceof PhoneBookFragment) {
            LogcatHelper.d("APPLICATION_KS", "onAttachFragment2[" + fragment + "]");
            mPhoneBookFragment = (PhoneBookFragment) fragment;
            showPhoneBookFragment();
        } else if (mUserFragment != null && fragment instanceof UserFragment) {
            LogcatHelper.d("APPLICATION_KS", "onAttachFragment3[" + fragment + "]");
            mUserFragment = (UserFragment) fragment;

            showMeFragment();
        }
    }

    /**
     * 显示拨号键盘页面
     */
    public void showCallFragment() {
        // On this tab the editable title takes the place of the plain title. Its cursor stays
        // hidden until text arrives or the title is long-pressed.
        tvTitle.setVisibility(View.GONE);
        edTitle.setVisibility(View.VISIBLE);
        edTitle.setCursorVisible(false);
        edTitle.clearFocus();
        // Tapping the root, or tapping an empty title, hides the cursor and restores the keypad
        // hint.
        basicRootLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edTitle.getText())) {
                    edTitle.setCursorVisible(false);
                    edTitle.setHint(StringUtil.getString(R.string.str_keypad));
                }
            }
        });
        edTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                edTitle.setCursorVisible(true);
                edTitle.setHint("");
                return false;
            }
        });
        edTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edTitle.getText())) {
                    edTitle.setCursorVisible(false);
                    edTitle.setHint(StringUtil.getString(R.string.str_keypad));
                }
            }
        });
        edTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(edTitle.getText())) {
                        edTitle.setCursorVisible(false);
                    }
                }
            }
        });


        // Keeps mPhoneNum, tvTitle and the bottom dial bar in step with edTitle. Any text is
        // copied into mPhoneNum and shows the bar. Empty text clears mPhoneNum, restores the hint
        // and hides the bar.
        edTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable)) {
                    edTitle.setCursorVisible(true);
                    mPhoneNum = editable.toString();
                    mainBottomDile.setVisibility(View.VISIBLE);
                } else {
                    edTitle.setCursorVisible(false);

                    mPhoneNum = "";
                    edTitle.setHint(StringUtil.getString(R.string.str_keypad));
                    mainBottomDile.setVisibility(View.GONE);
                }
                tvTitle.setText(mPhoneNum);
                Log.e("APPLICATION_KS", "=====mPhoneNum[" + mPhoneNum + "]");
            }
        });
        StatusBarUtil.setColor(this, Color.parseColor("#4788D5"), 50);
        showTopView();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Every existing tab is hidden before the dial fragment is added or shown, so only one tab
        // is visible after the commit. The tag matches the lookup in initData.
        hideFragments(fragmentTransaction);
        if (mKeypadFragment == null) {
            mKeypadFragment = KeypadFragment.newInstance();
            fragmentTransaction.add(R.id.fragmentContent, mKeypadFragment, KeypadFragment.class.getName());
            LogcatHelper.d("APPLICATION_KS", "showCallFragment[1]");
        } else {
            fragmentTransaction.show(mKeypadFragment);
            LogcatHelper.d("APPLICATION_KS", "showCallFragment[2]");

        }
        fragmentTransaction.commit();
        // When the dial tab is already current, the call button toggles the keypad. A shown pad is
        // hidden and the list set with dynamicChangeListviewH(2). A hidden pad slides in with
        // dynamicChangeListviewH(1). Coming from another tab, the pad appears at once with no
        // animation.
        if (fragmentPosition == 1) {
            if (KeypadViewIsShow) {
                hidePopuView();
                LogcatHelper.e("APPLICATION_KS", "=00=[" + mPhoneNum + "]");
                mKeypadFragment.dynamicChangeListviewH(2);
            } else {
                LogcatHelper.e("APPLICATION_KS", "=11=[" + mPhoneNum + "]");
                showPopuView();
                mKeypadFragment.dynamicChangeListviewH(1);
            }
        } else {
            KeypadViewIsShow = true;
            LogcatHelper.e("APPLICATION_KS", "=22=[" + mPhoneNum + "]");
            phoneRel.setVisibility(View.VISIBLE);
            mKeypadFragment.dynamicChangeListviewH(1);

        }
        // A kept number restores the title and the dial bar. Otherwise the title shows the keypad
        // label, both edit fields are emptied and the list is refreshed.
        if (!TextUtils.isEmpty(mPhoneNum)) {
            setTitle(mPhoneNum);
            hideRightImage();
            mainBottomDile.setVisibility(View.VISIBLE);
        } else {
            setTitle(StringUtil.getString(R.string.str_keypad));
            setNumBer("");
            if (mKeypadFragment != null && mKeypadFragment.getPhoneEntitiesSize() > 0) {
                showRightImage();
            } else {
                hideRightImage();
            }
            if (mKeypadFragment != null) {
                mKeypadFragment.updatePhone(0);
            }
            mainBottomDile.setVisibility(View.GONE);
        }
        // Set last, so the toggle check above still sees the tab that was current before this
        // call.
        fragmentPosition = 1;
    }

    /**
     * 消息 ----联系人
     */
    public void showPhoneBookFragment() {
        // Leaving the dial tab forgets the typed number. The keypad's animation is cleared and its
        // container hidden so it cannot show over the phone book.
        mPhoneNum = "";
        StatusBarUtil.setColor(this, Color.parseColor("#FFFFFF"), 50);
        setTitle(StringUtil.getString(R.string.str_phone_book));
        tvTitle.setVisibility(View.VISIBLE);
        edTitle.setVisibility(View.GONE);
        showTopView();
        hideRightImage();
        phoneKeybordView.clearAnimation();
        phoneKeybordView.invalidate();
        phoneRel.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragments(fragmentTransaction);
        if (mPhoneBookFragment == null) {
            mPhoneBookFragment = PhoneBookFragment.newInstance();
            fragmentTransaction.add(R.id.fragmentContent, mPhoneBookFragment, PhoneBookFragment.class.getName());
            LogcatHelper.d("APPLICATION_KS", "showMessageFragment[1]");
        } else {
            fragmentTransaction.show(mPhoneBookFragment);
            LogcatHelper.d("APPLICATION_KS", "showMessageFragment[2]");
        }
        fragmentTransaction.commit();
        fragmentPosition = 2;
    }

    // UserFragment
    public void showMeFragment() {
        // Same clean-up as the phone-book tab, except that dissTopView hides the top bar instead
        // of setting a title.
        mPhoneNum = "";
        dissTopView();
        hideRightImage();
        StatusBarUtil.setColor(this, Color.parseColor("#4788D5"), 50);
        phoneKeybordView.clearAnimation();
        phoneKeybordView.invalidate();
        phoneRel.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideFragments(fragmentTransaction);
        if (mUserFragment == null) {
            mUserFragment = UserFragment.newInstance();
            fragmentTransaction.add(R.id.fragmentContent, mUserFragment, UserFragment.class.getName());
            LogcatHelper.d("APPLICATION_KS", "showMeFragment[1]");
        } else {
            fragmentTransaction.show(mUserFragment);
            LogcatHelper.d("APPLICATION_KS", "showMeFragment[2]");
        }
        fragmentTransaction.commit();
        fragmentPosition = 3;
    }

    /**
     * 1 means the dial tab, 2 the phone book and 3 the user tab. Each show method writes it at its
     * end.
     */
    private int fragmentPosition = 1;


    /**
     * Reached from the ButterKnife listeners on the three tabs and the three top buttons. The view
     * id picks the action.
     */
    @OnClick({R.id.rbCall, R.id.rbMessage, R.id.rbMe, R.id.main_close_btn, R.id.main_dile_btn, R.id.main_delete_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rbCall:
                showCallFragment();
                break;
            case R.id.rbMessage:
                showPhoneBookFragment();
                break;
            case R.id.rbMe:
                showMeFragment();
                break;
            case R.id.main_close_btn:
                mainBottomDile.setVisibility(View.GONE);
                hidePopuView();
                break;
            case R.id.main_dile_btn:
                // The dial button passes the typed number to mCallBack as callPhone. An empty
                // number shows an error toast instead.
                if (!TextUtils.isEmpty(mPhoneNum) && mPhoneNum.length() > 0) {
                    if (mCallBack != null) {
                        mCallBack.onCallBack(mPhoneNum, CallType.callPhone);
                    }
                } else {
                    RxToast.error("请输入电话号码!");
                }

                break;
            case R.id.main_delete_btn:

                delkeyPressed();
                break;
        }
    }

    /**
     * The number typed on the dial tab. Every path that rewrites edTitle updates it, and switching
     * tabs empties it.
     */
    private String mPhoneNum = "";

    @Override
    public void onCallBack(Object o, CallType mType) {
        switch (mType) {
            case callPhone:
                setNumBer("");
                phoneRel.setVisibility(View.GONE);
                mainBottomDile.setVisibility(View.GONE);
                setTitle(StringUtil.getString(R.string.str_keypad));
                showRightImage();
                mPhoneNum = "";
                // The pad is reset whatever happens next. The call screen opens only when at least
                // 1500 ms have passed since the stored calling time. For example, a request 1200
                // ms after that time clears the pad but opens nothing.
                if (System.currentTimeMillis() - SharedPreferenceUtil.getInstance().getCallingTime() >= 1500) {
                    String tel = o + "";
                    Bundle bundle = new Bundle();
                    bundle.putString("tel", tel);
                    bundle.putString("type", CallType.callPhone.name());
                    if (bundle != null) {
                        ActivityUtil.addActivity(this);
                        LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------1---------------");
                        Intent intent = new Intent(this, CallingPhoneActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        bundle.putInt("TAG", 1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                break;
            case onRegistrationError:
                // Retries registration while the counter is at most 3. Starting from 0, it retries
                // at counts 0, 1, 2 and 3, four times in all, and then stops.
                if (MyApp.mConfig.onRegistrationCount <= 3) {
                    MyApp.mConfig.onRegistrationCount++;
                    MyApp.mConfig.ksRtcEngine.registerSip();
                }
                break;
            case searchPhone:
                if (fragmentPosition == 1 && !TextUtils.isEmpty("" + o)) {
                    mainBottomDile.setVisibility(View.VISIBLE);
                    hideRightImage();
                    setTitle("" + o);
                    // The cursor goes one past the old length, clamped to the new length. For
                    // example, "12" to "123" gives 3, the end of the text. "123" to "12" gives 4,
                    // clamped to 2. An empty title gives 1.
                    int editSelection = 1;
                    if (!TextUtils.isEmpty(edTitle.getText())) {
                        editSelection = edTitle.getText().length() + 1;
                    }
                    edTitle.setText("" + o);
                    if (("" + o).length() < editSelection) {
                        editSelection = ("" + o).length();
                    }
                    edTitle.setSelection(editSelection);
                    mPhoneNum = "" + o;
                } else {
                    mainBottomDile.setVisibility(View.GONE);
                    setTitle(StringUtil.getString(R.string.str_keypad));
                    showRightImage();
                    mPhoneNum = "";
                }
                // A non-empty value filters the list through serachPhone. An empty one restores
                // the full list with updatePhone(0).
                if (mKeypadFragment != null) {
                    if (!TextUtils.isEmpty("" + o)) {
                        mKeypadFragment.serachPhone("" + o);
                    } else {
                        if (mKeypadFragment != null) {
                            mKeypadFragment.updatePhone(0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set from the launch intent's tel extra, or by blindInComingCallInfo.
     */
    String inCallimgPhone;

    /**
     * Creates the shared Config on first use and routes its callbacks to this activity. It then
     * loads the account stored under onRegistrationOk into the SIP engine and starts registration.
     */
    public void blindInComingCallInfo(String tel, String type) {
        inCallimgPhone = tel;
        AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        if (MyApp.mConfig == null) {
            MyApp.mConfig = new Config();
        }
        MyApp.mConfig.setCallBack(this, CallType.onRegistrationOk, this);
        MyApp.mConfig.ksRtcEngine.setAccount(accoutEntity.getBaseUrl(), accoutEntity.getUserName(), accoutEntity.getPassWord());
        MyApp.mConfig.ksRtcEngine.registerSip();
    }

    /**
     * EventBus delivers this on the main thread. It uses the same 1500 ms gate as the callPhone
     * path, empties the pad and opens CallingPhoneActivity with TAG 1 and the event's number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void onEventCallPhone(EventType event) {
        if (event != null && (System.currentTimeMillis() - SharedPreferenceUtil.getInstance().getCallingTime()) >= 1500) {
            LogcatHelper.e("APPLICATION_KS", "event0[" + event + "]");
            String tel = event.tel + "";
            setNumBer("");
            Bundle bundle = new Bundle();
            bundle.putString("tel", tel);
            bundle.putString("type", CallType.callPhone.name());
            if (bundle != null) {
                ActivityUtil.addActivity(this);
                LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------2---------------");
                Intent intent = new Intent(this, CallingPhoneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                bundle.putInt("TAG", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onEventMain(Object o) {

    }

    /**
     * "updatePhone" refreshes the keypad list and "updateUser" refreshes the user tab, matched
     * case-insensitively. Other types, and fragments not created yet, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0)
    public void onEventUpdataType(UpdataType event) {
        if (event != null) {
            LogcatHelper.e("APPLICATION_KS", "event[" + event.getType() + "]");
            if (event.getType().equalsIgnoreCase("updatePhone")) {
                if (mKeypadFragment != null) {
                    mKeypadFragment.updatePhone(0);
                }
            } else if (event.getType().equalsIgnoreCase("updateUser")) {
                if (mUserFragment != null) {
                    mUserFragment.updateUser();
                }
            }
        }
    }

    /**
     * Hides each tab fragment that exists, so the caller's add or show leaves exactly one visible.
     * A null field means that fragment was never added.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (mKeypadFragment != null) {
            fragmentTransaction.hide(mKeypadFragment);
        }

        if (mPhoneBookFragment != null) {
            fragmentTransaction.hide(mPhoneBookFragment);
        }
        if (mUserFragment != null) {
            fragmentTransaction.hide(mUserFragment);
        }
    }

    @Bind(R.id.num1)
    LinearLayout num1;
    @Bind(R.id.num2)
    LinearLayout num2;
    @Bind(R.id.num3)
    LinearLayout num3;
    @Bind(R.id.num4)
    LinearLayout num4;
    @Bind(R.id.numEdit)
    EditText numEdit;
    @Bind(R.id.phone_keybord_view)
    LinearLayout phoneKeybordView;
    @Bind(R.id.phoneRel)
    RelativeLayout phoneRel;
    /**
     * Each tab fragment is created on its first show, or found by tag in initData, and reused
     * after that.
     */
    private KeypadFragment mKeypadFragment;
    private PhoneBookFragment mPhoneBookFragment;
    private UserFragment mUserFragment;


    /**
     * True while the keypad counts as on screen. showCallFragment reads it to decide whether the
     * call button shows or hides the pad.
     */
    private boolean KeypadViewIsShow = false;

    private int backCount = 0;


    /**
     * Builds the keypad as four rows of three keys, with a divider after each of the first two
     * keys in a row. It then hooks numEdit so every edit is reported as searchPhone. The final
     * call reports any text numEdit already holds.
     */
    private void initPopuView() {
        addNumView(num1, "1", "", true);
        addNumView(num1, "2", "ABC", true);
        addNumView(num1, "3", "DEF", false);
        addNumView(num2, "4", "GHI", true);
        addNumView(num2, "5", "JKL", true);
        addNumView(num2, "6", "MNO", false);
        addNumView(num3, "7", "PQRS", true);
        addNumView(num3, "8", "TUV", true);
        addNumView(num3, "9", "WXYZ", false);
        addNumView(num4, "*", ",", true);
        addNumView(num4, "0", "+", true);
        addNumView(num4, "#", "", false);

        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mCallBack.onCallBack(numEdit.getText().toString(), CallType.searchPhone);
            }
        });
        if (!TextUtils.isEmpty(numEdit.getText())) {
            mCallBack.onCallBack(numEdit.getText().toString(), CallType.searchPhone);
        }
    }

    /**
     * Example key width: on a 1080-pixel screen with dp_02 at 3 pixels, (int)(1080 - 6) / 3 = 358
     * pixels. Key height is dp_60 truncated to whole pixels, and a divider is 1 pixel wide and as
     * tall as a key.
     */
    public void addNumView(LinearLayout row, String num, String letters, boolean isLine) {
        int lineWidth = 1;
        int keyHeight = (int) row.getContext().getResources().getDimension(R.dimen.dp_60);
        int keyWidth = (int) (DensityUtil.getScreenW() - 2.0F * row.getContext().getResources().getDimension(R.dimen.dp_02)) / 3;


        View view = LayoutInflater.from(row.getContext()).inflate(R.layout.item_num, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    // A tap within 150 ms of the last accepted tap is dropped. An accepted tap
                    // inserts the key and then reports it to mCallBack as delCallNum.
                    if (System.currentTimeMillis() - lastKeyPressedTime > 150) {
                        onPress(num);
                        mCallBack.onCallBack(num, CallType.delCallNum);
                        lastKeyPressedTime = System.currentTimeMillis();
                    }
                }
            }
        });
        TextView numItem = (TextView) view.findViewById(R.id.numItem);
        TextView lettersItem = (TextView) view.findViewById(R.id.numItem1);
        numItem.setText(num);
        lettersItem.setText(letters);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(keyWidth, keyHeight);
        row.addView(view, layoutParams);

        if (isLine) {
            View line = LayoutInflater.from(row.getContext()).inflate(R.layout.item_line, null, false);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(lineWidth, keyHeight);
            row.addView(line, mLayoutParams);
        }
    }

    /**
     * Time of the last accepted keypad tap. Starting at 0 lets the first tap through.
     */
    Long lastKeyPressedTime = 0l;

    /**
     * Maps a key to its character and DTMF tone, with * on TONE_DTMF_S and # on TONE_DTMF_P. Any
     * other string, such as a letter or '+', does nothing.
     */
    void onPress(String key) {

        if (key.equalsIgnoreCase("1")) {
            setTextNum("1");
            playTone(ToneGenerator.TONE_DTMF_1);
        } else if (key.equalsIgnoreCase("2")) {
            setTextNum("2");
            playTone(ToneGenerator.TONE_DTMF_2);
        } else if (key.equalsIgnoreCase("3")) {
            setTextNum("3");
            playTone(ToneGenerator.TONE_DTMF_3);
        } else if (key.equalsIgnoreCase("4")) {
            setTextNum("4");
            playTone(ToneGenerator.TONE_DTMF_4);
        } else if (key.equalsIgnoreCase("5")) {
            setTextNum("5");
            playTone(ToneGenerator.TONE_DTMF_5);
        } else if (key.equalsIgnoreCase("6")) {
            setTextNum("6");
            playTone(ToneGenerator.TONE_DTMF_6);
        } else if (key.equalsIgnoreCase("7")) {
            setTextNum("7");
            playTone(ToneGenerator.TONE_DTMF_7);
        } else if (key.equalsIgnoreCase("8")) {
            setTextNum("8");
            playTone(ToneGenerator.TONE_DTMF_8);
        } else if (key.equalsIgnoreCase("9")) {
            setTextNum("9");
            playTone(ToneGenerator.TONE_DTMF_9);
        } else if (key.equalsIgnoreCase("0")) {
            setTextNum("0");
            playTone(ToneGenerator.TONE_DTMF_0);
        } else if (key.equalsIgnoreCase("*")) {
            setTextNum("*");
            playTone(ToneGenerator.TONE_DTMF_S);
        } else if (key.equalsIgnoreCase("#")) {
            setTextNum("#");
            playTone(ToneGenerator.TONE_DTMF_P);
        }
    }

    /**
     * Asks before pasting. On OK the number is written to tvTitle and each character is fed
     * through onPress, so digits, * and # are inserted with tones and all other characters are
     * dropped. The back key cannot dismiss the dialog.
     */
    void pasteItem(String phone) {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content("是否粘贴电话号码：" + phone + "？")
                .style(1)
                .title(StringUtil.getString(R.string.public_General_Notice))
                .btnText(StringUtil.getString(R.string.public_General_Cancel), StringUtil.getString(R.string.public_General_OK))
                .btnTextColor(Color.parseColor("#007AFF"), Color.parseColor("#007AFF"))
                .titleTextSize(23).titleTextColor(Color.parseColor("#000000"));

        dialog.show();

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
                        tvTitle.setText(phone);
                        for (int i = 0; i < phone.length(); i++) {
                            onPress("" + phone.charAt(i));
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(false);
    }

    /**
     * After unbinding, clears the ActivityUtil main reference only if it still points at this
     * instance. The tone generator is then released under the lock, so playTone cannot start a
     * tone on it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if( ActivityUtil.mainAct != null && ActivityUtil.mainAct == this ){
            ActivityUtil.mainAct = null;
        }
        ActivityUtil.finishSingleActivity(this);
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    private Object mToneGeneratorLock = new Object();
    private ToneGenerator mToneGenerator;

    /**
     * Stays silent when the DTMF setting is off, the ringer is silent or on vibrate, or no
     * generator exists.
     */
    void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }
        int detectedRingerMode = mAudioManager.getRingerMode();
        if ((detectedRingerMode == AudioManager.RINGER_MODE_SILENT) || (detectedRingerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }

    /**
     * Sets both edit fields. Setting numEdit also fires its watcher, which reports searchPhone.
     * Once unbinding has nulled numEdit, only edTitle is cleared.
     */
    public void setNumBer(String numBer) {
        if (numEdit != null) {
            edTitle.setText(numBer);
            numEdit.setText(numBer);
        } else {
            edTitle.setText("");
        }
    }

    /**
     * Inserts the key at edTitle's cursor and applies the result to both fields. Example: "125"
     * with the cursor at 2 splits into "12" and "5", so key "3" gives "1235" with the cursor at 3.
     */
    public void setTextNum(String key) {
        int currentPosition = 0;
        String before = "";
        String after = "";
        if (!TextUtils.isEmpty(edTitle.getText())) {
            currentPosition = edTitle.getSelectionEnd();
            String allstring = edTitle.getText().toString();
            before = allstring.substring(0, currentPosition);
            after = allstring.substring(currentPosition);
        }
        numEdit.setText(before + key + after);
        numEdit.setSelection(key.length() + currentPosition);
        edTitle.setText(before + key + after);
        edTitle.setSelection(key.length() + currentPosition);
        mPhoneNum = before + key + after;
    }

    /**
     * Removes the character before edTitle's cursor. Example: "1235" with the cursor at 4 becomes
     * "123" with the cursor at 3. Deleting the first character leaves the selection unset, and a
     * cursor at 0 changes nothing.
     */
    public void delkeyPressed() {
        int currentPosition = 0;
        String before = "";
        String after = "";
        if (!TextUtils.isEmpty(edTitle.getText())) {
            currentPosition = edTitle.getSelectionEnd();
            if (currentPosition > 0) {
                String allstring = edTitle.getText().toString();
                before = allstring.substring(0, currentPosition - 1);
                after = allstring.substring(currentPosition);
            }
        }
        if (currentPosition > 0) {
            numEdit.setText(before + after);
            mPhoneNum = before + after;
            if (currentPosition - 1 > 0) {
                numEdit.setSelection(currentPosition - 1);
            }
            edTitle.setText(before + after);
            if (currentPosition - 1 > 0) {
                edTitle.setSelection(currentPosition - 1);
            }
        }
    }

    /**
     * Sends the same key-down to both fields, and each acts at its own cursor.
     */
    public void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        numEdit.onKeyDown(keyCode, event);
        edTitle.onKeyDown(keyCode, event);
    }

    /**
     * Sends one delete per character in numEdit, with the length read once before the loop.
     */
    void delAll() {
        if (!TextUtils.isEmpty(numEdit.getText())) {
            int length = numEdit.getText().toString().length();
            for (int i = 0; i < length; i++) {
                keyPressed(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    @Bind(R.id.botbarRel)
    RelativeLayout botbarRel;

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

    private static final int TONE_RELATIVE_VOLUME = 80;

    /**
     * The pattern must match the whole string, and "[0-9]*" also accepts the empty string. For
     * example, "123" and "" return true, while "12a" returns false.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
