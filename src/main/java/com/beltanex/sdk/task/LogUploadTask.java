/*
 * Uploads the files in the SDK log directory and deletes each one the server accepts, skipping any
 * file whose name contains the yyyyMMdd stamp from NetworkUtil.formatTime. execute wraps the whole
 * pass and sets the two static flags, uploadAllLogs lists the directory and picks the files, and
 * uploadLogFile sends one request per file over a shared HttpClient. An error with a single file
 * is logged and the loop moves on, so one bad file does not stop the rest, and a file that fails
 * stays on disk.
 */
package com.beltanex.sdk.task;

import android.content.Context;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.http.ApiRequests;
import com.beltanex.sdk.http.HttpClient;
import com.beltanex.sdk.http.HttpRequest;
import com.beltanex.sdk.http.HttpResponse;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;
import com.beltanex.sdk.vo.ResultVO;

import java.io.File;
import java.net.HttpURLConnection;

class LogUploadTask extends BaseTask {

    /**
     * Context used only to look up the log directory.
     */
    private Context mContext;
    /**
     * uploading is true only while execute runs. uploadFinished turns true after the first run ends,
     * whether that run succeeded or threw.
     */
    static volatile boolean uploading = false;
    static volatile boolean uploadFinished = false;

    LogUploadTask(int taskId, TaskResultListener taskListener, Context cxt) {
        super(taskId, taskListener);
        mContext = cxt;
    }

    @Override
    void execute() {
        try {
            uploading = true;
            uploadAllLogs();
        } catch (Exception e) {
            SdkLogger.error("UpLoadLog error", e);
        } finally {
            // Both flags are set in finally, so an exception from uploadAllLogs cannot leave
            // uploading stuck at true.
            uploading = false;
            uploadFinished = true;
        }
    }

    private void uploadAllLogs() throws Exception {
        File logDir = NetworkUtil.getLogDir(mContext);
        SdkLogger.info("sdk log dir:" + logDir);
        if (logDir == null) {
            SdkLogger.info("Log dir is null, return.");
            return;
        }

        File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            SdkLogger.info("Log file not exist, return.");
            return;
        }

        //upload log file
        HttpClient client = new HttpClient();
        // The stamp is matched with contains, so it may appear anywhere in the name; any file
        // whose name has it is skipped and left in place.
        String curFilter = NetworkUtil.formatTime("yyyyMMdd");
        SdkLogger.debug("UploadLog, cur filter:" + curFilter);
        for (File f : files) {
            String fileName = f.getName();
            SdkLogger.debug("--- UploadLog, fileName:" + fileName);
            //not upload current date
            if (!fileName.contains(curFilter)) {
                uploadLogFile(client, f);
            } else {
                SdkLogger.debug("Log file not match filter, don't upload.");
            }
        }
    }


    private void uploadLogFile(HttpClient client, File logFile) {
        boolean uploadSucc = false;
        try {
            String url = SdkUrls.getUploadLogUrl();
            HttpRequest req = new HttpRequest(url);
            req.addFileParam("filename", logFile);
            req.addStringParam("appId", SdkConfig.appId);
            long curTime = NetworkUtil.getCurTime();
            // The same curTime is signed and also sent as its own field, so the signature and the
            // time in the request always match.
            req.addStringParam("signature", NetworkUtil.generateSignature(curTime));
            req.addLongParam("curTime", curTime);
            req.addStringParam("clientType", "android");
            req.addStringParam("clientInfo", ApiRequests.DEVICE_INFO);
            req.addStringParam("clientVersion", FYRtcEngine.getVersion());
            req.setTimeout(SdkConfig.httpTimeout);
            HttpResponse response = client.execute(req);
            SdkLogger.info("=====>>> LogUpload response:" + response);
            int resCode = response.getStatusCode();
            // Success needs both an HTTP 200 and a ResultVO that reports success; any other
            // outcome, including an exception while parsing, leaves uploadSucc false.
            if (resCode == HttpURLConnection.HTTP_OK) {
                ResultVO rvo = response.parseJson();
                if (rvo.isSuccess()) {
                    uploadSucc = true;
                } else {
                    SdkLogger.errorToFile("LogUpload, ResultVO Failed:" + rvo.toString());
                }
            } else {
                SdkLogger.errorToFile("LogUpload, ResCode_Not_200, code:" + resCode);
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("LogUpload, Exception:" + e.getMessage());
        } finally {
            // Deletion happens only after a confirmed success, so a file that failed to upload
            // stays in the directory for the task's next run.
            if (uploadSucc) {
                boolean del = logFile.delete();
                SdkLogger.info("UploadLog, Delete log res:" + del);
            }
        }
    }

}
