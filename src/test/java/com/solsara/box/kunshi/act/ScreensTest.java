/*
 * Opens four screens, directly with Robolectric or through startLoggedIn, taps their rows by text,
 * and checks which intent each tap started. A shadowed build manufacturer chooses which vendor
 * settings component is expected. The shadowed package manager gets a browser so the website link
 * has an activity to resolve to. Shadowed alert dialogs and the clipboard carry the copy and paste
 * menu. started takes and asserts the next started intent. tipsShown gathers every TitleDialog
 * shown so far, so its size counts how often the tips appeared across activity starts.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.dialog.TitleDialog;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.SharedPreferenceUtil;
import com.solsara.box.kunshi.view.ItemListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 11, 12, 13 and 17: permission settings, about, the first-run tips and the copy/paste screen. */
public class ScreensTest extends AppTestBase {

    /**
     * Takes the next started intent from the activity's shadow and fails with the nothing-started
     * message if the tap launched nothing. Each call therefore checks exactly one launch.
     */
    private static Intent started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }

    @Test
    public void permissionSettingsOpenAutoStartAndAppPermissions() {
        // The manufacturer decides which vendor screen the auto-start row opens; Xiaomi maps to
        // the MIUI security center component.
        ShadowBuild.setManufacturer("Xiaomi");
        PermissionSettingActivity screen = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        tap(screen.permissionLin, "开启自启动权限");
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                started(screen).getComponent());
        tap(screen.permissionLin, "应用权限设置");
        Intent permissions = started(screen);
        assertEquals("miui.intent.action.APP_PERM_EDITOR", permissions.getAction());
        // The package name extra carries the app's own package.
        assertEquals("com.qitong.ckpbx", permissions.getStringExtra("extra_pkgname"));

        // A vendor without its own screens gets the system's app details.
        ShadowBuild.setManufacturer("unknown");
        // Same row, same activity, new manufacturer. Because the screen is not rebuilt, the
        // different result shows the manufacturer is read at tap time.
        tap(screen.permissionLin, "开启自启动权限");
        Intent details = started(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // App details are opened through a package: URI naming the app's own package.
        assertEquals("package:com.qitong.ckpbx", details.getDataString());
    }

    @Test
    public void aboutOpensAndCopiesWebsiteAndCallsServicePhone() {
        // A browser is installed.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // An http VIEW filter with the default category, registered below on a fake browser
        // activity, so the website's view intent resolves.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        tap(about.loginLin, "官网地址");
        Intent page = started(about);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.company.example", page.getDataString());
        // A long press copies it, and its release opens nothing.
        View row = about.loginLin.getChildAt(0).findViewById(R.id.ll_root);
        // The touch events are built by hand; the up event reuses this down time so both belong to
        // one gesture.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing past the tap timeout plus the long-press timeout makes the row treat the press
        // as a long press before the up arrives.
        PhoneTestBase.advance(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout());
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.company.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Nothing was started, so the release after the long press did not count as a click.
        assertNull(shadowOf(about).getNextStartedActivity());

        // The service phone row calls from its icon only.
        tap(about.loginLin, "客服电话");
        // Tapping the row's text starts nothing; only the right icon below places the call.
        assertNull(shadowOf(about).getNextStartedActivity());
        ((ItemListView) about.loginLin.getChildAt(1)).getIvRightIcon().performClick();
        Intent call = started(about);
        assertEquals(CallingPhoneActivity.class.getName(), call.getComponent().getClassName());
        // The number reaches the calling screen in the tel extra, with callPhone as its type.
        assertEquals("5550100", call.getStringExtra("tel"));
        assertEquals(CallType.callPhone.name(), call.getStringExtra("type"));
    }

    /**
     * Filters every dialog shown so far in the test down to TitleDialogs. Closed dialogs stay in
     * this list, so the count grows by one with each start that shows the tips.
     */
    private static List<TitleDialog> tipsShown() {
        List<TitleDialog> tips = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof TitleDialog) {
                tips.add((TitleDialog) dialog);
            }
        }
        return tips;
    }

    @Test
    public void tipsOpenSettingsUntilNotToBeRemindedAgain() {
        // HUAWEI selects the Huawei startup manager and permission manager screens.
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = startLoggedIn();
        // Starting with a stored account shows the tips at once; the first TitleDialog is theirs.
        TitleDialog tips = tipsShown().get(0);
        tap(tips.getWindow().getDecorView(), "开启自启动权限");
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                started(main).getComponent().getClassName());
        tap(tips.getWindow().getDecorView(), "应用权限设置");
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", started(main).getComponent().getClassName());

        // OK only closes it: the next start shows it again.
        tap(tips.getWindow().getDecorView(), "确定");
        assertFalse(tips.isShowing());
        // The tips preference is still false after OK.
        assertFalse(SharedPreferenceUtil.getInstance().getTips());
        // Rebuilding MainActivity with the same intent is a fresh start, and it shows a second
        // TitleDialog.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        assertEquals(2, tipsShown().size());
        tips = tipsShown().get(1);
        tap(tips.getWindow().getDecorView(), "不再提醒");
        assertFalse(tips.isShowing());
        // After the don't-remind button, a third start adds no dialog, so the count stays at 2.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        assertEquals(2, tipsShown().size());
    }

    @Test
    public void copyPasteAndSelectAllFromTheContextMenu() {
        // Long-clicking TestAc's field opens a list menu. The asserts below show item 0 copies,
        // item 1 pastes and item 2 selects all.
        TestAc screen = Robolectric.buildActivity(TestAc.class).setup().get();
        EditText field = screen.Et;
        field.setText("5550100");

        // Pasting with nothing on the clipboard keeps the text.
        field.performLongClick();
        // Pasting with an empty clipboard shows a toast and leaves the 7-character text as it was.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast());
        assertEquals("5550100", field.getText().toString());

        field.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("复制文字", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5550100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Clearing the field first shows that paste really writes the copied text back.
        field.setText("");
        field.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("5550100", field.getText().toString());

        field.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(0, field.getSelectionStart());
        // Select all spans 0 to 7, the length of 5550100.
        assertEquals(7, field.getSelectionEnd());
    }
}
