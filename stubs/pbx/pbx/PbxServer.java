/*
 * PBX stand-in (test and start-command server, plain JDK and Gson): a small server doing the PBX's work
 * with in-memory state. HTTPS API (Ks and FY paths) on 8443, the plain-HTTP bootstrap
 * (/v1/fetchConfig) on 80, the TCP gate on 3014 and connector on 3015 (see Gateway).
 * Every request is a POST, form-encoded (multipart for /v1/uploadLog), and signed:
 *   Ks path (fetchConfig, dial, bindDevice, unbindDevice): signature = md5hex(appId + appToken)
 *   FY path (the others, and fetchConfig with curTime): appId, curTime and
 *   signature = md5hex(appId + appToken + curTime)
 * Replies: {"resultCode":0,"resultMsg":"ok","data":{..}}, or a non-zero resultCode and a message.
 * Host names only; the hosts file next to this package maps them to this machine.
 * Run (Gson on the class path): java -Djavax.net.ssl.trustStore=stubs/pbx/pbx.jks pbx.PbxServer <appId> <appToken>
 */
package pbx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the API by passing each exchange from Api.handle, run on one shared cached pool of daemon
 * threads, into the synchronized serve. The plain-HTTP server answers only /v1/fetchConfig. serve
 * uses the FY signature check when the path is FY-only or the form carries curTime, otherwise the
 * Ks check, and then calls one handler per path. Handlers keep all state in maps guarded by this
 * object's lock: dials per caller, device bindings, channel members with mute flags, and SIP and
 * TCP accounts that are issued once per user and then reused, along with logs and acks. join, mute
 * and hangup send channel changes through the Gateway, and fetchConfig reads the live ports, so
 * start must run before any request reaches those handlers. The list and map accessors give tests
 * copies of this state.
 */
public class PbxServer {

    public static final int HTTPS_PORT = 8443;
    public static final int HTTP_PORT = 80;
    public static final int GATE_PORT = 3014;
    public static final int CONNECTOR_PORT = 3015;
    /** The API's and SIP server's host name (the certificate's name). */
    public static final String HOST = "app.pbx.example";

    /** resultCode values of failed replies */
    public static final int BAD_SIGNATURE = 1;
    public static final int BAD_PARAMETER = 2;
    public static final int NOT_DIALABLE = 3;
    public static final int NO_CHANNEL = 4;
    public static final int NOT_MEMBER = 5;

    /** A device push token bound to a user. */
    public static final class Binding {
        public final String deviceToken;
        public final String pushType;
        public final String deviceType;

        Binding(String deviceToken, String pushType, String deviceType) {
            this.deviceToken = deviceToken;
            this.pushType = pushType;
            this.deviceType = deviceType;
        }
    }

    /** A SIP or TCP account issued to a user. */
    public static final class Credentials {
        public final String user;
        public final String password;

        Credentials(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** Writes the replies and the TCP lines: nulls kept, text as it is. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final List<String> KS_PATHS = Arrays.asList("/v1/fetchConfig", "/v1/dial",
            "/v1/bindDevice", "/v1/unbindDevice");
    private static final List<String> FY_PATHS = Arrays.asList("/v1/fetchConfig",
            "/v1/channel/join", "/v1/channel/mute", "/v1/channel/monitor", "/v1/channel/hangup",
            "/v1/dialPeer", "/v1/dialPstn", "/v1/dialBack", "/v1/calleePrepare", "/v1/uploadLog");

    private final String appId;
    private final String appToken;
    private final String keyStorePath;
    private final String keyStorePassword;
    private final int httpsPort;
    private final int httpPort;
    private final int gatePort;
    private final int connectorPort;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> dials = new HashMap<String, List<String>>();
    private final Map<String, Binding> bindings = new HashMap<String, Binding>();
    /** channel id -> (member user id -> muted), in joining order */
    private final Map<String, LinkedHashMap<String, Boolean>> channels = new HashMap<String, LinkedHashMap<String, Boolean>>();
    private final Map<String, Credentials> sipAccounts = new HashMap<String, Credentials>();
    private final Map<String, Credentials> tcpAccounts = new HashMap<String, Credentials>();
    private final Map<String, Long> uploadedLogs = new LinkedHashMap<String, Long>();
    private final Map<String, List<String>> acks = new HashMap<String, List<String>>();
    private int nextSipUser = 700001;
    private int nextCallId = 1;

    private HttpsServer https;
    private HttpServer http;
    private Gateway gateway;
    private ExecutorService executor;

    /**
     * Default ports; the certificate is read from the key store the JVM trusts
     * (javax.net.ssl.trustStore, password javax.net.ssl.trustStorePassword or "changeit").
     */
    public PbxServer(String appId, String appToken) {
        this(appId, appToken, System.getProperty("javax.net.ssl.trustStore"),
                HTTPS_PORT, HTTP_PORT, GATE_PORT, CONNECTOR_PORT);
    }

    public PbxServer(String appId, String appToken, String keyStorePath,
                     int httpsPort, int httpPort, int gatePort, int connectorPort) {
        this.appId = appId;
        this.appToken = appToken;
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        this.httpsPort = httpsPort;
        this.httpPort = httpPort;
        this.gatePort = gatePort;
        this.connectorPort = connectorPort;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java pbx.PbxServer <appId> <appToken>");
            System.exit(2);
        }
        final PbxServer server = new PbxServer(args[0], args[1]);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("PBX stand-in running: https " + server.https.getAddress().getPort()
                + ", http " + server.http.getAddress().getPort() + ", gate " + server.gateway.gatePort()
                + ", connector " + server.gateway.connectorPort());
        new CountDownLatch(1).await();
    }

    public synchronized void start() throws Exception {
        if (keyStorePath == null) {
            throw new IllegalStateException("no key store: set javax.net.ssl.trustStore");
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = new FileInputStream(keyStorePath);
        try {
            keyStore.load(in, keyStorePassword.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyStorePassword.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pbx-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", new Api(true));
        https.setExecutor(executor);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", new Api(false));
        http.setExecutor(executor);
        gateway = new Gateway(this);
        gateway.start(gatePort, connectorPort);
        https.start();
        http.start();
    }

    public synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // ---- state for tests ----

    /** Forgets every dial, binding, channel, issued account, log and ack, as a newly started PBX. */
    public synchronized void reset() {
        dials.clear();
        bindings.clear();
        channels.clear();
        sipAccounts.clear();
        tcpAccounts.clear();
        uploadedLogs.clear();
        acks.clear();
    }

    /** Callees dialled by a caller, in order (v1/dial, dialPeer, dialPstn, dialBack). */
    public synchronized List<String> dials(String callerUserId) {
        List<String> list = dials.get(callerUserId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The device bound to a user, or null. */
    public synchronized Binding binding(String userId) {
        return bindings.get(userId);
    }

    /** Member user ids of a channel in joining order, or null when there is no such channel. */
    public synchronized List<String> channelMembers(String channelId) {
        Map<String, Boolean> members = channels.get(channelId);
        return members == null ? null : new ArrayList<String>(members.keySet());
    }

    public synchronized boolean isMuted(String channelId, String userId) {
        Map<String, Boolean> members = channels.get(channelId);
        return members != null && Boolean.TRUE.equals(members.get(userId));
    }

    /** User ids whose TCP sessions have entered the channel (they receive its pushes). */
    public synchronized List<String> enteredUsers(String channelId) {
        return gateway == null ? new ArrayList<String>() : gateway.enteredUsers(channelId);
    }

    /** Push message ids a user has acknowledged, in order. */
    public synchronized List<String> acks(String userId) {
        List<String> list = acks.get(userId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized Credentials sipCredentials(String userId) {
        return sipAccounts.get(userId);
    }

    public synchronized Credentials tcpCredentials(String userId) {
        return tcpAccounts.get(userId);
    }

    /** Received log files: name -> size in bytes, in order of arrival. */
    public synchronized Map<String, Long> uploadedLogs() {
        return Collections.unmodifiableMap(new LinkedHashMap<String, Long>(uploadedLogs));
    }

    // ---- used by Gateway, under this object's lock ----

    String appId() {
        return appId;
    }

    /**
     * Null when the user may enter the channel's pushes, else the reason.
     */
    String checkTcpLogin(String appId, String userId, String pwd, String channelId) {
        if (!this.appId.equals(appId)) {
            return "unknown appId";
        }
        Credentials account = tcpAccounts.get(userId);
        if (account == null || !account.password.equals(pwd)) {
            return "invalid userId or pwd";
        }
        if (!channels.containsKey(channelId)) {
            return "no channel " + channelId;
        }
        return null;
    }

    List<Map<String, Object>> memberList(String channelId) {
        Map<String, Boolean> members = channels.get(channelId);
        List<String> ids = members == null ? new ArrayList<String>() : new ArrayList<String>(members.keySet());
        return memberList(channelId, ids);
    }

    void recordAck(String userId, String msgId) {
        listOf(acks, userId).add(msgId);
    }

    // ---- HTTP API ----

    private final class Api implements HttpHandler {
        private final boolean secure;

        Api(boolean secure) {
            this.secure = secure;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                if (!secure && !"/v1/fetchConfig".equals(path)) {
                    reply(exchange, 404, fail(BAD_PARAMETER, "not found: " + path));
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, fail(BAD_PARAMETER, "POST only"));
                } else {
                    Form form = Form.read(exchange.getRequestHeaders().getFirst("Content-Type"),
                            exchange.getRequestBody());
                    Map<String, Object> result = serve(path, form);
                    reply(exchange, result == null ? 404 : 200,
                            result == null ? fail(BAD_PARAMETER, "not found: " + path) : result);
                }
            } catch (IOException e) {
                reply(exchange, 400, fail(BAD_PARAMETER, "bad request: " + e.getMessage()));
            } finally {
                exchange.close();
            }
        }

        private void reply(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
            byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /**
     * One API call; null for an unknown path. fetchConfig is on both paths: the FY form carries
     * curTime.
     */
    private synchronized Map<String, Object> serve(String path, Form form) {
        if (!KS_PATHS.contains(path) && !FY_PATHS.contains(path)) {
            return null;
        }
        boolean fyPath = FY_PATHS.contains(path) && (!KS_PATHS.contains(path) || form.has("curTime"));
        String signatureError = fyPath ? checkFySignature(form) : checkKsSignature(form);
        if (signatureError != null) {
            return fail(BAD_SIGNATURE, signatureError);
        }
        switch (path) {
            case "/v1/fetchConfig":
                return fetchConfig();
            case "/v1/dial":
                return dial(form);
            case "/v1/bindDevice":
                return bindDevice(form);
            case "/v1/unbindDevice":
                return unbindDevice(form);
            case "/v1/channel/join":
                return join(form);
            case "/v1/channel/mute":
                return mute(form);
            case "/v1/channel/monitor":
                return monitor(form);
            case "/v1/channel/hangup":
                return hangup(form);
            case "/v1/dialPeer":
                return dialPeer(form);
            case "/v1/dialPstn":
                return dialPstn(form);
            case "/v1/dialBack":
                return dialBack(form);
            case "/v1/calleePrepare":
                return calleePrepare(form);
            default:
                return uploadLog(form);
        }
    }

    private String checkKsSignature(Form form) {
        return md5Hex(appId + appToken).equals(form.get("signature")) ? null : "invalid signature";
    }

    private String checkFySignature(Form form) {
        if (!appId.equals(form.get("appId"))) {
            return "unknown appId";
        }
        if (!form.has("curTime")) {
            return "curTime is empty";
        }
        return md5Hex(appId + appToken + form.get("curTime")).equals(form.get("signature"))
                ? null : "invalid signature";
    }

    private Map<String, Object> fetchConfig() {
        return ok(obj(
                "serverTime", System.currentTimeMillis(),
                "apiAddress", HOST + ":" + https.getAddress().getPort(),
                "tcpAddress", Gateway.HOST + ":" + gateway.gatePort(),
                "udpProbeTimeout", 3000,
                "dtmfType", "info",
                "sipAddress", HOST,
                "httpTimeout", 10000,
                "sipPublishTimeout", 3000,
                "ispId", "1",
                "enableSinglePort", "N",
                "ptime", 20,
                "upBandWidth", 36,
                "annexb", "N"));
    }

    private Map<String, Object> dial(Form form) {
        Map<String, Object> missing = require(form, "callerUserId");
        if (missing != null) {
            return missing;
        }
        if (!isDialable(form.get("callee"))) {
            return fail(NOT_DIALABLE, "callee is not dialable: '" + form.get("callee") + "'");
        }
        listOf(dials, form.get("callerUserId")).add(form.get("callee"));
        return ok(obj());
    }

    private Map<String, Object> bindDevice(Form form) {
        Map<String, Object> missing = require(form, "userId", "deviceToken");
        if (missing != null) {
            return missing;
        }
        bindings.put(form.get("userId"),
                new Binding(form.get("deviceToken"), form.get("pushType"), form.get("deviceType")));
        return ok(obj());
    }

    private Map<String, Object> unbindDevice(Form form) {
        Map<String, Object> missing = require(form, "userId");
        if (missing != null) {
            return missing;
        }
        bindings.remove(form.get("userId"));
        return ok(obj());
    }

    /**
     * Adds the caller to the channel (made on first join) and issues its SIP account, to call the
     * channel's conference (addressed by the channel id), and its TCP account for the pushes.
     */
    private Map<String, Object> join(Form form) {
        Map<String, Object> missing = require(form, "callerUserId", "channelId");
        if (missing != null) {
            return missing;
        }
        String userId = form.get("callerUserId");
        String channelId = form.get("channelId");
        LinkedHashMap<String, Boolean> members = channels.get(channelId);
        if (members == null) {
            members = new LinkedHashMap<String, Boolean>();
            channels.put(channelId, members);
        }
        if (!members.containsKey(userId)) {
            members.put(userId, false);
            gateway.push(channelId, "add", memberList(channelId, Collections.singletonList(userId)));
        }
        Credentials sip = sipAccount(userId);
        Credentials tcp = tcpAccount(userId);
        return ok(obj("callerVosUserId", sip.user, "callerVosUserPwd", sip.password,
                "callId", newCallId(), "callee", channelId,
                "tcpUserId", tcp.user, "tcpPwd", tcp.password));
    }

    /**
     * userType single: the user; other: every member but the user; all: every member.
     * enable Y mutes, N unmutes.
     */
    private Map<String, Object> mute(Form form) {
        Map<String, Object> missing = require(form, "channelId", "userId", "userType", "enable");
        if (missing != null) {
            return missing;
        }
        String channelId = form.get("channelId");
        String userId = form.get("userId");
        String userType = form.get("userType");
        String enable = form.get("enable");
        LinkedHashMap<String, Boolean> members = channels.get(channelId);
        if (members == null) {
            return fail(NO_CHANNEL, "no channel " + channelId);
        }
        if (!"Y".equals(enable) && !"N".equals(enable)) {
            return fail(BAD_PARAMETER, "enable must be Y or N");
        }
        List<String> targets = new ArrayList<String>();
        if ("single".equals(userType)) {
            if (!members.containsKey(userId)) {
                return fail(NOT_MEMBER, userId + " is not in channel " + channelId);
            }
            targets.add(userId);
        } else if ("other".equals(userType) || "all".equals(userType)) {
            for (String member : members.keySet()) {
                if ("all".equals(userType) || !member.equals(userId)) {
                    targets.add(member);
                }
            }
        } else {
            return fail(BAD_PARAMETER, "unknown userType " + userType);
        }
        boolean muted = "Y".equals(enable);
        for (String target : targets) {
            members.put(target, muted);
        }
        if (!targets.isEmpty()) {
            gateway.push(channelId, muted ? "mute" : "unmute", memberList(channelId, targets));
        }
        return ok(obj());
    }

    /**
     * Issues a TCP account to follow an existing channel's pushes without joining it.
     */
    private Map<String, Object> monitor(Form form) {
        Map<String, Object> missing = require(form, "channelId", "userId");
        if (missing != null) {
            return missing;
        }
        if (!channels.containsKey(form.get("channelId"))) {
            return fail(NO_CHANNEL, "no channel " + form.get("channelId"));
        }
        Credentials tcp = tcpAccount(form.get("userId"));
        return ok(obj("tcpUserId", tcp.user, "tcpPwd", tcp.password));
    }

    /**
     * userType single removes the user; all removes every member and ends the channel.
     */
    private Map<String, Object> hangup(Form form) {
        Map<String, Object> missing = require(form, "channelId", "userId", "userType");
        if (missing != null) {
            return missing;
        }
        String channelId = form.get("channelId");
        String userId = form.get("userId");
        String userType = form.get("userType");
        LinkedHashMap<String, Boolean> members = channels.get(channelId);
        if (members == null) {
            return fail(NO_CHANNEL, "no channel " + channelId);
        }
        if ("single".equals(userType)) {
            if (!members.containsKey(userId)) {
                return fail(NOT_MEMBER, userId + " is not in channel " + channelId);
            }
            List<Map<String, Object>> gone = memberList(channelId, Collections.singletonList(userId));
            members.remove(userId);
            gateway.push(channelId, "del", gone);
        } else if ("all".equals(userType)) {
            List<Map<String, Object>> gone = memberList(channelId);
            members.clear();
            if (!gone.isEmpty()) {
                gateway.push(channelId, "del", gone);
            }
            channels.remove(channelId);
        } else {
            return fail(BAD_PARAMETER, "unknown userType " + userType);
        }
        return ok(obj());
    }

    /**
     * The caller gets its SIP account and calls the callee's SIP user (issued here if new).
     */
    private Map<String, Object> dialPeer(Form form) {
        Map<String, Object> missing = require(form, "calleeUserId", "callerUserId");
        if (missing != null) {
            return missing;
        }
        Credentials sip = sipAccount(form.get("callerUserId"));
        Credentials callee = sipAccount(form.get("calleeUserId"));
        listOf(dials, form.get("callerUserId")).add(form.get("calleeUserId"));
        return ok(obj("callerVosUserId", sip.user, "callerVosUserPwd", sip.password,
                "callId", newCallId(), "callee", callee.user));
    }

    private Map<String, Object> dialPstn(Form form) {
        Map<String, Object> missing = require(form, "callerUserId");
        if (missing != null) {
            return missing;
        }
        String number = form.get("calleePhoneNumber");
        if (!isDialable(number)) {
            return fail(NOT_DIALABLE, "calleePhoneNumber is not dialable: '" + number + "'");
        }
        Credentials sip = sipAccount(form.get("callerUserId"));
        listOf(dials, form.get("callerUserId")).add(number);
        return ok(obj("callerVosUserId", sip.user, "callerVosUserPwd", sip.password,
                "callee", number, "callId", newCallId()));
    }

    /**
     * The PBX calls both numbers itself; only the call id goes back.
     */
    private Map<String, Object> dialBack(Form form) {
        String callee = form.get("calleePhoneNumber");
        String caller = form.get("callerPhoneNumber");
        if (!isDialable(callee)) {
            return fail(NOT_DIALABLE, "calleePhoneNumber is not dialable: '" + callee + "'");
        }
        if (!isDialable(caller)) {
            return fail(NOT_DIALABLE, "callerPhoneNumber is not dialable: '" + caller + "'");
        }
        listOf(dials, caller).add(callee);
        return ok(obj("callId", newCallId()));
    }

    /**
     * The callee gets its SIP account (to register and receive the call) and a TCP account.
     */
    private Map<String, Object> calleePrepare(Form form) {
        Map<String, Object> missing = require(form, "calleeUserId");
        if (missing != null) {
            return missing;
        }
        String userId = form.get("calleeUserId");
        Credentials sip = sipAccount(userId);
        Credentials tcp = tcpAccount(userId);
        return ok(obj("callerVosUserId", sip.user, "callerVosUserPwd", sip.password,
                "calleeUserId", userId, "tcpUserId", tcp.user, "tcpPwd", tcp.password));
    }

    private Map<String, Object> uploadLog(Form form) {
        byte[] data = form.file("filename");
        if (data == null) {
            return fail(BAD_PARAMETER, "file field 'filename' is missing");
        }
        uploadedLogs.put(form.fileName("filename"), (long) data.length);
        return ok(obj());
    }

    // ---- helpers ----

    private List<Map<String, Object>> memberList(String channelId, List<String> userIds) {
        Map<String, Boolean> members = channels.get(channelId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String userId : userIds) {
            boolean muted = members != null && Boolean.TRUE.equals(members.get(userId));
            list.add(obj("userId", userId, "muted", muted));
        }
        return list;
    }

    /** A user's SIP account, issued on first need: a numeric user and a random password. */
    private Credentials sipAccount(String userId) {
        Credentials account = sipAccounts.get(userId);
        if (account == null) {
            account = new Credentials(String.valueOf(nextSipUser++), randomHex(8));
            sipAccounts.put(userId, account);
        }
        return account;
    }

    /** A user's TCP account, issued on first need: the user id and a random password. */
    private Credentials tcpAccount(String userId) {
        Credentials account = tcpAccounts.get(userId);
        if (account == null) {
            account = new Credentials(userId, randomHex(8));
            tcpAccounts.put(userId, account);
        }
        return account;
    }

    private String newCallId() {
        return "call-" + (nextCallId++) + "-" + randomHex(4);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /** Digits, '*', '#' and '+' only, at least one. */
    static boolean isDialable(String number) {
        return number != null && number.matches("[0-9*#+]+");
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(key, list);
        }
        return list;
    }

    private static Map<String, Object> require(Form form, String... names) {
        for (String name : names) {
            if (!form.has(name)) {
                return fail(BAD_PARAMETER, name + " is empty");
            }
        }
        return null;
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        return obj("resultCode", 0, "resultMsg", "ok", "data", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return obj("resultCode", code, "resultMsg", msg);
    }

    /**
     * A map with the given keys and values in order: obj("a", 1, "b", "x").
     */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
