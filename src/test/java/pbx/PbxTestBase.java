package pbx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.ks.KsRtcEngine;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.utils.Config;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the tests that talk to the stand-ins: starts the PBX stand-in once, lets the main looper run
 * while a test waits for the SDK's background work, and drops the process-wide engine state after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PbxTestBase {

    protected static PbxServer pbx;

    @BeforeClass
    public static void startPbx() throws Exception {
        if (pbx == null) {
            pbx = new PbxServer(Config.AppId, Config.AppToken);
            pbx.start();
        }
    }

    @After
    public void dropEngines() {
        idle();
        KsRtcEngine.destroy();
        FYRtcEngine.destroy();
        MyApp.mConfig = null;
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
