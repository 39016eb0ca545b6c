package com.solsara.box.kunshi;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * MyApp as Robolectric starts it (it picks up Test + the manifest's application class). Robolectric installs
 * the app unsigned; an installed app always has a signing certificate, which MyApp.onCreate logs, so one
 * is given here before MyApp starts.
 */
public class TestMyApp extends MyApp {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        super.onCreate();
    }
}
