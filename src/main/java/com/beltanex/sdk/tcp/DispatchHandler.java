/*
 * Moves TCP conference events and gate retry timers onto the main thread. TcpManager posts each
 * conference JSON as message 1, and handleMessage turns it into FYRtcEventHandler callbacks, one
 * pass per entry in its members array. Messages 2 and 3 are delayed timers that both end in
 * TcpManager.refetchConnector.
 */
package com.beltanex.sdk.tcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYRtcEventHandler;
import com.beltanex.sdk.SdkLogger;

import org.json.JSONArray;
import org.json.JSONObject;

class DispatchHandler extends Handler {

    /**
     * Set through TcpManager.setEventHandler; while it is null, conference events are dropped as
     * they come off the queue, not kept for later.
     */
    private FYRtcEventHandler eventHandler;

    DispatchHandler() {
        // Bound to the main looper, so every callback into eventHandler and every refetchConnector
        // call from here runs on the main thread.
        super(Looper.getMainLooper());
    }

    void setEventHandler(FYRtcEventHandler handler) {
        eventHandler = handler;
    }

    void postEvent(JSONObject eventJson) {
        Message msg = this.obtainMessage(1);
        msg.obj = eventJson;
        msg.sendToTarget();
    }

    void scheduleGateRetry(){
        // Removing a pending message first keeps at most one retry queued: calls at 0 s and at 3 s
        // give a single refetch at 8 s, since the delay is 5000 ms.
        if (this.hasMessages(2)) {
            this.removeMessages(2);
        }
        this.sendEmptyMessageDelayed(2, 5000L);
    }

    void scheduleGateRetryDelayed(){
        if (this.hasMessages(3)) {
            this.removeMessages(3);
        }
        this.sendEmptyMessageDelayed(3, 5000L);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (eventHandler == null) {
                SdkLogger.warn("FYRtcHandler isnull, can't dispatch tcp event.");
                return ;
            }
            dispatchEvent((JSONObject) msg.obj);
        }
        else if (msg.what == 2) {
            TcpManager.getInstance().refetchConnector();
        }
        else if (msg.what == 3) {
            TcpManager.getInstance().refetchConnector();
        }
    }

    private void dispatchEvent(JSONObject jsonObject) {
        try {
            JSONArray members = jsonObject.getJSONArray("members");
            if (members == null) {
                SdkLogger.warn("[tcp] >>> DispatchHandler, dispatch, get members is null");
                return;
            }

            String tcpUserId = TcpManager.getInstance().getUserId();
            String event = jsonObject.getString("event");
            int len = members.length();
            // One try wraps the whole loop, so a member that throws ends the pass: with members A,
            // then one lacking userId, then C, only A's callback fires.
            for (int i = 0; i < len; i++) {
                JSONObject member = members.getJSONObject(i);
                String userId = member.getString("userId");
                if ("mute".equals(event)) {
                    eventHandler.onUserMuteAudio(userId, true);
                }
                else if ("unmute".equals(event)) {
                    eventHandler.onUserMuteAudio(userId, false);
                }
                else if ("add".equals(event)) {
                    // The local user's own join and leave are filtered out by comparing with
                    // TcpManager's userId.
                    if (!userId.equals(tcpUserId)) {
                        eventHandler.onUserJoined(userId);
                    }
                }
                else if ("del".equals(event)) {
                    if (!userId.equals(tcpUserId)) {
                        eventHandler.onUserOffline(userId);
                    }
                }
                else if ("list".equals(event)) {
                    if (!userId.equals(tcpUserId)) {
                        eventHandler.onUserJoined(userId);
                    }
                    // For list, the join skips the local user but the mute check does not, so a
                    // muted local user still produces onUserMuteAudio.
                    boolean muted = member.getBoolean("muted");
                    if (muted) {
                        eventHandler.onUserMuteAudio(userId, true);
                    }
                }
                else if ("failed".equals(event)) {
                    // eventReason is read from the event, not the member, so each member gets an
                    // onError with the same reason and its own userId.
                    String eventReason = jsonObject.getString("eventReason");
                    FYError error = new FYError(302100, eventReason, userId);
                    eventHandler.onError(error);
                }
                else {
                    SdkLogger.warnToFile("[tcp] DispatchHandler, dispatch, unknown event:" + event);
                }
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] DispatchHandler, dispatch error:" + e.getMessage());
        }
    }

}
