/*
 * Fetches configuration from the server with a signed request and a timeout of 10000. It hands the
 * parsed result, together with the stored context, to SdkConfig.applyConfig, then reports to the
 * TaskListener. Unlike the BaseTask subclasses, it is a plain Runnable. Both success and failure
 * pass the stored nextTask to the listener, which decides what happens to it. Failures all use
 * code 302000. The elapsed time is logged to file in the finally block whichever path was taken.
 */
package com.beltanex.sdk.task;

import android.content.Context;
import android.util.Log;

import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.vo.FetchConfigVo;
import com.beltanex.sdk.vo.ResultVO;

import java.io.IOException;

import org.json.JSONException;

/**
 * 通过服务端获取配置信息并应用，完成后将结果连同下一个任务通知监听器
 */
class FetchConfigTask implements Runnable {

    /**
     * May be null; both notify methods check for it. With no listener, the outcome is only logged.
     */
    private final TaskListener listener;
    /**
     * Not run here. It is only handed to onSuccess or onFailure, and it is passed on without a
     * null check.
     */
    private final BaseTask nextTask;
    private Context context;

    FetchConfigTask(TaskListener listener, Context context, BaseTask nextTask) {
        this.listener = listener;
        this.context = context;
        this.nextTask = nextTask;
    }

    @Override
    public void run() {
        long startTi = System.currentTimeMillis();
        try {
            HttpRequest req = new HttpRequest(SdkUrls.getFetchConfigUrl());
            // Only this task and the Ks tasks set a timeout. The other SdkUrls tasks keep whatever
            // default HttpRequest has.
            req.setTimeout(10000);
            HttpResponse res = ApiRequests.sendSignedRequest(req);
            SdkLogger.info("FetchConfigTask, response:" + res);
            if(res.getStatusCode() == 200) {
                ResultVO resultVO = res.parseJson();
                if (resultVO.isSuccess()) {
                    FetchConfigVo resultVo = FetchConfigVo.fromJson(resultVO.getData());
                    SdkLogger.infoToFile("FetchConfigTask, result: " + resultVo);
                    // applyConfig runs before notifySuccess, so the listener sees the config
                    // already applied. If applyConfig throws, a catch block calls notifyFailure
                    // instead.
                    SdkConfig.applyConfig(context, resultVo);
                    //notify success
                    notifySuccess();
                }else {
                    SdkLogger.errorToFile("FetchConfigTask, ResultVO Failed:" + res);
                    notifyFailure(resultVO.getMessage());
                }
            }else {
                int code = res.getStatusCode();
                SdkLogger.errorToFile("FetchConfigTask, ResCode_Not_200, code:" + code);
                notifyFailure("Http response code:" + code);
            }

        }catch (IOException ex) {
            // An IOException is also sent to the Android log under tag "http", with its stack
            // trace.
            Log.i("http", "FetchConfigTask, IOException:", ex);
            SdkLogger.errorToFile("FetchConfigTask, IO_Exception:" + ex.getMessage());
            notifyFailure("IO error");
        }catch (JSONException ex) {
            SdkLogger.errorToFile("FetchConfigTask, JSON_Exception:" + ex.getMessage());
            notifyFailure("Invalid data");
        }catch (Exception ex) {
            SdkLogger.error("FetchConfigTask, Exception:" + ex.getMessage(), ex);
            notifyFailure("Error:" + ex.getMessage());
        }finally {
            long duration = System.currentTimeMillis() - startTi;
            SdkLogger.infoToFile("FetchConfigTask finish, duration:" + duration);
        }
    }

    private void notifySuccess() {
        if(listener != null) {
            listener.onSuccess(nextTask);
        }
    }

    /**
     * Every failure message is wrapped with the same code 302000; for example, a 404 reply gives
     * "Http response code:404".
     */
    private void notifyFailure(String msg) {
        if(listener != null) {
            FYError error = new FYError(302000, msg);
            listener.onFailure(nextTask, error);
        }
    }
}
