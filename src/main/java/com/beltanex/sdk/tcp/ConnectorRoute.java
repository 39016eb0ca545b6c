/*
 * Logs a TCP session into the connector and reacts to the connector's answer. login builds the
 * enter request from TcpManager's user id and password and SdkConfig's channel and app ids, sends
 * it through the caller's PomeloClient and gives this shared instance as the reply callback.
 * handle then logs success, logs failures, or, on the relogin result code, asks the stored
 * LoginListener to reconnect on the main thread.
 */
package com.beltanex.sdk.tcp;

import android.text.TextUtils;

import com.beltanex.base.MainHandler;
import com.beltanex.core.PomeloClient;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;

import org.json.JSONObject;

class ConnectorRoute implements PomeloClient.RequestCallback {

    private static ConnectorRoute instance;
    private LoginListener loginListener;

    interface LoginListener {
        void onRelogin();
    }

    /**
     * Lazily creates the one shared instance; its loginListener stays set between logins.
     */
    static ConnectorRoute getInstance() {
        if (instance == null) {
            instance = new ConnectorRoute();
        }
        return instance;
    }

    void login(PomeloClient client, LoginListener listener) {
        SdkLogger.infoToFile("[tcp] ConnectorRoute, do login()");
        // channelId is sent as conferenceId. Without it nothing is sent, and the previous
        // listener is kept.
        if (TextUtils.isEmpty(SdkConfig.channelId)) {
            SdkLogger.warn("[tcp] ConnectorRoute, channelId is empty, can not login.");
            return;
        }
        loginListener = listener;
        JSONObject request = new JSONObject();
        try {
            request.put("userId", TcpManager.getInstance().getUserId());
            request.put("conferenceId", SdkConfig.channelId);
            request.put("appId", SdkConfig.appId);
            request.put("pwd", TcpManager.getInstance().getPassword());
            String reqStr = request.toString();
            // keep the password out of the log
            JSONObject logRequest = new JSONObject(reqStr);
            logRequest.remove("pwd");
            SdkLogger.debug("[tcp] ConnectorRoute, send msg:" + logRequest);
            client.request("connector.entryHandler.enter", reqStr, 10, this);
        } catch (Exception e) {
            SdkLogger.errorToFile("[tcp] ConnectorRoute, login error:" + e.getMessage());
        }
    }

    @Override
    public void handle(int rc, String resp) {
        // rc reports the transport result; resp is parsed only when rc is 0, and then resultCode 0
        // means a good login, -2 a relogin request, and anything else an error.
        if (rc == 0) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                int resultCode = jsonObject.getInt("resultCode");
                if (resultCode == 0) {
                    SdkLogger.infoToFile("[tcp] ConnectorRoute, login success");
                } else if (resultCode == -2) { //NeedRelogin
                    if (loginListener != null) {
                        if (NetworkUtil.isMainThread()) {
                            loginListener.onRelogin();
                        } else {
                            // The Runnable reads the loginListener field when it runs on the main
                            // thread, so a login that replaces the listener before then changes
                            // which listener is called.
                            MainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loginListener.onRelogin();
                                }
                            });
                        }
                    }
                } else {
                    // A reply without resultMsg makes getString throw, and the catch below logs
                    // that instead.
                    String resultMsg = jsonObject.getString("resultMsg");
                    SdkLogger.errorToFile("[tcp] ConnectorRoute, handle resultCode error, code:" + resultCode + ", resultMsg:" + resultMsg);
                }
            } catch (Exception e) {
                SdkLogger.errorToFile("[tcp] ConnectorRoute, handle Exception:" + e.getMessage());
            }
        } else {
            String rcStr = PomeloClient.rcToStr(rc);
            SdkLogger.errorToFile("[tcp] ConnectorRoute, handle resp error, rc:" + rcStr + "(" + rc + "), resp:" + resp);
        }

    }

}
