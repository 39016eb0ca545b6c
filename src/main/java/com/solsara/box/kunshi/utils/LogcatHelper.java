/*
 * A single shared helper that copies this process's logcat output into a dated file in the app's
 * internal files directory. It also gates static e, v and d wrappers on LOGDUBEG. getInstance sets
 * the file name and runs init, which deletes older files with the same prefix. start launches a
 * LogDumper thread that appends timestamped lines until stopLogs. The one-argument wrappers read
 * mContext, which only init sets, so getInstance must run first.
 */
package com.solsara.box.kunshi.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Date;

public class LogcatHelper {
    /**
     * Null until init stores the files directory path here.
     */
    public static String PATH_LOGCAT;
    /**
     * False by default, so every wrapper stays silent until it is set true.
     */
    public static Boolean LOGDUBEG=false;
    private static LogcatHelper INSTANCE = null;
    /**
     * The constructor replaces this with the prefix, the date in yyyy-MM-dd form, and ".log".
     */
    public static String logName="kunshi.log";

    private LogDumper mLogDumper = null;
    private int mPId;

    /**
     * If the directory already exists, it is pruned instead of created.
     */
    public void init(Context context) {
        mContext=context;
        try{
            PATH_LOGCAT = context.getFilesDir().getAbsolutePath();
            File file = new File(PATH_LOGCAT);
            if (!file.exists()) {
                file.mkdirs();
            }else{
                deleteFile(PATH_LOGCAT,logName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes every entry whose name contains logStr, except the one equal to fileName, compared
     * ignoring case. So earlier days' logs go, today's stays, and other files containing the
     * prefix also go.
     */
    private void deleteFile(String dir,String fileName){
        try{
            if(new File(dir).exists()){
                String[] files=new File(dir).list();
                for(String fStr:files){
                    if(fStr.contains(logStr)&&(!fStr.equalsIgnoreCase(fileName))){
                        new File(dir+File.separator+fStr).delete();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private static Context mContext;

    /**
     * logStr and logName must be set before init, because deleteFile reads both.
     */
    private LogcatHelper(Context context, String fileName) {
        super();
        logStr = fileName;
        logName=fileName+ MyDate.dateToString(new Date(), MyDate.EnumDateFmt.yyyyMMdd)+".log";
        init(context);
        mPId = android.os.Process.myPid();
    }
    /**
     * Only the first call's context and prefix take effect. Later arguments are ignored.
     */
    public static LogcatHelper getInstance(Context context,String fileName) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context,fileName);
        }
        return INSTANCE;
    }

    public static void e(String tag, String msg) {
        if(LOGDUBEG)
            Log.e(tag, "" + msg);
    }
    /**
     * Tags the message with the package name taken from mContext.
     */
    public static void e(String msg) {
        e("" + mContext.getPackageName(), "" + msg);
    }

    public static void v(String tag, String msg) {
        if(LOGDUBEG)
            Log.v(tag, "" + msg);
    }
    public static void v(String msg) {
        v("" + mContext.getPackageName(), "" + msg);
    }

    public static void d(String tag, String msg) {
        if(LOGDUBEG)
            Log.d(tag, "" + msg);
    }
    public static void d(String msg) {
        d("" + mContext.getPackageName(), "" + msg);
    }

    /**
     * A Thread can be started only once, so calling start twice without stop in between throws
     * IllegalThreadStateException.
     */
    public void start() {
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        mLogDumper.start();
    }

    /**
     * Only raises the stop flag. The thread ends after its next readLine returns, then closes the
     * process and the file.
     */
    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {
        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private RandomAccessFile out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            // Stores the full path in the outer fileName field. Mode "rw" creates the file if it
            // does not exist.
            fileName = dir + File.separator + logName;
            try {
                out = new RandomAccessFile(new File(fileName), "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmds = "logcat *:e *:i | grep \"(" + mPID + ")\"";
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // Appends to the end of the day's file, with two newlines separating this session
                // from earlier content.
                long filelength = out.length();
                out.seek(filelength);
                if (filelength != 0) {
                    out.writeBytes("\n" + "\n");
                }
                while (mRunning && (line = mReader.readLine()) != null) {
                    // Checked again after the blocking read, so a line that arrives after stopLogs
                    // is not written.
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Keeps only lines containing the pid string, each prefixed with the current
                    // getDateEN time.
                    if (out != null && line.contains(mPID)) {

                        out.write((MyDate.getDateEN() + "  " + line + "\n").getBytes());

                    }
                }

            } catch (IOException e) {

                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }

                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                if (out != null) {

                    try {
                        out.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    out = null;
                }

            }
        }
    }
    /**
     * The constructor replaces this prefix. deleteFile uses it to pick which files to remove.
     */
    private String logStr="kunshi";
    /**
     * Set by LogDumper to the full path of the current log file.
     */
    private String fileName;
    private final String file_log="kunshi";
}
