/*
 * Connects a Huawei Mobile Services client with the push API and, once the connection comes up,
 * asks for a push token on a background thread. initHuaweiPush builds the client, registers the
 * connection callbacks and starts connecting. onConnected then calls getToken, which goes ahead
 * only while isConnected reports a live connection. Connection suspension and failure are only
 * logged.
 */
package com.solsara.box.kunshi.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.solsara.box.kunshi.utils.LogcatHelper;

public class HuaWeiPush {
    /**
     * Stays null until initHuaweiPush runs, which is why isConnected checks for null before asking
     * the client.
     */
    HuaweiApiClient mClient = null;


    public void initHuaweiPush(Context context) {
        // The callbacks are attached before build, and connect is only called after mClient is
        // assigned. The callbacks read mClient, so it must already be set when they run.
        mClient = new HuaweiApiClient.Builder(context)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        getToken();
                        LogcatHelper.e("APPLICATION_KS", "HUAWEI onConnected, IsConnected: " + mClient.isConnected());
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LogcatHelper.e("APPLICATION_KS", "HUAWEI onConnectionSuspended, cause: " + cause + ", IsConnected: "
                                + mClient.isConnected());
                    }
                }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        LogcatHelper.e("APPLICATION_KS", "HUAWEI onConnectionFailed, ErrorCode: " + connectionResult.getErrorCode());
                    }
                }).build();
        mClient.connect();
    }

    private void getToken() {
        if (isConnected()) {
            // await blocks until the token request finishes, so it runs on its own thread rather
            // than on the thread that delivered onConnected.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mClient);


                    tokenResult.await();
                }
            }).start();
        }
    }


    public boolean isConnected() {
        return mClient != null && mClient.isConnected();
    }


}
