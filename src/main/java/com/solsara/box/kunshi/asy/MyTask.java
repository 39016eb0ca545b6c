/*
 * Runs PhoneUtils.getContacts on a background thread, then on the main thread calls
 * PhoneUtils.getPhoneBookEntitiesList and getEntitiesList. After that, if the login activity still
 * exists, it hands a LoginActivity.MSG_LONG message to that screen's handler. The activity is
 * reached through a weak reference, and a cleared, finishing or destroyed activity ends the
 * callback before any message is built.
 */
package com.solsara.box.kunshi.asy;

import android.os.AsyncTask;
import android.os.Message;

import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.act.LoginActivity;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.LogcatHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Gathers the phone's contacts off the UI thread, then sends LoginActivity.MSG_LONG to the login
 * screen's handler.
 */
public class MyTask extends AsyncTask<Objects, Objects, ArrayList<PhoneBookEntity>> {
    /**
     * Weak so that this task's own reference does not keep the login screen alive after it closes.
     * onPostExecute checks it before touching the handler.
     */
    private final WeakReference<LoginActivity> weakActivity;
    LoginActivity.MyHandler myHandler;

    public MyTask(LoginActivity myActivity, LoginActivity.MyHandler handler) {
        this.weakActivity = new WeakReference<>(myActivity);
        this.myHandler = handler;
    }

    @Override
    protected ArrayList<PhoneBookEntity> doInBackground(Objects... objects) {
        LogcatHelper.e("APPLICATION_KS", "=====MyTask:doInBackground");
        // The contacts load happens only for its side effects inside PhoneUtils. The method
        // returns null, so onPostExecute always receives a null result.
        PhoneUtils.getContacts(MyApp.CONTEXT);
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<PhoneBookEntity> result) {
        // These two calls run before the activity check, so they happen even when the login screen
        // is already gone.
        PhoneUtils.getPhoneBookEntitiesList();
        PhoneUtils.getEntitiesList();

        LoginActivity activity = weakActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            // activity is no longer valid, don't do anything!
            return;
        }
        LogcatHelper.e("APPLICATION_KS", "=====MyTask:onPostExecute");
        Message msg = myHandler.obtainMessage();
        msg.what = LoginActivity.MSG_LONG;
        // handleMessage is called directly rather than through sendMessage. The message is
        // therefore processed synchronously inside onPostExecute on the main thread instead of
        // being queued.
        myHandler.handleMessage(msg);
    }
}
