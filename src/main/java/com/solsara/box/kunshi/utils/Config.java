/*
 * Owns one KsRtcEngine created with the handler mKsRtcEventHandler and points the engine's log at
 * a file. setCallBack stores the callback, the current CallType and the activity used to open the
 * calling screen. Each engine event maps the current CallType to a result type, such as onLogin to
 * onLoginError, and hands it to the callback. lastTime holds the incoming-call arrival time until
 * a call ends or fails, which replaces it with the elapsed time; a delayed task reads it to decide
 * whether to show the incoming screen. blindPush and unbindPush bind or unbind a push token for an
 * id and mirror the pair in SharedPreferenceUtil, so an unchanged pair is not sent again.
 */
package com.solsara.box.kunshi.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.ks.KsRtcEngine;
import com.beltanex.sdk.ks.KsRtcEventHandler;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.act.BasicActivity;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.inter.CallBack;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.receiver.HuaweiPushRevicer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

public class Config {

    public final static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public final static String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    public static String AppId = "YOUR_APP_ID";
    public static String AppToken = "YOUR_APP_TOKEN";
    /**
     * Reset to zero on MyApp.mConfig when registration succeeds.
     */
    public int onRegistrationCount = 0;

    public KsRtcEngine ksRtcEngine = null;
    public LoadingDialog mLoadingDialog;//dialog 对象

    public CallType mCallType;

    /**
     * Epoch milliseconds of the latest incoming call, or the elapsed milliseconds after onCallEnd
     * or onCallError.
     */
    public Long lastTime = 0L;
    BasicActivity mAct;

    CallBack mCallBack;
    public PhoneEntity mPhoneEntity;

    public PhoneEntity getmPhoneEntity() {
        return mPhoneEntity;
    }

    public void setmPhoneEntity(PhoneEntity mPhoneEntity) {
        this.mPhoneEntity = mPhoneEntity;
    }

    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setmCallType(CallType mCallType) {
        this.mCallType = mCallType;
    }

    public CallType getmCallType() {
        return mCallType;
    }

    /**
     * Field initializers run before this body, so mKsRtcEventHandler is already set when the
     * engine is created.
     */
    public Config() {
        // MyApp.CONTEXT is read here and below, so it must be set before a Config is built.
        ksRtcEngine = KsRtcEngine.create(MyApp.CONTEXT, AppId, AppToken, mKsRtcEventHandler);

        // Falls back to the app's internal files directory when no log directory was set.
        if (TextUtils.isEmpty(LogcatHelper.PATH_LOGCAT)) {
            LogcatHelper.PATH_LOGCAT = MyApp.CONTEXT.getFilesDir().getAbsolutePath();
        }
        String logPath = LogcatHelper.PATH_LOGCAT + File.separator + LogcatHelper.logName;
        LogcatHelper.e("APPLICATION_KS","logPath"+logPath);

        KsRtcEngine.setLogFile(logPath);
    }

    /**
     * mAct is the context used to start CallingPhoneActivity for an incoming call, so it must be
     * set before such a call arrives.
     */
    public void setCallBack(CallBack callBack, CallType callType, BasicActivity act) {
        mCallBack = callBack;
        mCallType = callType;
        mAct = act;
    }

    //将regid与当前账号之间进行关联
    public void blindPush(String blindId, String regToken) {
        String blindToken = regToken;

        // With no token passed in, the vendor's token is used: HuaweiPushRevicer.token when the
        // bind type is "huawei" (ignoring case), otherwise the MiPush regId.
        if (TextUtils.isEmpty(regToken)) {
            if (SystemUtil.getBlindType().equalsIgnoreCase("huawei"))
                blindToken = HuaweiPushRevicer.token;
            else
                blindToken = MiPushClient.getRegId(MyApp.CONTEXT);
        }
        String type = SystemUtil.getBlindType();
        // Both token and id must be non-empty; otherwise nothing is bound or stored.
        if (!TextUtils.isEmpty(blindToken) && !TextUtils.isEmpty(blindId)) {
            LogcatHelper.e("APPLICATION_KS", "RegId:[" + blindToken + "]uid:[" + blindId + "]");
            // The pair is stored only after bindPushInfo is called, so a repeat call with the same
            // pair skips the engine.
            if (isChangerBlind(blindId, blindToken)) {
                ksRtcEngine.bindPushInfo(blindId, blindToken, type);
                SharedPreferenceUtil.getInstance().setBlindToken(blindToken);//存ID ，
                SharedPreferenceUtil.getInstance().setBlindId(blindId);
            }
        }
    }

    //将regid与当前账号之间进行解绑
    public void unbindPush(String blindId) {
        // Clearing the stored pair makes the next blindPush rebind even an identical pair.
        ksRtcEngine.unbindPushInfo(blindId);
        SharedPreferenceUtil.getInstance().setBlindToken("");
        SharedPreferenceUtil.getInstance().setBlindId("");
    }

    /**
     * 关闭提示框
     */
    public void dissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Returns false only when both stored values are non-empty and match ignoring case. A stored
     * token "ab" with new token "AB" and the same id gives false, so no rebind happens.
     */
    boolean isChangerBlind(String blindId, String blindToken) {

        boolean isChanged = true;

        if (!TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getBlindToken()) &&
                !TextUtils.isEmpty(SharedPreferenceUtil.getInstance().getBlindId())) {

            String storedToken = SharedPreferenceUtil.getInstance().getBlindToken();
            if (storedToken.equalsIgnoreCase(blindToken)) {
                String storedId = SharedPreferenceUtil.getInstance().getBlindId();
                if (storedId.equalsIgnoreCase(blindId)) {
                    isChanged = false;
                }
            }
        }

        return isChanged;
    }

    /**
     * Callbacks read and overwrite the shared mCallType, so each event sees the type left by
     * earlier ones.
     */
    public KsRtcEventHandler mKsRtcEventHandler = new KsRtcEventHandler() {

        @Override
        public void onError(FYError error) {
            super.onError(error);
            // The dialog is dismissed before the callback runs. Only login and account-save errors
            // carry an error code; other types pass an empty string.
            Config.this.dissDialog();
            String errorCode = "";
            Log.e("APPLICATION_KS", "onError:" + error + "mCallType[" + mCallType + "]");

            if (mCallBack != null) {
                switch (mCallType) {
                    case onLogin:
                        errorCode = error != null ? error.code + "" : "";
                        mCallType = CallType.onLoginError;
                        break;
                    case onSaveUserInfo:
                        errorCode = error != null ? error.code + "" : "";
                        mCallType = CallType.onSavaUserInfoError;
                        break;
                    case callPhone:
                        mCallType = CallType.callFaile;
                        break;
                    case IncomingCall:
                        mCallType = CallType.incomingFaile;
                        break;
                    default:
                        break;
                }
                // mCallType keeps the translated value, so a later event sees, for example,
                // onLoginError instead of onLogin.
                mCallBack.onCallBack(errorCode, mCallType);
                MyApp.APP.mPhoneInfo = null;
            }
        }

        // Success is reported with the unchanged mCallType, so the callback learns which operation
        // succeeded from the type the caller set.
        public void onRegistrationOk() {
            super.onRegistrationOk();
            MyApp.mConfig.onRegistrationCount = 0;
            LogcatHelper.e("APPLICATION_KS", "onRegistrationOk:");

            if (mCallBack != null) {
                mCallBack.onCallBack(null, mCallType);
            }
        }

        ;

        public void onRegistrationFailed(String errorMsg) {
            super.onRegistrationFailed(errorMsg);
            LogcatHelper.e("APPLICATION_KS", "onRegistrationFailed:" + errorMsg + ":[" + mCallType + "]");

            // Unlike onError, the error type is stored even when no callback is registered.
            switch (mCallType) {
                case onLogin:
                    mCallType = CallType.onLoginError;
                    break;
                case onSaveUserInfo:
                    mCallType = CallType.onSavaUserInfoError;
                    break;
                case onRegistrationOk:
                    mCallType = CallType.onRegistrationError;
                    break;
                default:
                    break;
            }

            if (mCallBack != null) {
                mCallBack.onCallBack(errorMsg, mCallType);
            }
        }

        ;

        public void onRegistrationCleared() {
            super.onRegistrationCleared();
            LogcatHelper.e("APPLICATION_KS", "onRegistrationCleared[" + mCallType + "]");

            // Not reported while an incoming call is in progress.
            if (mCallType != CallType.IncomingCall && mCallBack != null)
                mCallBack.onCallBack(null, mCallType);
        }

        ;

        public void onIncomingCall(final String caller) {
            super.onIncomingCall(caller);

            LogcatHelper.e("APPLICATION_KS", "onIncomingCall-------onIncomingCall 推送" + caller);

            mCallType = CallType.IncomingCall;
            lastTime = System.currentTimeMillis();
            // A second incoming call within 1200 ms restamps lastTime, so the earlier delayed task
            // no longer matches and opens nothing.
            final long arrived = lastTime;

            // 延迟处理：若来电在此期间已结束（lastTime 变为通话时长），则不再打开来电界面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Still the arrival time unless the call ended first, which leaves its
                    // duration there (300 for a call ending 300 ms after arrival), so no screen
                    // opens.
                    if (Config.this.lastTime == arrived) {

                        // The open calling screen is reused with the new caller; the cast requires
                        // curAct to be a CallingPhoneActivity.
                        if (ActivityUtil.isCallingPhoneAct()) {
                            LogcatHelper.e("APPLICATION_KS", "onIncomingCall-------onIncomingCall1 推送" + caller);

                            CallingPhoneActivity act = (CallingPhoneActivity) ActivityUtil.curAct;
                            act.binldData(caller, CallType.IncomingCall.name());
                        } else {

                            LogcatHelper.e("APPLICATION_KS", "onIncomingCall-------onIncomingCall2 推送" + caller);
                            LogcatHelper.e("APPLICATION_KS", "---------------goto-CallingPhoneActivity--------4---------------");

                            Intent intent = new Intent(mAct, CallingPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", CallType.IncomingCall.name());
                            bundle.putString("tel", caller);
                            // Brings an existing CallingPhoneActivity to the front instead of
                            // stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            bundle.putInt("TAG", 1);
                            intent.putExtras(bundle);
                            mAct.startActivity(intent);
                        }
                    }
                }
            }, 1200);
        }

        ;

        public void onOutgoingCall() {
            super.onOutgoingCall();

            // Ringing is reported only for calls placed as callPhone; mCallType itself is left
            // unchanged.
            if (mCallType == CallType.callPhone) {//拨出电话时，获取此状态，用于处理呼叫状态
                if (mCallBack != null)
                    mCallBack.onCallBack(null, CallType.inRinging);
            }
            LogcatHelper.e("APPLICATION_KS", "onOutgoingCall:" + mCallType);
        }

        ;

        public void onCallConnect() {
            super.onCallConnect();
            // An incoming call that connects also becomes onCallConnect, so its end is later
            // reported as callPhoneEnd.
            mCallType = CallType.onCallConnect;
            LogcatHelper.e("APPLICATION_KS", "onCallConnect:" + mCallType);

            if (mCallBack != null) {
                mCallBack.onCallBack(null, mCallType);
            }
        }

        ;

        public void onCallEnd() {
            super.onCallEnd();
            lastTime = System.currentTimeMillis() - lastTime;
            LogcatHelper.e("APPLICATION_KS", "onCallEnd：" + mCallType);

            // ct is only the reported type; unlike onError, mCallType is not updated, and unlisted
            // types pass through as they are.
            CallType ct = mCallType;
            switch (mCallType) {
                case callPhone:
                    ct = CallType.callPhoneEnd;
                    break;
                case IncomingCall:
                    ct = CallType.IncomingCallEnd;
                    break;
                case onCallConnect:
                    ct = CallType.callPhoneEnd;
                    break;
                default:
                    break;
            }

            if (mCallBack != null) {
                mCallBack.onCallBack(null, ct);
            }
            // Cleared whether or not a callback is registered.
            MyApp.APP.mPhoneInfo = null;
        }

        ;

        public void onCallError(String errorMsg) {
            super.onCallError(errorMsg);
            lastTime = System.currentTimeMillis() - lastTime;
            LogcatHelper.e("APPLICATION_KS", "onCallError" + errorMsg);

            CallType ct = mCallType;

            // onCallConnect has no case here, so a failure after connecting is reported as
            // onCallConnect together with the message.
            switch (mCallType) {
                case callPhone:
                    ct = CallType.callFaile;
                    break;
                case IncomingCall:
                    ct = CallType.incomingFaile;
                    break;
                default:
                    break;
            }

            if (mCallBack != null) {
                mCallBack.onCallBack(errorMsg, ct);
            }
            MyApp.APP.mPhoneInfo = null;
        }

        ;

        /**
         * @Description: 收到的DTMF码。
         */
        @Override
        public void onDtmfReceived(char dtmf) {
            // The tone is only logged; no callback is made.
            super.onDtmfReceived(dtmf);

            LogcatHelper.e("APPLICATION_KS", "onDtmfReceived:" + dtmf + ":" + mCallType);
        }

        @Override
        public void onBindDeviceSuccess() {
            super.onBindDeviceSuccess();

            LogcatHelper.e("APPLICATION_KS", "onBindDeviceSuccess:" + mCallType);
        }

        @Override
        public void onUnbindDeviceSuccess() {
            super.onUnbindDeviceSuccess();

            LogcatHelper.e("APPLICATION_KS", "onUnbindDeviceSuccess:" + mCallType);
        }
    };
}
