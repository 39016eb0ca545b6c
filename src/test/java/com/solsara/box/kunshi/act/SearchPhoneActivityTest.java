/*
 * Tests the contact search in two ways: through the running app, where a query typed into soso
 * must show rows with the right highlighted parts, and by calling PhoneUtils.searchPhoneByText on
 * hand-built contacts. search and highlighted reduce each shown row to a name|number|marked string
 * and wait until the list equals the expected one, with the adapter count also matching.
 * openWithSlowFirstSearch gives the app a contact list whose first iteration blocks on a latch.
 * That lets a test type again, or clear the field, while a search is still running and check which
 * result remains. The last test destroys the screen before its background load is allowed to run.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.AppTestBase;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.fragment.PhoneBookFragmentTest;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.PhoneUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 8: the contact search screen, opened from the contacts tab. */
public class SearchPhoneActivityTest extends AppTestBase {

    /** Types the query and waits for its rows, each "name|number|highlighted text". */
    private static void search(SearchPhoneActivity search, String query, String... rows) {
        // Setting the text fires the field's watchers, which start the search. The rows appear
        // later, hence the wait.
        search.soso.setText(query);
        final RecyclerView list = search.recyclerView;
        waitFor(query + " showing " + Arrays.asList(rows), () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.nameTv);
                TextView phone = (TextView) list.getChildAt(i).findViewById(R.id.phoneTv);
                // The name and number highlights are joined, so the third part is whatever text
                // was colored in either view.
                shown.add(name.getText() + "|" + phone.getText() + "|" + highlighted(name) + highlighted(phone));
            }
            // Matching the adapter count as well catches items the list has not laid out as
            // children.
            return shown.equals(Arrays.asList(rows)) && list.getAdapter().getItemCount() == rows.length;
        });
    }

    /**
     * Joins the text under each ForegroundColorSpan. Plain text, or text with no such span, gives
     * an empty string.
     */
    private static String highlighted(TextView view) {
        if (!(view.getText() instanceof Spanned)) {
            return "";
        }
        Spanned text = (Spanned) view.getText();
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marked.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return marked.toString();
    }

    @Test
    public void searchByPinyinNameAndNumberThenCall() {
        // Two address-book contacts, each given as id, name and number.
        giveContacts(new Object[]{1L, "张三丰", "13800138000"}, new Object[]{2L, "李四", "13700137000"});
        MainActivity main = startLoggedIn();
        // The search screen reads MyApp.APP's contact list, so the test waits until both contacts
        // are in it.
        waitFor("contacts synced", () -> MyApp.APP.getPhoneBookEntitiesList() != null
                && MyApp.APP.getPhoneBookEntitiesList().size() == 2);
        final View tab = PhoneBookFragmentTest.contactsTab(main).getView();
        waitFor("search row", () -> tab.findViewById(R.id.rootSearch) != null);
        tab.findViewById(R.id.rootSearch).performClick();
        final SearchPhoneActivity search = follow(main, SearchPhoneActivity.class);
        // A text watcher registered on soso is the sign that the screen has its contacts and
        // listens for queries.
        waitFor("contacts loaded", () -> !shadowOf(search.soso).getWatchers().isEmpty());

        search(search, "sanf", "张三丰|13800138000|");
        // An empty query shows no rows.
        search(search, "");
        search(search, "三丰", "张三丰|13800138000|三丰");
        // A pinyin hit on the same contact afterwards marks nothing.
        search(search, "sanf", "张三丰|13800138000|");
        search(search, "0137", "李四|13700137000|0137");
        // 0013 sits in both 13800138000 and 13700137000, so both rows match, in list order.
        search(search, "0013", "张三丰|13800138000|0013", "李四|13700137000|0013");

        tap(search.recyclerView, "李四");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tapping a row opens a sheet whose text carries the number on a second line.
        assertTrue(withText(sheet, "拔打电话 \n 13700137000") != null);
        tap(sheet, "拔打");
        Intent call = shadowOf(search).getNextStartedActivity();
        assertEquals(CallingPhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13700137000", call.getStringExtra("tel"));
        assertEquals(CallType.callPhone.name(), call.getStringExtra("type"));

        // The back view finishes the screen.
        search.back.performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchMatchesNameThenNumberThenPinyin() {
        // A name hit marks the name and where the query sits in it; a number hit the number.
        assertEquals(Arrays.asList("张三丰 1 1-3 n"), hits("三丰"));
        // The search type is 1 for name and pinyin hits and 2 for number hits. The end is
        // exclusive: 0137 starts at index 4 of 13700137000, giving 4-8, just as 三丰 gives 1-3 in
        // 张三丰.
        assertEquals(Arrays.asList("李四 2 4-8 #"), hits("0137"));
        // The name is tried first: a query in both name and number marks the name only.
        assertEquals(Arrays.asList("Room 555 1 5-8 n"), hits("555"));
        // Pinyin is tried last and marks no place; lower case only.
        assertEquals(Arrays.asList("张三丰 1 0-0 p"), hits("sanfeng"));
        assertEquals(Arrays.asList(), hits("SANFENG"));
        // An entry that cannot be read (no name) is left out, the others still found.
        assertEquals(Arrays.asList("张三丰 2 3-7 #", "李四 2 3-7 #"), hits("0013"));
    }

    /** "name type start-end marks" of each hit among fresh contacts; marks n name, # number, p pinyin. */
    private static List<String> hits(String query) {
        // Builds a fresh list on each call, so no entry carries match fields set by an earlier
        // search.
        ArrayList<PhoneBookEntity> contacts = new ArrayList<>(Arrays.asList(contact("张三丰", "13800138000", "zhangsanfeng"),
                contact("Room 555", "5550555", "Room 555"), contact(null, "13900139000", null),
                contact("李四", "13700137000", "lisi")));
        List<String> hits = new ArrayList<>();
        for (PhoneBookEntity hit : PhoneUtils.searchPhoneByText(contacts, query)) {
            // Folds each hit's name, type, range and three match flags into one comparable string.
            hits.add(hit.getName() + " " + hit.getSearchType() + " " + hit.getStartSearchPos() + "-" + hit.getEndSearchPos()
                    + " " + (hit.isNameMatchMark() ? "n" : "") + (hit.isNumMatchMark() ? "#" : "") + (hit.isPinyinMatchMark() ? "p" : ""));
        }
        return hits;
    }

    private static PhoneBookEntity contact(String name, String phone, String pinyin) {
        PhoneBookEntity contact = new PhoneBookEntity(name, phone);
        contact.setNamePinyin(pinyin);
        return contact;
    }

    /** Opens the screen on two contacts; the first search waits in the contact list until go is let go. */
    private static SearchPhoneActivity openWithSlowFirstSearch(final CountDownLatch held, final CountDownLatch go) {
        // Only the first iteration blocks; every later search iterates at once.
        final AtomicBoolean first = new AtomicBoolean(true);
        MyApp.APP.setPhoneBookEntitiesList(new ArrayList<PhoneBookEntity>(Arrays.asList(
                contact("张三", "13800138000", "zhangsan"), contact("李四", "13712345678", "lisi"))) {
            @Override
            public Iterator<PhoneBookEntity> iterator() {
                // Counts down held so the test knows a search is inside the list, then waits up to
                // 15 s for go.
                if (first.getAndSet(false)) {
                    held.countDown();
                    try {
                        go.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.iterator();
            }
        });
        final SearchPhoneActivity search = Robolectric.buildActivity(SearchPhoneActivity.class).setup().get();
        waitFor("contacts loaded", () -> !shadowOf(search.soso).getWatchers().isEmpty());
        return search;
    }

    @Test
    public void olderSearchEndingLastLeavesTheNewerResult() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
        SearchPhoneActivity search = openWithSlowFirstSearch(held, go);
        search.soso.setText("1");
        assertTrue(held.await(15, TimeUnit.SECONDS));
        // Typed on while the first search is slow: the newer one ends first, its rows not yet drawn.
        search.soso.setText("12");
        // The sleeps give both searches real time to end off the main thread, and idle then runs
        // what they posted to the main looper.
        Thread.sleep(200);
        go.countDown();
        Thread.sleep(200);
        idle();
        // Query 1 matches both numbers but 12 only 13712345678. A single row shows the older
        // search, ending last, did not overwrite the newer result.
        assertEquals(1, search.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void searchStillRunningWhenTheFieldIsClearedShowsNothing() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
        SearchPhoneActivity search = openWithSlowFirstSearch(held, go);
        search.soso.setText("1");
        assertTrue(held.await(15, TimeUnit.SECONDS));
        // The field is cleared while the first search is still blocked; its later result must
        // leave the list empty.
        search.soso.setText("");
        go.countDown();
        Thread.sleep(200);
        idle();
        assertEquals(0, search.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void leftBeforeTheContactsLoad() {
        // The contact list loads in the background only when let run.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits on this executor and runs only at runAll, which here comes
        // after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<SearchPhoneActivity> screen = Robolectric.buildActivity(SearchPhoneActivity.class).setup();
        screen.get().back.performClick();
        screen.pause().stop().destroy();
        // The load runs only now, after the screen is gone. With no assertion, the test passes as
        // long as finishing it throws nothing.
        background.runAll();
        idle();
    }
}
