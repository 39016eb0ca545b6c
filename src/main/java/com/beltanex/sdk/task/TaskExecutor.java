/*
 * Entry point for channel and call requests: each public method builds its task with a fixed id
 * and passes it to runWithConfig. When the stored config is current for the network type, the task
 * runs directly on a shared cached pool. Otherwise a FetchConfigTask runs first, and its callback
 * applies SIP core settings on the main thread and queues the waiting task. On a failed fetch,
 * fetchCallback reports the fetch error through the waiting task's onError, and the task itself
 * never runs. uploadLog adds its own guards before this path.
 */
package com.beltanex.sdk.task;

import android.content.Context;

import com.beltanex.base.FYSipManager;
import com.beltanex.base.MainHandler;
import com.beltanex.core.FYSipCore;
import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.call.SdkConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    /**
     * A pool separate from KsTaskExecutor's, so the two kinds of tasks share no threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();


    public static void execute(Runnable command) {
        if(command == null) {
            SdkLogger.error("TaskExecutor, can not execute, command is null.");
            return;
        }
        executor.execute(command);
    }

    /**
     * A single stateless listener shared by every FetchConfigTask; the waiting task arrives as an
     * argument, so concurrent fetches do not mix up their tasks.
     */
    private static final TaskListener fetchCallback = new TaskListener() {
        @Override
        public void onSuccess(BaseTask nextTask) {
            SdkLogger.debug("FetchConfigTask Success, doing next");
            if (NetworkUtil.isMainThread()) {
                applyCoreConfig();
            } else {
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyCoreConfig();
                    }
                });
            }
            // applyCoreConfig may only have been posted, while nextTask is queued at once, so the
            // task can start before the SIP core has the new settings.
            execute(nextTask);
        }

        @Override
        public void onFailure(BaseTask nextTask, FYError error) {
            SdkLogger.debug("FetchConfigTask Failed, error=" + error);
            // The listener receives the waiting task's id (e.g. 17 for mute) paired with the fetch
            // error.
            nextTask.onError(error);
        }
    };

    public static void joinChannel(TaskResultListener listener, Context appContext, String channelId, String userId, FYOptionData options) {
        // A null options argument is replaced with a default FYOptionData, so the task never
        // receives null; the same holds for the dial methods.
        BaseTask task = new JoinChannelTask(12, listener, channelId, userId, orDefaultOptions(options));
        runWithConfig(appContext, task);
    }

    public static void mute(TaskResultListener listener, Context appContext, String channelId, String userId, String userType, boolean enabled) {
        BaseTask task = new MuteTask(17, listener, channelId, userId, userType, enabled);
        runWithConfig(appContext, task);
    }

    public static void monitor(TaskResultListener listener, Context appContext, String channelId, String userId) {
        BaseTask task = new MonitorTask(20, listener, channelId, userId);
        runWithConfig(appContext, task);
    }

    public static void hangup(TaskResultListener listener, Context appContext, String channelId, String userId, String userType) {
        BaseTask task = new HangupTask(21, listener, channelId, userId, userType);
        runWithConfig(appContext, task);
    }

    public static void prepareCallee(TaskResultListener listener, Context appContext, String calleeUserId) {
        BaseTask task = new CalleePrepareTask(13, listener, calleeUserId);
        runWithConfig(appContext, task);
    }

    public static void dialPeer(TaskResultListener listener, Context appContext, String calleeUserId, String callerUserId, FYOptionData option) {
        BaseTask task = new DialPeerTask(14, listener, calleeUserId, callerUserId, orDefaultOptions(option));
        runWithConfig(appContext, task);
    }

    public static void dialPstn(TaskResultListener listener, Context appContext, String calleePhoneNumber, String callerUserId, String display, FYOptionData option) {
        BaseTask task = new DialPstnTask(15, listener, calleePhoneNumber, callerUserId, display, orDefaultOptions(option));
        runWithConfig(appContext, task);
    }

    public static void dialBack(TaskResultListener listener, Context appContext, String calleePhoneNumber, String calleeDisplay, String callerPhoneNumber, String callerDisplay, FYOptionData option) {
        BaseTask task = new DialBackTask(16, listener, calleePhoneNumber, calleeDisplay, callerPhoneNumber, callerDisplay, orDefaultOptions(option));
        runWithConfig(appContext, task);
    }

    public static void uploadLog(TaskResultListener listener, Context appContext) {
        // Upload runs only with a non-null context on Wi-Fi; otherwise the call returns without
        // any listener callback.
        if(!(appContext != null && NetworkUtil.isWifiConnected(appContext))) {
            SdkLogger.debug("Wifi is not connect, don't run UploadLogTask.");
            return;
        }

        // A finished or running upload also makes the call a no-op, again with no callback.
        if (LogUploadTask.uploadFinished) {
            SdkLogger.info("UploadLogTask been executed, don't run.");
            return;
        }
        if (LogUploadTask.uploading) {
            SdkLogger.info("UploadLogTask is running, don't run.");
            return;
        }

        BaseTask task = new LogUploadTask(19, listener, appContext);
        runWithConfig(appContext, task);
    }

    private static FYOptionData orDefaultOptions(FYOptionData option) {
        return option == null ? new FYOptionData() : option;
    }

    /**
     * The choice is made on the caller's thread when the task is submitted, not when it runs.
     */
    private static void runWithConfig(Context context, BaseTask task) {
        if(isConfigFetched(context)) {
            execute(task);
        } else {
            execute(new FetchConfigTask(fetchCallback, context, task));
        }
    }

    /**
     * Returns true only when SdkConfig.initialized is set and the current network type equals
     * SdkConfig.networkType. Example: initialized on one type and now on another gives false, so
     * runWithConfig fetches again.
     */
    private static boolean isConfigFetched(Context context) {
        int curNetType = NetworkUtil.getNetworkType(context);
        String curTypeDes = NetworkUtil.getNetworkTypeName(curNetType);

        String lastTypeDes = NetworkUtil.getNetworkTypeName(SdkConfig.networkType);

        if(SdkConfig.initialized) {
            SdkLogger.info("isConfigFetched, curNetwork=" + curTypeDes
                    + ", lastNetwork=" + lastTypeDes);
            if (curNetType == SdkConfig.networkType) {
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
     * Reached only through fetchCallback, on the main thread. When the SIP manager is not ready,
     * it skips with a warning and reports no error. Unlike KsFetchConfigTask, it sets no DTMF
     * type.
     */
    private static void applyCoreConfig() {
        if(!FYSipManager.isReady()) {
            SdkLogger.warnToFile("setCoreConfig failed, FYSipManager not ready.");
            return;
        }
        FYSipCore core = FYSipManager.getLc();
        core.enableSinglePort(SdkConfig.enableSinglePort);
        SdkLogger.infoToFile("setCoreConfig singlePort=" + SdkConfig.enableSinglePort
                + ", annexb=" + SdkConfig.annexbEnabled
                + ", ptime=" + SdkConfig.ptime
                + ", bandWidth=" + SdkConfig.upBandWidth);
        core.enableAnnexb(SdkConfig.annexbEnabled);
        FYSipManager.getInstance().setupPtime(SdkConfig.ptime);
        FYSipManager.getInstance().setupBitrateLimit(SdkConfig.upBandWidth);
    }
}
