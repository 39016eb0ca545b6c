/*
 * Receives Huawei push callbacks and forwards them to the rest of the app. A new token is stored
 * in a static field and on MyApp, then bound to the saved account through MyApp.mConfig.
 * Pass-through messages are parsed from JSON into a PushMsgEntity and posted to the app handler.
 * Each callback except the notification-click onPushMsg also sends an ACTION_UPDATEUI broadcast
 * that carries a "log" text.
 */
package com.solsara.box.kunshi.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.huawei.hms.support.api.push.PushReceiver;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PushMsgEntity;
import com.solsara.box.kunshi.utils.Config;
import com.solsara.box.kunshi.utils.LogcatHelper;

public class HuaweiPushRevicer extends PushReceiver{
    public static final String TAG = "HuaweiPushRevicer";
    public static final String ACTION_UPDATEUI = "action.updateUI";
    /**
     * Static, so the assignment through this.token in onToken makes the latest token visible to
     * every instance and to any class that reads it.
     */
    public static String  token;
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        this.token=token;
        MyApp.APP.setRegId(this.token);
        // The account is looked up by the name of CallType.onRegistrationOk. If none is stored,
        // the token is saved but no binding is made.
        AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        // As in XiaoMiHandler: the token may arrive before any screen has created the Config.
        if (MyApp.mConfig == null)
            MyApp.mConfig = new Config();
        if (accoutEntity != null)
            MyApp.mConfig.blindPush(accoutEntity.getUserName(), this.token); //绑定关系
        String content = "belongId为:" + belongId + " Token为:" + token;
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        // setPackage limits the broadcast to this app's own receivers. Every broadcast in this
        // class does the same.
        intent.setPackage(context.getPackageName());
        intent.putExtra("log",content);
        context.sendBroadcast(intent);
        LogcatHelper.e("APPLICATION_KS",content);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            LogcatHelper.e("APPLICATION_KS","收到PUSH透传消息,消息内容为::" + content);
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.setPackage(context.getPackageName());
            intent.putExtra("log","收到PUSH透传消息,消息内容为:" + content);
            context.sendBroadcast(intent);


            // The broadcast has already gone out before parsing, so content that is not valid JSON
            // still reaches the UI log. It is then caught below and no handler message is sent.
            PushMsgEntity mPushMsgEntity = new Gson().fromJson(content, PushMsgEntity.class);
            // The message id is the current time in milliseconds, so two messages parsed in the
            // same millisecond get the same id.
            mPushMsgEntity.setMessageId(System.currentTimeMillis() + "");

            Message handlerMsg = Message.obtain();
            handlerMsg.obj = mPushMsgEntity;
            // what = 1 is the code the app handler gets for a parsed push message. The
            // PushMsgEntity travels in obj.
            handlerMsg.what = 1;
            MyApp.getHandler().sendMessage(handlerMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false after every message, whether it was parsed or not.
        return false;
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        LogcatHelper.e("APPLICATION_KS","收到通知栏消息点击事件,onPushMsg:" + new String(msg)+" arg2 "+token);
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing "pushNotifyId" reads as 0, and 0 skips the cancel below.
            int notifyId = extras.getInt("pushNotifyId", 0);
            String content = "收到通知栏消息点击事件,notifyId:" + notifyId;
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.setPackage(context.getPackageName());
            intent.putExtra("log",content);
            LogcatHelper.e("APPLICATION_KS",content);
            context.sendBroadcast(intent);

            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }

        // This logging and the super call run for every event, not only the two click events
        // handled above.
        String message = extras.getString("pushMsg");
        String content = "收到通知栏消息点击事件,message:" + message;
        LogcatHelper.e("APPLICATION_KS",content);

        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        String content = "Push连接状态为:" + pushState;
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.setPackage(context.getPackageName());
        intent.putExtra("log",content);
        context.sendBroadcast(intent);
        LogcatHelper.e("APPLICATION_KS",content);
    }
}
