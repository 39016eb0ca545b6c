/*
 * Sends SDK messages to Android logcat under one tag. Every method except printInfo passes through
 * printLog, which applies a level threshold and prefixes the caller's file and line. The
 * file-writing methods then forward the same level, message and throwable to LogWriter, so whether
 * a message reaches the file does not depend on the console threshold.
 */
package com.beltanex.sdk;

import android.util.Log;

import com.beltanex.sdk.call.LogWriter;

/**
 * Plain methods go only through printLog. Methods ending in ToFile, log(), and error(msg, tr) also
 * write to LogWriter when an instance exists.
 */
public class SdkLogger {

    private static final String TAG = "kslib";

    /**
     * Writes straight to logcat at INFO, skipping the threshold and the caller prefix that
     * printLog adds.
     */
    public static void printInfo(String msg){
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        printLog(Log.ERROR, msg, null);
    }

    public static void warn(String msg){
        printLog(Log.WARN, msg, null);
    }

    public static void warn(String msg, Throwable throwable){
        printLog(Log.WARN, msg, throwable);
    }

    public static void info(String msg){
        printLog(Log.INFO, msg, null);
    }

    public static void debug(String msg){
        printLog(Log.DEBUG, msg, null);
    }

    public static void debug(String msg, Throwable throwable){
        printLog(Log.DEBUG, msg, throwable);
    }

    /**
     * Goes through debug, so one more frame sits between the real caller and printLog than for a
     * direct call.
     */
    public static void trace(String msg){
        debug(msg);
    }

    public static void logException(String msg, Throwable tr){
        error(msg, tr);
    }

    private static void printLog(int level, String msg, Throwable tr) {
        // Console output only for levels above ERROR, so normal levels are not printed.
        if(level < 7) {
            return;
        }

        // Format: "[file name:line number] message".
        StringBuilder msgBuffer = new StringBuilder();
        Thread t = Thread.currentThread();
        StackTraceElement stack[] = t.getStackTrace();
        // The index is fixed, so the reported location depends on how many wrapper frames lie
        // between the real caller and printLog: one for most methods here, two for trace and
        // logException.
        StackTraceElement elem = stack[4];

        msgBuffer.append("[")
                .append(elem.getFileName())
                .append(":")
                .append(elem.getLineNumber())
                .append("] ")
                .append(msg);
        // A throwable's stack trace is appended on its own line after the prefixed message.
        if(tr != null) {
            msgBuffer.append('\n');
            msgBuffer.append(Log.getStackTraceString(tr));
        }

        switch (level) {
            case Log.DEBUG:
                Log.d(TAG, msgBuffer.toString());
                break;
            case Log.INFO:
                Log.i(TAG, msgBuffer.toString());
                break;
            case Log.WARN:
                Log.w(TAG, msgBuffer.toString());
                break;
            case Log.ERROR:
                Log.e(TAG, msgBuffer.toString());
                break;
            default:
                //Do not print log
        }
    }

    /**
     * Only checks for an existing instance and never creates one, so nothing reaches the file
     * until LogWriter has an instance.
     */
    private static boolean hasRemoteLogger() {
        return LogWriter.getExistingInstance() != null;
    }

    /**
     * Accepts any int level and passes the same value both to printLog and to LogWriter.write.
     */
    public static void log(int level, String msg) {
        printLog(level, msg, null);
        if(hasRemoteLogger()) {
            LogWriter.getExistingInstance().write(level, msg, null);
        }
    }

    public static void infoToFile(String msg){
        printLog(Log.INFO, msg, null);
        if(hasRemoteLogger()) {
            LogWriter.getExistingInstance().write(Log.INFO, msg, null);
        }
    }

    public static void warnToFile(String msg){
        printLog(Log.WARN, msg, null);
        if(hasRemoteLogger()) {
            LogWriter.getExistingInstance().write(Log.WARN, msg, null);
        }
    }

    public static void errorToFile(String msg){
        printLog(Log.ERROR, msg, null);
        if(hasRemoteLogger()) {
            LogWriter.getExistingInstance().write(Log.ERROR, msg, null);
        }
    }

    public static void error(String msg, Throwable tr){
        printLog(Log.ERROR, msg, tr);
        if(hasRemoteLogger()) {
            LogWriter.getExistingInstance().write(Log.ERROR, msg, tr);
        }
    }

}
