/*
 * Drives a KsRtcEngine, created as the app's Config creates it and pointed at the test PBX as user
 * 8001, and checks what reaches its handler. Each callback appends a short string to events; tests
 * wait for a string with await, or call idle() and then assert on the list. Dialing, binding and
 * registration are checked both through events and through the records kept by the PBX or the far
 * end.
 */
package com.beltanex.sdk.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltanex.core.FarEnd;
import com.beltanex.sdk.FYError;
import com.solsara.box.kunshi.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pbx.PbxServer;
import pbx.PbxTestBase;

/** KsRtcEngine's jobs, created as the app's Config creates it, against the PBX and SIP engine stand-ins. */
public class KsRtcEngineTest extends PbxTestBase {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private KsRtcEngine engine;

    /**
     * Callbacks become strings such as "error 400001", "incoming 10010" or "call error <reason>",
     * so an empty reason would read "call error ".
     */
    private final KsRtcEventHandler handler = new KsRtcEventHandler() {
        @Override public void onError(FYError error) { events.add("error " + error.code); }
        @Override public void onRegistrationOk() { events.add("registered"); }
        @Override public void onRegistrationFailed(String error) { events.add("registration failed"); }
        @Override public void onRegistrationCleared() { events.add("cleared"); }
        @Override public void onIncomingCall(String caller) { events.add("incoming " + caller); }
        @Override public void onOutgoingCall() { events.add("outgoing"); }
        @Override public void onCallConnect() { events.add("connected"); }
        @Override public void onCallEnd() { events.add("ended"); }
        @Override public void onCallError(String reason) { events.add("call error " + reason); }
        @Override public void onDtmfReceived(char dtmf) { events.add("dtmf " + dtmf); }
        @Override public void onBindDeviceSuccess() { events.add("bound"); }
        @Override public void onUnbindDeviceSuccess() { events.add("unbound"); }
    };

    @Before
    public void createEngine() {
        // The app's own start-up (push registration) creates its Config first; this handler replaces its one.
        idle();
        engine = KsRtcEngine.create(RuntimeEnvironment.getApplication(), Config.AppId, Config.AppToken, handler);
        // Every test starts from this valid account; a test that passes empty arguments overrides
        // it.
        engine.setAccount(PbxServer.HOST + ":" + PbxServer.HTTPS_PORT, "8001", "secret");
    }

    private void await(final String event) {
        waitFor(event, () -> events.contains(event));
    }

    private void register() {
        engine.registerSip();
        await("registered");
    }

    @Test
    public void setAccountReportsEachEmptyArgument() {
        // Each call has one empty or null argument, and each reports its own 400001, three in all,
        // in call order.
        engine.setAccount("", "8001", "secret");
        engine.setAccount(PbxServer.HOST, "", "secret");
        engine.setAccount(PbxServer.HOST, "8001", null);
        idle();
        assertEquals("[error 400001, error 400001, error 400001]", events.toString());
    }

    @Test
    public void registerOnceThenUnregister() {
        register();
        engine.unregisterSip();
        await("cleared");
        // Unregistering raises "cleared", not a second registration, so "registered" appears
        // exactly once.
        assertEquals(1, count("registered"));
    }

    @Test
    public void dialRecordsAtPbxThenRingsConnectsAndEnds() {
        engine.dial("10086");
        await("outgoing");
        // The PBX records the dial under the account user 8001.
        assertEquals("[10086]", pbx.dials("8001").toString());
        FarEnd.answer();
        await("connected");
        engine.endCall();
        await("ended");
    }

    @Test
    public void dialOfNonDialableNumberFailsAtPbx() {
        engine.dial("abc");
        // The PBX refuses "abc" with 402010, and no "outgoing" event may precede the refusal.
        await("error 402010");
        assertTrue(!events.contains("outgoing"));
    }

    @Test
    public void callEndedWithAnEmptyReasonEndsAsUsual() {
        engine.dial("10086");
        await("outgoing");
        FarEnd.answer();
        await("connected");
        FarEnd.hangUp("");
        await("ended");
        // An empty hang-up reason must end the call with no "call error " event.
        assertTrue(!events.contains("call error "));
    }

    @Test
    public void incomingCallIsAnswered() {
        register();
        FarEnd.ring("10010");
        await("incoming 10010");
        engine.answerCall();
        await("connected");
        FarEnd.hangUp();
        await("ended");
    }

    @Test
    public void dtmfGoesOutInCallAndFailsOutsideOne() {
        // Outside a call, DTMF is refused with 400013 and nothing is sent.
        engine.sendDtmf('5');
        idle();
        assertTrue(events.contains("error 400013"));

        engine.dial("10086");
        await("outgoing");
        FarEnd.answer();
        await("connected");
        engine.sendDtmf('7');
        assertEquals("7", FarEnd.getReceivedDtmf());
        FarEnd.sendDtmf('#');
        await("dtmf #");
    }

    @Test
    public void pushTokenIsBoundThenUnbound() {
        engine.bindPushInfo("8001", "token-1", "xiaomi");
        await("bound");
        // The PBX keeps the device token under the user it was bound for, and unbinding removes
        // that entry.
        assertEquals("token-1", pbx.binding("8001").deviceToken);
        engine.unbindPushInfo("8001");
        await("unbound");
        assertNull(pbx.binding("8001"));
    }

    @Test
    public void pbxRefusalReachesOnErrorAsFetchConfigError() {
        // The result is not assigned, yet the engine's registration now fails with 402000, so
        // create changes the token this engine uses.
        KsRtcEngine.create(RuntimeEnvironment.getApplication(), Config.AppId, "not-the-token", handler);
        engine.registerSip();
        await("error 402000");
        assertTrue(!events.contains("registered"));
    }

    private int count(String event) {
        // It counts exact matches, so "registered" twice would not pass as once.
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }
}
