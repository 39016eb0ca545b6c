/*
 * Wraps a SIP core singleton (FYSipManager and its FYSipCore) as the Ks call engine. The
 * constructor initializes the core factory and manager, attaches one SipListener, stores
 * credentials in static KsConfig fields and registers a PhoneStateReceiver. Calls such as
 * registerSip, dial and bindPushInfo submit background tasks through KsTaskExecutor with this
 * object as listener; their results return through onTaskDone or onTaskError, which configure the
 * SIP account, enable registration or place the outgoing call. SIP events from the listener become
 * KsRtcEventHandler callbacks and CallState updates. setAccount must succeed before registerSip or
 * dial, and doDestroy undoes the constructor's setup.
 */
package com.beltanex.sdk.ks;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.beltanex.base.CallManager;
import com.beltanex.base.FYSipManager;
import com.beltanex.base.NetUtils;
import com.beltanex.base.PhoneStateReceiver;
import com.beltanex.base.SipListener;
import com.beltanex.core.FYSipAddress;
import com.beltanex.core.FYSipCall;
import com.beltanex.core.FYSipCallParams;
import com.beltanex.core.FYSipCore;
import com.beltanex.core.FYSipCoreFactoryImpl;
import com.beltanex.core.FYSipProxyConfig;
import com.beltanex.mediastream.Version;
import com.beltanex.sdk.FYError;
import com.beltanex.sdk.SdkLogger;
import com.beltanex.sdk.call.CallState;
import com.beltanex.sdk.call.LogWriter;
import com.beltanex.sdk.call.Preferences;
import com.beltanex.sdk.task.KsDialTask;
import com.beltanex.sdk.task.KsFetchConfigTask;
import com.beltanex.sdk.task.KsTaskExecutor;
import com.beltanex.sdk.task.BaseTask;
import com.beltanex.sdk.task.TaskNames;
import com.beltanex.sdk.task.TaskResultListener;

/**
 * Implements TaskResultListener because every task is submitted with this as listener, so all task
 * outcomes flow back into onTaskDone and onTaskError below.
 */
public class KsRtcEngineImpl extends KsRtcEngine implements TaskResultListener {

    /**
     * Application context rather than the caller's context, so the engine does not hold an
     * activity; doDestroy sets it to null, after which Preferences calls and task submissions
     * receive null.
     */
    private Context appContext;
    private KsRtcEventHandler eventHandler;
    /**
     * Registered in the constructor and unregistered in doDestroy; the CallReleased branch also
     * asks it to cancel a pending resume.
     */
    private PhoneStateReceiver phoneStateReceiver;

    // Set by registerSip(); onRegistrationOk() is reported only once per request.
    private boolean registerPending;

    // Set when the call is ended while a dial task is still running, so its result is ignored
    private boolean stopCallFlow;

    /**
     * Each branch checks eventHandler for null because doDestroy clears it and updateConfig may
     * replace it with null while SIP events are still arriving.
     */
    private SipListener sipListener = new SipListener() {

        @Override
        public void onDtmf(int dtmf) {
            if(eventHandler != null){
                eventHandler.onDtmfReceived((char) dtmf);
            }
        }

        @Override
        public void onRegistrationState(FYSipProxyConfig config, FYSipCore.RegistrationState state,
                                        String message) {
            SdkLogger.debug("=====>>>registrationState:" + state + ", msg:" + message);
            // RegistrationFailed and RegistrationCleared are always forwarded, whatever
            // registerPending holds, and both reset the flag so only an Ok following a new
            // registerSip is reported.
            if(state == FYSipCore.RegistrationState.RegistrationOk){
                if(registerPending && eventHandler != null){
                    eventHandler.onRegistrationOk();
                    registerPending = false;
                }
            }else if(state == FYSipCore.RegistrationState.RegistrationFailed){
                SdkLogger.errorToFile("RtcEngine, Sip register Error, message=" + message);
                registerPending = false;
                if (eventHandler != null) {
                    eventHandler.onRegistrationFailed(message);
                }
            }else if(state == FYSipCore.RegistrationState.RegistrationCleared){
                registerPending = false;
                if(eventHandler != null){
                    eventHandler.onRegistrationCleared();
                }
                // getLc() is reached through the manager, so keep-alive is switched off only while
                // the manager still exists.
                if(isSipReady()) {
                    FYSipManager.getLc().enableKeepAlive(false);
                }
            }
        }

        @Override
        public void onCallState(FYSipCall call, FYSipCall.State cstate, String message) {
            String callId = call.getCallId();
            SdkLogger.infoToFile("New call state [" + cstate + "], message [" + message + "], callId=" + callId);
            if(cstate == FYSipCall.State.OutgoingInit){
                // CallState tells PhoneStateReceiver that a call is up, as RtcEngineImpl does.
                CallState.setPeer();
                if (eventHandler != null) {
                    eventHandler.onOutgoingCall();
                }
            } else if(cstate == FYSipCall.State.IncomingReceived){
                CallState.setIncoming();
                if(eventHandler != null) {
                    // Only a null display name triggers the fallback to the URI user part; an
                    // empty display name is passed to onIncomingCall as it is.
                    String peerName = "";
                    FYSipAddress remoteAddress = call.getRemoteAddress();
                    if (remoteAddress != null) {
                        peerName = remoteAddress.getDisplayName();
                    }
                    if (peerName == null) {
                        peerName = NetUtils.getUserPart(remoteAddress.asStringUriOnly());
                    }
                    eventHandler.onIncomingCall(peerName);
                }
            }else if(cstate == FYSipCall.State.Error){
                SdkLogger.errorToFile("RtcEngine, Call State Error, message=" + message);
                if (eventHandler != null) {
                    eventHandler.onCallError(message);
                }
            }else if(cstate == FYSipCall.State.CallEnd){
                // onCallError fires when the message starts with "Call declined". Every other end
                // reason, an empty or missing one too, goes to onCallEnd().
                if(message != null && message.startsWith("Call declined")){
                    if (eventHandler != null) {
                        eventHandler.onCallError(message);
                    }
                }else{
                    if (eventHandler != null) {
                        eventHandler.onCallEnd();
                    }
                }
            }else if(cstate == FYSipCall.State.Connected){
                if (eventHandler != null) {
                    eventHandler.onCallConnect();
                }
            }else if(cstate == FYSipCall.State.CallReleased){
                // Final cleanup for every call: CallState goes idle, a leftover stop flag is
                // cleared, and registration is disabled and refreshed, so the account stays
                // unregistered until a registerSip task completes again.
                CallState.setIdle();
                stopCallFlow = false;
                setSipEnabled(false);
                phoneStateReceiver.cancelPendingResume();
            }
        }
    };

    /**
     * Order matters: LogWriter is created before any file logging, the core factory is initialized
     * before the manager is created, and the manager is created only once per process, so later
     * engines share it while each adds its own listener.
     */
    KsRtcEngineImpl(Context context, String appId, String appToken, KsRtcEventHandler handler) {
        appContext = context.getApplicationContext();
        LogWriter.getInstance(appContext);
        FYSipCoreFactoryImpl.initialize();

        if (!FYSipManager.isInstantiated()) {
            FYSipManager.create(appContext);
        }
        FYSipManager.getInstance().addListener(sipListener);
        // Store app credentials and event handler
        storeConfig(appId, appToken, handler);

        // Report base info
        StringBuilder deviceInfo = new StringBuilder();
        // Builds one ';'-separated line such as "kscloud/<version>;<maker>;<model>;<device>;has
        // built-in EC;<media info>;Android <release>, API <level>", logged once per construction.
        deviceInfo.append("kscloud/").append(getVersion()).append(";")
                .append(Build.MANUFACTURER).append(";")
                .append(Build.MODEL).append(";")
                .append(Build.DEVICE).append(";")
                .append((FYSipManager.getInstance().hasBuiltInEchoCanceler()
                        ? "has built-in EC;" : "has no built-in EC;"))
                .append(Version.getInfo()).append(";")
                .append("Android ").append(Build.VERSION.RELEASE).append(", ")
                .append("API ").append(Build.VERSION.SDK_INT);
        SdkLogger.infoToFile("RtcEngine info, " + deviceInfo.toString());

        // Listen for phone state changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneStateReceiver = new PhoneStateReceiver();
        // Registered on the application context; doDestroy unregisters it from the same context,
        // which must still be set at that point.
        appContext.registerReceiver(phoneStateReceiver, intentFilter);
    }

    /**
     * KsConfig fields are static, so new credentials take effect for every engine instance and
     * every later task, not only this object.
     */
    public void updateConfig(String appId, String appToken, KsRtcEventHandler handler){
        storeConfig(appId, appToken, handler);
    }

    private void storeConfig(String appId, String appToken, KsRtcEventHandler handler){
        KsConfig.appId = appId;
        KsConfig.appToken = appToken;
        eventHandler = handler;
    }

    /**
     * The listener is removed before the manager is destroyed, so nothing the teardown reports
     * reaches the handler. Receiver unregistration has its own try so that its failure is logged
     * without skipping the rest, and the finally block always clears the context and handler, even
     * after an exception.
     */
    public void doDestroy(){
        SdkLogger.infoToFile("invoke doDestroy()");
        try {
            if (isSipReady()) {
                FYSipManager.getInstance().removeListener(sipListener);
                FYSipManager.getInstance().destroy();
            }
            KsConfig.initialized = false;
            LogWriter.getExistingInstance().shutdown();
            try {
                appContext.unregisterReceiver(phoneStateReceiver);
            } catch (Exception ex) {
                SdkLogger.errorToFile("RtcEngine, unregister PhoneStateReceiver error:" + ex.getMessage());
            }

        } catch (Exception e) {
            SdkLogger.errorToFile("RtcEngine, doDestroy() error:" + e.getMessage());
        } finally {
            appContext = null;
            eventHandler = null;
        }
    }

    @Override
    public void setAccount(String baseUrl, String username, String password){
        SdkLogger.infoToFile("invoke setAccount(), baseUrl=" + baseUrl + ", username=" + username);
        if (TextUtils.isEmpty(baseUrl)){
            notifyError(new FYError(KsErrorCode.ARG_ERROR, "baseUrl is empty"));
            return;
        }
        if (TextUtils.isEmpty(username)){
            notifyError(new FYError(KsErrorCode.ARG_ERROR, "username is empty"));
            return;
        }
        if (TextUtils.isEmpty(password)){
            notifyError(new FYError(KsErrorCode.ARG_ERROR, "password is empty"));
            return;
        }

        // Normalizes the base URL to end with one slash: "api" is stored as "api/", while "api/"
        // is stored unchanged.
        if(!baseUrl.endsWith("/")) {
            KsConfig.baseUrl = baseUrl + "/";
        }else{
            KsConfig.baseUrl = baseUrl;
        }
        KsConfig.username = username;
        KsConfig.password = password;

        // Cleared on every successful call, even when the same values are set again.
        KsConfig.initialized = false;
    }

    /**
     * Only checks that the three settings are non-empty; nothing here contacts the server.
     */
    private boolean hasAccount(){
        return !TextUtils.isEmpty(KsConfig.baseUrl) &&
                !TextUtils.isEmpty(KsConfig.username) &&
                !TextUtils.isEmpty(KsConfig.password);
    }

    @Override
    public void registerSip() {
        SdkLogger.infoToFile("invoke registerSip()");
        if(!hasAccount()){
            reportError(KsErrorCode.INNER_ERROR, "Need setAccount first.");
            return;
        }
        // Set before submission so the RegistrationOk that follows task 64's completion
        // (configureAccount, then setSipEnabled(true)) is the one reported.
        registerPending = true;
        KsTaskExecutor.submitTask(64, this, appContext, null);
    }

    @Override
    public void unregisterSip(){
        SdkLogger.infoToFile("invoke unregisterSip()");
        setSipEnabled(false);
    }

    /**
     * refreshRegisters applies the new flag immediately instead of waiting for the next refresh;
     * without a manager, an INNER_ERROR is reported instead.
     */
    private void setSipEnabled(boolean enable){
        if (isSipReady()) {
            FYSipManager.getInstance().setRegistrationEnabled(enable);
            FYSipManager.getLc().refreshRegisters();
        }else{
            notifyError(new FYError(KsErrorCode.INNER_ERROR, "Engine not ready"));
        }
    }

    @Override
    public void dial(String calleeNumber){
        SdkLogger.infoToFile("invoke dial(), callee=" + calleeNumber);
        if(!hasAccount()){
            reportError(KsErrorCode.INNER_ERROR, "Need setAccount first.");
            return;
        }

        if (TextUtils.isEmpty(calleeNumber)) {
            notifyError(new FYError(KsErrorCode.CALL_OUTGOING_ERROR, "callee is empty"));
            return;
        }

        // Cleared so an endCall made during an earlier dial cannot cancel this one; the task's
        // completion lands in onTaskDone case 61, which starts the SIP call with the task's
        // callee.
        stopCallFlow = false;
        KsTaskExecutor.dial(this, appContext, KsConfig.username, calleeNumber);

    }

    @Override
    public void endCall(){
        SdkLogger.infoToFile("invoke endCall()");
        terminateCurrentCall();
    }

    @Override
    public void answerCall(){
        // Answers the core's current call, or else a call still in IncomingReceived; the loop does
        // not stop at the first match, so with several ringing calls the last one in getCalls() is
        // answered.
        boolean isLowBandwidthConnection = false;
        SdkLogger.infoToFile("invoke answerCall()");
        if (!isSipReady()) {
            reportError(KsErrorCode.CALL_ANSWER_ERROR, "Engine not ready");
            return;
        }
        FYSipCore lc = FYSipManager.getLc();
        FYSipCall currentCall = lc.getCurrentCall();

        if (currentCall == null) {
            // Fall back to a call that is still ringing
            FYSipCall[] calls = lc.getCalls();
            for (FYSipCall call : calls) {
                if (call != null && FYSipCall.State.IncomingReceived == call.getState()) {
                    currentCall = call;
                }
            }
            if (currentCall == null) {
                reportError(KsErrorCode.CALL_ANSWER_ERROR, "No call to answer");
                return;
            }
        }

        // Audio only, with low-bandwidth mode when NetUtils does not report a high-bandwidth link;
        // if params cannot be created, acceptCallWithParams is still called with null.
        FYSipCallParams params = lc.createCallParams(currentCall);
        if (params != null) {
            params.setVideoEnabled(false);
            if (!NetUtils.isHighBandwidthConnection(appContext)) {
                isLowBandwidthConnection = true;
            }
            if (isLowBandwidthConnection) {
                params.enableLowBandwidth(true);
                SdkLogger.trace("Low bandwidth enabled in call params");
            }
        }else{
            SdkLogger.errorToFile("RtcEngine, Could not create call params for call");
        }

        // A false return is reported as CALL_ANSWER_ERROR; success is signalled later by the
        // Connected state in the listener.
        if (!FYSipManager.getInstance().acceptCallWithParams(currentCall, params)) {
            SdkLogger.infoToFile("RtcEngine, Answer call failed");
            reportError(KsErrorCode.CALL_ANSWER_ERROR, "Answer call failed");
        }
    }

    @Override
    public void muteLocalAudio(boolean mute){
        SdkLogger.infoToFile("invoke muteLocalAudio(), enable=" + mute);
        try {
            if (isInCall()) {
                FYSipManager.getLc().muteMic(mute);
            } else {
                SdkLogger.printInfo("muteLocalAudio failed, not in channel or call.");
            }
        }catch (Exception e){
            SdkLogger.errorToFile("RtcEngine, muteLocalAudio error:" + e.getMessage());
        }
    }

    @Override
    public void enableSpeaker(boolean enabled){
        SdkLogger.infoToFile("invoke enableSpeaker(), enable=" + enabled);
        try {
            if (isInCall()) {
                if (enabled) {
                    FYSipManager.getInstance().routeAudioToSpeaker();
                } else {
                    FYSipManager.getInstance().routeAudioToReceiver();
                }
            } else {
                SdkLogger.printInfo("setEnableSpeaker failed, not in channel or call.");
            }
        }catch (Exception e){
            SdkLogger.errorToFile("RtcEngine, setEnableSpeaker error:" + e.getMessage());
        }
    }

    @Override
    public void setRing(Uri ring){
        SdkLogger.infoToFile("invoke setRing(), ringtone=" + ring);
        String ringStr;
        // A null ringtone is stored as the string "no_ring", and getRing returns that stored
        // string as it is.
        if (ring == null) {
            ringStr = "no_ring";
        }else{
            ringStr = ring.toString();
        }
        Preferences.setRingtone(appContext, ringStr);
    }

    @Override
    public String getRing(){
        SdkLogger.infoToFile("invoke getRing()");
        return Preferences.getRingtone(appContext);
    }

    @Override
    public void enableVibrator(boolean enableVibrator){
        SdkLogger.infoToFile("invoke enableVibrator(), enable=" + enableVibrator);
        Preferences.setVibratorEnabled(appContext, enableVibrator);
    }

    @Override
    public boolean isVibratorEnabled(){
        SdkLogger.infoToFile("invoke isVibratorEnabled()");
        return Preferences.isVibratorEnabled(appContext);
    }

    @Override
    public void bindPushInfo(String username, String deviceToken, String pushType){
        SdkLogger.infoToFile("invoke bindPushInfo(), username=" + username + ", deviceToken=" + deviceToken + ", pushType=" + pushType);
        // No argument checks here; the outcome comes back as onBindDeviceSuccess from task 62 or
        // as onError through onTaskError. Unbinding below reports through task 63 the same way.
        KsTaskExecutor.bindDevice(this, appContext,username,deviceToken,pushType);
    }

    @Override
    public void unbindPushInfo(String username){
        SdkLogger.infoToFile("invoke unbindPushInfo(), username=" + username);
        KsTaskExecutor.unbindDevice(this, appContext,username);
    }

    @Override
    public void sendDtmf(char dtmfChar){
        SdkLogger.infoToFile("invoke sendDtmf(), dtmf=" + dtmfChar);
        if(!isInCall()){
            reportError(KsErrorCode.DTMF_SEND_ERROR, "Can not send dtmf when not in call");
        } else {
            FYSipCore feiyuCore = FYSipManager.getLc();
            // Sends the digit to the remote side and also plays it locally, so the user hears the
            // key press.
            feiyuCore.sendDtmf(dtmfChar);
            feiyuCore.playDtmf(dtmfChar, 100);
        }
    }

    /**
     * The stop flag is set before the readiness check, so even when the engine is not ready a dial
     * task still running has its result dropped in onTaskDone case 61.
     */
    private void terminateCurrentCall() {
        stopCallFlow = true;
        if (!isSipReady()) {
            reportError(KsErrorCode.CALL_END_ERROR, "FYRtcEngine not ready");
            return;
        }

        FYSipCore feiyuCore = FYSipManager.getLc();
        FYSipCall currentCall = feiyuCore.getCurrentCall();

        // Three cases: end the current call; else end all calls when any exist; else no SIP call
        // exists yet (for example, ended while the dial task runs) and onCallEnd is raised
        // directly so the caller still sees the end.
        if (currentCall != null) {
            SdkLogger.debug("====>>> terminateCall, currentCall != null");
            feiyuCore.terminateCall(currentCall);
        } else if (feiyuCore.getCallsNb() > 0){
            SdkLogger.infoToFile("RtcEngine, currentCall is null, CallsNb > 0, terminate all call!");
            feiyuCore.terminateAllCalls();
        } else {
            SdkLogger.debug("====>>> terminateCall, no call, just handleCallEnd");
            if(eventHandler != null){
                eventHandler.onCallEnd();
            }
        }
    }

    /**
     * Readiness only means the manager is instantiated; registration state is not checked.
     */
    public static boolean isSipReady() {
        return FYSipManager.isInstantiated();
    }

    private boolean isInCall(){
        if(isSipReady()){
            return FYSipManager.getLc().isIncall();
        }
        return false;
    }

    @Override
    public void onTaskError(int taskId, FYError error) {
        String taskName = TaskNames.nameOf(taskId);
        SdkLogger.errorToFile("RtcEngine, " + taskName + ", onTaskFailed=" + error);
        // Clears the stop flag because a failed task produces no call; the task's FYError is
        // forwarded unchanged.
        stopCallFlow = false;
        notifyError(error);
    }

    @Override
    public void onTaskDone(int taskId, BaseTask task) {
        String taskName = TaskNames.nameOf(taskId);
        SdkLogger.debug(taskName + " onTaskSuccess, taskId=" + taskId);
        // For tasks 60 and 64 the SIP account is configured from KsConfig before the per-task
        // step, so for task 64 the account is set before registration is enabled.
        if(taskId == 60
                || taskId == 64) {
            FYSipManager.getInstance().configureAccount(KsConfig.sipAddress, KsConfig.username, KsConfig.password);
        }
        switch (taskId) {
            case 60://Fetch config task done

                // The cast relies on task 60 always being a KsFetchConfigTask; startNextTask
                // continues its chain, whose later result arrives here again.
                KsFetchConfigTask fetchTask = (KsFetchConfigTask) task;
                fetchTask.startNextTask();

                break;
            case 61://Start dial task done

                // endCall ran while the dial task was in flight: the call is not started, and the
                // flag is reset so the next dial proceeds.
                if(stopCallFlow){
                    SdkLogger.infoToFile("RtcEngine, ====>>> mStopCallFlow true in TaskSuccess, return.");
                    stopCallFlow = false;
                    break;
                }
                KsDialTask dialTask = (KsDialTask) task;
                startOutgoingCall(dialTask.getCallee());

                break;
            case 62:
                if(eventHandler != null){
                    eventHandler.onBindDeviceSuccess();
                }
                break;

            case 63:
                if(eventHandler != null){
                    eventHandler.onUnbindDeviceSuccess();
                }
                break;

            case 64://Register sip task done
                SdkLogger.debug("RtcEngine, ====>>> enableSipRegister");
                setSipEnabled(true);
                break;
        }

    }

    private void reportError(int errorCode, String errorMsg) {
        notifyError(new FYError(errorCode, errorMsg));
    }

    private void notifyError(FYError error) {
        if (eventHandler != null) {
            eventHandler.onError(error);
        }
    }

    /**
     * The callee is passed through interpretUrl and also used as the display name; low bandwidth
     * is chosen as in answerCall. Any exception while building or starting the call is logged and
     * reported with the same code as the checks above.
     */
    private void startOutgoingCall(String callee) {
        if (!isSipReady()) {
            notifyError(new FYError(300011, "Engine not ready"));
            return;
        }
        if (TextUtils.isEmpty(callee)) {
            notifyError(new FYError(300011, "Callee is empty"));
            return;
        }
        SdkLogger.infoToFile("RtcEngine, newOutgoingCall , callee:" + callee);
        try {
            FYSipCore core = FYSipManager.getLc();
            FYSipAddress lAddress = core.interpretUrl(callee);
            lAddress.setDisplayName(callee);
            boolean isLowBandwidthConnection = !NetUtils.isHighBandwidthConnection(appContext);
            CallManager.getInstance().startCall(lAddress, false, isLowBandwidthConnection, "");
        }catch (Exception e){
            SdkLogger.errorToFile("RtcEngine, newOutgoingCall error:" + e.getMessage());
            reportError(300011, "Call outgoing error");
        }
    }

}
