package com.solsara.box.kunshi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.solsara.box.kunshi.act.LoginActivity;
import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pbx.PbxServer;
import pbx.PbxTestBase;

/**
 * Base of the app's screen tests: the runtime permissions granted as a user would at the first start, and
 * the app started from its launcher the way Android starts it.
 */
public abstract class AppTestBase extends PbxTestBase {

    protected static final String USER = "8001";
    protected static final String PASSWORD = "secret";

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.DISABLE_KEYGUARD);
        idle();
    }

    /** Starts the launcher activity. */
    protected static ActivityController<LoginActivity> launch() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        return login;
    }

    /** Stores the account a login leaves behind, starts the app and follows it to the main screen. */
    protected static MainActivity startLoggedIn() {
        AccoutEntity account = new AccoutEntity();
        account.setBaseUrl(PbxServer.HOST + ":" + PbxServer.HTTPS_PORT);
        account.setUserName(USER);
        account.setPassWord(PASSWORD);
        account.setKey(CallType.onRegistrationOk.name());
        DbAccoutHelper.getInstance().saveOrUpdate(account);
        return follow(launch().get(), MainActivity.class);
    }

    /** Builds the activity that the given one started last, as Android would start it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }
}
