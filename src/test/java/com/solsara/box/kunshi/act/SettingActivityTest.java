/*
 * Opens SettingActivity from the user tab of a logged-in MainActivity and checks saving. An empty
 * field is refused. A good save re-registers, stores the new account and moves the push binding to
 * the new user. A save the PBX refuses leaves the stored password as it was. The refusal comes
 * from building MyApp.mConfig while Config.AppToken is changed, then restoring the static token.
 * The last test checks the password eye, and that each row keeps a single child.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.fragment.UserFragment;
import com.solsara.box.kunshi.fragment.UserFragmentTest;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 10: account settings, opened from the user tab. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void saveReRegistersStoresAccountAndRebindsPush() {
        MainActivity main = startLoggedIn();
        // The token is read before the user switches, so the moved binding can be compared with
        // it.
        String token = UserFragmentTest.pushBound(main);
        UserFragment tab = UserFragmentTest.userTab(main);
        tab.getView().findViewById(com.qitong.ckpbx.R.id.setting_account).performClick();
        idle();
        final SettingActivity setting = follow(main, SettingActivity.class);
        // The form opens filled with the stored account.
        assertEquals(USER, setting.usernameView.getEdContent());
        assertEquals(PASSWORD, setting.passwordView.getEdContent());

        // An empty field is asked for and nothing is saved.
        setting.usernameView.setEdContent("");
        setting.buttonSetting.performClick();
        idle();
        assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
        // The screen stays open after a refused save.
        assertFalse(setting.isFinishing());

        setting.usernameView.setEdContent("8002");
        setting.passwordView.setEdContent("secret2");
        setting.buttonSetting.performClick();
        // The screen finishing marks a successful save.
        waitFor("saved", () -> setting.isFinishing());
        AccoutEntity stored = DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name());
        assertEquals("8002", stored.getUserName());
        assertEquals("secret2", stored.getPassWord());
        // The base URL is kept while user and password change.
        assertEquals("app.pbx.example:8443", stored.getBaseUrl());
        // The install's push token moves from the old user to the new one.
        waitFor("push rebound", () -> pbx.binding(USER) == null && pbx.binding("8002") != null);
        assertEquals(token, pbx.binding("8002").deviceToken);
        // The user tab shows the new name without being reopened.
        assertEquals("8002", ((TextView) tab.getView().findViewById(com.qitong.ckpbx.R.id.userTv)).getText().toString());
    }

    @Test
    public void saveThePbxRefusesKeepsTheStoredAccount() {
        MainActivity main = startLoggedIn();
        UserFragmentTest.userTab(main).getView().findViewById(com.qitong.ckpbx.R.id.setting_account).performClick();
        idle();
        final SettingActivity setting = follow(main, SettingActivity.class);
        String token = Config.AppToken;
        // Only the rebuilt config below carries the changed token; the static value is put back
        // right after.
        Config.AppToken = "revoked";
        // The app as built with a token the PBX does not know.
        MyApp.mConfig = new Config();
        Config.AppToken = token;
        setting.passwordView.setEdContent("secret2");
        setting.buttonSetting.performClick();
        waitFor("error", () -> "网络连接超时!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(setting.isFinishing());
        // The stored password is still the old one, not secret2.
        assertEquals(PASSWORD, DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name()).getPassWord());
    }

    @Test
    public void theEyeShowsThePasswordAsTextInItsOneRow() {
        MainActivity main = startLoggedIn();
        UserFragmentTest.userTab(main).getView().findViewById(com.qitong.ckpbx.R.id.setting_account).performClick();
        idle();
        SettingActivity setting = follow(main, SettingActivity.class);
        setting.passwordView.getIvRightIcon().performClick();
        EditText field = (EditText) setting.passwordView.findViewById(com.qitong.ckpbx.R.id.ed_content);
        // Clicking the eye switches the field to a visible-password text type, and the text
        // survives the switch.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
        assertEquals(PASSWORD, field.getText().toString());
        // Each row is built once, however often its field is set.
        assertEquals(1, setting.usernameView.getChildCount());
        assertEquals(1, setting.passwordView.getChildCount());
    }
}
