/*
 * Maps numeric task ids to the names used in task log lines; ids 11 to 21 and 60 to 64 have names,
 * and any other id, zero or negative included, yields "UnknownTask".
 */
package com.beltanex.sdk.task;

public final class TaskNames {
    /**
     * The ids here must match those passed in TaskExecutor and KsTaskExecutor; a mismatch only
     * shows up as a wrong name in the logs.
     */
    public static String nameOf(int taskId) {
        switch (taskId) {
            case 11: return "FetchConfigTask";
            case 12: return "JoinChannelTask";
            case 13: return "CalleePrepareTask";
            case 14: return "DialPeerTask";
            case 15: return "DialPstnTask";
            case 16: return "DialBackTask";
            case 17: return "MuteTask";
            case 18: return "PlayTask";
            case 19: return "UploadLogTask";
            case 20: return "MonitorTask";
            case 21: return "HangupTask";


            case 60: return "KsFetchConfigTask";
            case 61: return "KsDialTask";
            case 62: return "KsBindDeviceTask";
            case 63: return "KsUnbindDeviceTask";
            case 64: return "KsRegisterSipTask";
            default: return "UnknownTask";
        }
    }
}
