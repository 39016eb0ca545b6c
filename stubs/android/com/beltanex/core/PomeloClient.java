/*
 * Stand-in for the native pomelo client binding (a libpomelo2 Java client built under this class
 * name): a small working replacement of the called members only, a plain TCP client.
 * Wire format, shared with the PBX stand-in (stubs/pbx): one JSON object per line, UTF-8.
 *   request {"id":n,"route":"..","body":{..}}   reply {"id":n,"body":{..}}
 *   push    {"route":"..","body":{..}}          kick  {"kick":true}
 * Events: 0 push (arg1 route, arg2 body text), 1 connected, 2 connect error (a retry follows),
 * 3 connect failed, 4 disconnected, 5 kicked. Return codes: 0 ok, -1 error, -2 timeout, -3 bad
 * JSON, -4 bad argument, -9 wrong state. States: 0 not inited, 1 inited, 2 connecting,
 * 3 connected, 4 disconnecting.
 * Each connection has its own reader thread; events and replies are delivered on it, request
 * timeouts on a shared timer thread.
 */
package com.beltanex.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PomeloClient {

    public interface RequestCallback {
        void handle(int rc, String resp);
    }

    public interface EventHandler {
        void handle(int ev, String arg1, String arg2);
    }

    private static final int RC_OK = 0;
    private static final int RC_ERROR = -1;
    private static final int RC_TIMEOUT = -2;
    private static final int RC_INVALID_JSON = -3;
    private static final int RC_INVALID_ARG = -4;
    private static final int RC_INVALID_STATE = -9;

    private static final int EV_PUSH = 0;
    private static final int EV_CONNECTED = 1;
    private static final int EV_CONNECT_ERROR = 2;
    private static final int EV_CONNECT_FAILED = 3;
    private static final int EV_DISCONNECT = 4;
    private static final int EV_KICKED = 5;

    private static final int ST_NOT_INITED = 0;
    private static final int ST_INITED = 1;
    private static final int ST_CONNECTING = 2;
    private static final int ST_CONNECTED = 3;
    private static final int ST_DISCONNECTING = 4;

    private static final String[] RC_NAMES = {"PC_RC_OK", "PC_RC_ERROR", "PC_RC_TIMEOUT",
            "PC_RC_INVALID_JSON", "PC_RC_INVALID_ARG", "PC_RC_NO_TRANS", "PC_RC_INVALID_THREAD",
            "PC_RC_TRANS_ERROR", "PC_RC_INVALID_ROUTE", "PC_RC_INVALID_STATE", "PC_RC_NOT_FOUND",
            "PC_RC_RESET"};
    private static final String[] EV_NAMES = {"PC_EV_USER_DEFINED_PUSH", "PC_EV_CONNECTED",
            "PC_EV_CONNECT_ERROR", "PC_EV_CONNECT_FAILED", "PC_EV_DISCONNECT",
            "PC_EV_KICKED_BY_SERVER", "PC_EV_UNEXPECTED_DISCONNECT", "PC_EV_PROTO_ERROR"};
    private static final String[] ST_NAMES = {"PC_ST_NOT_INITED", "PC_ST_INITED",
            "PC_ST_CONNECTING", "PC_ST_CONNECTED", "PC_ST_DISCONNECTING"};

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final long RETRY_DELAY_MS = 1000;

    /** libpomelo2 units: 0 debug, 1 info, 2 warn, 3 error, 4 disable. */
    private static volatile int logLevel = 2;
    private static ScheduledExecutorService timer;

    private final Object lock = new Object();
    private final Map<Integer, EventHandler> handlers = new LinkedHashMap<Integer, EventHandler>();
    private final AtomicInteger nextRequestId = new AtomicInteger();
    private int nextHandlerId = 1;
    private int state = ST_NOT_INITED;
    private int maxRetry;
    private Connection connection;

    public PomeloClient() {
    }

    /**
     * Sets the log level of all clients. No TLS is offered, so caFile and caPath are not read.
     */
    public static void libInit(int logLevel, String caFile, String caPath) {
        PomeloClient.logLevel = logLevel;
    }

    /**
     * Stops the shared timer; a later request starts a new one.
     */
    public static void libCleanup() {
        synchronized (PomeloClient.class) {
            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }
        }
    }

    public static String rcToStr(int rc) {
        return rc <= 0 && -rc < RC_NAMES.length ? RC_NAMES[-rc] : "PC_RC_UNKNOWN(" + rc + ")";
    }

    public static String evToStr(int ev) {
        return ev >= 0 && ev < EV_NAMES.length ? EV_NAMES[ev] : "PC_EV_UNKNOWN(" + ev + ")";
    }

    public static String stateToStr(int state) {
        return state >= 0 && state < ST_NAMES.length ? ST_NAMES[state] : "PC_ST_UNKNOWN(" + state + ")";
    }

    /**
     * maxRetry is how often a failed connect is retried (1 s apart) before event 3; -1 retries
     * for ever. TLS and polling are not offered (-4). localStorage is not read: the line protocol
     * keeps no dictionary to cache.
     */
    public int init(boolean enableTls, boolean enablePoll, Object localStorage, int maxRetry) {
        if (enableTls || enablePoll) {
            return RC_INVALID_ARG;
        }
        synchronized (lock) {
            if (state != ST_NOT_INITED) {
                return RC_INVALID_STATE;
            }
            this.maxRetry = maxRetry;
            state = ST_INITED;
        }
        return RC_OK;
    }

    public int addEventHandler(EventHandler handler) {
        synchronized (lock) {
            int id = nextHandlerId++;
            handlers.put(id, handler);
            return id;
        }
    }

    public void rmEventHandler(int handlerId) {
        synchronized (lock) {
            handlers.remove(handlerId);
        }
    }

    /**
     * Drops any connection without events and forgets the handlers; init may be called again.
     */
    public int destroy() {
        Connection old;
        synchronized (lock) {
            if (state == ST_NOT_INITED) {
                return RC_INVALID_STATE;
            }
            old = connection;
            connection = null;
            handlers.clear();
            state = ST_NOT_INITED;
        }
        if (old != null) {
            old.close();
        }
        return RC_OK;
    }

    /**
     * Starts connecting and returns at once; the outcome comes as event 1, or 3 once the retries
     * are used up.
     */
    public int connect(String host, int port) {
        Connection conn;
        synchronized (lock) {
            if (state != ST_INITED) {
                return RC_INVALID_STATE;
            }
            if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
                return RC_INVALID_ARG;
            }
            conn = new Connection(host, port);
            connection = conn;
            state = ST_CONNECTING;
        }
        Thread thread = new Thread(conn, "pomelo-" + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
        return RC_OK;
    }

    /**
     * Closes the connection or stops connecting; event 4 follows from the reader thread.
     */
    public int disconnect() {
        Connection conn;
        synchronized (lock) {
            if (state != ST_CONNECTING && state != ST_CONNECTED) {
                return RC_INVALID_STATE;
            }
            state = ST_DISCONNECTING;
            conn = connection;
        }
        conn.close();
        return RC_OK;
    }

    public int state() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * Sends one request. The callback gets rc 0 and the reply body text, rc -2 (null) when no
     * reply came within timeoutSec, or rc -1 (null) when the connection ended first.
     */
    public int request(String route, String jsonMsg, int timeoutSec, RequestCallback callback) {
        if (route == null || route.isEmpty()) {
            return RC_INVALID_ARG;
        }
        JSONObject line = new JSONObject();
        final int id = nextRequestId.incrementAndGet();
        try {
            line.put("id", id);
            line.put("route", route);
            line.put("body", jsonMsg == null ? new JSONObject() : new JSONObject(jsonMsg));
        } catch (JSONException e) {
            return RC_INVALID_JSON;
        }
        final Connection conn;
        synchronized (lock) {
            if (state != ST_CONNECTED) {
                return RC_INVALID_STATE;
            }
            conn = connection;
        }
        Pending pending = new Pending(callback);
        conn.pending.put(id, pending);
        if (timeoutSec > 0) {
            pending.timeout = timer().schedule(new Runnable() {
                @Override
                public void run() {
                    Pending expired = conn.pending.remove(id);
                    if (expired != null) {
                        expired.complete(RC_TIMEOUT, null);
                    }
                }
            }, timeoutSec, TimeUnit.SECONDS);
        }
        if (!conn.send(line.toString())) {
            conn.pending.remove(id);
            pending.cancelTimeout();
            return RC_ERROR;
        }
        return RC_OK;
    }

    private static ScheduledExecutorService timer() {
        synchronized (PomeloClient.class) {
            if (timer == null) {
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "pomelo-timer");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                executor.setRemoveOnCancelPolicy(true);
                timer = executor;
            }
            return timer;
        }
    }

    private static void log(int level, String msg) {
        if (level >= logLevel) {
            System.err.println("[pomelo] " + msg);
        }
    }

    private void fire(int ev, String arg1, String arg2) {
        List<EventHandler> targets;
        synchronized (lock) {
            targets = new ArrayList<EventHandler>(handlers.values());
        }
        log(0, evToStr(ev) + " " + arg1 + " " + arg2);
        for (EventHandler handler : targets) {
            try {
                handler.handle(ev, arg1, arg2);
            } catch (RuntimeException e) {
                log(3, "event handler threw: " + e);
            }
        }
    }

    private static final class Pending {
        final RequestCallback callback;
        volatile ScheduledFuture<?> timeout;

        Pending(RequestCallback callback) {
            this.callback = callback;
        }

        void cancelTimeout() {
            ScheduledFuture<?> t = timeout;
            if (t != null) {
                t.cancel(false);
            }
        }

        void complete(int rc, String resp) {
            cancelTimeout();
            if (callback != null) {
                try {
                    callback.handle(rc, resp);
                } catch (RuntimeException e) {
                    log(3, "request callback threw: " + e);
                }
            }
        }
    }

    /**
     * One connection: connects (with retries), then reads lines until the socket ends.
     */
    private final class Connection implements Runnable {
        final String host;
        final int port;
        final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
        private Socket socket;
        private Writer out;
        private boolean closing;

        Connection(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void run() {
            int failures = 0;
            while (true) {
                Socket s = new Socket();
                boolean stop;
                synchronized (lock) {
                    stop = closing;
                    socket = s;
                }
                if (stop) {
                    finish(EV_DISCONNECT);
                    return;
                }
                try {
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    break;
                } catch (IOException e) {
                    failures++;
                    log(2, "connect " + host + ":" + port + " failed: " + e.getMessage());
                    synchronized (lock) {
                        stop = closing;
                    }
                    if (stop) {
                        finish(EV_DISCONNECT);
                        return;
                    }
                    if (maxRetry >= 0 && failures > maxRetry) {
                        finish(EV_CONNECT_FAILED);
                        return;
                    }
                    fire(EV_CONNECT_ERROR, null, e.getMessage());
                    synchronized (lock) {
                        if (!closing) {
                            try {
                                lock.wait(RETRY_DELAY_MS);
                            } catch (InterruptedException ie) {
                                closing = true;
                            }
                        }
                    }
                }
            }
            boolean kicked = false;
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                synchronized (lock) {
                    out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                    if (closing) {
                        throw new IOException("closed");
                    }
                    if (connection == this) {
                        state = ST_CONNECTED;
                    }
                }
                fire(EV_CONNECTED, null, null);
                String text;
                while ((text = in.readLine()) != null) {
                    if (text.trim().isEmpty()) {
                        continue;
                    }
                    JSONObject msg;
                    try {
                        msg = new JSONObject(text);
                    } catch (JSONException e) {
                        log(3, "bad line: " + text);
                        continue;
                    }
                    if (msg.optBoolean("kick")) {
                        kicked = true;
                        break;
                    }
                    JSONObject body = msg.optJSONObject("body");
                    String bodyText = body == null ? "{}" : body.toString();
                    if (msg.has("id")) {
                        Pending p = pending.remove(msg.optInt("id"));
                        if (p != null) {
                            p.complete(RC_OK, bodyText);
                        }
                    } else if (msg.has("route")) {
                        fire(EV_PUSH, msg.optString("route"), bodyText);
                    }
                }
            } catch (IOException e) {
                log(1, "connection " + host + ":" + port + " ended: " + e.getMessage());
            }
            close();
            // A socket that ends without a kick line gives event 4 here and leaves the client
            // inited. libpomelo2 reports a drop it did not ask for as PC_EV_UNEXPECTED_DISCONNECT
            // (6). This stub never fires 6 or 7.
            finish(kicked ? EV_KICKED : EV_DISCONNECT);
        }

        /**
         * Pending requests get -1; unless the client was destroyed meanwhile, it goes back to
         * "inited" and the closing event follows.
         */
        private void finish(int ev) {
            boolean current;
            synchronized (lock) {
                current = connection == this;
                if (current) {
                    connection = null;
                    state = ST_INITED;
                }
            }
            for (Integer id : new ArrayList<Integer>(pending.keySet())) {
                Pending p = pending.remove(id);
                if (p != null) {
                    p.complete(RC_ERROR, null);
                }
            }
            if (current) {
                fire(ev, null, null);
            }
        }

        boolean send(String line) {
            Writer w;
            synchronized (lock) {
                w = out;
            }
            if (w == null) {
                return false;
            }
            try {
                synchronized (w) {
                    w.write(line);
                    w.write('\n');
                    w.flush();
                }
                return true;
            } catch (IOException e) {
                log(3, "send failed: " + e.getMessage());
                close();
                return false;
            }
        }

        void close() {
            Socket s;
            synchronized (lock) {
                closing = true;
                s = socket;
                lock.notifyAll();
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }
}
