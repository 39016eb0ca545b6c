/*
 * Registers a device token and push type for a user with the server. It also sends Build.BOARD as
 * the device type and uses a timeout of 10000. Only the result's success flag is checked, and on
 * success onSuccess is called. Every failure goes through notifyFailure, so all errors carry
 * KsErrorCode.BIND_DEVICE_ERROR and differ only in their message.
 */
package com.beltanex.sdk.task;

import android.os.Build;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.ks.KsErrorCode;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * Public, unlike the other tasks. It uses KsUrls and sendWithKeySignature instead of SdkUrls
 * and sendSignedRequest.
 */
public class KsBindDeviceTask extends BaseTask {

    /**
     * All three values are final, set in the constructor and sent unchanged.
     */
    private final String userId;
    private final String deviceToken;
    private final String pushType;

    public KsBindDeviceTask(int taskId, TaskResultListener listener, String userId, String deviceToken, String pushType) {
        super(taskId, listener);
        this.userId = userId;
        this.deviceToken = deviceToken;
        this.pushType = pushType;
    }

    @Override
    public void execute() {
        try {
            HttpRequest req = new HttpRequest(KsUrls.getBindDeviceUrl());
            req.addStringParam("userId", userId);
            // The device type comes from the Android Build.BOARD constant, not from a constructor
            // argument.
            req.addStringParam("deviceType", Build.BOARD);
            req.addStringParam("deviceToken", deviceToken);
            req.addStringParam("pushType", pushType);
            // The timeout is set before sending, after the parameters are added.
            req.setTimeout(10000);
            HttpResponse res = ApiRequests.sendWithKeySignature(req);
            SdkLogger.info("KsBindDeviceTask, response:" + res);
            // A status other than 200 is reported with the code in the message; for example, 403
            // gives "Http response code:403".
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    //notify success
                    onSuccess();
                }else {
                    SdkLogger.errorToFile("KsBindDeviceTask, ResultVO Failed:" + res);
                    notifyFailure(resultVO.getMessage());
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("KsBindDeviceTask, ResCode_Not_200, code:" + code);
                notifyFailure("Http response code:" + code);
            }
        }catch (IOException ex) {
            SdkLogger.errorToFile("KsDialTask, IO_Exception:" + ex.getMessage());
            notifyFailure("IO error");
        }catch (JSONException ex) {
            SdkLogger.errorToFile("KsBindDeviceTask, JSON_Exception:" + ex.getMessage());
            notifyFailure("Invalid data");
        }catch (Exception ex) {
            SdkLogger.error("KsBindDeviceTask, Exception:" + ex.getMessage(), ex);
            notifyFailure("Error:" + ex.getMessage());
        }
    }

    /**
     * The single place where this task turns a message into an FYError, so every failure path
     * shares BIND_DEVICE_ERROR.
     */
    private void notifyFailure(String msg) {
        onError(new FYError(KsErrorCode.BIND_DEVICE_ERROR, msg));
    }
}
