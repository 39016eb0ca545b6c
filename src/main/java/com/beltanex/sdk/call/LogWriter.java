/*
 * Appends formatted log lines to files on a dedicated background thread. Callers get the single
 * instance from getInstance and then call write, which builds the line on the calling thread and
 * posts it as a message. handleMessage then runs on the HandlerThread and appends the line to a
 * per-day SDK file and, if the level passes the static filter, to an optional user file set by
 * setFilePath. Both files are emptied once they grow past the size cap. shutdown quits the looper
 * and resets the shared path and filter, so a later instance starts with no user file and a filter
 * of 6.
 */
package com.beltanex.sdk.call;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class LogWriter extends Handler {

    /**
     * getInstance creates this lazily and shutdown clears it; getExistingInstance returns it
     * without creating one.
     */
    private static LogWriter instance;
    private static final int WRITE_LOG = 1;
    /**
     * Size cap for both log files: 2 * 1024 * 1024 = 2,097,152 bytes. A file longer than this is
     * emptied before the next line is appended.
     */
    private static final long MAX_LOG_SIZE = 1024 * 1024 * 2;
    private static volatile String logFilePath;
    /**
     * Lowest level copied to the user file. With the default of 3, the levels 4, 5 and 6 that
     * levelName names all pass.
     */
    private static volatile int minLevel = 3;
    /**
     * Held weakly so the logger does not keep the context alive. Once the context is collected,
     * the SDK file is skipped and formatLine passes null to the network-name lookup.
     */
    private WeakReference<Context> contextRef;
    
    /**
     * The first call fixes the context and starts the "LogWriter" HandlerThread whose looper runs
     * handleMessage. Later calls ignore their context and return the same instance.
     */
    public static LogWriter getInstance(Context context) {
        if (instance == null) {
            HandlerThread ht = new HandlerThread("LogWriter");
            ht.start();
            instance = new LogWriter(ht.getLooper(), context);
        }
        return instance;
    }
    
    public void shutdown() {
        try {
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            if (instance != null) {
                instance = null;
            }
            // Quitting the looper stops the background thread, and messages posted after this are
            // not handled.
            this.getLooper().quit();
        }catch (Exception ex) {
            SdkLogger.errorToFile("LogWriter, doDestroy() error:" + ex.getMessage());
        }finally {
            logFilePath = null;
            // These run in finally, so they apply even if quitting fails. A later instance then
            // writes no user file and filters at level 6 until the setters are called again.
            minLevel = 6;
        }
    }
    
    /**
     * Logs a warning and returns null when getInstance has not been called yet or shutdown has
     * cleared the instance.
     */
    public static LogWriter getExistingInstance(){
        if (instance == null) {
            SdkLogger.warn("LogWriter instance() must be called after create().");
        }
        return instance;
    }

    private LogWriter(Looper looper, Context context) {
        super(looper);
        this.contextRef = new WeakReference<Context>(context);
    }

    public static void setFilePath(String filePath) {
        logFilePath = filePath;
    } 
    
    public static void setFilter(int filter) {
        minLevel = filter;
    }
    
    /**
     * The line, including its timestamp, is built here on the calling thread, so it reflects the
     * time of the call rather than the time of the write. Only the finished string and the level
     * travel in the message.
     */
    public synchronized void write(int level, String msg, Throwable th) {
        String logString = formatLine(level, msg, th);
        Message message = this.obtainMessage(WRITE_LOG);
        message.arg1 = level;
        message.obj = logString;
        message.sendToTarget();
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (WRITE_LOG == msg.what) {
            int level = msg.arg1;
            String logString = (String) msg.obj;
            try {
                // The two writes sit in separate try blocks, so a failure on the SDK file still
                // lets the user file be written.
                File sdkFile = createSdkLogFile();
                if (sdkFile != null && sdkFile.exists()) {
                    appendLine(sdkFile, logString);
                }
            }catch (Exception ex) {
                SdkLogger.warn("write sdk log error:" + ex.getMessage());
            }
            try {
                // The SDK file gets every line, but the user file gets only levels at or above
                // minLevel. For example, a level 5 line is skipped when the filter is 6.
                if (level >= minLevel) {
                    File userFile = createUserLogFile();
                    if (userFile != null && userFile.exists()) {
                        appendLine(userFile, logString);
                    }
                }
            }catch (Exception ex) {
                SdkLogger.warn("write user log error:" + ex.getMessage());
            }
        }
    }
    
    private File createSdkLogFile() throws Exception {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        File logDir = NetworkUtil.getLogDir(context);
        if (logDir == null) {
            return null;
        }
        //log file
        String uid = DeviceId.getDeviceId(context);
        // One file per device id per day, named "<deviceId>_<yyyyMMdd>_android.log", so a new day
        // starts a new file.
        String fileName = uid + "_" + NetworkUtil.formatTime("yyyyMMdd") + "_android.log";
        File logFile = new File(logDir, fileName);
        if (logFile.exists()) {
            if (logFile.length() > MAX_LOG_SIZE) {
                // Opening a FileWriter without append truncates the file to zero length, so the
                // line appended next becomes its first line.
                FileWriter fw = new FileWriter(logFile);
                fw.write("");
                fw.close();
            }
        }else {
            // If createNewFile returns false, null is returned and the line is not written to this
            // file.
            boolean ret = logFile.createNewFile();
            if (!ret) {
                return null;
            }
        }
        return logFile;
    }
    
    private static File createUserLogFile() throws Exception {
        // No user file is written until setFilePath supplies a non-empty path.
        if (TextUtils.isEmpty(logFilePath)) {
            return null;
        }else {
            File logFile = new File(logFilePath);
            if (!logFile.exists()) {
                boolean ret = logFile.createNewFile();
                if (!ret) {
                    return null;
                }
            }else if(logFile.length() > MAX_LOG_SIZE) {
                FileWriter fw = new FileWriter(logFile);
                fw.write("");
                fw.close();
            }
            return logFile;
        }
    }
    
    private void appendLine(File file, String msg) {
        FileOutputStream fileOut = null;
        PrintWriter printWriter = null;
        try {
            // The second argument opens the stream in append mode, so earlier lines are kept.
            fileOut = new FileOutputStream(file, true);
            printWriter = new PrintWriter(fileOut);
            printWriter.println(msg);
            printWriter.flush();
            fileOut.flush();
            printWriter.close();
            fileOut.close();
        }catch(Exception ex) {
            SdkLogger.warn("writeLogToFile error:" + ex.getMessage());
        }finally {
            // Closing again in finally covers the case where println or a flush threw before the
            // closes above ran.
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            }catch(Exception ex) {
                SdkLogger.warn("writeLogToFile close writer error:" + ex.getMessage());
            }
        }
    }

    /**
     * Produces pipe-separated fields: timestamp, app id, level name, SDK version, "android", API
     * level, manufacturer and model, network name, then the message. When a throwable is given,
     * its stack trace follows on new lines.
     */
    private String formatLine(int level, String msg, Throwable th) {
        StringBuilder sb = new StringBuilder();
        sb.append(NetworkUtil.getTimestamp()).append("|");
        sb.append(SdkConfig.appId).append("|");
        sb.append(levelName(level)).append("|");
        sb.append(FYRtcEngine.getVersion()).append("|");
        sb.append("android").append("|");
        sb.append(android.os.Build.VERSION.SDK_INT).append("|");
        sb.append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("|");
        sb.append(NetworkUtil.getNetworkName(contextRef.get())).append("|");
        sb.append(msg);
        if (th != null) {
            sb.append("\n")
                    .append(android.util.Log.getStackTraceString(th));
        }
        return sb.toString();
    }
    
    /**
     * Maps 5 to "Warn" and 6 to "Error". Level 4 and every other value are labelled "Info".
     */
    private String levelName(int level) {
        String name = "";
        switch(level){
            case 4:
                name = "Info";
                break;
            case 5:
                name = "Warn";
                break;
            case 6: 
                name = "Error";
                break;
            default:
                name = "Info";
        }
        return name;
    }
    
}
