package pbx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltanex.base.FYSipManager;
import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.call.CallState;
import com.beltanex.sdk.ks.KsRtcEngine;
import com.beltanex.sdk.task.KsTaskExecutor;
import com.beltanex.sdk.task.TaskExecutor;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the tests that talk to the stand-ins: starts the PBX stand-in once and gives each test an empty
 * one, lets the main looper run while a test waits for the SDK's background work, and drops the
 * process-wide engine state after each test, so that the next one starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PbxTestBase {

    /** The SDK's classes that keep process-wide state in static fields. */
    private static final String[] SDK_STATE = {"com.beltanex.base.FYSipManager",
            "com.beltanex.base.SipConfigManager", "com.beltanex.base.CallManager",
            "com.beltanex.base.NetworkCallTuner", "com.beltanex.sdk.tcp.GateRoute",
            "com.beltanex.sdk.tcp.ConnectorRoute", "com.beltanex.sdk.tcp.TcpManager",
            "com.beltanex.sdk.task.LogUploadTask", "com.beltanex.sdk.ks.KsRtcEngine",
            "com.beltanex.sdk.ks.KsConfig", "com.beltanex.sdk.FYRtcEngine", "com.beltanex.sdk.call.LogWriter",
            "com.beltanex.sdk.call.Preferences", "com.beltanex.sdk.call.SdkConfig",
            "com.beltanex.sdk.call.ProbeBuilder"};
    /** Their static fields as a new process has them, read before any test runs. */
    private static final Map<Field, Object> NEW_PROCESS = new HashMap<>();

    protected static PbxServer pbx;

    @BeforeClass
    public static void startPbx() throws Exception {
        if (pbx == null) {
            for (String name : SDK_STATE) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        NEW_PROCESS.put(field, field.get(null));
                    }
                }
            }
            pbx = new PbxServer(Config.AppId, Config.AppToken);
            pbx.start();
        }
    }

    @Before
    public void emptyPbx() {
        pbx.reset();
    }

    @After
    public void dropEngines() throws Exception {
        finishTasks();
        KsRtcEngine.destroy();
        FYRtcEngine.destroy();
        MyApp.mConfig = null;
        // What the engines leave behind: a SIP core still up, the call type, the other static fields.
        if (FYSipManager.isInstantiated()) {
            FYSipManager.getInstance().destroy();
        }
        for (Map.Entry<Field, Object> field : NEW_PROCESS.entrySet()) {
            field.getKey().set(null, field.getValue());
        }
        CallState.setIdle();
    }

    /**
     * Lets the SDK tasks that a test leaves running finish, and their results run, within that test, so
     * that no late result reaches the next test's looper after its engines are gone.
     */
    private static void finishTasks() throws Exception {
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        for (Class<?> executor : new Class<?>[] {TaskExecutor.class, KsTaskExecutor.class}) {
            Field pool = executor.getDeclaredField("executor");
            pool.setAccessible(true);
            pools.add((ThreadPoolExecutor) pool.get(null));
        }
        Callable<Boolean> quiet = () -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0);
        do {
            waitFor("the SDK's tasks to finish", quiet);
            idle();
        } while (!quiet.call());
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
