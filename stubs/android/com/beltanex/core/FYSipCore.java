// Stand-in for the native SIP/RTP engine (com.beltanex.core): a small working replacement of the
// called members only. It runs in-process with no network or audio device: it keeps proxy configs,
// auth infos, calls and the LpConfig file, and reports registration and call states to its listener
// as the engine does. The server and the remote party are played through FarEnd.
package com.beltanex.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine core. Every event goes to the listener at once, on the calling thread.
 */
public class FYSipCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    /**
     * Signalling ports, kept in the config (-1 = random port).
     */
    public static class Transports {
        public int udp;
        public int tcp;
        public int tls;
    }

    /**
     * Result of publish(). Progress comes at once on the caller's thread; Ok (with the body of the
     * server's answer) or Error (with its reason phrase) later, on the thread that plays the far end.
     */
    public interface PublishListener {
        void onPublishState(PublishState state, String body);
    }

    /** The core of this device, the one FarEnd talks to; null once destroyed. */
    static FYSipCore device;

    private FYSipCoreListener listener;
    private final LpConfig config;
    private final List<FYSipProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<FYSipAuthInfo> authInfos = new ArrayList<>();
    private FYSipProxyConfig defaultProxyConfig;
    private final List<FYSipCall> calls = new ArrayList<>();
    private FYSipCall currentCall;
    private boolean micMuted;
    private boolean ringbackPlaying;
    private String publishBody;
    private PublishListener publishListener;

    FYSipCore(FYSipCoreListener listener, LpConfig config) {
        this.listener = listener;
        this.config = config;
        synchronized (FYSipCore.class) {
            device = this;
        }
        log(4, "Core started");
    }

    public LpConfig getConfig() {
        return config;
    }

    // ---- accounts and registration

    public synchronized FYSipProxyConfig createProxyConfig(String identity, String proxy, String route,
                                                           boolean enableRegister) throws FYSipCoreException {
        return new FYSipProxyConfig(FYSipAddress.parse(identity), FYSipAddress.parse(proxy), route,
                enableRegister);
    }

    /**
     * The first config added becomes the default.
     */
    public synchronized void addProxyConfig(FYSipProxyConfig cfg) {
        proxyConfigs.add(cfg);
        if (defaultProxyConfig == null) {
            defaultProxyConfig = cfg;
        }
    }

    public synchronized FYSipProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new FYSipProxyConfig[0]);
    }

    public synchronized void setDefaultProxyConfig(FYSipProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    /**
     * Drops every proxy config without unregistering it, so no event is reported.
     */
    public synchronized void clearProxyConfigs() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public synchronized void addAuthInfo(FYSipAuthInfo info) {
        authInfos.add(info);
    }

    public synchronized void clearAuthInfos() {
        authInfos.clear();
    }

    /**
     * Sends REGISTER for every config with registration enabled: Progress, then Ok when an auth
     * info answers the challenge, Failed otherwise. A config that is disabled while registered
     * unregisters: Progress, then Cleared.
     */
    public synchronized void refreshRegisters() {
        for (FYSipProxyConfig cfg : proxyConfigs) {
            if (cfg.isRegisterEnabled()) {
                setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
                if (findAuthInfo(cfg) != null) {
                    setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
                } else {
                    setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
                }
            } else if (cfg.getState() == RegistrationState.RegistrationOk) {
                setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Unregistration in progress");
                setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
            }
        }
    }

    private FYSipAuthInfo findAuthInfo(FYSipProxyConfig cfg) {
        for (FYSipAuthInfo info : authInfos) {
            if (info.canAuthenticate(cfg.getUserName(), cfg.getDomain())) {
                return info;
            }
        }
        return null;
    }

    private void setRegistrationState(FYSipProxyConfig cfg, RegistrationState state, String message) {
        cfg.setState(state);
        log(4, "Registration of " + cfg.getIdentity() + ": " + state + " (" + message + ")");
        if (listener != null) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    // ---- settings

    public synchronized Transports getSignalingTransportPorts() {
        Transports tr = new Transports();
        tr.udp = config.getInt("sip", "sip_port", 5060);
        tr.tcp = config.getInt("sip", "sip_tcp_port", 5060);
        tr.tls = config.getInt("sip", "sip_tls_port", -1);
        return tr;
    }

    public synchronized void setSignalingTransportPorts(Transports tr) {
        config.setInt("sip", "sip_port", tr.udp);
        config.setInt("sip", "sip_tcp_port", tr.tcp);
        config.setInt("sip", "sip_tls_port", tr.tls);
    }

    /**
     * One port for signalling and media.
     */
    public void enableSinglePort(boolean enable) {
        config.setBool("sip", "single_port", enable);
    }

    /**
     * G.729 Annex B (silence suppression).
     */
    public void enableAnnexb(boolean enable) {
        config.setBool("audio", "annexb", enable);
    }

    public void enableKeepAlive(boolean enable) {
        config.setBool("sip", "keepalive", enable);
    }

    public boolean isKeepAliveEnabled() {
        return config.getBool("sip", "keepalive", false);
    }

    /**
     * DTMF goes in SIP INFO requests when true, as RFC 2833 RTP events otherwise.
     */
    public void setUseInfoForDtmf(boolean useInfo) {
        config.setBool("sip", "use_info", useInfo);
    }

    // ---- calls

    /**
     * A user name or number is completed with the default account's domain (and its dial
     * prefix for numbers); a sip: or sips: URI is taken as it is.
     */
    public synchronized FYSipAddress interpretUrl(String url) throws FYSipCoreException {
        String text = url == null ? "" : url.trim();
        if (text.startsWith("sip:") || text.startsWith("sips:") || text.indexOf('<') >= 0) {
            return FYSipAddress.parse(text);
        }
        if (text.indexOf('@') > 0) {
            return FYSipAddress.parse("sip:" + text);
        }
        if (text.length() == 0 || defaultProxyConfig == null) {
            throw new FYSipCoreException("Cannot make a SIP address of [" + url + "]");
        }
        String prefix = defaultProxyConfig.getDialPrefix();
        if (prefix != null && text.matches("\\+?[0-9]+")) {
            text = prefix + text;
        }
        return FYSipAddress.parse("sip:" + text + "@" + defaultProxyConfig.getDomain());
    }

    /**
     * Params for a new call (call null) or a copy of the call's current ones.
     */
    public synchronized FYSipCallParams createCallParams(FYSipCall call) {
        return call == null ? new FYSipCallParams() : call.getCurrentParams().copy();
    }

    /**
     * Sends INVITE: OutgoingInit, OutgoingProgress, then OutgoingRinging; the rest is up to the far
     * end. The call becomes the current call.
     */
    public synchronized FYSipCall inviteAddressWithParams(FYSipAddress to, FYSipCallParams params)
            throws FYSipCoreException {
        if (to == null) {
            throw new FYSipCoreException("No address to call");
        }
        FYSipCall call = new FYSipCall(false, to, params == null ? new FYSipCallParams() : params.copy());
        calls.add(call);
        currentCall = call;
        setCallState(call, FYSipCall.State.OutgoingInit, "Starting outgoing call");
        setCallState(call, FYSipCall.State.OutgoingProgress, "Outgoing call in progress");
        setCallState(call, FYSipCall.State.OutgoingRinging, "Remote ringing");
        ringbackPlaying = true;
        return call;
    }

    /**
     * Answers a ringing incoming call: Connected, then StreamsRunning. Null params keep the call's
     * own.
     */
    public synchronized void acceptCallWithParams(FYSipCall call, FYSipCallParams params)
            throws FYSipCoreException {
        if (call == null || !calls.contains(call) || call.getState() != FYSipCall.State.IncomingReceived) {
            throw new FYSipCoreException("No incoming call to accept");
        }
        if (params != null) {
            call.setParams(params.copy());
        }
        connect(call);
    }

    public synchronized void terminateCall(FYSipCall call) {
        if (call != null && calls.contains(call)) {
            end(call, FYSipCall.State.CallEnd, "Call terminated");
        }
    }

    public synchronized void terminateAllCalls() {
        for (FYSipCall call : getCalls()) {
            end(call, FYSipCall.State.CallEnd, "Call terminated");
        }
    }

    /**
     * The outgoing call or the answered call; null while only an incoming call rings or every
     * call is paused.
     */
    public synchronized FYSipCall getCurrentCall() {
        return currentCall;
    }

    public synchronized FYSipCall[] getCalls() {
        return calls.toArray(new FYSipCall[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public synchronized boolean isIncall() {
        return currentCall != null;
    }

    public synchronized void muteMic(boolean mute) {
        micMuted = mute;
        log(4, "Microphone " + (mute ? "muted" : "unmuted"));
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    /**
     * Sends a DTMF digit to the far end of the current call.
     */
    public synchronized void sendDtmf(char digit) {
        if (currentCall == null) {
            log(8, "No call to send DTMF " + digit + " on");
            return;
        }
        currentCall.addSentDtmf(digit);
        log(4, "Sent DTMF " + digit + (config.getBool("sip", "use_info", false) ? " in SIP INFO" : " as RFC 2833 event"));
    }

    /**
     * The stand-in has no audio device, so the local tone is only logged.
     */
    public void playDtmf(char digit, int durationMs) {
        log(1, "Playing DTMF tone " + digit + " for " + durationMs + " ms");
    }

    /**
     * Stops the local ringback tone of an outgoing call; it also stops when the call connects or
     * ends. The stand-in has no audio device, so the tone is only logged.
     */
    public synchronized void stopRinging() {
        if (ringbackPlaying) {
            ringbackPlaying = false;
            log(1, "Ringback tone stopped");
        }
    }

    /**
     * Puts every connected call on hold: Pausing, then Paused.
     */
    public synchronized void pauseAllCalls() {
        for (FYSipCall call : getCalls()) {
            FYSipCall.State state = call.getState();
            if (state == FYSipCall.State.Connected || state == FYSipCall.State.StreamsRunning) {
                setCallState(call, FYSipCall.State.Pausing, "Pausing call");
                call.stopStreams();
                setCallState(call, FYSipCall.State.Paused, "Call paused");
                if (currentCall == call) {
                    currentCall = null;
                }
            }
        }
    }

    /**
     * Takes a paused call off hold: Resuming, then StreamsRunning. False if the call is not paused
     * or another call is current.
     */
    public synchronized boolean resumeCall(FYSipCall call) {
        if (call == null || call.getState() != FYSipCall.State.Paused || currentCall != null) {
            return false;
        }
        currentCall = call;
        setCallState(call, FYSipCall.State.Resuming, "Resuming");
        startStreams(call);
        return true;
    }

    // ---- publish

    /**
     * Sends PUBLISH with an event package and a text body to toAddress (a SIP URI). The listener
     * gets Progress at once, then Ok with the answer's body or Error with its reason once the far
     * end answers (FarEnd.answerPublish / failPublish). A new publish replaces an unanswered one.
     */
    public synchronized void publish(String toAddress, String event, String body, PublishListener listener) {
        try {
            FYSipAddress.parse(toAddress);
        } catch (FYSipCoreException e) {
            log(16, e.getMessage());
            listener.onPublishState(PublishState.Error, "Bad request");
            return;
        }
        log(4, "PUBLISH " + toAddress + ", Event: " + event + ", body: " + body);
        publishBody = "Event: " + event + "\n" + body;
        publishListener = listener;
        listener.onPublishState(PublishState.Progress, null);
    }

    public synchronized void destroy() {
        log(4, "Core destroyed");
        listener = null;
        for (FYSipCall call : calls) {
            call.stopStreams();
        }
        calls.clear();
        currentCall = null;
        config.sync();
        synchronized (FYSipCore.class) {
            if (device == this) {
                device = null;
            }
        }
    }

    // ---- the far end (called through FarEnd)

    synchronized FYSipCall remoteRing(String callerNumber) throws FYSipCoreException {
        FYSipProxyConfig registered = null;
        for (FYSipProxyConfig cfg : proxyConfigs) {
            if (cfg.getState() == RegistrationState.RegistrationOk) {
                registered = cfg;
            }
        }
        if (registered == null) {
            throw new FYSipCoreException("No registered account: the server cannot reach this device");
        }
        FYSipAddress from = FYSipAddress.parse("sip:" + callerNumber + "@" + registered.getDomain());
        FYSipCall call = new FYSipCall(true, from, new FYSipCallParams());
        calls.add(call);
        setCallState(call, FYSipCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    synchronized void remoteAnswer() throws FYSipCoreException {
        FYSipCall call = lastCall(false);
        FYSipCall.State state = call.getState();
        if (state != FYSipCall.State.OutgoingProgress && state != FYSipCall.State.OutgoingRinging
                && state != FYSipCall.State.OutgoingEarlyMedia) {
            throw new FYSipCoreException("The outgoing call is not ringing: " + state);
        }
        connect(call);
    }

    /**
     * Ends the far end's last call with a final state and reason.
     */
    synchronized void remoteEnd(FYSipCall.State state, String reason) throws FYSipCoreException {
        end(lastCall(true), state, reason);
    }

    synchronized void remoteDtmf(char digit) throws FYSipCoreException {
        FYSipCall call = lastCall(true);
        log(4, "Received DTMF " + digit);
        if (listener != null) {
            listener.dtmfReceived(this, call, digit);
        }
    }

    synchronized String receivedDtmf() throws FYSipCoreException {
        return lastCall(true).getSentDtmf();
    }

    synchronized String pendingPublish() {
        return publishBody;
    }

    synchronized void answerPublish(PublishState state, String body) throws FYSipCoreException {
        if (publishListener == null) {
            throw new FYSipCoreException("No PUBLISH waits for an answer");
        }
        PublishListener target = publishListener;
        publishListener = null;
        publishBody = null;
        log(4, "PUBLISH answered: " + state + " " + body);
        target.onPublishState(state, body);
    }

    /**
     * The newest call, or the newest call of this device's own making when incomingToo is false.
     */
    private FYSipCall lastCall(boolean incomingToo) throws FYSipCoreException {
        for (int i = calls.size() - 1; i >= 0; i--) {
            FYSipCall call = calls.get(i);
            if (incomingToo || !call.isIncoming()) {
                return call;
            }
        }
        throw new FYSipCoreException("No call with the far end");
    }

    // ---- state changes

    private void connect(FYSipCall call) {
        stopRinging();
        currentCall = call;
        setCallState(call, FYSipCall.State.Connected, "Connected");
        startStreams(call);
    }

    private void startStreams(FYSipCall call) {
        call.startStreams(config.getInt("audio", "ptime", 20), config.getInt("rtp", "audio_jitt_comp", 60));
        setCallState(call, FYSipCall.State.StreamsRunning, "Streams running");
    }

    private void end(FYSipCall call, FYSipCall.State state, String reason) {
        stopRinging();
        call.stopStreams();
        calls.remove(call);
        if (currentCall == call) {
            currentCall = null;
        }
        setCallState(call, state, reason);
        setCallState(call, FYSipCall.State.CallReleased, "Call released");
    }

    private void setCallState(FYSipCall call, FYSipCall.State state, String message) {
        call.setState(state);
        log(4, "Call " + call.getCallId() + " with " + call.getRemoteAddress().asStringUriOnly() + ": "
                + state + " (" + message + ")");
        if (listener != null) {
            listener.callState(this, call, state, message);
        }
    }

    private void log(int level, String message) {
        FYSipCoreFactory.log(level, message);
    }
}
