/*
 * Opens the user tab of a logged-in main screen, checks the account name and version it shows and
 * the screens its rows open, and runs logout through its confirm dialog. pushBound() registers
 * push again and waits until pbx holds this install's token for USER, so that the test can see
 * logout remove that binding.
 */
package com.solsara.box.kunshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.act.AboutUsActivity;
import com.solsara.box.kunshi.act.LoginActivity;
import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.act.PermissionSettingActivity;
import com.solsara.box.kunshi.act.SettingActivity;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the user tab, its rows and logging out. */
public class UserFragmentTest extends AppTestBase {

    /** Switches the main screen to the user tab. */
    public static UserFragment userTab(MainActivity main) {
        // rbMe selects the user tab; only a visible UserFragment is accepted.
        main.findViewById(R.id.rbMe).performClick();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment && fragment.isVisible()) {
                return (UserFragment) fragment;
            }
        }
        throw new AssertionError("the user tab is not shown");
    }

    /** Has the push service hand this install's token over again; it is bound to the stored account. */
    public static String pushBound(Activity activity) {
        // Registering again makes the push client hand its token over; the wait runs the main
        // looper until the binding for USER carries that same token, or fails after 15 s.
        MiPushClient.registerPush(activity, "app", "key");
        final String token = MiPushClient.getRegId(activity);
        waitFor("push bound", () -> pbx.binding(USER) != null && token.equals(pbx.binding(USER).deviceToken));
        return token;
    }

    private static AccoutEntity stored() {
        // The account saved under the registered-account key, or null once logout has deleted it.
        return DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
    }

    private static void assertOpens(Activity from, View row, Class<? extends Activity> screen) {
        // The started activity is checked only after the looper has run, taking the next started
        // intent from the given activity.
        row.performClick();
        idle();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAccountAndVersionAndOpensItsScreens() {
        MainActivity main = startLoggedIn();
        UserFragment tab = userTab(main);
        assertEquals(USER, tab.userTv.getText().toString());
        assertEquals("1.0", tab.settingVersion.getText().toString());
        assertOpens(main, tab.settingAccount, SettingActivity.class);
        assertOpens(main, tab.settingSystem, PermissionSettingActivity.class);
        assertOpens(main, tab.aboutUs, AboutUsActivity.class);
    }

    @Test
    public void logoutAfterConfirmRemovesAccountUnbindsPushAndShowsLogin() {
        MainActivity main = startLoggedIn();
        pushBound(main);
        UserFragment tab = userTab(main);

        tab.settingExitLoading.performClick();
        idle();
        // Cancelling the dialog must leave both the stored account and the main screen as they
        // were.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertNotNull(stored());
        assertFalse(main.isFinishing());

        tab.settingExitLoading.performClick();
        idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定退出当前账号？"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirming deletes the account and finishes the main screen at once, while the push
        // binding is waited for until it is gone.
        assertNull(stored());
        assertTrue(main.isFinishing());
        waitFor("push unbound", () -> pbx.binding(USER) == null);
        // peek leaves the intent queued, so that follow() can still take it to bring up the login
        // screen; the CLEAR_TOP flag is expected on it.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLin).getVisibility());
        assertFalse(login.isFinishing());
    }
}
