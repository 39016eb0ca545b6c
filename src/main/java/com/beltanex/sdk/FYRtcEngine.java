package com.beltanex.sdk;

import android.content.Context;
import android.net.Uri;

import com.beltanex.sdk.call.LogWriter;
import com.beltanex.sdk.call.RtcEngineImpl;
import com.beltanex.sdk.call.NetworkUtil;

import java.io.File;

/**
 * Abstract public API; the static create and destroy methods manage the one RtcEngineImpl kept in
 * sInstance.
 */
public abstract class FYRtcEngine {

    /**
     * The device permissions that are required to use the SDK.
     */
    public static final String[] PERMISSIONS = new String[] {
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Creates a {@link FYRtcEngine} object. Only one {@link FYRtcEngine} object exists at a time;
     * calling this again re-initializes the existing object with the given parameters.
     * <p>
     * This method must be called on the main thread.
     *
     * @param context Android context.
     * @param appId Your BeltaNex App ID.
     * @param appToken Your BeltaNex App Token.
     * @param eventHandler The {@link FYRtcEventHandler} that receives the SDK callbacks.
     * @return The {@link FYRtcEngine} instance.
     */
    public static synchronized FYRtcEngine create(
            Context context,
            String appId,
            String appToken,
            FYRtcEventHandler eventHandler) {

        // Checked first, so a null context is rejected even when an instance already exists and
        // the context would not be used.
        if(context == null) {
            throw new IllegalArgumentException("Context can not be null.");
        }
        // Throws on any non-main thread, before permissions are checked or the instance is
        // touched.
        if(!NetworkUtil.isMainThread()){
            throw new RuntimeException("FYRtcEngine should create by main thread.");
        }
        // Runs on every call, including re-initialization, before an instance is built or changed.
        NetworkUtil.checkPermissions(context, PERMISSIONS);
        // Only the first call, or the first after destroy, passes the context on. Later calls keep
        // the existing object and hand over only appId, appToken and eventHandler.
        if(sInstance == null) {
            sInstance = new RtcEngineImpl(context, appId, appToken, eventHandler);
        } else {
            sInstance.init(appId, appToken, eventHandler);
        }
        // Every call returns the same object until destroy() clears it.
        return sInstance;
    }

    /**
     * Destroys the {@link FYRtcEngine} instance and releases all related resources.
     * <p>This method must be called on the main thread.</p>
     */
    public static synchronized void destroy() {
        // Checked before the null test, so calling destroy off the main thread throws even when
        // nothing was created.
        if(!NetworkUtil.isMainThread()){
            throw new RuntimeException("FYRtcEngine should destroy by main thread.");
        }
        // With no instance this does nothing, so repeated calls after the first have no effect.
        if(sInstance != null) {
            sInstance.doDestroy();
            // Cleared only after doDestroy returns. If it throws, sInstance stays set and the
            // next create re-initializes that object.
            sInstance = null;
            // This is only a request to the runtime; collection is not guaranteed.
            System.gc();
        }
    }

    /**
     * Gets the current SDK version.
     */
    public static String getVersion() {
        return "3.1.0";
    }

    /**
     * Sets the log file of the library. The file is created if it does not exist.
     *
     * @param filePath Log file path.
     */
    public static void setLogFile(String filePath){
        // Logged before LogWriter gets the path, so this line cannot reach the new file.
        SdkLogger.infoToFile("invoke setLogFile(), filePath=" + filePath);
        try {
            // A null path throws NullPointerException here, which the catch below absorbs, so
            // LogWriter is left unchanged.
            File f = new File(filePath);
            // createNewFile returning false still falls through to setFilePath. It throws
            // IOException when the parent directory is missing, and then the path is not set.
            if (!f.exists()){
               boolean ret = f.createNewFile();
               SdkLogger.debug("setLogFile(), createNewFile result:" + ret);
            }
            LogWriter.setFilePath(filePath);
        } catch (Exception e) {
            // All failures end here; the caller gets no return value or exception to detect them.
            SdkLogger.errorToFile("FYRtcEngine, setLogFile, create log file failed:" + e.getMessage());
        }
    }

    /**
     * Sets the log filter level.
     *
     * The values of this level are those of {@link android.util.Log}:
     * DEBUG(3), INFO(4), WARN(5), ERROR(6).
     *
     * @param level Log filter level.
     */
    public static void setLogFilter(int level) {
        SdkLogger.infoToFile("invoke setLogFilter(), level=" + level);
        // Forwarded with no range check, so values outside DEBUG to ERROR reach LogWriter
        // unchanged.
        LogWriter.setFilter(level);
    }

    /**
     * Read and written only inside the synchronized static create and destroy, so they never run
     * at the same time.
     */
    private static RtcEngineImpl sInstance = null;

    /**
     * Joins a channel.
     *
     * @param channelId     Channel Id.
     * @param userId        User ID.
     * @param options     The channel options: {@link FYOptionData}.
     */
    public abstract void joinChannel(String channelId, String userId, FYOptionData options);

    /**
     * Removes a user from the channel.
     *
     * @param channelId Channel Id
     * @param userId User ID to be removed from the channel.
     */
    public abstract void removeChannelMember(String channelId, String userId);

    /**
     * Leaves the channel.
     */
    public abstract void leaveChannel();

    /**
     * Mutes or unmutes the local audio.
     *
     * @param mute true means mute
     */
    public abstract void muteLocalAudio(boolean mute);

    /**
     *  Destroys the channel.
     *
     * @param channelId Channel Id
     */
    public abstract void destroyChannel(String channelId);

    /**
     *  Closes all users' audio in the channel.
     *
     * @param channelId Channel Id
     * @param mute     true means close
     */
    public abstract void muteAllAudio(String channelId, boolean mute);

    /**
     * Closes another user's audio in the channel.
     *
     * @param channelId Channel Id.
     * @param userId User ID.
     * @param mute      true means close.
     */
    public abstract void muteAudio(String channelId, String userId, boolean mute);

    /**
     * Closes audio for other users in the channel.
     *
     * @param channelId Channel Id.
     * @param userId User ID.
     * @param mute      true means close.
     */
    public abstract void muteOtherAudio(String channelId, String userId, boolean mute);

    /**
     * Listen for another user in the channel.
     *
     * @param channelId Channel Id.
     * @param userId User ID.
     */
    public abstract void startMonitor(String channelId, String userId);

    /**
     *  Stops listening for another user in the channel.
     */
    public abstract void stopMonitor();

    /**
     * Enables or disables the speaker.
     *
     * @param enable true: the speaker is enabled.
     *               false: the speaker is not enabled.
     */
    public abstract void enableSpeaker(boolean enable);

    /**
     * Sets whether to enable vibration
     *
     * @param enable true: the vibration is enabled.
     *               false: the vibration is not enabled.
     */
    public abstract void enableVibrator(boolean enable);

    /**
     *  Get the current vibration status
     * @return true: vibration is turned on.
     *         false: vibration not enabled.
     */
    public abstract boolean isVibratorEnabled();

    /**
     * Set ring tone
     *
     * @param ringtoneUri Ring tone uri.
     */
    public abstract void setRing(Uri ringtoneUri);

    /**
     * Gets current ring tone uri.
     * @return Ringtone uri in string format.
     */
    public abstract String getRing();

    /**
     * Dials another user.
     *
     * @param calleeId Callee ID.
     * @param callerId Caller ID.
     * @param options Configuration options: {@link FYOptionData}.
     */
    public abstract void dialPeer(String calleeId, String callerId, FYOptionData options);

    /**
     * Tells the system that the callee is ready to receive a call.
     *
     * @param calleeId The callee's user ID.
     */
    public abstract void calleePrepare(String calleeId);

    /**
     * Dials a phone number.
     *
     * @param pstn Callee telephone number.
     * @param callerId Caller ID.
     * @param display Display number.
     * @param options Configuration options for dial pstn.
     */
    public abstract void dialPstn(String pstn, String callerId,
                                  String display, FYOptionData options);

    /**
     *  Starts a call back.
     *
     * @param calleeNumber Callee telephone number.
     * @param calleeDisplay Callee display number.
     * @param callerNumber Caller telephone number.
     * @param callerDisplay Caller display number.
     * @param options Configuration options: {@link FYOptionData}.
     */
    public abstract void dialBack(String calleeNumber, String calleeDisplay,
                                  String callerNumber, String callerDisplay, FYOptionData options);

    /**
     *  Answers an incoming call.
     */
    public abstract void answerCall();

    /**
     *  Hang up a call.
     */
    public abstract void endCall();

    /**
     * Sends a Dual Tone Multi-Frequency (DTMF) for call.
     * @param key Digital key: Pound Sign: '#'; Number Sign: '*'; Numbers: '0'~'9'.
     */
    public abstract void sendDtmf(char key);
}
