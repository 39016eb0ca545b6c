package com.solsara.box.kunshi.receiver;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.model.PushMsgEntity;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Xiaomi push receiver. It feeds MyApp's XiaoMiHandler as HuaweiPushRevicer does: what 1 with a
 * parsed pass-through message, what 2 with the registration id.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogcatHelper.e("APPLICATION_KS", "收到PUSH透传消息,消息内容为::" + message.getContent());
        try {
            // Text that is not JSON makes Gson throw, and an empty payload gives null; either way
            // the message is dropped.
            PushMsgEntity mPushMsgEntity = new Gson().fromJson(message.getContent(), PushMsgEntity.class);
            // The push service's message id is the duplicate key.
            mPushMsgEntity.setMessageId(message.getMessageId());

            Message handlerMsg = Message.obtain();
            handlerMsg.obj = mPushMsgEntity;
            handlerMsg.what = 1;
            MyApp.getHandler().sendMessage(handlerMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        LogcatHelper.e("APPLICATION_KS", "register result [" + command + "][" + message.getResultCode() + "]");
        if (MiPushClient.COMMAND_REGISTER.equals(command) && message.getResultCode() == ErrorCode.SUCCESS) {
            MyApp.APP.setRegId(regId);
            Message handlerMsg = Message.obtain();
            handlerMsg.obj = regId;
            handlerMsg.what = 2;
            MyApp.getHandler().sendMessage(handlerMsg);
        }
    }
}
