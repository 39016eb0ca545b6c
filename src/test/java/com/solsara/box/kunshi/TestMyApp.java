package com.solsara.box.kunshi;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.solsara.box.kunshi.utils.ActivityUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * MyApp as Robolectric starts it (it picks up Test + the manifest's application class). Robolectric installs
 * the app unsigned; an installed app always has a signing certificate, which MyApp.onCreate logs, so one
 * is given here before MyApp starts. Robolectric also keeps the app's static fields from test to test while
 * each test gets a new Application: each start goes on as a new process would, with no activities and no
 * push handler of an earlier Application.
 */
public class TestMyApp extends MyApp {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        ActivityUtil.activityList = new LinkedList<>();
        ActivityUtil.mainActs = new LinkedList<>();
        ActivityUtil.callingPhoneActs = new LinkedList<>();
        ActivityUtil.curAct = null;
        ActivityUtil.mainAct = null;
        MyApp.mConfig = null;
        try {
            Field handler = MyApp.class.getDeclaredField("xmHandler");
            handler.setAccessible(true);
            handler.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
