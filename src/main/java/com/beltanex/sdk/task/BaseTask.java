/*
 * Runs a unit of work on a worker thread and reports its outcome to a TaskResultListener on the
 * main thread. run() times the subclass's execute(), which in turn calls onSuccess or onError.
 * Each callback does nothing when no listener was given. Otherwise it calls the listener directly
 * when already on the main thread, or posts the call through MainHandler.
 */
package com.beltanex.sdk.task;

import com.beltanex.base.MainHandler;
import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.NetworkUtil;

public abstract class BaseTask implements Runnable {
    private final int taskId;
    private final TaskResultListener listener;

    private String taskName;

    BaseTask(int taskId, TaskResultListener listener) {
        this.taskId = taskId;
        this.listener = listener;
        // The name is looked up once from the id, so an id that TaskNames does not map is logged
        // as "UnknownTask".
        this.taskName = TaskNames.nameOf(taskId);
    }


    @Override
    public void run() {
        long start = System.currentTimeMillis();
        execute();
        // The duration covers only execute(); a listener call posted to the main thread may run
        // after this line is logged.
        long duration = System.currentTimeMillis() - start;
        SdkLogger.infoToFile(taskName + " doing finish, duration:" + duration);
    }

    abstract void execute();

    protected void onError(final FYError error) {
        if(listener == null) {
            return;
        }

        if(NetworkUtil.isMainThread()) {
            listener.onTaskError(taskId, error);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskError(taskId, error);
                }
            });
        }
    }

    protected void onSuccess() {
        if(listener == null) {
            return;
        }

        if(NetworkUtil.isMainThread()) {
            listener.onTaskDone(taskId, BaseTask.this);
        } else {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskDone(taskId, BaseTask.this);
                }
            });
        }

    }
}
