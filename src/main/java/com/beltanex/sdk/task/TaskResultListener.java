/*
 * Receives a task's outcome, an error or the finished task itself, together with its id; BaseTask
 * makes these calls on the main thread.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;

public interface TaskResultListener {
    void onTaskError(int taskId, FYError error);

    void onTaskDone(int taskId, BaseTask task);
}
