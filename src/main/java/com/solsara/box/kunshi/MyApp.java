/*
 * Sets up process-wide state at app start: static handles to the application, a database session,
 * analytics settings, one push channel chosen by device type, and a static handler that reacts to
 * push events. Other code reads the static CONTEXT, APP and mConfig fields and calls getHandler()
 * to post messages to that handler. Message 1 carries a push payload and may bring up MainActivity
 * for an incoming call. Message 2 carries a registration id that is bound to the stored account. A
 * list of registered activities lets fishAllAct close them together.
 */
package com.solsara.box.kunshi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.DaoMaster;
import com.solsara.box.kunshi.db.DaoSession;
import com.solsara.box.kunshi.db.PushKeyEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.db.helper.DbPushKeyHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.model.PhoneInfo;
import com.solsara.box.kunshi.model.PushMsgEntity;
import com.solsara.box.kunshi.push.HuaWeiPush;
import com.solsara.box.kunshi.utils.ActivityUtil;
import com.solsara.box.kunshi.utils.Config;
import com.solsara.box.kunshi.utils.LogcatHelper;
import com.solsara.box.kunshi.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyApp extends Application {
    public final static   String TAG="APPLICATION_KS";
    /**
     * Assigned at the start of onCreate; null until the platform has created the application
     * object, so static readers must run after that.
     */
    public static Context CONTEXT;
    private boolean isCompleteSynchronously=false;
    /**
     * Created lazily by XiaoMiHandler when a registration id arrives and no Config exists yet, so
     * it may still be null before then.
     */
    public static  Config mConfig;
    public PhoneInfo mPhoneInfo;
    private String regId;
    public static MyApp APP;
    private ArrayList<PhoneBookEntity> phoneBookEntitiesList;
    private boolean searchThread=true;
    /**
     * Holds activities passed to addActivity in insertion order until fishAllAct finishes and
     * clears them; nothing here removes an entry when that activity is destroyed on its own.
     */
    private   List<Activity> activityList=new LinkedList<Activity>();
    int count = 0;
    /**
     * Returns null until onCreate has created the handler.
     */
    public static XiaoMiHandler getHandler() {
        return xmHandler;
    }

    /**
     * Created once in onCreate with the no-argument Handler constructor, so it is tied to the
     * looper of the thread running onCreate, which is the main thread; messages sent from other
     * threads are handled there.
     */
    private static XiaoMiHandler xmHandler = null;





    public ArrayList<PhoneBookEntity> getEntitiesList() {
        return entitiesList;
    }

    public void setEntitiesList(ArrayList<PhoneBookEntity> entitiesList) {
        this.entitiesList = entitiesList;
    }

    private ArrayList<PhoneBookEntity> entitiesList;


    public boolean isCompleteSynchronously() {
        return isCompleteSynchronously;
    }

    public void setCompleteSynchronously(boolean completeSynchronously) {
        isCompleteSynchronously = completeSynchronously;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }


    public boolean isSearchThread() {
        return searchThread;
    }

    public void setSearchThread(boolean searchThread) {
        this.searchThread = searchThread;
    }

    public ArrayList<PhoneBookEntity> getPhoneBookEntitiesList() {
        return phoneBookEntitiesList;
    }

    public void setPhoneBookEntitiesList(ArrayList<PhoneBookEntity> phoneBookEntitiesList) {
        this.phoneBookEntitiesList = phoneBookEntitiesList;
    }

    public void addActivity(Activity act){
        activityList.add(act);
    }

    /**
     * Finishes every registered activity in list order, then empties the list so a repeat call
     * does nothing until new activities are added; an activity added twice is finished twice.
     */
    public void fishAllAct(){
        for (Activity act:activityList){
            act.finish();
        }
        activityList.clear();
    }

    public void onCreate() {
        super.onCreate();
        // Static references are set before every other step so code reached from the steps below
        // can use MyApp.CONTEXT and MyApp.APP.
        CONTEXT = this;
        APP=this;
        // Opens the database synchronously on the main thread, before analytics and push clients
        // start.
        setDatabase();

        // Automatic activity duration tracking is turned off below; activities such as
        // AboutUsActivity report their own resume and pause to MobclickAgent instead.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);

       // Logs the signing certificate fingerprint and device type at error level; if sHA1 fails it
       // returns null and the text null appears in the log.
       LogcatHelper.e(TAG, "=====" + sHA1(this) + "[" + SystemUtil.getBlindType() + "]");

       // Exactly one push channel is started: Huawei push when the reported type equals huawei
       // ignoring case, Xiaomi push in every other case.
       if (SystemUtil.getBlindType().equalsIgnoreCase("huawei")) {
           mHuaWeiPush = new HuaWeiPush();
           mHuaWeiPush.initHuaweiPush(this);
       } else {
           bindXiaoMiPush();
       }

        // The handler is static, so the null check keeps the first instance made in this process.
        if (xmHandler == null) {
            xmHandler = new XiaoMiHandler(getApplicationContext());
        }


        // These callbacks only log start, stop and destroy for every activity in the process; they
        // keep no foreground state.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                LogcatHelper.e(TAG, ">>>>>>>>>>>>>>>>>>>切到前台："
                        + activity.getClass().getName());

            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
                LogcatHelper.e(TAG, ">>>>>>>>>>>>>>>>>>>切到后台count："
                        + activity.getClass().getName());


            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                LogcatHelper.e(TAG, ">>>>>>>>>>>>>>>>>>>onActivityDestroyed："
                        + activity.getClass().getName());
            }
        });

    }

    private HuaWeiPush mHuaWeiPush;

    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;
    private DaoMaster.DevOpenHelper mHelper;
    private SQLiteDatabase db;

    /**
     * Opens or creates the database named kunshi-db through DaoMaster's DevOpenHelper, keeps the
     * writable connection and builds the single DaoSession that getDaoSession and getDb return for
     * the life of the process.
     */
    private void setDatabase() {
        mHelper = new DaoMaster.DevOpenHelper(this, "kunshi-db", null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

public SQLiteDatabase getDb() {
    return db;
}
    /**
     * Hashes the app's first signing certificate with SHA-1 and returns the digest as uppercase
     * hex byte pairs joined by colons, or null if the package lookup or the digest algorithm
     * fails.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255 before hex conversion:
                // byte -1 gives 255 and FF, byte 10 gives a, upper-cased to A and padded below to
                // 0A.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                // Every pair is followed by a colon, so the string always ends with one extra
                // colon.
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops that trailing colon; a 20-byte SHA-1 digest gives 20 pairs and 19 colons, 59
            // characters in all.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Registers with Xiaomi push only when running in the main process, but installs the SDK
     * logger in every process, forwarding its lines to Log.d under TAG; the tag passed to setTag
     * is ignored.
     */
    private void bindXiaoMiPush() {
        shouldInit();
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    /**
     * Application.onCreate runs in each process of the app, so this returns true only when an
     * entry has this process's pid and a name equal to the package name, meaning the main process;
     * a secondary process named with a suffix gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Dispatches push events by msg.what: 1 for a push payload that may announce an incoming call,
     * 2 for a new registration id; any other value is ignored.
     */
    public static class XiaoMiHandler extends Handler {
        private Context context;

        public XiaoMiHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 must carry a PushMsgEntity in obj, otherwise this cast throws.
                    PushMsgEntity pushMsgEntity = (PushMsgEntity) msg.obj;
                   LogcatHelper.e("APPLICATION_KS", "pushMsgEntity:[" + pushMsgEntity.getType() + "]");
                    if (pushMsgEntity.getType().equalsIgnoreCase("call_push")) {
                        LogcatHelper.e("APPLICATION_KS", "pushMsgEntity2:[" + pushMsgEntity.getType() + "]");
                        // A stored key with this message id means the push was already handled, so
                        // only unseen call_push messages go further.
                        PushKeyEntity mPushKeyEntity = DbPushKeyHelper.getInstance().loadPushKeyEntity(pushMsgEntity.getMessageId());
                        if (mPushKeyEntity == null) {
                            // While the calling screen is in front the call push is only logged
                            // and no key is stored.
                            if (ActivityUtil.isCallingPhoneAct()) {
                               LogcatHelper.e("APPLICATION_KS", "pushMsgEntity3:[" + pushMsgEntity.getType() + "]");
                            } else {
                                   // When MainActivity is in front the caller is passed to it
                                   // directly and no key is saved, so a repeat of the same message
                                   // id is handled again.
                                   if (ActivityUtil.isMainAct()) {
                                       MainActivity mainAct = (MainActivity) ActivityUtil.curAct;
                                       mainAct.blindInComingCallInfo(pushMsgEntity.getData().getCaller(), CallType.IncomingCall.name());
                                   } else {
                                       // The key is saved before MainActivity is started, so a
                                       // repeat delivery of this message id is skipped by the
                                       // lookup above.
                                       PushKeyEntity newPushKey = new PushKeyEntity();

                                       newPushKey.setKey(pushMsgEntity.getMessageId());
                                       DbPushKeyHelper.getInstance().save(newPushKey);
                                       Intent intent = new Intent(context, MainActivity.class);
                                       Bundle bundle = new Bundle();
                                       bundle.putString("type", CallType.IncomingCall.name());
                                       bundle.putString("tel", pushMsgEntity.getData().getCaller());
                                       intent.putExtras(bundle);
                                       // NEW_TASK is needed because the handler's context is the
                                       // application context, not an activity.
                                       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                       context.startActivity(intent);
                                   }
                               }
                    }
                    }
                    break;
                case 2:
                    // Message 2 must carry the registration id as a String in obj.
                    String rid = (String) msg.obj;
                    if (MyApp.mConfig == null) {
                        MyApp.mConfig = new Config();
                    }
                    // Looks up the account saved under the onRegistrationOk name; with no such
                    // account the id is not bound and this case keeps nothing.
                    AccoutEntity accoutEntity = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
                    if (accoutEntity != null) {
                        MyApp.mConfig.blindPush(accoutEntity.getUserName(), rid);
                    }
                    break;
            }
        }
    }


}
