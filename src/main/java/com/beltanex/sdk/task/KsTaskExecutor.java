/*
 * Runs the Ks tasks on a shared cached thread pool. dial, bindDevice and unbindDevice each build
 * their task with a fixed id (61, 62, 63) and pass it through submitTask. submitTask wraps it as
 * the follow-up of a KsFetchConfigTask with id 60. This class never starts the follow-up; only
 * KsFetchConfigTask.startNextTask does.
 */
package com.beltanex.sdk.task;

import android.content.Context;

import com.beltanex.sdk.SdkLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KsTaskExecutor {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent tasks do not
     * queue behind each other; this pool is separate from TaskExecutor's.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();


    public static void execute(Runnable command) {
        // A null command is logged and dropped, and no listener is told.
        if(command == null) {
            SdkLogger.error("KsTaskExecutor, can not execute, command is null.");
            return;
        }
        executor.execute(command);
    }

    public static void submitTask(int taskId, TaskResultListener listener, Context appContext, BaseTask lastTask) {
        // lastTask becomes the fetch task's nextTask; the same listener gets callbacks for both
        // tasks, told apart by id.
        Runnable task = new KsFetchConfigTask(taskId, listener, appContext, lastTask);
        execute(task);
    }

    public static void dial(TaskResultListener listener, Context appContext, String callerId, String calleeId) {
        //异步拨号
        BaseTask dialTask = new KsDialTask(61, listener, callerId, calleeId);
        KsTaskExecutor.submitTask(60, listener, appContext, dialTask);
    }

    public static void bindDevice(TaskResultListener listener, Context appContext, String userId, String pushToken, String pushType) {
        // 异步注册推送
        BaseTask bindTask = new KsBindDeviceTask(62, listener, userId, pushToken, pushType);
        KsTaskExecutor.submitTask(60, listener, appContext, bindTask);
    }

    public static void unbindDevice(TaskResultListener listener, Context appContext, String userId) {
        BaseTask task = new KsUnbindDeviceTask(63, listener, userId);
        KsTaskExecutor.submitTask(60, listener, appContext, task);
    }
}
