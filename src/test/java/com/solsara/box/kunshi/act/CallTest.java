/*
 * Drives CallingPhoneActivity through outgoing, failed, incoming, background-parked and
 * locked-phone calls against FarEnd and the PBX. dial types a number on the logged-in keypad and
 * builds the call screen from the intent the dial button started. farEnd retries a far-end action
 * until it stops throwing IllegalStateException. ringIn rings the device and follows the main
 * screen to the call screen. closedAndLogged checks the end toast and the 300 ms close, then
 * returns the single stored call record. The notification helpers read the ongoing-call
 * notification, and callStateListeners counts the telephony listeners through the shadow.
 */
package com.solsara.box.kunshi.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beltanex.base.FYSipManager;
import com.beltanex.core.FarEnd;
import com.google.common.collect.Iterables;
import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.fragment.KeypadFragment;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.inter.PhoneType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Jobs 4, 5 and 15: the call screen for outgoing and incoming calls, and the call parked in the background. */
public class CallTest extends PhoneTestBase {

    /**
     * The connected status is a label, a newline and the timer without its last digit. Tests
     * append the seconds digit, so CONNECTED + "1" reads as 00:00:01. This works only below ten
     * seconds.
     */
    private static final String CONNECTED = "通话中\n00:00:0";

    /** Types the number on the keypad, dials it, and opens the call screen the dial button starts. */
    private static ActivityController<CallingPhoneActivity> dial(String number) {
        MainActivity main = startLoggedIn();
        press(main.phoneKeybordView, number);
        main.mainDileBtn.performClick();
        ActivityController<CallingPhoneActivity> screen =
                Robolectric.buildActivity(CallingPhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return screen;
    }

    /** Plays the far end once the call has reached it (or, for a call to this device, once it is registered). */
    private static void farEnd(final Runnable action) {
        // IllegalStateException means the call has not reached the far end yet, so waitFor keeps
        // polling until the action succeeds.
        waitFor("the far end", () -> {
            try {
                action.run();
                return true;
            } catch (IllegalStateException notYet) {
                return false;
            }
        });
        idle();
    }

    /** A call from the number reaches the device; the call screen opens. */
    private static CallingPhoneActivity ringIn(MainActivity main, String caller) {
        farEnd(() -> FarEnd.ring(caller));
        // Lets the 1.2 s delayed check that the call still rings run before the call screen is
        // followed.
        advance(1200);
        return follow(main, CallingPhoneActivity.class);
    }

    private static String status(CallingPhoneActivity call) {
        return call.phoneMsgTv.getText().toString();
    }

    /** The end tone plays out, then the screen closes; returns the call record as stored. */
    private static PhoneEntity closedAndLogged(CallingPhoneActivity call, String toast) {
        // The toast comes first while the screen stays open. Advancing 300 ms lets the end tone
        // finish and the screen close.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(!call.isFinishing());
        advance(300);
        assertTrue(call.isFinishing());
        // Clearing the DAO session makes loadAll read the stored rows rather than cached entities.
        // Exactly one record must exist.
        MyApp.APP.getDaoSession().clear();
        List<PhoneEntity> log = DbPhoneHelper.getInstance().loadAll();
        assertEquals(1, log.size());
        return log.get(0);
    }

    @Test
    public void outgoingCallRingsConnectsTakesControlsAndHangsUp() {
        final CallingPhoneActivity call = dial("10086").get();
        // Each poll moves the looper on by 100 ms until the status turns to ringing.
        assertEquals("正在呼叫…", status(call));
        waitFor("ringing", () -> {
            advance(100);
            return "对方已振铃".equals(status(call));
        });
        // The last number the PBX saw dialed by USER must be the one typed.
        List<String> dials = pbx.dials(USER);
        assertEquals("10086", dials.get(dials.size() - 1));
        FarEnd.answer();
        idle();
        assertEquals(CONNECTED + "0", status(call));
        // Both real time and looper time move on by one second before the timer is read.
        sleep(1000);
        advance(1000);
        assertEquals(CONNECTED + "1", status(call));

        // soundLin mutes the microphone; mtLin switches the speakerphone on.
        call.soundLin.performClick();
        idle();
        assertTrue(FYSipManager.getLc().isMicMuted());
        call.mtLin.performClick();
        idle();
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        call.dialpadLin.performClick();
        idle();
        assertEquals(View.VISIBLE, call.delPhoneLin.getVisibility());
        // Keys pressed on the in-call pad arrive at the far end as DTMF, in the same order.
        press(call.delPhoneLin, "12#");
        assertEquals("12#", FarEnd.getReceivedDtmf());

        call.telCallDownLin.performClick();
        idle();
        PhoneEntity record = closedAndLogged(call, "通话结束");
        assertEquals("10086", record.getPhoneNum());
        assertEquals(PhoneType.CallOut.name(), record.getType());
        // The stored duration must be between 1 and 9 seconds. The record's call time is passed as
        // the failure message.
        assertTrue(record.getCallTime(), record.getCallTime().matches("00:00:0[1-9]"));
    }

    @Test
    public void callHungUpAsItRingsClosesCleanly() {
        ActivityController<CallingPhoneActivity> screen = dial("10088");
        CallingPhoneActivity call = screen.get();
        // Being in call means the INVITE has gone out, so hanging up now ends a call that is still
        // ringing.
        waitFor("the INVITE", () -> FYSipManager.getLc().isIncall());
        idle();
        call.telCallDownLin.performClick();
        idle();
        closedAndLogged(call, "通话结束");
        // Android destroys the closed screen before the check posted 1.5 s after ringing is due.
        screen.pause().stop().destroy();
        // Runs the delayed check after destruction; the test passes as long as nothing throws.
        advance(1500);
    }

    @Test
    public void failedCallShowsItsReasonAndIsLogged() {
        CallingPhoneActivity call = dial("10087").get();
        // A "Not Found" failure must show its own toast and still log an outgoing record.
        farEnd(() -> FarEnd.fail("Not Found"));
        PhoneEntity record = closedAndLogged(call, "被叫未找到");
        assertEquals("10087", record.getPhoneNum());
        assertEquals(PhoneType.CallOut.name(), record.getType());
    }

    @Test
    public void failureTextBySipReason() {
        // Built without setup, because only showError is exercised. Each case pairs a SIP code or
        // reason phrase with the expected toast. Unknown reasons, "" and "null" fall back to the
        // call-ended text, and c[0] names the failing case.
        CallingPhoneActivity screen = Robolectric.buildActivity(CallingPhoneActivity.class).get();
        String[][] cases = {{"603", "呼叫拒绝"}, {"Call declined", "呼叫拒绝"}, {"610", "被叫不在线"},
                {"not online", "被叫不在线"}, {"408", "被叫忙"}, {"Request Timeout", "被叫忙"}, {"403", "呼叫禁止"},
                {"FORBIDDEN", "呼叫禁止"}, {"480", "呼叫服务暂不可用"}, {"Temporarily unavailable", "呼叫服务暂不可用"},
                {"503", "呼叫服务暂不可用"}, {"Service Unavailable", "呼叫服务暂不可用"}, {"404", "被叫未找到"},
                {"Not Found", "被叫未找到"}, {"Busy here", "通话结束"}, {"", "通话结束"}, {"null", "通话结束"}};
        for (String[] c : cases) {
            screen.showError(c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void incomingCallIsAnsweredAndLogged() {
        MainActivity main = startLoggedIn();
        // What an incoming-call push does while the main screen is in front.
        main.blindInComingCallInfo("10010", CallType.IncomingCall.name());
        CallingPhoneActivity call = ringIn(main, "10010");
        assertEquals("10010", call.phoneNumTv.getText().toString());
        assertEquals("邀请您通话", status(call));
        // Before answering, the incoming-call controls are shown.
        assertEquals(View.VISIBLE, call.incallView.getVisibility());

        call.answerLin.performClick();
        idle();
        assertEquals(CONNECTED + "0", status(call));
        assertEquals(View.VISIBLE, call.callView.getVisibility());
        FarEnd.hangUp();
        idle();
        PhoneEntity record = closedAndLogged(call, "通话结束");
        assertEquals("10010", record.getPhoneNum());
        assertEquals(PhoneType.InCall.name(), record.getType());
        // An answered incoming call is stored with a start time; a refused one is stored without.
        assertNotNull(record.getStartTime());
    }

    @Test
    public void incomingCallInTheBackgroundIsRefusedAndLogged() {
        MainActivity main = startLoggedIn();
        // An incoming-call push with the app in the background starts the (singleTask) main screen again.
        Intent push = new Intent(main, MainActivity.class).putExtra("type", CallType.IncomingCall.name())
                .putExtra("tel", "10010");
        // Delivered as a new intent to the running screen, as the system does for singleTask.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, push);
        idle();
        int keypads = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            keypads += fragment instanceof KeypadFragment ? 1 : 0;
        }
        // The new intent must not add a second keypad fragment.
        assertEquals(1, keypads);

        CallingPhoneActivity call = ringIn(main, "10010");
        call.refuseLin.performClick();
        idle();
        PhoneEntity record = closedAndLogged(call, "通话结束");
        assertEquals(PhoneType.InCall.name(), record.getType());
        assertNull(record.getStartTime());
    }

    private static Notification ongoing(Context context) {
        // 111222 is the id the ongoing-call notification is looked up under.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(111222);
    }

    /** A text of the ongoing-call notification as it shows, or null without one. */
    private static String notified(Context context, int id) {
        Notification notification = ongoing(context);
        // The notification's RemoteViews are inflated so the text can be read as it would show.
        return notification == null ? null : ((TextView) notification.contentView
                .apply(context.getApplicationContext(), null).findViewById(id)).getText().toString();
    }

    @Test
    public void callInTheBackgroundIsNotifiedWithItsTimerAndTakenBack() {
        ActivityController<CallingPhoneActivity> screen = dial("10086");
        CallingPhoneActivity call = screen.get();
        farEnd(FarEnd::answer);
        // Home: the call screen goes to the background.
        screen.pause().stop();
        // Once stopped, the call is notified with the dialed number and a timer starting at zero.
        assertEquals("10086", notified(call, R.id.title));
        assertEquals("00:00:00", notified(call, R.id.time));
        sleep(1000);
        advance(1000);
        assertEquals("00:00:01", notified(call, R.id.time));

        // Tapping the notification.
        screen.newIntent(shadowOf(ongoing(call).contentIntent).getSavedIntent()).restart().resume();
        // Returning to the screen removes the notification, and the timer continues at 1 s.
        assertNull(notified(call, R.id.time));
        assertEquals(CONNECTED + "1", status(call));
        assertTrue(!call.isFinishing());
        call.telCallDownLin.performClick();
        idle();
        assertEquals("00:00:01", closedAndLogged(call, "通话结束").getCallTime());
    }

    /** The intent the main screen sends to take a parked call back when it comes to the front. */
    private static Intent takeBack(CallingPhoneActivity call) {
        // DATA_TAG set to 2 is how the main screen asks for the parked call back.
        return new Intent(call, CallingPhoneActivity.class).putExtra(CallingPhoneActivity.DATA_TAG, 2);
    }

    /** How many phone-state listeners of the screen hear the cellular call state. */
    private static int callStateListeners(CallingPhoneActivity call) {
        // Calls the shadow's getListenersForFlags by reflection with LISTEN_CALL_STATE and counts
        // what it returns.
        return Iterables.size((Iterable<?>) ReflectionHelpers.callInstanceMethod(
                shadowOf((TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE)), "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE)));
    }

    @Test
    public void connectedCallTakenBackFromTheMainScreenKeepsItsTime() {
        ActivityController<CallingPhoneActivity> screen = dial("10086");
        CallingPhoneActivity call = screen.get();
        farEnd(FarEnd::answer);
        // Parked in the background, taken back 2 s later.
        screen.pause().stop();
        sleep(2000);
        advance(2000);
        // After 2 s parked, the timer reads 00:00:02 and the resume has not registered a second
        // listener.
        screen.newIntent(takeBack(call)).restart().resume();
        assertEquals(CONNECTED + "2", status(call));
        assertEquals(1, callStateListeners(call));
        call.telCallDownLin.performClick();
        idle();
        assertEquals("00:00:02", closedAndLogged(call, "通话结束").getCallTime());
    }

    @Test
    public void dialingCallTakenBackFromTheMainScreenIsNotDialedAgain() {
        ActivityController<CallingPhoneActivity> screen = dial("10088");
        final CallingPhoneActivity call = screen.get();
        // Parked before the far end rings, taken back at once.
        screen.pause().stop();
        screen.newIntent(takeBack(call)).restart().resume();
        waitFor("ringing", () -> {
            advance(100);
            return "对方已振铃".equals(status(call));
        });
        // The half-second pause gives a second dial time to reach the PBX; the list must still
        // hold 10088 once only.
        sleep(500);
        assertEquals(Arrays.asList("10088"), pbx.dials(USER));
    }

    @Test
    public void callOnALockedPhoneLocksItAgainAndStopsListeningWhenItCloses() {
        KeyguardManager keyguard =
                (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the phone read as locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // Any keyguard lock tells whether the keyguard is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        ActivityController<CallingPhoneActivity> screen = dial("10087");
        // While the call screen is up, the keyguard is disabled.
        assertFalse(lock.isEnabled());
        farEnd(() -> FarEnd.fail("Not Found"));
        closedAndLogged(screen.get(), "被叫未找到");
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the keyguard is enabled again and no call-state listener
        // is left.
        assertTrue(lock.isEnabled());
        assertEquals(0, callStateListeners(screen.get()));
    }
}
