/*
 * Receives a finished run's outcome along with a task, which FetchConfigTask passes through as
 * nextTask.
 */
package com.beltanex.sdk.task;

import com.beltanex.sdk.FYError;

interface TaskListener {

    //Task执行成功
    void onSuccess(BaseTask task);

    //Task执行失败
    void onFailure(BaseTask task, FYError error);
}
