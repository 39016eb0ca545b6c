/*
 * Drives LoginActivity through its form and checks three things: the stored account table, the
 * latest toast and the next started activity. Each form test launches the screen and fills both
 * fields and clicks the button through submit. It then reads the saved record through stored. The
 * failure cases change Config.AppToken and rebuild MyApp.mConfig while it is changed, then put the
 * static token back. The permission test instead marks the microphone as denied and answers every
 * request the activity starts.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: logging in from the launcher, and the automatic login with a stored account. */
public class LoginActivityTest extends AppTestBase {

    /**
     * Looks up the saved account by the onRegistrationOk type name. A null result means no account
     * was written, which the rejected and failed logins assert.
     */
    private static AccoutEntity stored() {
        return DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
    }

    /**
     * Sets both fields and clicks the login button. Passing an empty string leaves that field
     * blank, which is how the empty-field checks are reached.
     */
    private static void submit(LoginActivity login, String user, String password) {
        login.usernameView.setEdContent(user);
        login.passwordView.setEdContent(password);
        login.bottunShapeView.performClick();
        // Lets the debounced click listener take the next click.
        idle();
    }

    @Test
    public void emptyFieldAsksForIt() {
        LoginActivity login = launch().get();
        submit(login, "", PASSWORD);
        // With the username empty, the username prompt shows. The second submit fills the username
        // but leaves the password empty, so the password prompt replaces it as the latest toast.
        assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
        submit(login, USER, "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may write an account.
        assertNull(stored());
    }

    @Test
    public void goodLoginStoresAccountAndOpensMain() {
        final LoginActivity login = launch().get();
        submit(login, USER, PASSWORD);
        // The login ends later, off the click; the activity finishing is what marks that it went
        // through.
        waitFor("login", () -> login.isFinishing());
        assertEquals(USER, stored().getUserName());
        assertEquals(PASSWORD, stored().getPassWord());
        // Only user and password are typed, so the stored base URL is filled in by the app itself.
        assertEquals("app.pbx.example:8443", stored().getBaseUrl());
        MainActivity main = follow(login, MainActivity.class);
        // MainActivity is told how it was opened through the type extra: onLogin after typing,
        // onSecondLogin for a stored account.
        assertEquals(CallType.onLogin.name(), main.getIntent().getStringExtra("type"));
    }

    @Test
    public void pbxFailureBringsFormBackWithItsMessage() {
        String token = Config.AppToken;
        // The token is changed before the new Config is built. It is restored in finally, so later
        // tests get the usual static token even when an assertion here fails.
        Config.AppToken = "revoked";
        try {
            // The app as built with a token the PBX does not know.
            com.solsara.box.kunshi.MyApp.mConfig = new Config();
            final LoginActivity login = launch().get();
            submit(login, USER, PASSWORD);
            waitFor("error", () -> "网络连接超时!".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure both the form layout and the button are visible again, so the user
            // can retry.
            assertEquals(View.VISIBLE, login.loginLin.getVisibility());
            assertEquals(View.VISIBLE, login.bottunShapeView.getVisibility());
            assertNull(stored());
        } finally {
            Config.AppToken = token;
        }
    }

    @Test
    public void loginRetriedRightAfterAFailedOneGoesThrough() {
        String token = Config.AppToken;
        Config.AppToken = "revoked";
        // Only this rebuilt config carries the altered token. The static value is put back at
        // once, so the Config built before the retry uses the real one.
        com.solsara.box.kunshi.MyApp.mConfig = new Config();
        Config.AppToken = token;
        final LoginActivity login = launch().get();
        submit(login, USER, PASSWORD);
        waitFor("error", () -> "网络连接超时!".equals(ShadowToast.getTextOfLatestToast()));
        // The PBX answers again; the user tries again 4 s after the first attempt.
        com.solsara.box.kunshi.MyApp.mConfig = new Config();
        // Moves the main looper's clock past those 4 s, so anything the first attempt scheduled
        // has fallen due before the second click.
        PhoneTestBase.advance(4000);
        submit(login, USER, PASSWORD);
        // A further 2000 ms lets whatever the retry posts on the main looper fall due before
        // waiting for the finish.
        PhoneTestBase.advance(2000);
        waitFor("login", () -> login.isFinishing());
        assertEquals(USER, stored().getUserName());
    }

    @Test
    public void storedAccountOpensMainAtOnce() {
        MainActivity main = startLoggedIn();
        assertEquals(CallType.onSecondLogin.name(), main.getIntent().getStringExtra("type"));
    }

    @Test
    public void microphoneDeniedForGoodIsAskedForOnceMoreOnly() {
        // RECORD_AUDIO is denied in the shadow application, so every check the activity makes for
        // it fails.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LoginActivity login = launch().get();
        // The user has denied it for good: the system answers each request at once.
        int asked = 0;
        // Each request shows up as an activity started for result. The loop answers it with the
        // names and results extras the system would send. It stops when no request is pending or
        // after 5, so a request that keeps repeating cannot hang the test.
        for (ShadowActivity.IntentForResult ask; asked < 5
                && (ask = shadowOf(login).getNextStartedActivityForResult()) != null; asked++) {
            shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            idle();
        }
        // Two requests: the first and exactly one more. A count of 5 would mean the screen keeps
        // asking.
        assertEquals(2, asked);
    }
}
