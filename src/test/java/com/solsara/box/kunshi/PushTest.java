/*
 * Tests the push features against the PBX server: binding and unbinding the push token, and an
 * incoming call brought in by a push. A login binds the token, and logging out through the me tab
 * removes both the binding and the stored account. A call push replays the Xiaomi receive
 * broadcast through callPush. It needs an account stored by storeAccount, starts MainActivity with
 * an IncomingCall intent, and the device registers so the PBX can ring it. Pushes are deduplicated
 * by message id and ignored while the calling screen is in front.
 */
package com.solsara.box.kunshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltanex.base.FYSipManager;
import com.beltanex.core.FYSipCall;
import com.beltanex.core.FarEnd;
import com.qitong.ckpbx.R;
import com.solsara.box.kunshi.act.CallingPhoneActivity;
import com.solsara.box.kunshi.act.LoginActivity;
import com.solsara.box.kunshi.act.MainActivity;
import com.solsara.box.kunshi.db.AccoutEntity;
import com.solsara.box.kunshi.db.helper.DbAccoutHelper;
import com.solsara.box.kunshi.inter.CallType;
import com.solsara.box.kunshi.push.HuaWeiPush;
import com.solsara.box.kunshi.receiver.HuaweiPushRevicer;
import com.solsara.box.kunshi.view.ItemListView;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pbx.PbxServer;

/** Job 14: the push token is bound to the account at the PBX, and an incoming-call push brings the call in. */
public class PushTest extends AppTestBase {

    /**
     * Set again before each test, because each test gets a new Application.
     */
    private Application app;

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The account a login leaves behind, with the app in the background. */
    private static void storeAccount() {
        // Uses the same key that loadAccoutEntity reads back after logout. Base URL is host plus
        // ":" plus the HTTPS port, for example "host:443" if that is the port.
        AccoutEntity account = new AccoutEntity();
        account.setKey(CallType.onRegistrationOk.name());
        account.setBaseUrl(PbxServer.HOST + ":" + PbxServer.HTTPS_PORT);
        account.setUserName(USER);
        account.setPassWord(PASSWORD);
        DbAccoutHelper.getInstance().saveOrUpdate(account);
    }

    private static PbxServer.Binding binding() {
        // Null while the PBX holds no binding for USER; the waits below rely on that.
        return pbx.binding(USER);
    }

    /** Plays the push service: a pass-through message reaches the app's Xiaomi receiver. */
    private void callPush(String messageId, String caller) {
        MiPushMessage message = new MiPushMessage();
        message.setMessageId(messageId);
        // For callPush("m1", "10010") the content is
        // {"type":"call_push","data":{"caller":"10010"}}.
        message.setContent("{\"type\":\"call_push\",\"data\":{\"caller\":\"" + caller + "\"}}");
        // Targeted at this package and carrying the message under "key_message". The idle that
        // follows runs the receiver before the caller inspects started activities.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", message));
        idle();
    }

    @Test
    public void tokenIsBoundAfterLoginAndUnboundAtLogout() {
        // A login on the launcher's form.
        LoginActivity login = launch().get();
        // Row 1 of the login form is the user name and row 2 is the password.
        ViewGroup form = login.findViewById(R.id.loginLin);
        ((ItemListView) form.getChildAt(1)).setEdContent(USER);
        ((ItemListView) form.getChildAt(2)).setEdContent(PASSWORD);
        login.findViewById(R.id.bottunShapeView).performClick();
        // The login screen finishing means the login succeeded; follow then builds the
        // MainActivity it started.
        waitFor("login", login::isFinishing);
        MainActivity main = follow(login, MainActivity.class);
        // Read after login; the binding is polled until its device token equals this id.
        String regId = MiPushClient.getRegId(app);
        waitFor("binding", () -> binding() != null && regId.equals(binding().deviceToken));
        // Under Robolectric the bound push type is "robolectric".
        assertEquals("robolectric", binding().pushType);

        main.findViewById(R.id.rbMe).performClick();
        idle();
        main.findViewById(R.id.setting_exit_loading).performClick();
        idle();
        // The confirm dialog's OK button is found by its text, because the dialog exposes no view
        // id.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.public_General_OK));
        waitFor("unbinding", () -> binding() == null);
        assertNull(DbAccoutHelper.getInstance().loadAccoutEntity(CallType.onRegistrationOk.name()));
        // Logout must also send the user back to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void huaweiTokenIsBoundWhenItArrives() {
        // With this manufacturer the binding is expected to carry the "huawei" push type.
        ShadowBuild.setManufacturer("HUAWEI");
        storeAccount();
        launch(); // the launcher's auto-login sets the account
        new HuaWeiPush().initHuaweiPush(app);
        waitFor("binding", () -> binding() != null && "huawei".equals(binding().pushType));
        // The token the receiver holds must be the one bound at the PBX and kept as the app's reg
        // id.
        assertEquals(HuaweiPushRevicer.token, binding().deviceToken);
        assertEquals(HuaweiPushRevicer.token, MyApp.APP.getRegId());
    }

    @Test
    public void incomingCallPushRegistersSipAndTheCallIsAnswered() {
        storeAccount();
        callPush("m1", "10010");
        // The push itself starts the main screen, and the intent's type marks it as an incoming
        // call.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallType.IncomingCall.name(), started.getStringExtra("type"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // The PBX reaches the device once it has registered with the stored account.
        waitFor("registration", () -> {
            try {
                // Throws IllegalStateException until the device has registered, so the wait keeps
                // retrying.
                FarEnd.ring("10010");
                return true;
            } catch (IllegalStateException notRegistered) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // Config's check that the call still rings
        // After the delayed check the main screen has started the call screen for the ringing
        // caller.
        CallingPhoneActivity calling = follow(main, CallingPhoneActivity.class);
        assertEquals("10010", calling.getIntent().getStringExtra("tel"));
        calling.findViewById(R.id.answerLin).performClick();
        waitFor("answer", () -> FYSipManager.getLc().isIncall());
        // The answered call must be connected, with media flowing.
        assertEquals(FYSipCall.State.StreamsRunning, FYSipManager.getLc().getCurrentCall().getState());

        // While the calling screen is in front, another call push is only logged.
        callPush("m2", "10011");
        // No activity is started for the second push.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void repeatedPushMessageIsDropped() {
        storeAccount();
        callPush("m1", "10010");
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Same message id as before, so the push is dropped and nothing starts.
        callPush("m1", "10010");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(View view, String text) {
        // Depth-first search that clicks every TextView whose text equals the given text, not only
        // the first one; other views are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
