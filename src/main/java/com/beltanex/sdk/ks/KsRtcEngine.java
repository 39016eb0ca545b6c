/*
 * Public entry point of the call engine: static create and destroy manage one shared
 * KsRtcEngineImpl, static helpers report the version and configure logging, and the abstract
 * methods are implemented by that instance. Both create and destroy must run on the main thread
 * and lock the class, so they cannot interleave. A second create keeps the existing instance and
 * only swaps its appId, appToken and handler. Instance methods need a prior create, and destroy
 * ends that instance.
 */
package com.beltanex.sdk.ks;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.call.LogWriter;
import com.beltanex.sdk.call.NetworkUtil;
import com.beltanex.sdk.SdkLogger;

import java.io.File;

public abstract class KsRtcEngine {

    /**
     * 创建底层RTC引擎，需要传入注册参数和事件回调接口。
     * @param context 应用上下文
     * @param eventHandler 事件回调接口
     * @return 底层Rtc引擎
     */
    public static synchronized KsRtcEngine create(Context context, String appId, String appToken, KsRtcEventHandler eventHandler) {
        // Checks run in order: null context, then main thread, then the PERMISSIONS list, so an
        // argument error is reported before a threading error.
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null.");
        }
        // FYRtcEngine必须在主线程中创建
        if (!NetworkUtil.isMainThread()) {
            throw new RuntimeException("FYRtcEngine should create by main thread.");
        }
        NetworkUtil.checkPermissions(context, PERMISSIONS);
        if (sInstance == null) {
            sInstance = new KsRtcEngineImpl(context, appId, appToken, eventHandler);
        } else {
            // The context given on this call is not passed on, so the instance keeps the one from
            // its first creation.
            sInstance.updateConfig(appId, appToken, eventHandler);
        }
        return sInstance;
    }

    /**
     * 销毁底层RTC引擎
     */
    public static synchronized void destroy() {
        // FYRtcEngine必须在主线程中销毁
        if (!NetworkUtil.isMainThread()) {
            throw new RuntimeException("FYRtcEngine should destroy by main thread.");
        }
        if (sInstance != null) {
            sInstance.doDestroy();
            // Clearing the field makes a later create build a new instance, and a second destroy
            // does nothing.
            sInstance = null;
            System.gc();
        }
    }

    /**
     * 获取SDK版本
     * @return SDK版本
     */
    public static String getVersion() {
        return FYRtcEngine.getVersion();
    }

    /**
     * 设置SDK日志文件路径
     * @param filePath 日志文件路径，文件不存在时会被创建
     */
    public static void setLogFile(String filePath) {
        SdkLogger.infoToFile("invoke setLogFile(), filePath=" + filePath);
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // The boolean from createNewFile is only logged, and the path is handed to
                // LogWriter even when it is false.
                boolean retval=file.createNewFile();
                SdkLogger.debug("setLogFile(), createNewFile result:" + retval);
            }
            LogWriter.setFilePath(filePath);
        } catch (Exception e) {
            // A null filePath makes new File throw NullPointerException, and I/O errors land here
            // too; in both cases LogWriter keeps its previous path.
            SdkLogger.errorToFile("FYRtcEngine, setLogFile, create log file failed:" + e.getMessage());
        }
    }

    /**
     * 设置SDK log日志级别
     * @param logFilter 日志级别
     */
    public static void setLogFilter(int logFilter) {
        SdkLogger.infoToFile("invoke setLogFilter(), level=" + logFilter);
        LogWriter.setFilter(logFilter);
    }

    /**
     * 设置账号信息
     */
    public abstract void setAccount(String baseUrl, String username, String password);

    /**
     * SIP注册
     */
    public abstract void registerSip();

    /**
     * 取消注册
     */
    public abstract void unregisterSip();

    /**
     * 发起呼叫
     */
    public abstract void dial(String remoteId);

    /**
     * 接听SIP电话
     */
    public abstract void answerCall();

    /**
     * 挂断电话
     */
    public abstract void endCall();

    /**
     * 获取铃声
     */
    public abstract String getRing();

    /**
     * 设置铃声
     */
    public abstract void setRing(Uri ringUri);

    /**
     * 麦克风静音
     */
    public abstract void muteLocalAudio(boolean isMuted);

    /**
     * 扬声器外放
     */
    public abstract void enableSpeaker(boolean isEnabled);

    /**
     * 发送DTMF按键
     */
    public abstract void sendDtmf(char key);

    /**
     * 启用震动
     */
    public abstract void enableVibrator(boolean isEnabled);

    /**
     * 获取震动状态
     */
    public abstract boolean isVibratorEnabled();

    /**
     * 绑定推送信息
     */
    public abstract void bindPushInfo(String username, String deviceToken, String pushType);

    /**
     * 解绑推送信息
     */
    public abstract void unbindPushInfo(String username);


    public static final String[] PERMISSIONS = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Typed as the implementation so create and destroy can call updateConfig and doDestroy, which
     * this abstract class does not declare.
     */
    private static KsRtcEngineImpl sInstance = null;
}
