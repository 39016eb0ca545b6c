/*
 * Drives the contacts tab of a logged-in main screen through three cases. The first syncs
 * contacts, checks the letter strips and calls a contact that has two numbers. The second removes
 * the tab while its contact load is still held back. The third denies the contacts permission and
 * then grants it from the tab's placeholder. contactsTab() is public so that other tests can reach
 * the tab.
 */
package com.solsara.box.kunshi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: the contacts tab, with the device's contacts and without the permission to read them. */
public class PhoneBookFragmentTest extends AppTestBase {

    /** Switches the main screen to the contacts tab. */
    public static PhoneBookFragment contactsTab(MainActivity main) {
        // Clicking rbMessage selects the contacts tab; after the looper runs, only a visible
        // PhoneBookFragment is accepted, since the manager can also hold other fragments.
        main.findViewById(R.id.rbMessage).performClick();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneBookFragment && fragment.isVisible()) {
                return (PhoneBookFragment) fragment;
            }
        }
        throw new AssertionError("the contacts tab is not shown");
    }

    @Test
    public void contactsByLetterWithStickyHeadersAndCalled() {
        // Rows are {contact id, name, number}; contact 1 has two rows with differently formatted
        // numbers, so five rows make four contacts, which is why the sync waits for four entries.
        giveContacts(new Object[]{1L, "张三", "138 0013 8000"}, new Object[]{1L, "张三", "+86 139-0013-9000"},
                new Object[]{2L, "李四", "13700137000"}, new Object[]{3L, "Bob", "5550123"},
                new Object[]{4L, "Bill", "5550111"});
        MainActivity main = startLoggedIn();
        waitFor("contacts synced", () -> MyApp.APP.getEntitiesList() != null && MyApp.APP.getEntitiesList().size() == 4);
        final PhoneBookFragment tab = contactsTab(main);
        assertEquals(View.VISIBLE, tab.phoneBookView.getVisibility());
        assertEquals(View.GONE, tab.phoneNullView.getVisibility());
        final RecyclerView list = tab.mRv;
        // Five children: the search row plus the four contacts.
        waitFor("contacts listed", () -> list.getChildCount() == 5);

        // Below the search row: the contacts by letter, a strip with the letter above the first of each letter.
        List<String> names = new ArrayList<>();
        List<Boolean> strips = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.tvName);
            // The search row has no tvName view, so it is recorded as "搜索".
            names.add(name == null ? "搜索" : name.getText().toString());
            // A non-zero top decoration height marks a row drawn with a letter strip above it:
            // Bill opens B, Bob shares it, 李四 opens L and 张三 opens Z.
            strips.add(list.getLayoutManager().getTopDecorationHeight(row) > 0);
        }
        assertEquals(Arrays.asList("搜索", "Bill", "Bob", "李四", "张三"), names);
        assertEquals(Arrays.asList(false, true, false, true, true), strips);
        List<String> tags = new ArrayList<>();
        // The entities hold only the four contacts, in list order, with the Chinese names under L
        // and Z.
        for (int i = 0; i < tab.phoneBookEntities.size(); i++) {
            tags.add(tab.phoneBookEntities.get(i).getBaseIndexTag());
        }
        assertEquals(Arrays.asList("B", "B", "L", "Z"), tags);

        // A contact with two numbers: the sheet offers both, the one picked is called.
        tap(list, "张三");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet shows each number with spaces, dashes and the +86 prefix removed, so "+86
        // 139-0013-9000" appears as 13900139000.
        assertTrue(withText(sheet, "拔打电话 \n 13800138000") != null);
        tap(sheet, "拔打电话 \n 13900139000");
        // Picking the second number starts the calling screen with that number under "tel" and the
        // callPhone type.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallingPhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13900139000", call.getStringExtra("tel"));
        assertEquals(CallType.callPhone.name(), call.getStringExtra("type"));
    }

    @Test
    public void leftBeforeItsContactsAreLoaded() {
        giveContacts(new Object[]{1L, "Tom", "5550123"});
        MainActivity main = startLoggedIn();
        waitFor("contacts synced", () -> MyApp.APP.getEntitiesList() != null && MyApp.APP.getEntitiesList().size() == 1);
        // The paused executor holds back the tab's load until the fragment has been removed; the
        // test passes as long as running the load and its result afterwards throws nothing.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        PhoneBookFragment tab = contactsTab(main);
        // The tab's view goes, as when the screen is left; the load ending then has nothing to fill.
        main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        loads.runAll();
        idle();
    }

    @Test
    public void deniedShowsPlaceholderUntilGrantedThere() {
        // With READ_CONTACTS denied, the tab shows its placeholder instead of the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = startLoggedIn();
        PhoneBookFragment tab = contactsTab(main);
        assertEquals(View.GONE, tab.phoneBookView.getVisibility());
        assertEquals(View.VISIBLE, tab.phoneNullView.getVisibility());

        // The button asks for the permission; the user allows it.
        tab.phoneNullBtn.performClick();
        // The button's request is an activity started for result, whose names extra lists
        // READ_CONTACTS first.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.READ_CONTACTS,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted on the application before the result arrives, so a later check
        // by the tab sees it; the result carries names and granted codes in matching arrays, as a
        // real grant does.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        // After the grant, the tab records it in the CONTACTS_IS_TRUE preference and swaps the
        // placeholder for the list.
        assertTrue(PrefsUtil.getBoolean("CONTACTS_IS_TRUE", false));
        assertEquals(View.VISIBLE, tab.phoneBookView.getVisibility());
        assertEquals(View.GONE, tab.phoneNullView.getVisibility());
    }
}
