package com.beltanex.sdk.call;

import android.os.Handler;
import android.os.Looper;

import com.beltanex.base.FYSipManager;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.PublishState;
import com.beltanex.sdk.SdkLogger;

/**
 * One SIP PUBLISH with a timeout. Exactly one outcome reaches the subclass, on the main thread:
 * the first publish state (Ok or Error), or onTimeout when none came in time.
 */
abstract class PublishTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean done = false;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!done) {
                done = true;
                onTimeout();
            }
        }
    };

    void startTimeout(int ms) {
        handler.postDelayed(timeoutRunnable, ms);
    }

    /**
     * Publishes event with body data to sip:vosUserId@sipAddress. When the SIP manager is not
     * ready the publish fails at once with PublishState.Error.
     */
    void publish(String sipAddress, String vosUserId, String event, String data) {
        if (!FYSipManager.isReady()) {
            SdkLogger.warnToFile("PublishTask, FYSipManager not ready, publish failed.");
            deliver(PublishState.Error, null);
            return;
        }
        String to = "sip:" + vosUserId + "@" + sipAddress;
        SdkLogger.infoToFile("PublishTask, publish event=" + event + ", to=" + to + ", data=" + data);
        FYSipManager.getLc().publish(to, event, data, new FYSipCore.PublishListener() {
            @Override
            public void onPublishState(PublishState state, String body) {
                deliver(state, body);
            }
        });
    }

    /**
     * Only Ok and Error end the task; other states are passed on while it is still waiting.
     */
    private void deliver(final PublishState state, final String body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                if (state == PublishState.Ok || state == PublishState.Error) {
                    done = true;
                    handler.removeCallbacks(timeoutRunnable);
                }
                onPublishState(state, body);
            }
        });
    }

    abstract void onPublishState(PublishState state, String data);

    abstract void onTimeout();
}
