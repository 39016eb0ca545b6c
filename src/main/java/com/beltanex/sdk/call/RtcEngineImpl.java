/*
 * Implements the RTC engine API on top of the SIP manager. Each public entry point checks
 * readiness, network and arguments, records the call mode in CallState and the ids in SdkConfig,
 * then hands the setup work to TaskExecutor. Task results return through onTaskDone and
 * onTaskError, which configure the SIP account and start a probe; onProbeFinished then dials. The
 * sipListener turns SIP registration and call states into eventHandler callbacks, and
 * ReportHandler runs the periodic stats report (-1) and the delayed unregistration (-2).
 * stopCallFlow is shared by hangUp, the task callbacks and the probe callback, so a hang-up during
 * setup stops the dial.
 */
package com.beltanex.sdk.call;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.beltanex.base.CallManager;
import com.beltanex.base.FYSipManager;
import com.beltanex.base.NetUtils;
import com.beltanex.base.PhoneStateReceiver;
import com.beltanex.base.SipListener;
import com.beltanex.core.FYSipAddress;
import com.beltanex.core.FYSipCall;
import com.beltanex.core.FYSipCallParams;
import com.beltanex.core.FYSipCallStats;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipCoreFactoryImpl;
import com.beltanex.core.FYSipProxyConfig;
import com.beltanex.mediastream.Version;
import com.beltanex.sdk.FYError;
import com.beltanex.sdk.FYOptionData;
import com.beltanex.sdk.FYRtcEngine;
import com.beltanex.sdk.FYRtcEventHandler;
import com.beltanex.sdk.FYRtcEventHandler.RtcStats;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.task.BaseTask;
import com.beltanex.sdk.task.TaskExecutor;
import com.beltanex.sdk.task.TaskResultListener;
import com.beltanex.sdk.task.TaskNames;
import com.beltanex.sdk.tcp.TcpManager;

import java.lang.ref.WeakReference;

/**
 * FYRtcEngine implementation on top of FYSipManager.
 */
public class RtcEngineImpl extends FYRtcEngine implements ProbeBuilder.ProbeListener, TaskResultListener {

    /**
     * Set to true by hangUp and cleared by joinChannel, dialPeer, dialPstn and calleePrepare.
     * onTaskDone for the setup ids and onProbeFinished check it, clear it and stop there, so a
     * hang-up that arrives before the dial stops the outgoing call. CallReleased and onTaskError
     * for ids 12, 14 and 15 also clear it.
     */
    private boolean stopCallFlow;
    /**
     * May be null before credentials are set and is null after doDestroy, so callers check it for
     * null before dispatching to it.
     */
    private FYRtcEventHandler eventHandler;
    private Context context;
    private TcpManager tcpManager;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * callUid serves peer, PSTN and callee-prepare flows, and channelUid serves channel and
     * monitor flows. When the caller passes an empty id, each one is generated by UidGenerator.
     */
    private String callUid, channelUid;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the engine, and that thread needs a Looper.
     */
    private ReportHandler reportHandler;

    // 是否已收到过早期媒体或振铃状态
    private boolean earlyMediaShown;

    /**
     * Field initializers run before this body, so sipListener is already non-null when it is added
     * to the manager. The application context is kept so the engine holds no Activity. The SIP
     * manager is created only if none exists yet, so several engines share one manager.
     */
    public RtcEngineImpl(Context ctx, String appId, String appToken, FYRtcEventHandler handler) {
        context = ctx.getApplicationContext();
        LogWriter.getInstance(context);
        FYSipCoreFactoryImpl.initialize();
        if (!FYSipManager.isInstantiated()) {
            FYSipManager.create(context);
        }
        // A listener is added on every construction and removed only in doDestroy.
        FYSipManager.getInstance().addListener(sipListener);
        reportHandler = new ReportHandler(this);
        setCredentials(appId, appToken, handler);

        // Produces one semicolon-separated line of the form
        // fycloud/version;manufacturer;model;device;EC flag;media version;Android release, API
        // level. It is written only to the log.
        String versionInfo = "fycloud/" + FYRtcEngine.getVersion() + ";"
                + android.os.Build.MANUFACTURER + ";"
                + android.os.Build.MODEL + ";"
                + android.os.Build.DEVICE + ";"
                + (FYSipManager.getInstance().hasBuiltInEchoCanceler() ? "has built-in EC;" : "has no built-in EC;")
                + Version.getInfo() + ";"
                + "Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT;
        SdkLogger.infoToFile("RtcEngine info, " + versionInfo);

        // 注册监听电话状态
        IntentFilter intentFilter = new IntentFilter();
        // This is the platform's phone-state-changed broadcast action, so the receiver sees
        // telephony call state changes.
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        phoneStateReceiver = new PhoneStateReceiver();
        // Registered here and unregistered in doDestroy.
        context.registerReceiver(phoneStateReceiver, intentFilter);
    }

    /**
     * Replaces the credentials and handler without creating the SIP manager, the listener or the
     * phone-state receiver again.
     */
    public void init(String appId, String appToken, FYRtcEventHandler handler) {
        setCredentials(appId, appToken, handler);
    }

    /**
     * SdkConfig is static, so the app id and token are shared by every engine instance. tcpManager
     * takes the value that setEventHandler returns on the shared TcpManager.
     */
    private void setCredentials(String appId, String appToken, FYRtcEventHandler handler) {
        SdkConfig.appId = appId;
        SdkConfig.appToken = appToken;
        eventHandler = handler;
        tcpManager = TcpManager.getInstance().setEventHandler(eventHandler);
    }

    /**
     * The listener is removed before the SIP manager is destroyed, so no SIP callback reaches a
     * half-torn-down engine. Both Handler messages are cancelled while reportHandler is still set.
     * An exception in any step skips the steps after it, but the finally block still clears the
     * references.
     */
    public void doDestroy() {
        SdkLogger.infoToFile("invoke doDestroy()");
        try {
            // With no SIP manager there is no listener to remove and nothing to destroy.
            if (isSdkReady()) {
                FYSipManager.getInstance().removeListener(sipListener);
                FYSipManager.getInstance().destroy();
            }
            // -1 is the pending stats report and -2 is the delayed unregistration. Both must go
            // before reportHandler is cleared, or they could fire after teardown.
            cancelMessage(-1);
            cancelMessage(-2);
            tcpManager.destroy();
            SdkConfig.initialized = false;
            LogWriter.getExistingInstance().shutdown();
            // Nested so that a failed unregister, for example a receiver that was never
            // registered, is logged with its own message.
            try {
                context.unregisterReceiver(phoneStateReceiver);
            } catch (Exception e) {
                SdkLogger.errorToFile("RtcEngine, unregister PhoneStateReceiver error:" + e.getMessage());
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, doDestroy() error:" + e.getMessage());
        } finally {
            eventHandler = null;
            context = null;
            tcpManager = null;
            reportHandler = null;
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so both produce a generated id.
     */
    private void setChannelUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            channelUid = UidGenerator.generate(context);
        } else {
            channelUid = uid;
        }
        SdkLogger.info("====>>> Set UidForChannel: " + channelUid);
    }

    private void setCallUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            callUid = UidGenerator.generate(context);
        } else {
            callUid = uid;
        }
        SdkLogger.info("====>>> Set UidForCall: " + callUid);
    }

    @Override
    public void joinChannel(String channelId, String uid, FYOptionData option) {
        SdkLogger.infoToFile("invoke joinChannel(), channelId=" + channelId + ", uid=" + uid + ", option=" + option);
        if (!isSdkReady()) {
            reportErrorCode(302010, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302010, "Network not connect");
            return;
        }
        if (TextUtils.isEmpty(channelId)) {
            reportErrorCode(302010, "channelId is empty");
            return;
        }
        // The mode is set before the task starts because the Connected callback reads
        // CallState.isChannel() to choose between onJoinChannelSuccess and onCallConnect.
        CallState.setChannel();
        setChannelUid(uid);
        stopCallFlow = false;
        // channelId is used by the join callback and cleared by stopMonitor.
        SdkConfig.channelId = channelId;
        TaskExecutor.joinChannel(this, context, channelId, channelUid, option);
    }

    @Override
    public void dialPeer(String calleeUid, String callerUid, FYOptionData option) {
        SdkLogger.infoToFile("invoke dialPeer(), calleeUid=" + calleeUid + ", callerUid=" + callerUid + ", option=" +
                option);
        if (!isSdkReady()) {
            reportErrorCode(302030, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302030, "Network not connect");
            return;
        }
        if (TextUtils.isEmpty(calleeUid)) {
            reportErrorCode(302030, "calleeUid is empty");
            return;
        }
        CallState.setPeer();
        setCallUid(callerUid);
        // SdkConfig.userId holds the callee and is passed to onOutgoingCall when OutgoingInit
        // arrives.
        SdkConfig.userId = calleeUid;
        stopCallFlow = false;
        // Reset only for peer calls, because the early-media branch of onCallState ignores every
        // other mode.
        earlyMediaShown = false;
        TaskExecutor.dialPeer(this, context, calleeUid, callUid, option);
    }

    @Override
    public void dialPstn(String calleeNumber, String callerUid, String display, FYOptionData option) {
        SdkLogger.infoToFile("invoke dialPstn(), calleeNumber=" + calleeNumber + ", callerUid=" + callerUid + ", display=" +
                display + ", option=" + option);
        if (!isSdkReady()) {
            reportErrorCode(302050, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302050, "Network not connect");
            return;
        }
        if (TextUtils.isEmpty(calleeNumber)) {
            reportErrorCode(302050, "calleeNumber is empty");
            return;
        }
        CallState.setPstn();
        setCallUid(callerUid);
        SdkConfig.userId = calleeNumber;
        stopCallFlow = false;
        TaskExecutor.dialPstn(this, context, calleeNumber, callUid, display, option);
    }

    @Override
    public void dialBack(String calleeNumber, String calleeDisplay, String callerNumber, String callerDisplay, FYOptionData
            option) {
        SdkLogger.infoToFile("invoke dialBack(), calleeNumber=" + calleeNumber + ", calleeDisplay=" + calleeDisplay + ", callerNumber="
                + callerNumber + ", callerDisplay=" + callerDisplay + ", option=" + option);
        if (!isSdkReady()) {
            reportErrorCode(302060, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302060, "Network not connect");
            return;
        }
        if (TextUtils.isEmpty(calleeNumber)) {
            reportErrorCode(302060, "calleeNumber is empty");
            return;
        }
        if (TextUtils.isEmpty(callerNumber)) {
            reportErrorCode(302060, "callerNumber is empty");
            return;
        }
        SdkConfig.userId = calleeNumber;
        TaskExecutor.dialBack(this, context, calleeNumber, calleeDisplay, callerNumber, callerDisplay, option);
    }

    @Override
    public void calleePrepare(String calleeUid) {
        SdkLogger.infoToFile("invoke calleePrepare(), callerUid=" + calleeUid);
        if (!isSdkReady()) {
            reportErrorCode(302040, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302040, "Network not connect");
            return;
        }
        if (isInCall()) {
            reportErrorCode(302040, "Can not calleePrepare when call running");
            return;
        }
        setCallUid(calleeUid);
        SdkConfig.started = true;
        stopCallFlow = false;
        TaskExecutor.prepareCallee(this, context, callUid);
    }

    @Override
    public void leaveChannel() {
        SdkLogger.infoToFile("invoke leaveChannel()");
        hangUp();
    }

    @Override
    public void endCall() {
        SdkLogger.infoToFile("invoke endCall()");
        hangUp();
    }

    @Override
    public void answerCall() {
        SdkLogger.infoToFile("invoke answerCall()");
        if (!isSdkReady()) {
            reportErrorCode(300010, "Engine not ready");
            return;
        }
        FYSipCore lc = FYSipManager.getLc();
        FYSipCall call = lc.getCurrentCall();
        if (call == null) {
            FYSipCall[] calls = lc.getCalls();
            for (FYSipCall c : calls) {
                if (c != null && FYSipCall.State.IncomingReceived == c.getState()) {
                    call = c;
                }
            }
            if (call == null) {
                reportErrorCode(300010, "No call to answer");
                return;
            }
        }
        // When params cannot be created, the null params are still passed to acceptCallWithParams
        // after the failure is logged.
        FYSipCallParams params = lc.createCallParams(call);
        if (params != null) {
            // 去掉视频功能
            params.setVideoEnabled(false);

            //目前作为通话流程的一部分，在非WIFI状态下默认开启lowbandwidth
            boolean isLowBandwidthConnection = !NetUtils.isWifiConnected(context);
            if (isLowBandwidthConnection) {
                params.enableLowBandwidth(true);
                SdkLogger.debug("Low bandwidth enabled in call params");
            }
        } else {
            SdkLogger.errorToFile("RtcEngine, Could not create call params for call");
        }
        if (!FYSipManager.getInstance().acceptCallWithParams(call, params)) {
            SdkLogger.infoToFile("RtcEngine, Answer call failed");
            reportErrorCode(300010, "Answer call failed");
        }
    }

    @Override
    public void muteAudio(String channelId, String uid, boolean enable) {
        SdkLogger.infoToFile("invoke muteAudio(), channelId=" + channelId + ", uid=" + uid + ", enable=" + enable);
        if (TextUtils.isEmpty(uid)) {
            reportErrorCode(302020, "uid is empty");
        } else {
            this.muteAudioByType(channelId, uid, "single", enable);
        }
    }

    @Override
    public void muteOtherAudio(String channelId, String uid, boolean enable) {
        SdkLogger.infoToFile("invoke muteOtherAudio(), channelId=" + channelId + ", uid=" + uid + ", enable=" + enable);
        if (TextUtils.isEmpty(uid)) {
            reportErrorCode(302020, "uid is empty");
        } else {
            this.muteAudioByType(channelId, uid, "other", enable);
        }
    }

    @Override
    public void muteAllAudio(String channelId, boolean enable) {
        SdkLogger.infoToFile("invoke muteAllAudio(), channelId=" + channelId + ", enable=" + enable);
        // Uses this engine's own channelUid as the uid. It is null if no channel or monitor has
        // been set up, and muteAudioByType does not check the uid.
        this.muteAudioByType(channelId, channelUid, "all", enable);
    }

    /**
     * Unlike the other entry points, the channelId is checked before readiness and network. Every
     * failure here reports 302020.
     */
    private void muteAudioByType(String channelId, String uid, String type, boolean enable) {
        if (TextUtils.isEmpty(channelId)) {
            reportErrorCode(302020, "channelId is empty");
        } else if (!isSdkReady()) {
            reportErrorCode(302020, "Engine not ready");
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302020, "Network not connect");
        } else {
            TaskExecutor.mute(this, context, channelId, uid, type, enable);
        }
    }

    @Override
    public void startMonitor(String channelId, String userId) {
        SdkLogger.infoToFile("invoke startMonitor(), channelId=" + channelId + ", userId=" + userId);
        if (!isSdkReady()) {
            reportErrorCode(302070, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(302070, "Network not connect");
            return;
        }
        if (CallState.isChannel()) {// 频道中就不可以监控
            reportErrorCode(302070, "Already in channel, can not startMonitor");
            return;
        }
        setChannelUid(userId);
        SdkConfig.channelId = channelId;
        TaskExecutor.monitor(this, context, channelId, channelUid);
    }

    @Override
    public void stopMonitor() {
        SdkLogger.infoToFile("invoke stopMonitor()");
        if (CallState.isChannel()) {
            reportErrorCode(302070, "Already in channel, can not stopMonitor");
        } else {
            SdkConfig.channelId = null;
            channelUid = null;
        }
    }

    @Override
    public void removeChannelMember(String channelId, String uid) {
        SdkLogger.infoToFile("invoke removeChannelMember(), uid=" + uid);
        if (!isSdkReady()) {
            reportErrorCode(300014, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(300014, "Network not connect");
            return;
        }
        removeMember(channelId, uid, "single");
    }

    @Override
    public void destroyChannel(String channelId) {
        SdkLogger.infoToFile("invoke destroyChannel()");
        if (!isSdkReady()) {
            reportErrorCode(300015, "Engine not ready");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            reportErrorCode(300015, "Network not connect");
            return;
        }
        removeMember(channelId, channelUid, "all");
    }

    private void removeMember(String channelId, String uid, String type) {
        TaskExecutor.hangup(this, context, channelId, uid, type);
    }

    @Override
    public void muteLocalAudio(boolean enable) {
        SdkLogger.infoToFile("invoke muteLocalAudio(), enable=" + enable);
        try {
            if (isInCall()) {
                FYSipManager.getLc().muteMic(enable);
            } else {
                SdkLogger.printInfo("muteLocalAudio failed, not in channel or call.");
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, muteLocalAudio error:" + e.getMessage());
        }
    }

    @Override
    public void enableSpeaker(boolean enable) {
        SdkLogger.infoToFile("invoke enableSpeaker(), enable=" + enable);
        try {
            if (isInCall()) {
                if (enable) {
                    FYSipManager.getInstance().routeAudioToSpeaker();
                } else {
                    FYSipManager.getInstance().routeAudioToReceiver();
                }
            } else {
                SdkLogger.printInfo("setEnableSpeaker failed, not in channel or call.");
            }
        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, setEnableSpeaker error:" + e.getMessage());
        }
    }

    @Override
    public void setRing(Uri uri) {
        SdkLogger.infoToFile("invoke setRing(), ringtone=" + uri);
        String ringtone;
        if (uri == null) {
            ringtone = "no_ring";
        } else {
            ringtone = uri.toString();
        }
        Preferences.setRingtone(context, ringtone);
    }

    @Override
    public String getRing() {
        SdkLogger.infoToFile("invoke getRing()");
        return Preferences.getRingtone(context);
    }

    @Override
    public void enableVibrator(boolean enable) {
        SdkLogger.infoToFile("invoke enableVibrator(), enable=" + enable);
        Preferences.setVibratorEnabled(context, enable);
    }

    @Override
    public boolean isVibratorEnabled() {
        SdkLogger.infoToFile("invoke isVibratorEnabled()");
        return Preferences.isVibratorEnabled(context);
    }

    @Override
    public void sendDtmf(char dtmf) {
        SdkLogger.infoToFile("invoke sendDtmf(), dtmf=" + dtmf);
        if (!isInCall()) {
            reportErrorCode(300013, "Can not send dtmf when not in call");
            return;
        }
        FYSipCore lc = FYSipManager.getLc();
        lc.sendDtmf(dtmf);
        lc.playDtmf(dtmf, 100);
    }

    /**
     * stopCallFlow is set before the readiness check so that a setup in flight is stopped even
     * when the engine cannot terminate anything. Stats reporting stops before termination, so no
     * report runs on an ending call.
     */
    private void hangUp() {
        stopCallFlow = true;

        stopReportStats();
        if (!isSdkReady()) {
            reportErrorCode(300012, "FYRtcEngine not ready");
            return;
        }

        FYSipCore lc = FYSipManager.getLc();
        FYSipCall currentCall = lc.getCurrentCall();
        // The current call is terminated first. If there is none but calls still exist, all of
        // them are terminated. With no call at all, no SIP CallEnd will follow, so handleCallEnd
        // is called directly with empty stats.
        if (currentCall != null) {
            SdkLogger.info("====>>> terminateCall, currentCall != null");
            lc.terminateCall(currentCall);
        } else {
            int callsNum = lc.getCallsNb();
            if (callsNum > 0) {
                SdkLogger.infoToFile("RtcEngine, currentCall is null, CallsNb > 0, terminate all call!");
                lc.terminateAllCalls();
            } else {
                SdkLogger.info("====>>> terminateCall, no call, just handleCallEnd");
                handleCallEnd(new RtcStats());
            }
        }
    }

    /**
     * Static so the static setRegisterEnabled and ReportHandler can check it without an engine
     * instance.
     */
    public static boolean isSdkReady() {
        return FYSipManager.isInstantiated();
    }

    private boolean isInCall() {
        return isSdkReady() && FYSipManager.getLc().isIncall();
    }

    /**
     * Dials the callee and callId stored in SdkConfig. It runs only from onProbeFinished, after a
     * successful setup task and probe. Each failed check reports 300011 through notifyError.
     */
    private void newOutgoingCall(String callee, String callId) {
        if (!isSdkReady()) {
            notifyError(new FYError(300011, "Engine not ready"));
            return;
        }
        if (TextUtils.isEmpty(callee)) {
            notifyError(new FYError(300011, "Callee is empty"));
            return;
        }
        if (TextUtils.isEmpty(callId)) {
            // CallId is not ready, outgoing call failed
            notifyError(new FYError(300011, "CallId is empty"));
            return;
        }
        SdkLogger.infoToFile("RtcEngine, newOutgoingCall [" + CallState.getStateName() + "] , callee:" + callee + ", callId:" + callId);
        // 启动呼叫
        try {
            FYSipCore lc = FYSipManager.getLc();
            // The callee string is parsed as a SIP URL, and its display name is set to the same
            // string, so the far end shows the dialed number.
            FYSipAddress lAddress = lc.interpretUrl(callee);
            lAddress.setDisplayName(callee);// 保证显示的名称是要呼叫的phone号码

            // 目前作为通话流程的一部分，在非WIFI状态下默认开启lowbandwidth
            boolean isLowBandwidthConnection = !NetUtils.isWifiConnected(context);
            CallManager.getInstance().startCall(lAddress, false, isLowBandwidthConnection, callId);
        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, newOutgoingCall error:" + e.getMessage());
            reportErrorCode(300011, "Call outgoing error");
        }
    }

    /**
     * Shared by every public flow; the constructor registers it and doDestroy removes it. All
     * engine-side reactions to SIP events start here.
     */
    private SipListener sipListener = new SipListener() {
        @Override
        public void onDtmf(int dtmf) {
            if (eventHandler != null) {
                eventHandler.onDtmfReceived((char) dtmf);
            }
        }

        @Override
        public void onRegistrationState(FYSipProxyConfig proxy, FYSipCore.RegistrationState state, String message) {
            SdkLogger.info("=====>>>registrationState:" + state + ", msg:" + message);
            if (state == FYSipCore.RegistrationState.RegistrationOk) {
                if (isInCall()) {
                    SdkLogger.info("Get RegistrationOk in call [" + CallState.getStateName() + "], ignore it.");
                } else {
                    // 延时反注册
                    SdkLogger.debug("=====>>>CallType:" + CallState.getStateName() + ", sipOnlineTime:" + SdkConfig.sipOnlineTime);
                    if (reportHandler != null && !reportHandler.hasMessages(-2)) {
                        reportHandler.sendEmptyMessageDelayed(-2, SdkConfig.sipOnlineTime);
                    }
                    if (eventHandler != null) {
                        eventHandler.onCalleePrepareSuccess();
                    }
                }
            } else if (state == FYSipCore.RegistrationState.RegistrationFailed) {
                SdkLogger.errorToFile("RtcEngine, Sip register Error, message=" + message);
            }
        }

        @Override
        public void onCallState(FYSipCall call, FYSipCall.State cstate, String message) {
            String callId = call.getCallId();
            SdkLogger.infoToFile("New call state [" + cstate + "], message [" + message + "], callId=" + callId);
            SdkLogger.info("CallType=" + CallState.getStateName());

            if (cstate == FYSipCall.State.OutgoingInit) {// call start
                if (eventHandler != null) {
                    // Outgoing channel joins do not raise onOutgoingCall. Only peer and PSTN calls
                    // do.
                    if (CallState.isPeer() || CallState.isPstn()) {
                        // 呼出
                        eventHandler.onOutgoingCall(SdkConfig.userId, callUid);
                    }
                }
            } else if (cstate == FYSipCall.State.IncomingReceived) {// call received
                // An incoming call overrides the mode, so handleCallEnd later reports onCallEnd
                // rather than onLeaveChannel.
                CallState.setIncoming();
                // 有电话呼入，取消反注册消息
                cancelMessage(-2);
                if (eventHandler != null) {
                    String remote = "";
                    // The display name is preferred. When it is null, the user part of the remote
                    // URI is used instead.
                    FYSipAddress address = call.getRemoteAddress();
                    if (address != null) {
                        remote = address.getDisplayName();
                    }
                    if (remote == null) {
                        remote = NetUtils.getUserPart(address.asStringUriOnly());
                    }
                    // 来电
                    eventHandler.onIncomingCall(remote);
                }
            } else if (cstate == FYSipCall.State.Error) {
                SdkLogger.errorToFile("RtcEngine, Sip State Error, message=" + message);
                // The SIP reason text becomes one of the 3010xx error codes in reportCallError.
                reportCallError(message);
            } else if (cstate == FYSipCall.State.CallEnd) {
                // A CallEnd whose message starts with "Call declined" reports only error 301001.
                // No stats are built and handleCallEnd is not called.
                if (message != null && message.startsWith("Call declined")) {
                    notifyError(new FYError(301001, "Call declined"));// 被叫拒接的通知
                } else {
                    RtcStats stats = buildRtcStats(call);
                    handleCallEnd(stats);
                }
            } else if (cstate == FYSipCall.State.Connected) {
                if (eventHandler != null) {
                    // In a channel, the TCP receiver starts before onJoinChannelSuccess. Stats
                    // reporting starts only when a handler is set.
                    if (CallState.isChannel()) {
                        // 开始接收服务器消息
                        SdkLogger.debug("======###====>>>> startRecvTcpMsg tcp:" + SdkConfig.tcpAddress);
                        tcpManager.startReceiving();
                        // 进入频道成功
                        eventHandler.onJoinChannelSuccess(SdkConfig.channelId, channelUid);
                    } else {
                        // 呼出、呼入后接通
                        eventHandler.onCallConnect(callUid);
                    }
                    startReportStats();
                }
            } else if (cstate == FYSipCall.State.OutgoingEarlyMedia || cstate == FYSipCall.State.OutgoingRinging) {
                // Only peer calls track early media. The first early-media or ringing event only
                // marks it, and the second stops the local ringback.
                if (!CallState.isPeer()) return;

                if (earlyMediaShown) {// 第二次进入此处时停止回铃
                    NetworkUtil.stopRingback(context);
                }

                earlyMediaShown = true;
            } else if (cstate == FYSipCall.State.CallReleased) {
                // Final state: all per-call state in SdkConfig and in this engine is reset.
                // Registration is turned off, stats reporting stops, and any pending resume in the
                // phone-state receiver is cancelled.
                CallState.setIdle();
                SdkConfig.channelId = null;
                SdkConfig.callId = null;
                SdkConfig.userId = null;
                stopCallFlow = false;
                earlyMediaShown = false;

                setRegisterEnabled(false);

                // 停止通知服务状态
                stopReportStats();
                phoneStateReceiver.cancelPendingResume();
            }
        }
    };

    @Override
    public void onTaskError(int taskId, FYError error) {
        SdkLogger.errorToFile("RtcEngine, " + TaskNames.nameOf(taskId) + ", onTaskFailed=" + error);

        // For these setup ids the engine goes back to idle and clears stopCallFlow and callId
        // before the error is passed on.
        if (taskId == 12 ||
                taskId == 14 ||
                taskId == 15) {
            // 初始化流程均失败
            CallState.setIdle();
            stopCallFlow = false;
            SdkConfig.callId = null;
        }

        notifyError(error);
    }

    @Override
    public void onTaskDone(int taskId, BaseTask task) {
        String taskName = TaskNames.nameOf(taskId);
        SdkLogger.info(taskName + " onTaskSuccess");
        if (taskId == 14 ||
                taskId == 15 ||
                taskId == 12 ||
                taskId == 13) {

            // 若停止call流程,则在任务成功后直接结束
            if (stopCallFlow) {
                SdkLogger.infoToFile("RtcEngine, ====>>> mStopCallFlow true in TaskSuccess, return.");
                stopCallFlow = false;
                return;
            }

            // 配置相关参数到SDK
            FYSipManager.getInstance().configureAccount(SdkConfig.sipAddress, SdkConfig.sipUserId, SdkConfig.sipPassword);
            FYSipManager.getInstance().setupDtmfType(SdkConfig.dtmfType);
            FYSipManager.getInstance().setPstnCall(CallState.isPstn());

            // Id 13 registers (RegistrationOk reports onCalleePrepareSuccess) and probes with type
            // 1 and no listener, so no outgoing call follows. Ids 12, 14 and 15 probe with type 2,
            // and the call is dialed from onProbeFinished.
            if (taskId == 13) {
                setRegisterEnabled(true);
                ProbeBuilder.create().setListener(null).setProbeType(1).start();
            } else {
                // 探测结束后在onProbeFinished中发起呼叫
                ProbeBuilder.create().setListener(this).setProbeType(2).start();
            }

            // A log upload is queued after every successful setup task, whichever probe type
            // follows.
            TaskExecutor.uploadLog(this, context);
        } else if (taskId == 16) {
            if (eventHandler != null) {
                eventHandler.onDialBackSuccess();
            }
        } else if (taskId == 20) {
            // 开始接收服务器消息
            SdkLogger.debug("== monitor success, startRecvTcpMsg tcp:" + SdkConfig.tcpAddress);
            tcpManager.startReceiving();
            if (eventHandler != null) {
                eventHandler.onMonitorSuccess(SdkConfig.channelId, channelUid);
            }
        }
    }

    /**
     * 初始化流程后的探测结束回调
     **/
    @Override
    public void onProbeFinished() {
        if (stopCallFlow) {
            SdkLogger.infoToFile("RtcEngine, ====>>> mStopCallFlow true in onProbeFinished, return.");
            stopCallFlow = false;
        } else {
            // 呼出开始
            newOutgoingCall(SdkConfig.callee, SdkConfig.callId);
        }

        ProbeBuilder.create().setListener(null);
    }

    private void reportCallError(String message) {
        // Unmatched messages, including null, keep the generic 301000. Every comparison ignores
        // case except "Not Online", which must match exactly. For example, "busy here" maps to
        // 301005.
        int error = 301000;
        if ("Call declined".equalsIgnoreCase(message)) {
            error = 301001;
        } else if ("Not Online".equals(message)) {
            error = 301002;
        } else if ("Request Timeout".equalsIgnoreCase(message)) {
            error = 301004;
        } else if ("Busy here".equalsIgnoreCase(message)) {
            error = 301005;
        } else if ("Forbidden".equalsIgnoreCase(message)) {
            error = 301006;
        } else if ("Temporarily unavailable".equalsIgnoreCase(message)) {
            error = 301007;
        } else if ("Service Unavailable".equalsIgnoreCase(message)) {
            error = 301010;
        } else if ("Request terminated".equalsIgnoreCase(message)) {
            error = 301009;
        } else if ("Not Found".equalsIgnoreCase(message)) {
            error = 301003;
        } else if ("Interval too brief".equalsIgnoreCase(message)) {
            error = 301008;
        }
        notifyError(new FYError(error, message));
    }

    private void reportErrorCode(int errorCode, String errorMsg) {
        notifyError(new FYError(errorCode, errorMsg));
    }

    private void notifyError(FYError error) {
        if (eventHandler != null) {
            eventHandler.onError(error);
        }
    }

    /**
     * The callback is chosen from CallState at the moment of the call. Once CallReleased has set
     * idle, a channel end would be reported as onCallEnd.
     */
    private void handleCallEnd(RtcStats stats) {
        if (eventHandler != null) {
            SdkLogger.debug("--- handleCallEnd, callType=" + CallState.getStateName());
            if (CallState.isChannel()) {
                SdkLogger.debug("========###======>>>> CALL_CHANNEL handleCallEnd");
                eventHandler.onLeaveChannel(stats);
            } else {
                eventHandler.onCallEnd(stats);
            }
        }
    }

    /**
     * Any pending report is cancelled first, so at most one -1 message is queued. The first report
     * arrives 2000 ms after Connected.
     */
    private void startReportStats() {
        SdkLogger.info("=====>>> start ReportRtcStats");
        if (reportHandler != null) {
            cancelMessage(-1);
            reportHandler.sendEmptyMessageDelayed(-1, 2000);
        }
    }

    private void stopReportStats() {
        SdkLogger.info("=====>>> stop ReportRtcStats");
        cancelMessage(-1);
    }

    /**
     * Reschedules itself every 2000 ms while a call is active. The first time isInCall is false,
     * it neither reports nor reschedules, so the loop ends.
     */
    private void reportRtcStats() {
        if (isInCall()) {
            if (eventHandler != null) {
                FYSipCall call = FYSipManager.getLc().getCurrentCall();
                RtcStats stats = buildRtcStats(call);
                eventHandler.onRtcStats(stats);
            }
            if (reportHandler != null) {
                reportHandler.sendEmptyMessageDelayed(-1, 2000);
            }
        }
    }

    /**
     * Any exception, such as a null call or null stats, yields an empty RtcStats, so callers
     * always get a non-null object.
     */
    private RtcStats buildRtcStats(FYSipCall call) {
        RtcStats stats;
        try {
            FYSipCallStats callStats = call.getAudioStats();

            stats = new RtcStats();
            stats.downBandWidth = callStats.getDownloadBandwidth();
            stats.upBandWidth = callStats.getUploadBandwidth();
            stats.sendLossRate = callStats.getSenderLossRate();
            stats.recvLossRate = callStats.getReceiverLossRate();
            stats.sendBytes = callStats.getSentBytes();
            stats.recvBytes = callStats.getRecvBytes();

            SdkLogger.info("=====>> Jitter Buffer Size:" + callStats.getJitterBufferSize());
        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, getRtcStats error:" + e.getMessage());
            stats = new RtcStats();
        }
        return stats;
    }

    /**
     * Does nothing once doDestroy has cleared reportHandler.
     */
    private void cancelMessage(int msgType) {
        if (reportHandler != null && reportHandler.hasMessages(msgType)) {
            reportHandler.removeMessages(msgType);
        }
    }

    /**
     * Static so ReportHandler can turn registration off after the engine is gone. refreshRegisters
     * applies the change at once.
     */
    static void setRegisterEnabled(boolean enable) {
        if (isSdkReady()) {
            FYSipManager.getInstance().setRegistrationEnabled(enable);
            FYSipManager.getLc().refreshRegisters();
        }
    }

    // -1: 上报通话统计, -2: 延时反注册
    private static class ReportHandler extends Handler {

        private WeakReference<RtcEngineImpl> engineRef;

        private ReportHandler(RtcEngineImpl engine) {
            engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            if (engineRef == null) return;

            if (msg.what == -2) {
                SdkLogger.info("=====>>> receive unregister delay msg");
                setRegisterEnabled(false);
            } else if (msg.what == -1) {
                RtcEngineImpl engine = engineRef.get();
                if (engine != null) {
                    engine.reportRtcStats();
                }
            }
        }
    }
}
