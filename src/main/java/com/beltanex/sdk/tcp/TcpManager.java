/*
 * Keeps one TCP link to a connector server and turns its conference pushes into SDK callbacks.
 * startReceiving copies the address and credentials from SdkConfig, then either asks GateRoute for
 * a connector or, with a cached one, logs in through ConnectorRoute; the connected event also
 * leads to login. Pushes on the onConference route are acked, deduplicated by msgId, checked
 * against the current channel and handed to DispatchHandler for the main thread. Connect failures,
 * kicks and gate failures all lead back to GateRoute, and destroy tears down the client and the
 * singleton so the next getInstance starts fresh.
 */
package com.beltanex.sdk.tcp;

import android.text.TextUtils;

import com.beltanex.core.PomeloClient;
import com.beltanex.sdk.FYRtcEventHandler;
import com.beltanex.sdk.LogLevels;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;

import java.util.LinkedList;

import org.json.JSONObject;

public class TcpManager implements PomeloClient.EventHandler, ConnectorRoute.LoginListener, GateRoute.GateListener {

    private static TcpManager instance;

    private String address;
    private String userId;
    private String password;
    private PomeloClient client;
    private int eventHandlerId;
    /**
     * Recent msgIds, oldest first, used to drop repeated pushes; trimMsgIdQueue keeps it bounded
     * and startReceiving empties it.
     */
    private LinkedList<String> msgIdQueue;
    private DispatchHandler dispatchHandler;

    private String connectorHost;
    private int connectorPort;
    /**
     * Set by onRelogin and consumed by the next disconnect event, which then reconnects to the
     * cached connector.
     */
    private boolean reconnectWhenDisconnect = false;

    /**
     * Shared reply callback for acks; it only logs the result and does not retry.
     */
    private PomeloClient.RequestCallback ackCallback = new PomeloClient.RequestCallback() {
        @Override
        public void handle(int rc, String resp) {
            String rcStr = PomeloClient.rcToStr(rc);
            SdkLogger.info("[tcp] AckCallback, " + rcStr + "(" + rc + "), resp=" + resp);
        }
    };

    private TcpManager() {
        // libInit runs here and libCleanup in destroy, so each instance built after a destroy
        // initialises the library again.
        PomeloClient.libInit(LogLevels.POMELO_LOG_LEVEL, null, null);
        client = new PomeloClient();
        client.init(false, false, null, 3);
        // The id is kept so destroy can remove this handler before destroying the client.
        eventHandlerId = client.addEventHandler(this);
        msgIdQueue = new LinkedList<>();
        dispatchHandler = new DispatchHandler();
    }

    public static TcpManager getInstance() {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    public TcpManager setEventHandler(FYRtcEventHandler handler) {
        dispatchHandler.setEventHandler(handler);
        return instance;
    }

    public void destroy() {
        try {
            if (client != null) {
                client.rmEventHandler(eventHandlerId);
                int res = client.destroy();
                SdkLogger.debug("[tcp] doDestroy res=" + res);
            }

            PomeloClient.libCleanup();
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] TcpManager, doDestroy error:" + e.getMessage());
        } finally {
            // Both fields are cleared in finally, so even a failed teardown makes the next
            // getInstance build a new manager.
            client = null;
            instance = null;
        }
    }

    String getUserId() {
        return userId;
    }

    String getPassword() {
        return password;
    }

    public void startReceiving() {
        SdkLogger.infoToFile("[tcp] TcpManager, startRecvTcpMsg()");
        // Address, user id and password must all be non-empty; if any is missing, nothing is
        // stored and no connection starts.
        if (TextUtils.isEmpty(SdkConfig.tcpAddress)) {
            SdkLogger.warnToFile("[tcp] TcpManager, startRecvTcpMsg(), address is empty.");
            return;
        }

        if (TextUtils.isEmpty(SdkConfig.tcpUserId)) {
            SdkLogger.warnToFile("[tcp] TcpManager, startRecvTcpMsg(), mTcpUserId is empty.");
            return;
        }

        if (TextUtils.isEmpty(SdkConfig.tcpPassword)) {
            SdkLogger.warnToFile("[tcp] TcpManager, startRecvTcpMsg(), mTcpPwd is empty.");
            return;
        }

        address = SdkConfig.tcpAddress;
        userId = SdkConfig.tcpUserId;
        password = SdkConfig.tcpPassword;
        //do connect
        if (!hasConnectorAddress()) {
            GateRoute.getInstance().fetchAddress(address, this);
        } else {
            // With a cached connector the gate is skipped and login goes out on the existing
            // client; no connect is issued here.
            ConnectorRoute.getInstance().login(client, this);
        }

        //clear msg id queue
        if (msgIdQueue != null && !msgIdQueue.isEmpty()) {
            // Clearing the id cache on each start keeps ids seen in an earlier session from
            // suppressing new pushes.
            msgIdQueue.clear();
        }
    }

    private boolean hasConnectorAddress() {
        // Ports 1 to 65534 pass; 0, the value left by clearConnectorAddress, fails.
        return !TextUtils.isEmpty(connectorHost)
            && connectorPort > 0 && connectorPort < 65535;
    }

    private void clearConnectorAddress() {
        connectorHost = null;
        connectorPort = 0;
    }

    void refetchConnector() {
        SdkLogger.debug("[tcp] fetchConnectorAddress, cleanTcpAddress and fetch Connector from Gate");
        // Clearing first means a startReceiving during the fetch also goes to the gate instead of
        // to the old connector.
        clearConnectorAddress();
        GateRoute.getInstance().fetchAddress(address, this);
    }

    @Override
    public void onAddressReady(String host, int port) {
        SdkLogger.infoToFile("[tcp] TcpManager, GateRouteSuccess, get address=" + host + ":" + port);
        connectorHost = host;
        connectorPort = port;
        // The connected event from this connect is what sends the login, in handle.
        client.connect(connectorHost, connectorPort);
    }

    @Override
    public void onGateFailure() {
        SdkLogger.debug("[tcp] TcpManager, GateRouteFailure, reconnect gate later");
        // Waits 5 seconds through DispatchHandler before refetching; repeated failures within that
        // window collapse into one retry.
        dispatchHandler.scheduleGateRetryDelayed();
    }

    @Override
    public void onRelogin() {
        SdkLogger.infoToFile("[tcp] TcpManager, onConnectorRouteNeedReconnect");
        // The flag must be set before disconnect so the resulting disconnect event sees it and
        // reconnects.
        reconnectWhenDisconnect = true;
        client.disconnect();
    }

    @Override
    public void handle(int ev, String route, String msg) {
        String evString = PomeloClient.evToStr(ev);
        switch (ev) {
            case 1:
                SdkLogger.infoToFile("[tcp] TcpManager, tcp Connected");
                ConnectorRoute.getInstance().login(client, this);
                break;

            case 4:
                SdkLogger.infoToFile("[tcp] TcpManager, tcp Disconnect");
                if (reconnectWhenDisconnect) {
                    SdkLogger.infoToFile("[tcp] TcpManager, ReconnectWhenDisconnect=true, reconnect");
                    reconnectWhenDisconnect = false;
                    client.connect(connectorHost, connectorPort);
                }
                break;

            case 3:
                SdkLogger.errorToFile("[tcp] TcpManager, ConnectFailed, goto GateRoute.");
                // A failed connect goes back to the gate at once, while a kick below waits 5
                // seconds before the refetch.
                client.disconnect();
                refetchConnector();
                break;

            case 5:
                SdkLogger.warnToFile("[tcp] TcpManager, Kicked By Connector, goto GateRoute.");
                // The cached connector address stays until the delayed refetchConnector clears it.
                dispatchHandler.scheduleGateRetry();
                break;

            case 0:
                if ("onConference".equals(route)) {
                    handleConferenceMsg(msg);
                } else {
                    SdkLogger.warnToFile("[tcp] TcpManager, tcp ev=" + evString + "(" + ev + "), route is not onConference, route=" + route);
                }
                break;

            case 2:
            case 6:
            case 7:
                SdkLogger.warnToFile("[tcp] TcpManager, tcp ev=" + evString + "(" + ev + "), msg=" + msg + ", route=" + route);
                break;

            default:
                break;
        }
    }

    private void handleConferenceMsg(String msg) {
        SdkLogger.infoToFile("[tcp] TcpManager, handleConferenceMsg: " + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The ack is sent before every check below, so duplicates and pushes for another
            // channel are acked too; a push without msgId throws here and is never acked.
            String msgId = jsonObject.getString("msgId");

            //ack answer
            sendAckRequest(msgId);

            if (TextUtils.isEmpty(SdkConfig.channelId)) {
                SdkLogger.warnToFile("[tcp] handleConferenceMsg, channelId is empty, return.");
                return;
            }

            //check message id
            if (msgIdQueue.contains(msgId)) {
                SdkLogger.warnToFile("[tcp] handleConferenceMsg, MsgIdCache contains " + msgId + ", ignore.");
                return;
            }
            // The id is recorded before the channel check, so a push for another channel also
            // marks its msgId as seen.
            msgIdQueue.add(msgId);
            trimMsgIdQueue();

            //parse fields
            String conferenceId = jsonObject.getString("conferenceId");
            //check channel id
            if (!conferenceId.equals(SdkConfig.channelId)) {
                SdkLogger.warnToFile("[tcp] TcpManager, ChannelId not match, Cur=[" + SdkConfig.channelId + "], Recv=[" + conferenceId + "]");
                return;
            }

            dispatchHandler.postEvent(jsonObject);
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] TcpManager, handleConferenceMsg error: " + e.getMessage());
        }
    }

    private void trimMsgIdQueue() {
        // When the queue reaches 201 ids, the 100 oldest are popped from the head, leaving 101.
        if (msgIdQueue.size() > 200) {
            //remove older first 100 msg
            final int removeSize = 100;
            SdkLogger.info("checkMsgQueueState, MsgIdQueue full, remove count: " + removeSize);
            for (int i = 0; i < removeSize; i++) {
                msgIdQueue.pop();
            }
        }
    }

    private void sendAckRequest(String msgId) {
        try {
            SdkLogger.info("[tcp] TcpManager, sendAckRequest msgId=" + msgId);
            JSONObject request = new JSONObject();
            request.put("msgId", msgId);
            // from carries the TCP user id stored by startReceiving.
            request.put("from", this.userId);
            request.put("time", NetworkUtil.getCurTime());
            client.request("channel.channelHandler.ack", request.toString(), 10, ackCallback);
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] TcpManager, sendAckRequest error:" + e.getMessage());
        }
    }

}
