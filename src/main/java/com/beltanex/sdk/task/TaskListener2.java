package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;

/**
 * BaseTask calls these methods on the main thread.
 */
public interface TaskListener2 {
    void onTaskError(int taskId, FYError error);

    /**
     * nextTask is the task that just finished, not a later one.
     */
    void onTaskDone(int taskId, BaseTask nextTask);
}
