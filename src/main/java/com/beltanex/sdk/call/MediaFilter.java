/*
 * Asks the SIP server, through PublishTask's publish mechanism, for a list of media IPs for a
 * network and reports the result to a listener. requestIpFilter arms the timeout and then
 * publishes. The reply arrives in onPublishState, which parses it into an IP array or maps it to a
 * negative error code.
 */
package com.beltanex.sdk.call;

import android.text.TextUtils;

import com.beltanex.core.PublishState;
import com.beltanex.sdk.SdkLogger;

class MediaFilter extends PublishTask {

    private MediaFilterListener listener;
    
    interface MediaFilterListener{
        void onError(int code);
        void onIpList(String[] ips);
    }

    MediaFilter(MediaFilterListener listener){
        this.listener = listener;
    }
    
    /**
     * The request body is "network=" followed by the isp value, for example "network=8601".
     */
    void requestIpFilter(String sipAddress, String vosUserId, String isp) {
        startTimeout(SdkConfig.sipPublishTimeout);
        String event = "media-ip-filter";
        String data = "network="+isp;
        publish(sipAddress, vosUserId, event, data);
    }
    
    @Override
    void onPublishState(PublishState state, String data) {
        // Error codes: -1 for a publish error, -2 for a timeout, -3 for an empty reply and -4 for
        // a reply without the "ip=" prefix. Other states are ignored.
        if (state == PublishState.Ok) {
            if (TextUtils.isEmpty(data)) {
                notifyError(-3);
            }else {
                SdkLogger.infoToFile("MediaFilter, get ip list:" + data);
                if (data.startsWith("ip=")) {
                    String[] ipArray = data.substring(3).split(",");
                    notifyIpList(ipArray);
                }else {
                    //解析失败
                    notifyError(-4);
                } 
            } 
        }else if (state == PublishState.Error) {
            notifyError(-1);
        }
    }

    @Override
    void onTimeout() {
        notifyError(-2);
    }

    private void notifyIpList(String[] ips) {
        if (listener != null) {
            listener.onIpList(ips);
        }
    }
    
    private void notifyError(int errCode) {
        if (listener != null) {
            listener.onError(errCode);
        }
    }

}
