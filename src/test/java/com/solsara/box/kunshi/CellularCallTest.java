/*
 * Checks that a cellular call ringing during an answered VoIP call pauses the SIP call, and that
 * the phone going idle resumes it. The test dials from the keypad's call screen and lets FarEnd
 * answer. It then sets the shadow TelephonyManager to ringing and plays the phone-state broadcast
 * through phoneState. phoneState runs the receiver and then moves the main looper on by 3 s for
 * its delayed action. The test ends with the far end hanging up and CallState reporting idle.
 */
package com.solsara.box.kunshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beltanex.base.FYSipManager;
import com.beltanex.core.FYSipCall;
import com.beltanex.core.FarEnd;
import com.beltanex.sdk.call.CallState;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.inter.CallType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Job 16: a cellular call during a VoIP call. */
public class CellularCallTest extends AppTestBase {

    @Test
    public void gsmCallRingingPausesTheSipCallAndIdleResumesIt() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startLoggedIn();
        // The keypad's dial, then the callee answers.
        CallingPhoneActivity calling = Robolectric.buildActivity(CallingPhoneActivity.class,
                new Intent(main, CallingPhoneActivity.class).putExtra("tel", "10086")
                        .putExtra("type", CallType.callPhone.name()).putExtra("TAG", 1)).setup().get();
        // Polls until there is exactly one call and it is ringing at the far end, so FarEnd.answer
        // acts on that call.
        waitFor("ringing", () -> FYSipManager.getLc().getCallsNb() == 1
                && FYSipManager.getLc().getCalls()[0].getState() == FYSipCall.State.OutgoingRinging);
        FarEnd.answer();
        // Kept after answering so both later state checks read this same call object.
        FYSipCall call = FYSipManager.getLc().getCalls()[0];

        // A GSM call rings: the calling screen tries to reject it through ITelephony, which this platform lacks.
        shadowOf(calling.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
        // The failed rejection must only be logged. The SIP call is still up, so the broadcast
        // below is what pauses it.
        assertTrue(ShadowLog.getLogsForTag("APPLICATION_KS").stream().anyMatch(l -> "endCallError".equals(l.msg)));
        phoneState(app, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(FYSipCall.State.Paused, call.getState());

        phoneState(app, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(FYSipCall.State.StreamsRunning, call.getState());

        FarEnd.hangUp();
        idle();
        assertTrue(CallState.isIdle());
    }

    /** Plays the platform's phone-state broadcast; on a mobile network PhoneStateReceiver acts after 3 s. */
    private static void phoneState(Application app, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // The first idle runs the receiver. idleFor then runs the work it posted with the 3 s
        // delay, so the assertions after this see the result.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
