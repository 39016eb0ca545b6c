/*
 * Resolves a connector address through the gate server using a PomeloClient of its own.
 * fetchAddress moves the work to the main thread, connectGate stores the listener and starts the
 * connect, the connection event in handle triggers queryEntry, and handleQueryResponse reads
 * result.host and result.port and calls notifyAddress. Every error path ends in notifyFailure
 * instead, and both notify methods clear the listener before calling it and then disconnect the
 * gate client.
 */
package com.beltanex.sdk.tcp;

import com.beltanex.base.MainHandler;
import com.beltanex.core.PomeloClient;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;

import org.json.JSONObject;

/**
 * Connects to the gate given as "host:port", asks it for a connector address, reports the result,
 * then drops the gate connection. Only one listener is kept, each fetch replaces it, and it is told
 * one result per fetch.
 */
class GateRoute implements PomeloClient.EventHandler {

    interface GateListener {
        void onAddressReady(String addr, int port);
        void onGateFailure();
    }

    /**
     * Lazily created shared instance; its client and event handler are set up once in the
     * constructor and never replaced.
     */
    private static GateRoute instance;
    private PomeloClient client;
    /**
     * Listener of the fetch in progress; it becomes null once that fetch has reported, which is
     * what stops later events from reporting again.
     */
    private GateListener listener;

    private GateRoute() {
        client = new PomeloClient();
        // This client is separate from TcpManager's connector client, so gate connects and
        // disconnects do not touch the connector link.
        client.init(false, false, null, -1);
        client.addEventHandler(this);
    }

    static GateRoute getInstance() {
        if (instance == null) {
            instance = new GateRoute();
        }
        return instance;
    }

    void fetchAddress(final String address, final GateListener listener) {
        SdkLogger.infoToFile("[tcp] GateRoute, fetchAddress(), address=" + address);
        if (NetworkUtil.isMainThread()) {
            // connectGate runs on the main thread, either directly or through MainHandler.post, so
            // the listener assignment and the connect are issued from there.
            connectGate(address, listener);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    connectGate(address, listener);
                }
            });
        }
    }

    private void connectGate(String address, GateListener listener) {
        // A new fetch replaces the listener at once, so the previous fetch's listener, if it had
        // not yet heard back, is never told.
        this.listener = listener;
        int res = 0;
        try {
            // Expects host:port; an address without a colon makes addrArrays[1] throw and a
            // non-numeric port makes parseInt throw, and both set res to -1 so failure is
            // reported.
            String[] addrArrays = address.split(":");
            String host = addrArrays[0];
            int port = Integer.parseInt(addrArrays[1]);
            res = client.connect(host, port);
            SdkLogger.debug("[tcp] GateRoute, fetchAddress, connect res=" + res);
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] GateRoute, fetchAddress error:" + e.getMessage());
            res = -1;
        } finally {
            // A zero res only means the connect was started; the outcome arrives later through
            // handle.
            if (res != 0) {
                notifyFailure();
            }
        }
    }

    @Override
    public void handle(int ev, String arg1, String arg2) {
        String evString = PomeloClient.evToStr(ev);
        SdkLogger.info("[tcp] GateRoute handler, ev=" + evString);
        // The entry query is sent only after the gate connection event arrives. A failed connect,
        // a disconnect before the answer and a kick count as a failure. All other events are
        // ignored.
        switch (ev) {
            case 1:
                queryEntry();
                break;

            case 3:
            case 4:
                notifyFailure();
                break;

            case 5:
                SdkLogger.errorToFile("[tcp] TcpManager, Kicked By Gate, reconnect GateServer later.");
                notifyFailure();
                break;

            default:
                //ignore
                break;
        }
    }

    /**
     * 连接到GateServer后，请求分配Connector的Host和Port
     */
    private void queryEntry() {
        int res = 0;
        try {
            JSONObject json = new JSONObject();
            json.put("userId", TcpManager.getInstance().getUserId());
            json.put("appId", SdkConfig.appId);
            // The request goes through the gate client that just connected; a nonzero return means
            // it was not sent, and that counts as failure right away.
            res = client.request("gate.gateHandler.queryEntry", json.toString(), 10, new PomeloClient.RequestCallback() {
                @Override
                public void handle(int rc, String resp) {
                    handleQueryResponse(rc, resp);
                }
            });
        } catch (Exception e) {
            SdkLogger.error("[tcp] GateRoute, send request error", e);
            res = -1;
        } finally {
            if (res != 0) {
                notifyFailure();
            }
        }
    }

    /**
     * 解析GateServer分配Connector的Host和Port
     */
    private void handleQueryResponse(int rc, String resp) {
        String rcString = PomeloClient.rcToStr(rc);
        SdkLogger.info("[tcp] GateRoute, handleResponse " + rcString + ", resp=" + resp);
        // A nonzero rc, and likewise a nonzero resultCode below, is a failure.
        if (rc != 0) {
            notifyFailure();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(resp);
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode != 0) {
                String resultMsg = jsonObject.getString("resultMsg");
                SdkLogger.errorToFile("[tcp] GateRoute, handleResponse failed:" + resultMsg);
                notifyFailure();
                return;
            }

            JSONObject result = jsonObject.getJSONObject("result");
            final String host = result.getString("host");
            // A missing host or port throws into the catch, so a half-filled result is reported as
            // failure, not as an address.
            final int port = result.getInt("port");
            notifyAddress(host, port);
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] GateRoute, handleResponse error:" + e.getMessage());
            notifyFailure();
        }
    }

    private void notifyAddress(final String host, final int port) {
        // Copying and clearing the listener before calling it means a later disconnect or error
        // event finds null and reports nothing more for this fetch.
        final GateListener listener = this.listener;
        this.listener = null;
        if (listener != null) {
            if (NetworkUtil.isMainThread()) {
                listener.onAddressReady(host, port);
            } else {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddressReady(host, port);
                    }
                });
            }
        }
        // The gate connection is dropped once the address is known; the connector is reached
        // through TcpManager's own client.
        disconnectGate();
    }

    private void notifyFailure() {
        GateListener listener = this.listener;
        this.listener = null;
        if (listener != null) {
            // Unlike notifyAddress, the failure callback runs on whatever thread notifyFailure is
            // called from.
            listener.onGateFailure();
        }
        disconnectGate();
    }

    private void disconnectGate() {
        if (NetworkUtil.isMainThread()) {
            disconnectGateImpl();
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    disconnectGateImpl();
                }
            });
        }
    }

    private void disconnectGateImpl() {
        try {
            if (client != null) {
                int state = client.state();
                String stateDes = PomeloClient.stateToStr(state);
                // Only states 2 and 3 lead to disconnect; any other state is logged and left
                // alone.
                if (state == 2 || state == 3) {
                    SdkLogger.info("[tcp] GateRoute, disconnectGateImpl, state is " + stateDes + ", disconnect.");
                    client.disconnect();
                } else {
                    SdkLogger.info("[tcp] GateRoute, disconnectGateImpl, state is " + stateDes + ", ignore.");
                }
            } else {
                SdkLogger.warn("[tcp] GateRoute, disconnectGateImpl, GateClient is null, ignore");
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] GateRoute, cleanup error:" + e.getMessage());
        }
    }

}
