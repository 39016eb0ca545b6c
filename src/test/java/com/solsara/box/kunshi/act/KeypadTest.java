/*
 * Tests the main screen's keypad tab. One test covers the slide-up dial pad: key tones, the T9
 * contact search with highlighted matches, delete, long-press clear, and dialing. Another covers
 * the call log: grouped rows, tap to call back, long-press copy and delete, and delete all. A
 * third checks that a new intent to the open screen keeps a single dial pad. startWithContacts
 * seeds the contacts provider and waits for the app's phone book. shown renders each list row as
 * text, with highlights in brackets and call direction, and waitShown polls until the rows match.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.bean.UpdataType;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.inter.PhoneType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 and 6: the slide-up dial pad with its T9 search, and the call log on the keypad tab. */
public class KeypadTest extends PhoneTestBase {

    private static MainActivity startWithContacts(String... nameNumber) {
        // Arguments come in name-number pairs. ("Tom", "5550123") gives the row {1L, "Tom",
        // "5550123"}, with ids starting at 1. An odd trailing argument is dropped by the integer
        // division.
        Object[][] rows = new Object[nameNumber.length / 2][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{(long) i + 1, nameNumber[2 * i], nameNumber[2 * i + 1]};
        }
        giveContacts(rows);
        MainActivity main = startLoggedIn();
        // Waits until the app's phone book has loaded every seeded contact, so searches see them
        // all.
        waitFor("contacts", () -> MyApp.APP.getPhoneBookEntitiesList().size() == nameNumber.length / 2);
        return main;
    }

    /** The text of a view with its highlighted parts in brackets. */
    private static String marked(TextView view) {
        StringBuilder text = new StringBuilder(view.getText());
        if (view.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) view.getText();
            for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
                // The bracket goes in at the end first, so the start index is still valid. A span
                // over 3 to 7 in "5550123" gives "555[0123]".
                text.insert(spanned.getSpanEnd(span), ']').insert(spanned.getSpanStart(span), '[');
            }
        }
        return text.toString();
    }

    /** Each row of the keypad tab's list as "name second-line icon", seconds ago shown as "n秒前". */
    private static List<String> shown(MainActivity main) {
        List<String> shown = new ArrayList<>();
        for (ViewGroup row : rows((RecyclerView) main.findViewById(R.id.recyclerView))) {
            ImageView icon = row.findViewById(R.id.callPhoneIv);
            // A hidden icon gives no suffix. Otherwise the drawable's resource tells " in" from "
            // out".
            String direction = icon.getVisibility() != View.VISIBLE ? ""
                    : shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.call_in ? " in" : " out";
            String text = marked((TextView) row.findViewById(R.id.callPhoneTv)) + " "
                    + marked((TextView) row.findViewById(R.id.callPhoneStatusTv)) + direction;
            // Relative times change while the test runs, so any count of seconds becomes "n".
            shown.add(text.replaceAll("\\d+秒前", "n秒前"));
        }
        return shown;
    }

    private static void waitShown(final MainActivity main, final String... rows) {
        // Compares the whole list, so passing no rows waits for an empty list.
        waitFor(Arrays.toString(rows), () -> Arrays.asList(rows).equals(shown(main)));
    }

    @Test
    public void typedDigitsToneSearchContactsDeleteClearAndDial() {
        MainActivity main = startWithContacts("张三", "13912345678", "Tom", "5550123");
        assertEquals(View.VISIBLE, main.phoneRel.getVisibility());
        press(main.phoneKeybordView, "97*#");
        assertEquals("97*#", main.numEdit.getText().toString());
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        // The tones follow the key order, with * played as DTMF_S and # as DTMF_P.
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_S,
                ToneGenerator.TONE_DTMF_P), tones);

        main.mainDeleteBtn.performClick();
        idle();
        main.mainDeleteBtn.performClick();
        idle();
        // Each delete removes one character, so two leave "97" and the search matches the first
        // contact.
        assertEquals("97", main.numEdit.getText().toString());
        waitShown(main, "[张三] 13912345678");

        // A long press clears the whole field, which empties the search list.
        main.mainDeleteBtn.performLongClick();
        idle();
        assertEquals("", main.numEdit.getText().toString());
        waitShown(main);

        press(main.phoneKeybordView, "0123");
        // Digits can match inside a contact's number; only the matched part is bracketed.
        waitShown(main, "Tom 555[0123]");
        main.mainDileBtn.performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallingPhoneActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("0123", call.getStringExtra(CallingPhoneActivity.TEL));
    }

    private static void saveCall(String number, PhoneType type) throws InterruptedException {
        // Records are ordered by their time in ms: one record a millisecond at most, as calls come.
        Thread.sleep(2);
        PhoneEntity call = new PhoneEntity();
        call.setPhoneNum(number);
        call.setType(type.name());
        DbPhoneHelper.getInstance().savePhone(call);
    }

    @Test
    public void callLogGroupsCallsBackCopiesDeletesAndDeletesAll() throws InterruptedException {
        MainActivity main = startWithContacts("Tom", "5550123");
        saveCall("10086", PhoneType.CallOut);
        saveCall("10086", PhoneType.CallOut);
        saveCall("5550123", PhoneType.InCall);
        // As the call screen announces a saved record.
        EventBus.getDefault().post(new UpdataType("updatePhone"));
        waitShown(main, "Tom n秒前 in", "10086(2) n秒前 out");
        // Tapping the keypad tab again folds the pad away and shows the delete-all icon.
        main.mRbCall.performClick();
        idle();
        assertEquals(View.VISIBLE, main.ivRightimage.getVisibility());

        // Row 1 is the 10086 group; tapping it starts a call to that number.
        rows((RecyclerView) main.findViewById(R.id.recyclerView)).get(1).performClick();
        idle();
        assertEquals("10086", shadowOf(main).getNextStartedActivity().getStringExtra(CallingPhoneActivity.TEL));

        rows((RecyclerView) main.findViewById(R.id.recyclerView)).get(0).performLongClick();
        clickInDialog("复制");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5550123", clipboard.getText().toString());
        assertEquals("复制5550123成功", ShadowToast.getTextOfLatestToast());

        rows((RecyclerView) main.findViewById(R.id.recyclerView)).get(1).performLongClick();
        clickInDialog("删除");
        clickInDialog("确定");
        waitShown(main, "Tom n秒前 in");
        // Deleting the group removes both of its records, leaving one.
        assertEquals(1, DbPhoneHelper.getInstance().loadAll().size());

        main.ivRightimage.performClick();
        clickInDialog("确定");
        waitShown(main);
        // When the table is empty, loadAll returns null rather than an empty list.
        assertNull(DbPhoneHelper.getInstance().loadAll());
    }

    @Test
    public void pushToTheOpenMainScreenKeepsOneDialPad() {
        MainActivity main = startLoggedIn();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, new Intent(main, MainActivity.class)
                .putExtra("type", CallType.IncomingCall.name()).putExtra("tel", "10010"));
        // Checks that the pad's first key row is not built again.
        idle();
        // Keys 1, 2 and 3 with a line between each two.
        assertEquals(5, main.num1.getChildCount());
    }
}
