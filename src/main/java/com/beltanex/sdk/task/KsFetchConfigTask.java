/*
 * Fetches the server configuration on a worker thread unless it is still current for the device's
 * network type. The result is stored in KsConfig, then the port, audio and DTMF settings are
 * pushed into the SIP core on the main thread. The task holds a follow-up task but never starts it
 * itself; startNextTask is public and hands it to KsTaskExecutor. Every failure path (HTTP status,
 * server result or exception) ends in one onError call carrying FETCH_CONFIG_ERROR.
 */
package com.beltanex.sdk.task;

import android.content.Context;

import com.beltanex.base.FYSipManager;
import com.beltanex.base.MainHandler;
import com.beltanex.core.FYSipCore;
import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.ks.KsConfig;
import com.beltanex.sdk.ks.KsErrorCode;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

public class KsFetchConfigTask extends BaseTask {
    private Context appContext;
    private final BaseTask nextTask;


    public KsFetchConfigTask(int taskId, TaskResultListener listener, Context appContext, BaseTask nextTask) {
        super(taskId, listener);
        this.appContext = appContext;
        this.nextTask = nextTask;
    }

    /**
     * Returns false and schedules nothing when no follow-up was given; otherwise the follow-up
     * runs on KsTaskExecutor's pool, not on this thread.
     */
    public boolean startNextTask() {
        if (nextTask == null) return false;
        KsTaskExecutor.execute(nextTask);
        return true;
    }


    @Override
    public void execute() {
        try {
            // A stored configuration counts only while the network type is unchanged, so switching
            // to another network type forces a new fetch; in both cases the listener gets
            // onSuccess.
            if(isConfigFetched(appContext)) {
                // 配置已下载
                onSuccess();
                return;
            }

            HttpRequest req = new HttpRequest(KsUrls.getFetchConfigUrl());
            // Fixed 10000 timeout, the same value KsUnbindDeviceTask uses.
            req.setTimeout(10000);

            HttpResponse res = ApiRequests.sendWithKeySignature(req);
            SdkLogger.info("KsFetchConfigTask, response:" + res);

            // Only status 200 is parsed; any other status, other 2xx codes included, fails with
            // the code in the message, e.g. "Http response code:404".
            if (res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if(resultVO.isSuccess()) {
                    KsFetchConfigVO vo = KsFetchConfigVO.fromJson(resultVO.getData());
                    SdkLogger.infoToFile("KsFetchConfigTask, result: " + vo);
                    // KsConfig is filled first because applySipConfig reads only KsConfig fields,
                    // so it must see the new values.
                    KsConfig.applyConfig(appContext, vo);
                    // applyConfig may only post the SIP update, so onSuccess on the next line can
                    // reach the listener before the core has the new settings.
                    applyConfig();
                    onSuccess();
                } else {
                    SdkLogger.errorToFile("KsFetchConfigTask, ResultVO Failed:" + res);
                    fail(resultVO.getMessage());
                }
            } else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("KsFetchConfigTask, ResCode_Not_200, code:" + code);
                fail("Http response code:" + code);
            }

        } catch (IOException e) {
            SdkLogger.errorToFile("KsFetchConfigTask, IO_Exception:" + e.getMessage());
            fail("IO error");
        } catch (JSONException e) {
            SdkLogger.errorToFile("KsFetchConfigTask, JSON_Exception:" + e.getMessage());
            fail("Invalid data");
        } catch (Exception e) {
            SdkLogger.error("KsFetchConfigTask, Exception:" + e.getMessage(), e);
            fail("Error:" + e.getMessage());
        }
    }

    /**
     * Returns true only when KsConfig.initialized is set and the current network type code equals
     * KsConfig.networkTypeCode; e.g. initialized with one type and now on another gives false and
     * a new fetch.
     */
    private boolean isConfigFetched(Context context) {
        int curNetType = NetworkUtil.getNetworkType(context);
        String curTypeDes = NetworkUtil.getNetworkTypeName(curNetType);

        String lastTypeDes = NetworkUtil.getNetworkTypeName(KsConfig.networkTypeCode);

        if(KsConfig.initialized) {
            SdkLogger.info("isConfigFetched, curNetwork=" + curTypeDes
                    + ", lastNetwork=" + lastTypeDes);
            if (curNetType == KsConfig.networkTypeCode) {
                SdkLogger.info("isConfigFetched, network is same, don't need fetch.");
                return true;
            } else {
                SdkLogger.info("isConfigFetched, network is changed, fetch config again.");
            }
        } else {
            SdkLogger.info("isConfigFetched, config not fetched, fetch config.");
        }
        return false;
    }


    /**
     * SIP settings are applied on the main thread, directly when already there or else posted
     * through MainHandler, so this call can return before they take effect.
     */
    private void applyConfig() {
        if (NetworkUtil.isMainThread()) {
            applySipConfig();
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applySipConfig();
                }
            });
        }
    }

    private void applySipConfig() {
        // When the SIP manager is not ready, the settings are skipped with a warning and no error
        // is reported; the values then remain only in KsConfig.
        if(!FYSipManager.isReady()) {
            SdkLogger.warnToFile("setSipCoreConfig failed, FYSipManager not ready.");
            return;
        }

        SdkLogger.infoToFile("setCoreConfig singlePort=" + KsConfig.enableSinglePort
                + ", annexb=" + KsConfig.annexbEnabled
                + ", ptime=" + KsConfig.ptime
                + ", bandWidth=" + KsConfig.upBandWidth
                + ", dtmfType=" + KsConfig.dtmfType);

        FYSipCore core = FYSipManager.getLc();
        core.enableSinglePort(KsConfig.enableSinglePort);
        core.enableAnnexb(KsConfig.annexbEnabled);

        FYSipManager.getInstance().setupPtime(KsConfig.ptime);
        FYSipManager.getInstance().setupBitrateLimit(KsConfig.upBandWidth);
        FYSipManager.getInstance().setupDtmfType(KsConfig.dtmfType);
    }

    /**
     * Every failure shares the FETCH_CONFIG_ERROR code; only the message tells the causes apart.
     */
    private void fail(String errorMsg) {
        onError(new FYError(KsErrorCode.FETCH_CONFIG_ERROR, errorMsg));
    }
}
