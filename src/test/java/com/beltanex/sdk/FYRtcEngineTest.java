/*
 * Drives one FYRtcEngine through channel, monitor, peer, PSTN, dial-back, callee and log-upload
 * scenarios and checks what reaches its event handler. Each handler callback appends a short
 * string such as "joined u2" or "error 302010" to a shared event list. Tests wait for a string
 * with await, count repeats with count, or call idle() and then assert that a string is absent.
 * Channel tests enter through join, which answers the media probe and the INVITE first; other
 * members act through request, which goes straight to the PBX's HTTP API. Timed behaviour (stats
 * ticks, gate retries, online time) is driven by advancing the main looper's clock.
 */
package com.beltanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.beltanex.base.FYSipManager;
import com.beltanex.core.FarEnd;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.ks.KsRtcEngine;
import com.solsara.box.kunshi.utils.Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pbx.PbxServer;
import pbx.PbxTestBase;

/** FYRtcEngine's jobs (channels, calls, log upload) from FYRtcEngine.create, against the PBX, gateway and SIP engine stand-ins. */
public class FYRtcEngineTest extends PbxTestBase {

    /**
     * Every callback writes here, and await and count iterate it; a CopyOnWriteArrayList allows
     * iteration while adds go on, without ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private FYRtcEngine engine;

    /**
     * Each callback becomes one string, a fixed word plus its uid, channel, caller, callee, code
     * or digit, so that a test names the exact event it expects; for example,
     * onUserMuteAudio("u2", true) gives "muted u2".
     */
    private final FYRtcEventHandler handler = new FYRtcEventHandler() {
        @Override public void onError(FYError error) { events.add("error " + error.code); }
        @Override public void onJoinChannelSuccess(String channelId, String uid) { events.add("in " + channelId); }
        @Override public void onUserJoined(String uid) { events.add("joined " + uid); }
        @Override public void onUserOffline(String uid) { events.add("offline " + uid); }
        @Override public void onUserMuteAudio(String uid, boolean muted) { events.add((muted ? "muted " : "unmuted ") + uid); }
        @Override public void onRtcStats(RtcStats stats) { events.add("stats"); }
        @Override public void onLeaveChannel(RtcStats stats) { events.add("left"); }
        @Override public void onCalleePrepareSuccess() { events.add("prepared"); }
        @Override public void onMonitorSuccess(String channelId, String uid) { events.add("monitoring " + channelId); }
        @Override public void onIncomingCall(String caller) { events.add("incoming " + caller); }
        @Override public void onOutgoingCall(String callee, String uid) { events.add("outgoing " + callee); }
        @Override public void onCallConnect(String uid) { events.add("connected " + uid); }
        @Override public void onCallEnd(RtcStats stats) { events.add("ended"); }
        @Override public void onDialBackSuccess() { events.add("dialed back"); }
        @Override public void onDtmfReceived(char dtmf) { events.add("dtmf " + dtmf); }
    };

    @Before
    public void createEngine() {
        // The app's own start-up runs first (push registration, Config with its KsRtcEngine); its engine, which
        // shares the SIP manager, is dropped so that only this caller's engine hears the calls.
        idle();
        // This comes after idle(), so the start-up engine already exists when it is destroyed.
        KsRtcEngine.destroy();
        // Later tests call create again without assigning the result, yet expect this engine to
        // change its behaviour, so they rely on create changing the settings this instance uses.
        engine = FYRtcEngine.create(app, Config.AppId, Config.AppToken, handler);
    }

    @Test
    public void joinChannelReportsMembersPushedByTheGatewayThenLeaves() {
        join("ch-1", "u1");
        // u2 joins as another member would, through the PBX's HTTP API, so "joined u2" can only
        // come from a push to u1's engine.
        request("/v1/channel/join", "callerUserId", "u2", "channelId", "ch-1");
        await("joined u2");
        request("/v1/channel/mute", "channelId", "ch-1", "userId", "u2", "userType", "single", "enable", "Y");
        await("muted u2");
        request("/v1/channel/hangup", "channelId", "ch-1", "userId", "u2", "userType", "single");
        await("offline u2");
        // every push (list, add, mute, del) is acked; the member's own entries raise no event
        waitFor("acks", () -> pbx.acks("u1").size() == 4);
        assertFalse(events.contains("joined u1"));
        engine.leaveChannel();
        await("left");
    }

    @Test
    public void muteAllOthersAndOneMember() {
        join("ch-2", "u3");
        request("/v1/channel/join", "callerUserId", "u4", "channelId", "ch-2");
        // This mutes the local member u3 as well as u4, so both raise a muted event.
        engine.muteAllAudio("ch-2", true);
        await("muted u3");
        await("muted u4");
        // Only u4 is unmuted; the PBX state checked next shows that u3 stayed muted.
        engine.muteAudio("ch-2", "u4", false);
        await("unmuted u4");
        assertTrue(pbx.isMuted("ch-2", "u3") && !pbx.isMuted("ch-2", "u4"));
        // The setting goes to everyone except the named u4, so only u3 changes and "unmuted u3"
        // follows.
        engine.muteOtherAudio("ch-2", "u4", false);
        await("unmuted u3");
        assertFalse(pbx.isMuted("ch-2", "u3"));
        engine.leaveChannel();
        await("left");
    }

    @Test
    public void monitorReportsChannelMembersUntilStopped() {
        // a1 is in ch-3 before the monitor starts, yet "joined a1" is still expected once
        // monitoring succeeds.
        request("/v1/channel/join", "callerUserId", "a1", "channelId", "ch-3");
        engine.startMonitor("ch-3", "w1");
        await("monitoring ch-3");
        await("joined a1");
        request("/v1/channel/join", "callerUserId", "a2", "channelId", "ch-3");
        await("joined a2");
        // After the stop, w1's engine still acks the push for a3: three acks in all (the entry
        // list, then a2 and a3).
        engine.stopMonitor();
        request("/v1/channel/join", "callerUserId", "a3", "channelId", "ch-3");
        waitFor("ack of the third push", () -> pbx.acks("w1").size() == 3);
        // This lets any late callback run before the test checks that a3 raised no event.
        idle();
        assertFalse(events.contains("joined a3"));
    }

    @Test
    public void refusedArgumentsLeaveTheCallTypeAsItWas() {
        request("/v1/channel/join", "callerUserId", "a4", "channelId", "ch-6");
        // The empty channel id is refused with 302010, and the monitor below must still work after
        // the refusal.
        engine.joinChannel("", "u8", null);
        await("error 302010");
        engine.startMonitor("ch-6", "w2");
        await("monitoring ch-6");
        engine.stopMonitor();
        join("ch-7", "u9");
        // The empty callee gives 302030 and the empty PSTN number gives 302050; neither may
        // replace the channel call, so leaveChannel still reports "left" and no "ended" appears.
        engine.dialPeer("", "u9", null);
        await("error 302030");
        engine.dialPstn("", "u9", "", null);
        await("error 302050");
        engine.leaveChannel();
        await("left");
        assertFalse(events.contains("ended"));
    }

    @Test
    public void gateThatRefusesIsAskedAgainFiveSecondsLater() throws Exception {
        List<String> gateLog = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port for the gate.
        try (ServerSocket gate = new ServerSocket(0)) {
            // Each connection reads one query line and answers it with resultCode 1, echoing the
            // query's id. A null from the next readLine means the engine closed the socket. Once
            // try-with-resources closes the ServerSocket, accept throws and the thread returns.
            Thread refusing = new Thread(() -> {
                while (true) {
                    try (Socket s = gate.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        String query = in.readLine();
                        gateLog.add("query");
                        s.getOutputStream().write(("{\"id\":" + new JSONObject(query).get("id")
                                + ",\"body\":{\"resultCode\":1,\"resultMsg\":\"no connector\"}}\n").getBytes("UTF-8"));
                        if (in.readLine() == null) {
                            gateLog.add("hung up");
                        }
                    } catch (Exception closed) {
                        return;
                    }
                }
            });
            // As a daemon thread, its blocking accept cannot keep the JVM alive after the test.
            refusing.setDaemon(true);
            refusing.start();
            engine.joinChannel("ch-8", "u10", null);
            answerProbe();
            waitFor("INVITE", () -> FYSipManager.getLc().isIncall());
            // This is set after the INVITE but before the answer, so the address is in place when
            // the joined channel contacts the gate.
            SdkConfig.tcpAddress = "localhost:" + gate.getLocalPort(); // the gate the PBX names
            FarEnd.answer();
            await("in ch-8");
            // Two entries are expected: the first query, then "hung up" once the engine drops the
            // refused connection.
            waitFor("the refusal", () -> gateLog.size() == 2);
            // Five seconds of main-looper time triggers the retry, which adds a third entry.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor("the query again", () -> gateLog.size() == 3);
            // The exact order shows that the engine hung up before asking again, not that it held
            // the connection.
            assertEquals("[query, hung up, query]", gateLog.toString());
            engine.leaveChannel();
            await("left");
        }
    }

    @Test
    public void removeMemberThenDestroyChannel() {
        join("ch-4", "u5");
        request("/v1/channel/join", "callerUserId", "u6", "channelId", "ch-4");
        await("joined u6");
        engine.removeChannelMember("ch-4", "u6");
        await("offline u6");
        // After the removal only u5 remains in the PBX's member list.
        assertEquals(Arrays.asList("u5"), pbx.channelMembers("ch-4"));
        engine.destroyChannel("ch-4");
        // A destroyed channel has no member list at the PBX, so channelMembers returns null.
        waitFor("channel gone", () -> pbx.channelMembers("ch-4") == null);
        FarEnd.hangUp(); // the PBX ends the conference call
        await("left");
    }

    @Test
    public void dialPeerConnectsReportsStatsWhileConnectedAndEnds() {
        engine.dialPeer("peer-b", "peer-a", null);
        answerProbe();
        await("outgoing peer-b");
        // The PBX records the dial under the caller uid peer-a, listing the callee peer-b.
        assertEquals("[peer-b]", pbx.dials("peer-a").toString());
        // The SIP call goes to peer-b's SIP user from the PBX credentials at PbxServer.HOST, not
        // to the uid itself.
        assertEquals("sip:" + pbx.sipCredentials("peer-b").user + "@" + PbxServer.HOST,
                FYSipManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());
        FarEnd.answer();
        await("connected peer-a");
        // Four seconds while connected yield exactly two stats events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, count("stats"));
        engine.endCall();
        await("ended");
        // Four more seconds after the end add none, so stats stop with the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, count("stats"));
    }

    @Test
    public void dialPstnConnectsWithDtmfMuteAndSpeakerThenEnds() {
        engine.dialPstn("10086", "pstn-a", "Front desk", null);
        answerProbe();
        await("outgoing 10086");
        assertEquals("[10086]", pbx.dials("pstn-a").toString());
        FarEnd.answer();
        await("connected pstn-a");
        // Local DTMF reaches the far end at once, and the far end's '#' comes back through
        // onDtmfReceived.
        engine.sendDtmf('1');
        assertEquals("1", FarEnd.getReceivedDtmf());
        FarEnd.sendDtmf('#');
        await("dtmf #");
        // Neither setting raises an event, so both are checked on the SIP core and on the
        // AudioManager.
        engine.muteLocalAudio(true);
        engine.enableSpeaker(true);
        assertTrue(FYSipManager.getLc().isMicMuted());
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        FarEnd.hangUp();
        await("ended");
    }

    @Test
    public void dialBackIsPlacedByThePbx() {
        // No probe or SIP call is involved here: the PBX places the dial-back and records
        // 13800000001 under 13900000001.
        engine.dialBack("13800000001", "Callee", "13900000001", "Caller", null);
        await("dialed back");
        assertEquals("[13800000001]", pbx.dials("13900000001").toString());
    }

    @Test
    public void calleePrepareRegistersThenIncomingCallRingsAndIsAnswered() {
        // Vibration is checked through the shadow Vibrator, so the permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
        engine.setRing(null);
        engine.enableVibrator(true);
        engine.calleePrepare("callee-1");
        await("prepared");
        FarEnd.ring("8002");
        await("incoming 8002");
        // The vibrator runs while the call rings and must be stopped once the call is answered.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        engine.answerCall();
        await("connected callee-1");
        assertFalse(shadowOf(vibrator).isVibrating());
        FarEnd.hangUp();
        await("ended");
        // registration ends with the call
        assertThrows(IllegalStateException.class, () -> FarEnd.ring("8002"));
    }

    @Test
    public void preparedCalleeUnregistersAfterOnlineTime() {
        engine.calleePrepare("callee-2");
        await("prepared");
        // After 60000 ms of main-looper time the prepared callee is no longer registered, so a
        // ring throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertThrows(IllegalStateException.class, () -> FarEnd.ring("8002"));
    }

    @Test
    public void sipReasonsBecomeErrorCodes() {
        engine.dialPeer("busy-b", "busy-a", null);
        answerProbe();
        await("outgoing busy-b");
        // A "Busy here" failure maps to 301005, and a decline to 301001.
        FarEnd.fail("Busy here");
        await("error 301005");
        // The list is cleared so that the second call's events are not mixed with the first's.
        events.clear();
        engine.dialPeer("busy-b", "busy-a", null);
        answerProbe();
        await("outgoing busy-b");
        FarEnd.decline();
        await("error 301001");
        // Neither failure may also be reported as a normal call end.
        assertFalse(events.contains("ended"));
    }

    @Test
    public void endCallWhileProbingPlacesNoCall() {
        engine.dialPstn("10010", "stop-a", "", null);
        // endCall comes while the probe's PUBLISH is still unanswered.
        waitFor("PUBLISH", () -> FarEnd.getPendingPublish() != null);
        engine.endCall();
        await("ended");
        // The late answer to the PUBLISH must not place the call that was already ended.
        FarEnd.answerPublish("ip=localhost");
        idle();
        assertFalse(events.contains("outgoing 10010"));
        assertFalse(FYSipManager.getLc().isIncall());
    }

    @Test
    public void pbxRefusalsReachOnError() {
        // With the wrong token the engine's join is refused with 302000; the second create
        // restores the token, so the next refusal comes from the number "abc".
        FYRtcEngine.create(app, Config.AppId, "not-the-token", handler);
        engine.joinChannel("ch-5", "u7", null);
        await("error 302000");
        FYRtcEngine.create(app, Config.AppId, Config.AppToken, handler);
        engine.dialPstn("abc", "err-a", "", null);
        await("error 302050");
        // The refused join left no channel at the PBX.
        assertNull(pbx.channelMembers("ch-5"));
    }

    @Test
    public void olderLogFilesAreUploadedOverWifiAndDeleted() throws Exception {
        File dir = NetworkUtil.getLogDir(app);
        // One log file is dated in the past and one carries today's date; each holds the 9 bytes
        // of "log line\n".
        File old = write(new File(dir, "dev_20200101_android.log"));
        File today = write(new File(dir, "dev_" + NetworkUtil.formatTime("yyyyMMdd") + "_android.log"));
        // The default network is not Wi-Fi, so this first prepare leaves the old file in place.
        engine.calleePrepare("log-a");
        await("prepared");
        assertTrue(old.exists()); // not on Wi-Fi
        // With Wi-Fi now the active network, the second prepare uploads the past-dated file and
        // deletes it, but skips today's file.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        engine.calleePrepare("log-a");
        waitFor("upload", () -> !old.exists());
        // 9 is the length of the single line that write puts in the file.
        assertEquals(Long.valueOf(9), pbx.uploadedLogs().get(old.getName()));
        assertTrue(today.exists());
        assertFalse(pbx.uploadedLogs().containsKey(today.getName()));
    }

    /** Joins through the engine and lets the far end answer the channel call; its pushes then reach the engine. */
    private void join(String channelId, String uid) {
        engine.joinChannel(channelId, uid, null);
        answerProbe();
        // The INVITE comes only after the probe is answered, so the test waits for the call before
        // the far end answers it.
        waitFor("INVITE", () -> FYSipManager.getLc().isIncall());
        FarEnd.answer();
        await("in " + channelId);
        // "in" comes from the SIP answer; entering over TCP at the PBX is awaited separately, so
        // later pushes reach this uid.
        waitFor("TCP enter", () -> pbx.enteredUsers(channelId).contains(uid));
    }

    /** The SIP server answers the media probe's PUBLISH, after which the call is placed. */
    private void answerProbe() {
        waitFor("PUBLISH", () -> FarEnd.getPendingPublish() != null);
        // The probe's PUBLISH body must be exactly this event header and network=1.
        assertEquals("Event: media-ip-filter\nnetwork=1", FarEnd.getPendingPublish());
        FarEnd.answerPublish("ip=localhost");
    }

    /** Another member's request to the PBX, signed as the SDK signs its own. */
    private static void request(String path, String... params) {
        try {
            HttpRequest req = new HttpRequest("https://" + PbxServer.HOST + ":" + PbxServer.HTTPS_PORT + path);
            // params alternate name and value; for example, ("channelId", "ch-1") adds
            // channelId=ch-1.
            for (int i = 0; i < params.length; i += 2) {
                req.addStringParam(params[i], params[i + 1]);
            }
            // The test fails unless the PBX reports success; checked exceptions are wrapped in
            // AssertionError, so callers need no throws clause.
            assertTrue(ApiRequests.sendSignedRequest(req).parseJson().isSuccess());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static File write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("log line\n".getBytes("UTF-8"));
        }
        return file;
    }

    private void await(String event) {
        waitFor(event, () -> events.contains(event));
    }

    private int count(String event) {
        // It counts exact matches, because repeated events such as "stats" cannot be told apart
        // with contains.
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }
}
