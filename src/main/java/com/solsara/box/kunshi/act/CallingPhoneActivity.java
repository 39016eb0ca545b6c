/*
 * Shows the screen for one call placed or answered through an RTC engine held in MyApp.mConfig,
 * and records the call when it ends. callType is the central state switch: onCallBack and the
 * extras read by initData both feed it, and it updates the views, the shared PhoneEntity and the
 * timer, then saves the record on any end or failure. While the activity is paused, the call's
 * entity and state are parked in MyApp.APP.mPhoneInfo, and a later intent with DATA_TAG 2 restores
 * them. Alongside this, a proximity sensor and a wake lock darken the screen during a connected
 * call, a notification mirrors the status and elapsed time, and a listener on the phone's own call
 * state hangs up incoming cellular calls while this call is active.
 */
package com.solsara.box.kunshi.act;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.internal.telephony.ITelephony;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.bean.UpdataType;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.inter.PhoneType;
import com.solsara.box.kunshi.model.PhoneInfo;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.ActivityUtil;
import com.solsara.box.kunshi.utils.CallPhoneUtil;
import com.solsara.box.kunshi.utils.Config;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.SharedPreferenceUtil;
import com.solsara.box.kunshi.utils.SpannableStringUtils;
import com.solsara.box.kunshi.utils.StatusBarUtil;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.utils.ToastUtil;
import com.qitong.ckpbx.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class CallingPhoneActivity extends BasicActivity implements SensorEventListener {

    /**
     * Intent extra keys. When DATA_TAG holds 2, the call parked in MyApp.APP.mPhoneInfo is
     * restored. With any other value, TEL gives the number and TYPE must be the exact name of a
     * CallType constant.
     */
    public static final String TEL = "tel", TYPE = "type", DATA_TAG = "TAG";
    @Bind(R.id.phoneNumTv)
    TextView phoneNumTv;
    @Bind(R.id.phoneMsgTv)
    TextView phoneMsgTv;
    @Bind(R.id.refuseLin)
    LinearLayout refuseLin;
    @Bind(R.id.answerLin)
    LinearLayout answerLin;
    @Bind(R.id.soundLin)
    LinearLayout soundLin;
    @Bind(R.id.soundIv)
    ImageView soundIv;
    @Bind(R.id.telCallDownLin)
    LinearLayout telCallDownLin;
    @Bind(R.id.dialpadLin)
    LinearLayout dialpadLin;
    @Bind(R.id.mtLin)
    LinearLayout mtLin;
    @Bind(R.id.mtImageView)
    ImageView mtImageView;
    @Bind(R.id.delPhoneLin)
    LinearLayout delPhoneLin;
    @Bind(R.id.hindenTv)
    TextView hindenTv;
    @Bind(R.id.incallView)
    View incallView;
    @Bind(R.id.callView)
    View callView;
    @Bind(R.id.topRel)
    RelativeLayout topRel;
    /**
     * Kept across onNewIntent. A later intent with no extras therefore does not close the screen
     * while a number is already set.
     */
    String tel;
    Bundle bundle;
    AudioManager mAudioManager;
    boolean isEnableSpeaker = false;
    boolean ismuteLocalAudio = false;
    PhoneCallListener mPhoneCallListener;
    /**
     * The CallType name from the extras or from the restored call. telCallDownLin and refuseLin
     * pass it to CallType.valueOf, so it has to be set before either is clicked.
     */
    String type;
    private PowerManager localPowerManager = null;
    private PowerManager.WakeLock localWakeLock = null;
    private SensorManager mManager;
    /** The lock that disabled the keyguard for this call; onDestroy enables the keyguard again. */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    /**
     * Latest state given to callType. onPause uses it to decide what to park, onSensorChanged to
     * decide whether to react, and the phone-state listener to decide whether to hang up the
     * phone's own call.
     */
    private CallType mCallType;
    // 控制监听手机状态
    TelephonyManager mTelephonyManager;
    CallPhoneUtil mCallPhoneUtil;
    NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews mRemoteViews;
    /**
     * True while the timer is running. Together with notificationIsShow it gates the per-second
     * notification update, and every end or failure case resets it.
     */
    private boolean callPhoneing = false;
    private boolean notificationIsShow = false;
    /**
     * True while the proximity sensor reads near. onPause then skips posting the notification.
     */
    private boolean SensorMark = false;
    /**
     * Status text copied into the notification's content line when onPause posts it.
     */
    private String msgStr = "";
    long lastCallTime = 0;
    /**
     * Ticks once a second once onCallConnect starts it. The elapsed time is worked out again from
     * the stored start time on every tick rather than by counting ticks, so a late tick does not
     * make the display drift. countTimer runs even after isStopCount is set, so the chain goes on
     * until onDestroy removes it.
     */
    private Runnable TimerRunnable = new Runnable() {
        public void run() {
            if (!isStopCount) {
                PhoneEntity mPhoneEntity = MyApp.mConfig.getmPhoneEntity();
                if (mPhoneEntity != null) {
                    // Example: a start time 65,000 ms before now gives timer 65000, which setTextV
                    // shows as 00:01:05.
                    timer = System.currentTimeMillis() - mPhoneEntity.getStartTime();
                }
                callPhoneing = true;
                setTextV();
                if (callPhoneing && notificationIsShow && mNotificationManager != null && mBuilder != null && mRemoteViews != null) {
                    mRemoteViews.setTextViewText(R.id.time, timeStr);
                    mBuilder.setContent(mRemoteViews);
                    // Uses the same id as notifyNotification, so the notification already shown is
                    // replaced instead of a second one being added.
                    mNotificationManager.notify(111222, mBuilder.build());
                }
            }
            countTimer();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_calling_phone;
    }

    /**
     * setIntent must come first, because initData reads the extras through getIntent. Without it,
     * the first intent's extras would be processed again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogcatHelper.e("APPLICATION_KS", "----------------CallingPhoneActivity--------2---------------");
        setIntent(intent);
        initData();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Lets the call screen show over the lock screen and wakes the display when a call
        // arrives.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        LogcatHelper.e("APPLICATION_KS", "----------------CallingPhoneActivity--------0---------------");
        initData();
    }

    /**
     * Runs on first creation and again for every new intent. The helpers and view bindings are
     * rebuilt each time; the phone-state listener is made once and stays registered until onDestroy.
     */
    private void initData() {
        LogcatHelper.e("APPLICATION_KS", "----------------CallingPhoneActivity-------1----------------");
        // Binding again on every new intent points the fields at the current views before any
        // branch below uses them.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, Color.parseColor("#042F36"), 50);
        dissTopView();
        mCallPhoneUtil = new CallPhoneUtil(this);
        mCallPhoneUtil.initNum(delPhoneLin, this);
        ActivityUtil.addcallingPhoneActivity(this);//添加到Act栈
        // Created only once, so the same listener object is registered again with each new intent
        // and onDestroy can remove it with LISTEN_NONE.
        if (mPhoneCallListener == null) {
            mPhoneCallListener = new PhoneCallListener();
        }
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        //监听电话状态
        mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //电源锁
        localWakeLock = this.localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("kale");
        //解锁
        if (km.inKeyguardRestrictedInputMode()) {
            // The keyguard is disabled only if it is currently showing, so mKeyguardLock stays
            // null when the device was already unlocked.
            kl.disableKeyguard();
            mKeyguardLock = kl;
        }
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Restores the call parked by onPause. The parked call's state is replayed through
            // callType with an empty extra, and its entity becomes the shared current entity.
            if (bundle.getInt(DATA_TAG) == 2) {
                if (MyApp.APP.mPhoneInfo != null) {
                    tel = MyApp.APP.mPhoneInfo.getmPhoneEntity().getPhoneNum();
                    mCallType = MyApp.APP.mPhoneInfo.getmCallType();
                    LogcatHelper.e("APPLICATION_KS", "----------------CallingPhoneActivity-------4----------------");
                    MyApp.mConfig.setmPhoneEntity(MyApp.APP.mPhoneInfo.getmPhoneEntity());
                    type = mCallType.name();
                    callType(MyApp.APP.mPhoneInfo.getmPhoneEntity(), mCallType, "");
                    // Cleared after use so the same parked call is not restored a second time.
                    MyApp.APP.mPhoneInfo = null;
                } else {
                    // There is no parked call and no number from an earlier intent, so there is
                    // nothing to show and the screen closes.
                    if (TextUtils.isEmpty(tel)) {
                        fishAc();
                    }
                }
            } else {
                // A missing TYPE makes CallType.valueOf in binldData throw a NullPointerException.
                // An unknown name throws an IllegalArgumentException.
                tel = bundle.getString(TEL);
                type = bundle.getString(TYPE);
                binldData(tel, type);
            }
        } else {
            if (TextUtils.isEmpty(tel)) {
                fishAc();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Records that this screen is the one holding the parked call.
        if (MyApp.APP.mPhoneInfo != null) {
            MyApp.APP.mPhoneInfo.setActStr("CallingPhoneActivity");
        }
        LogcatHelper.e("APPLICATION_KS", "=======onRestart:CallingPhoneAct[" + System.currentTimeMillis() + "]");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, so the notification posted in onPause is removed and the timer
        // stops updating it.
        if (mNotificationManager != null) {
            notificationIsShow = false;
            mNotificationManager.cancelAll();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered on every resume and unregistered only in onDestroy.
        mManager.registerListener(this, mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_NORMAL);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogcatHelper.e("APPLICATION_KS", "=======onPause:CallingPhoneAct[" + System.currentTimeMillis() + "]" + ActivityUtil.callingPhoneActs.size());
        // If the calling-activity list is empty, the parked call is dropped and every call screen
        // is closed instead of being parked.
        if (ActivityUtil.callingPhoneActs == null || ActivityUtil.callingPhoneActs.size() == 0) {
            MyApp.APP.mPhoneInfo = null;
            fishAc();
            return;
        }
        if (!SensorMark) {
            notifyNotification(tel);
        }
        // A finished or failed call is not parked. Any other state is saved with the current
        // entity so that an intent with DATA_TAG 2 can restore it.
        if (mCallType == CallType.callPhoneEnd || mCallType == CallType.IncomingCallEnd || mCallType == CallType.callFaile || mCallType == CallType.incomingFaile) {
            MyApp.APP.mPhoneInfo = null;
        } else {
            PhoneInfo phoneInfo = new PhoneInfo();
            phoneInfo.setmPhoneEntity(MyApp.mConfig.getmPhoneEntity());
            phoneInfo.setmCallType(mCallType);
            MyApp.APP.mPhoneInfo = phoneInfo;
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Builds a custom notification showing the number, the status text and, when set, the elapsed
     * time. Tapping it reopens this activity. Builder and views are kept in fields so
     * TimerRunnable can update the time each second.
     */
    private void notifyNotification(String tel) {
        try {
            Intent intent = new Intent(this, CallingPhoneActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it
            // each time this method runs.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification);
            mRemoteViews.setImageViewResource(R.id.notificationImageView, R.drawable.ic_notify_calling);
            mRemoteViews.setTextViewText(R.id.title, tel);
            mRemoteViews.setTextViewText(R.id.content, msgStr);
            if (!TextUtils.isEmpty(timeStr)) {
                mRemoteViews.setTextViewText(R.id.time, timeStr);
            }
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.ic_icon);
            mBuilder.setContent(mRemoteViews);
            mBuilder.setContentIntent(contentIntent);
            // The same custom layout is also used as the expanded view on API levels above
            // JELLY_BEAN.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.setCustomBigContentView(mRemoteViews);
            }
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(111222, mBuilder.build());
            notificationIsShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the call record with a fresh PhoneEntity and sends the type through callType, which
     * reads the number from the tel field set just before this call.
     */
    public void binldData(String tel, String type) {
        this.type = type;
        mCallType = CallType.valueOf(type);
        PhoneEntity mPhoneEntity = new PhoneEntity();
        callType(mPhoneEntity, CallType.valueOf(type), "");
    }

    @Override
    protected void onEventMain(Object event) {
    }

    /**
     * One handler for all seven bound buttons, told apart by view id.
     */
    @OnClick({R.id.soundLin, R.id.dialpadLin, R.id.mtLin, R.id.telCallDownLin, R.id.hindenTv, R.id.refuseLin, R.id.answerLin})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.soundLin:
                String muteText = StringUtil.getString(R.string.app_jy);
                int muteIconId = R.drawable.btn_mute_open_pressed;
                // The icon is chosen from the state before the toggle. Example: ismuteLocalAudio
                // false selects btn_mute_open_pressed, then the flag becomes true and the engine
                // mutes the microphone.
                if (ismuteLocalAudio) {
                    muteText = StringUtil.getString(R.string.app_jy_qx);
                    muteIconId = R.drawable.btn_mute_close_normal;
                } else {
                    muteText = StringUtil.getString(R.string.app_jy);
                    muteIconId = R.drawable.btn_mute_open_pressed;
                }
                ismuteLocalAudio = !ismuteLocalAudio;
                MyApp.mConfig.ksRtcEngine.muteLocalAudio(ismuteLocalAudio);
                soundIv.setImageResource(muteIconId);
                break;
            case R.id.dialpadLin:
                // Shows the keypad and its hide button in place of the top area. hindenTv reverses
                // this.
                delPhoneLin.setVisibility(View.VISIBLE);
                hindenTv.setVisibility(View.VISIBLE);
                topRel.setVisibility(View.GONE);
                break;
            case R.id.mtLin:
                String speakerText = StringUtil.getString(R.string.app_mt);
                int speakerIconId = R.drawable.btn_speaker_normal;
                // Same pattern as mute: isEnableSpeaker false selects btn_speaker_pressed, then
                // the flag becomes true and the engine turns the speaker on.
                if (isEnableSpeaker) {
                    speakerText = StringUtil.getString(R.string.app_mt_qx);
                    speakerIconId = R.drawable.btn_speaker_normal;
                } else {
                    speakerText = StringUtil.getString(R.string.app_mt);
                    speakerIconId = R.drawable.btn_speaker_pressed;
                }
                isEnableSpeaker = !isEnableSpeaker;
                MyApp.mConfig.ksRtcEngine.enableSpeaker(isEnableSpeaker);
                mtImageView.setImageResource(speakerIconId);
                break;
            case R.id.telCallDownLin:
                if (MyApp.mConfig == null || MyApp.mConfig.ksRtcEngine == null) {
                    MyApp.mConfig = new Config();
                }
                // The call type is stored in the shared config before the engine is asked to end
                // the call.
                MyApp.mConfig.setmCallType(CallType.valueOf(type));
                MyApp.mConfig.ksRtcEngine.endCall();
                break;
            case R.id.hindenTv:
                delPhoneLin.setVisibility(View.GONE);
                hindenTv.setVisibility(View.GONE);
                topRel.setVisibility(View.VISIBLE);
                break;
            //拒接
            case R.id.refuseLin:
                // Without a shared config there is no engine to end the call with, so the screen
                // just closes.
                if (MyApp.mConfig == null) {
                    this.finish();
                    return;
                }
                MyApp.mConfig.setmCallType(CallType.valueOf(type));
                MyApp.mConfig.ksRtcEngine.endCall();
                break;
            //接听
            case R.id.answerLin:
                // Answers through the engine, then switches from the incoming-call view to the
                // in-call view and marks the shared config as connected.
                MyApp.mConfig.ksRtcEngine.answerCall();
                phoneMsgTv.setText(StringUtil.getString(R.string.str_calling_in_phone));
                msgStr = StringUtil.getString(R.string.str_calling_in_phone);
                MyApp.mConfig.setmCallType(CallType.onCallConnect);
                incallView.setVisibility(View.GONE);
                callView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Engine events arrive here. The number is set again from tel on the shared entity before
     * dispatching, and MyApp.mConfig and its entity must both be non-null.
     */
    @Override
    public void onCallBack(Object extra, CallType callType) {
        PhoneEntity mPhoneEntity = MyApp.mConfig.getmPhoneEntity();
        mPhoneEntity.setPhoneNum(tel);
        LogcatHelper.e("APPLICATION_KS", "CallingPhoneAct:==onCallBack:" + callType);
        callType(mPhoneEntity, callType, extra);
    }

    /**
     * Applies one call state to the screen and the record. extra carries case-specific data: the
     * DTMF digit string for delCallNum, the error code or text for callFaile, and the error code
     * for onRegistrationError.
     */
    void callType(PhoneEntity mPhoneEntity, CallType callType, Object extra) {
        mCallType = callType;
        String showText = "";
        switch (callType) {
            // Shows the incoming-call view. If a user name is found for the number, the text is
            // name|number; otherwise only the number is shown.
            case IncomingCall:
                incallView.setVisibility(View.VISIBLE);
                callView.setVisibility(View.GONE);
                mPhoneEntity.setPhoneNum(tel);
                mPhoneEntity.setType(PhoneType.InCall.name());
                mPhoneEntity = PhoneUtils.findPhoneName(mPhoneEntity);
                showText = mPhoneEntity.getUserName();
                SpannableStringBuilder numberText = null;
                if (TextUtils.isEmpty(showText)) {
                    numberText = SpannableStringUtils.getBuilder(tel).create();
                } else {
                    numberText = SpannableStringUtils.getBuilder(showText + "|").append(tel).setProportion(0.7f).create();
                }
                phoneNumTv.setText(numberText);
                phoneMsgTv.setText(StringUtil.getString(R.string.str_IncomingCall_phone));
                msgStr = StringUtil.getString(R.string.str_IncomingCall_phone);
                if (MyApp.mConfig != null) {
                    MyApp.mConfig.setmPhoneEntity(mPhoneEntity);
                }
                break;
            // Shows the outgoing-call view with the same name|number text.
            case callPhone:
                lastCallTime = System.currentTimeMillis();
                incallView.setVisibility(View.GONE);
                callView.setVisibility(View.VISIBLE);
                topRel.setVisibility(View.GONE);
                mPhoneEntity.setPhoneNum(tel);
                mPhoneEntity.setType(PhoneType.CallOut.name());
                mPhoneEntity = PhoneUtils.findPhoneName(mPhoneEntity);
                showText = mPhoneEntity.getUserName();
                numberText = null;
                if (TextUtils.isEmpty(showText)) {
                    numberText = SpannableStringUtils.getBuilder(tel).create();
                } else {
                    numberText = SpannableStringUtils.getBuilder(showText + "|").append(tel).setProportion(0.7f).create();
                }
                phoneNumTv.setText(numberText);
                phoneMsgTv.setText(StringUtil.getString(R.string.str_calling_phone));
                msgStr = StringUtil.getString(R.string.str_calling_phone);
                // The config is created here if it is missing, because the dial below needs it.
                if (MyApp.mConfig == null) {
                    MyApp.mConfig = new Config();
                }
                MyApp.mConfig.setmPhoneEntity(mPhoneEntity);
                // The callback is registered before dialing, so state events for this call reach
                // this activity. A call parked while dialing and restored through DATA_TAG 2 is
                // still being dialed, so it is not dialed again.
                MyApp.mConfig.setCallBack(mCallBack, CallType.callPhone, this);
                if (bundle == null || bundle.getInt(DATA_TAG) != 2) {
                    MyApp.mConfig.ksRtcEngine.dial(tel);
                }
                break;
            case delCallNum:
                // Only the first character of the string is sent as DTMF. A null, empty or
                // non-string extra throws, and the exception is only logged.
                try {
                    String digits = (String) extra;
                    MyApp.mConfig.ksRtcEngine.sendDtmf(digits.charAt(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An end time is set only when a start time exists, that is, only after onCallConnect.
            // The record is saved, the change is posted so listeners can refresh, the notification
            // and parked call are cleared, and the end sound plays, which closes the screen when
            // it finishes.
            case callPhoneEnd:
                callPhoneing = false;
                isStopCount = true;
                if (mPhoneEntity.getStartTime() != null && mPhoneEntity.getStartTime() > 0) {
                    mPhoneEntity.setEndTime(System.currentTimeMillis());
                }
                if (TextUtils.isEmpty(mPhoneEntity.getType())) {
                    mPhoneEntity.setType(PhoneType.CallOut.name());
                }
                mPhoneEntity.setCallTime(timeStr);
                DbPhoneHelper.getInstance().savePhone(mPhoneEntity);
                EventBus.getDefault().post(new UpdataType("updatePhone"));
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                MyApp.APP.mPhoneInfo = null;
                RxToast.success("通话结束");
                //播放通话结束
                playEndSound();
                break;
            // Same steps as callPhoneEnd, except that the default type is InCall and the engine is
            // unregistered from SIP before the record is saved.
            case IncomingCallEnd:
                callPhoneing = false;
                isStopCount = true;
                if (mPhoneEntity.getStartTime() != null && mPhoneEntity.getStartTime() > 0) {
                    mPhoneEntity.setEndTime(System.currentTimeMillis());
                }
                //通话时间
                mPhoneEntity.setCallTime(timeStr);
                if (TextUtils.isEmpty(mPhoneEntity.getType())) {
                    mPhoneEntity.setType(PhoneType.InCall.name());
                }
                MyApp.mConfig.ksRtcEngine.unregisterSip();
                DbPhoneHelper.getInstance().savePhone(mPhoneEntity);
                EventBus.getDefault().post(new UpdataType("updatePhone"));
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                MyApp.APP.mPhoneInfo = null;
                RxToast.success("通话结束");
                //播放通话结束
                playEndSound();
                break;
            // The error toast is shown first. extra + "" turns a null extra into the text null,
            // which matches no code, so the generic message is shown. The record is always saved
            // as CallOut.
            case callFaile:
                callPhoneing = false;
                isStopCount = true;
                showError(extra + "");
                if (mPhoneEntity.getStartTime() != null && mPhoneEntity.getStartTime() > 0) {
                    mPhoneEntity.setEndTime(System.currentTimeMillis());
                }
                //通话时间
                mPhoneEntity.setCallTime(timeStr);
                mPhoneEntity.setType(PhoneType.CallOut.name());
                DbPhoneHelper.getInstance().savePhone(mPhoneEntity);
                EventBus.getDefault().post(new UpdataType("updatePhone"));
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                MyApp.APP.mPhoneInfo = null;
                playEndSound();
                break;
            // The failure counterpart of IncomingCallEnd. The record is always saved as InCall,
            // and the engine is unregistered only after the record is saved.
            case incomingFaile:
                callPhoneing = false;
                isStopCount = true;
                if (mPhoneEntity.getStartTime() != null && mPhoneEntity.getStartTime() > 0) {
                    mPhoneEntity.setEndTime(System.currentTimeMillis());
                }
                mPhoneEntity.setCallTime(timeStr);
                mPhoneEntity.setType(PhoneType.InCall.name());
                DbPhoneHelper.getInstance().savePhone(mPhoneEntity);
                EventBus.getDefault().post(new UpdataType("updatePhone"));
                if (mNotificationManager != null) {
                    mNotificationManager.cancelAll();
                }
                MyApp.mConfig.ksRtcEngine.unregisterSip();
                MyApp.APP.mPhoneInfo = null;
                RxToast.error("接听异常");
                playEndSound();
                break;
            case onCallConnect:
                callPhoneing = true;
                incallView.setVisibility(View.GONE);
                callView.setVisibility(View.VISIBLE);
                topRel.setVisibility(View.VISIBLE);
                delPhoneLin.setVisibility(View.INVISIBLE);
                // The start time is taken on connect. Both the elapsed clock and the end-time
                // checks depend on it. A parked call restored through DATA_TAG 2 keeps its start
                // time, and its ticks restart as a single chain.
                if (mPhoneEntity.getStartTime() == null) {
                    mPhoneEntity.setStartTime(System.currentTimeMillis());
                }
                timer = System.currentTimeMillis() - mPhoneEntity.getStartTime();
                setTextV();
                // Any pending tick is removed before countTimer posts a new one, so a repeated
                // connect event cannot start a second tick chain.
                mHandler.removeCallbacks(TimerRunnable);
                countTimer();
                break;
            case inRinging:
                // After 1.5 s, a tag on phoneMsgTv means setTextV has already run, so the call is
                // connected. In that case the call type is set to onCallConnect instead of
                // overwriting the timer with the ringing text. Once onDestroy has unbound the views
                // it does nothing.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (phoneMsgTv != null && phoneMsgTv.getTag() != null) {
                            mCallType = CallType.onCallConnect;
                        } else {
                            if (phoneMsgTv != null) {
                                phoneMsgTv.setText(StringUtil.getString(R.string.str_inRinging_phone));
                            }
                        }
                    }
                },1500);
                break;
            // Shows the registration error code from extra in a toast.
            case onRegistrationError:
                ToastUtil.showToast("上线失败：错误码(" + extra + ")");
                break;
        }
    }

    /**
     * Elapsed call time in milliseconds, as formatted by setTextV.
     */
    private long timer = 0;//通话时间
    /**
     * Last formatted elapsed time. It is stored as the call time in the record and shown in the
     * notification.
     */
    private String timeStr = "";//通话时间显示
    /**
     * Set by every end and failure case to freeze the display. Ticks still keep being posted.
     */
    private boolean isStopCount = false;

    /**
     * Posts the next tick one second later on mHandler.
     */
    private void countTimer() {
        mHandler.postDelayed(TimerRunnable, 1000);
    }

    /**
     * 格式化时间显示
     *
     * @param millisecond
     * @return
     */
    public String getDateTimeFromMillisecond(Long millisecond) {
        // Formatting in GMT+00:00 makes the result a duration rather than a local clock time.
        // Example: 3,725,000 ms gives 01:02:05. HH counts up to 23, so 25 hours (90,000,000 ms)
        // shows as 01:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");// HH:mm:ss
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(millisecond);
    }

    /**
     * Runs on the UI thread and shows the in-call text with the elapsed time under it. The tag it
     * sets is what the inRinging check treats as proof that the call has connected.
     */
    void setTextV() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeStr = getDateTimeFromMillisecond(timer);
                SpannableStringBuilder timeText = SpannableStringUtils
                        .getBuilder(StringUtil.getString(R.string.str_calling_in_phone))
                        .append("\n" + timeStr).setProportion(0.7f).create();
                phoneMsgTv.setText(timeText);
                phoneMsgTv.setTag(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a new instance of this activity can play the end sound.
        endSoundCount = 0;
        if (mManager != null) {
            try {
                // The wake lock is released before the sensor listener is removed, so the screen
                // is not left dark. A failure in either step is only logged.
                if (localWakeLock.isHeld()) {
                    localWakeLock.release();
                }
                mManager.unregisterListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
            notificationIsShow = false;
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        // Stops phone-state callbacks before the views are unbound.
        mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);
        ButterKnife.unbind(this);
        // Records the time this screen closed in shared preferences.
        SharedPreferenceUtil.getInstance().setCallingTime(System.currentTimeMillis());
        ActivityUtil.finishSingleCallingAct(this);
        MyApp.mConfig.ksRtcEngine.unregisterSip();
        mHandler.removeCallbacks(TimerRunnable);
        // Undoes the MODE_IN_CALL that playEndSound sets.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Turns an error code or its reason phrase, compared without regard to case, into a toast
     * message. An empty or unmatched value shows the same text that callPhoneEnd shows, and two
     * different codes share one message.
     */
    void showError(String errorStr) {
        String msg = "通话结束";
        if (!TextUtils.isEmpty(errorStr)) {
            if (errorStr.equalsIgnoreCase("603") || errorStr.equalsIgnoreCase("call declined")) {
                msg = "呼叫拒绝";
            } else if (errorStr.equalsIgnoreCase("610") || errorStr.equalsIgnoreCase("Not Online")) {
                msg = "被叫不在线";
            } else if (errorStr.equalsIgnoreCase("408") || errorStr.equalsIgnoreCase("Request Timeout")) {
                msg = "被叫忙";
            } else if (errorStr.equalsIgnoreCase("403") || errorStr.equalsIgnoreCase("Forbidden")) {
                msg = "呼叫禁止";
            } else if (errorStr.equalsIgnoreCase("480") || errorStr.equalsIgnoreCase("Temporarily unavailable")) {
                msg = "呼叫服务暂不可用";
            } else if (errorStr.equalsIgnoreCase("503") || errorStr.equalsIgnoreCase("Service Unavailable")) {
                msg = "呼叫服务暂不可用";
            } else if (errorStr.equalsIgnoreCase("404") || errorStr.equalsIgnoreCase("Not Found")) {
                msg = "被叫未找到";
            }
        }
        RxToast.error(msg);
    }

    MediaPlayer mMediaPlayer;

    /**
     * Reacts only while the call is connected. A reading of exactly 0.0 counts as near and darkens
     * the screen through the wake lock; any other value counts as far and lights it again.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        //如果正在通话
        if (mCallType == CallType.onCallConnect && values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (values[0] == 0.0) {//贴近手机
                SensorMark = true;
                if (!localWakeLock.isHeld()) {
                    localWakeLock.acquire();//黑屏
                }
            } else {//离开手机
                SensorMark = false;
                if (localWakeLock.isHeld()) {
                    // Turning reference counting off means this single release frees the lock no
                    // matter how many times it was acquired.
                    localWakeLock.setReferenceCounted(false);
                    localWakeLock.release(); //手机变亮
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Skips Activity's default key handling and reports every key-down as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 挂断电话
     */
    public void endCall() {
        // Hangs up the phone's own call through the hidden ITelephony interface. The first endCall
        // goes through TelephonyManager and the second through ServiceManager. If the first path
        // throws, the second is skipped, and every failure is only logged. endCall is called by
        // reflection because newer platforms no longer have it; there it throws and is logged.
        Class<TelephonyManager> c = TelephonyManager.class;

        // Logs the name and return type of every public TelephonyManager method before trying the
        // hidden calls.
        Method[] ms = c.getMethods();
        for (int i = 0; i < ms.length; i++) {
            Log.e("APPLICATION_KS", ms[i].getName() + "____" + ms[i].getReturnType().getName());
        }

        Method getITelephonyMethod;
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            // getITelephony is not public, so it must be made accessible before invoke.
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(
                    mTelephonyManager, (Object[]) null);
            ITelephony.class.getMethod("endCall").invoke(iTelephony);
            Log.e("APPLICATION_KS", "endCall..1....");
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            IBinder iBinder = (IBinder) getService.invoke(null, Context.TELEPHONY_SERVICE);
            ITelephony stub = ITelephony.Stub.asInterface(iBinder);
            ITelephony.class.getMethod("endCall").invoke(stub);
            Log.e("APPLICATION_KS", "endCall..2....");
        } catch (Exception e) {
            Log.e("APPLICATION_KS", "endCallError", e);
        }

    }

    /**
     * 监听电话状态类
     */
    public class PhoneCallListener extends PhoneStateListener {
        // 监听电话状态发生变化时的回调 state：电话的状态 incomingNumber:来电号码
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The phone's own call state. A ringing cellular call while this call is incoming,
            // ringing, dialing or connected is hung up through endCall. The idle and off-hook
            // states are only logged.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.e("APPLICATION_KS", "========挂断或者空闲" + incomingNumber + ":");
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    //挂断电话
                    if (mCallType == CallType.IncomingCall || mCallType == CallType.onCallConnect
                            || mCallType == CallType.inRinging || mCallType == CallType.callPhone) {
                        endCall();
                    }
                    Log.e("APPLICATION_KS", "========响铃:来电号码" + incomingNumber);
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Log.e("APPLICATION_KS", "========接通" + incomingNumber);
                    break;
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }

        /**
         * This override and those below only log the value and then hand it to the base class.
         * initData registers for call state alone, so they are not driven by that registration.
         */
        @Override
        public void onDataConnectionStateChanged(int state) {
            Log.v(this.getClass().getName(),
                    "onDataConnectionStateChanged-state: " + state);
            super.onDataConnectionStateChanged(state);
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            Log.v(this.getClass().getName(),
                    "onDataConnectionStateChanged-state: " + state);
            Log.v(this.getClass().getName(),
                    "onDataConnectionStateChanged-networkType: " + networkType);
            super.onDataConnectionStateChanged(state, networkType);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Log.v(this.getClass().getName(),
                    "onServiceStateChanged-ServiceState: " + serviceState);
            super.onServiceStateChanged(serviceState);
        }

        @Override
        public void onSignalStrengthChanged(int asu) {
            Log.v(this.getClass().getName(),
                    "onSignalStrengthChanged-asu: " + asu);
            super.onSignalStrengthChanged(asu);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.v(this.getClass().getName(),
                    "onSignalStrengthsChanged-signalStrength: "
                            + signalStrength);
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    /**
     * An empty Handler used only for postDelayed. The field initializer runs while the activity is
     * being constructed, so it is bound to that thread's looper, and being static it holds no
     * reference to the activity.
     */
    public static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    private MyHandler mHandler = new MyHandler();
    /**
     * Makes playEndSound run at most once per instance, even when several end or failure states
     * arrive. onDestroy resets it.
     */
    int endSoundCount = 0;

    boolean isDialog = false;

    /**
     * Marks the shared config as ended, then plays the end tone once on the voice-call stream
     * through the earpiece with the audio mode set to in-call. When playback completes, fishAc
     * closes the call screens.
     */
    void playEndSound() {
        if (endSoundCount != 0) {
            return;
        }
        if (MyApp.mConfig != null && MyApp.mConfig.ksRtcEngine != null) {
            MyApp.mConfig.mCallType = CallType.callPhoneEnd;
        }
        try {
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.call_end);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.setLooping(false);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            mAudioManager.setSpeakerphoneOn(false);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mMediaPlayer.prepare();

            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    fishAc();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        endSoundCount++;
    }

    /**
     * Closes the main activities, every calling-phone activity and this one.
     */
    void fishAc() {
        ActivityUtil.finishMainActs();
        ActivityUtil.finishCallingPhoneAct();
        this.finish();
    }
}
