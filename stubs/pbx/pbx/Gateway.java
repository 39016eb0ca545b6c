/*
 * PBX stand-in (test and start-command server, plain JDK and Gson): the TCP push gateway, a gate and a
 * connector speaking JSON lines (UTF-8, one object per line):
 *   request {"id":n,"route":"..","body":{..}}   reply {"id":n,"body":{..}}
 *   push    {"route":"..","body":{..}}          kick  {"kick":true}
 * The gate answers gate.gateHandler.queryEntry with the connector's host and port. The connector
 * logs a user into a channel's pushes (connector.entryHandler.enter, with the TCP credentials the
 * HTTP API issued), takes channel.channelHandler.ack for each push, and pushes "onConference"
 * to the channel's entered sessions. All state is guarded by the PbxServer's lock.
 */
package pbx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Gateway {

    /** The host name the gate and the connector are reached by. */
    static final String HOST = "localhost";

    private final PbxServer pbx;
    private final List<Session> sessions = new ArrayList<Session>();
    private final String msgIdPrefix = Long.toString(System.currentTimeMillis(), 36) + "-";
    private ServerSocket gate;
    private ServerSocket connector;
    private int nextMsgId = 1;

    Gateway(PbxServer pbx) {
        this.pbx = pbx;
    }

    void start(int gatePort, int connectorPort) throws IOException {
        gate = new ServerSocket(gatePort);
        connector = new ServerSocket(connectorPort);
        accept(gate, false);
        accept(connector, true);
    }

    void stop() {
        closeQuietly(gate);
        closeQuietly(connector);
        List<Session> open;
        synchronized (pbx) {
            open = new ArrayList<Session>(sessions);
            sessions.clear();
        }
        for (Session s : open) {
            s.close();
        }
    }

    int gatePort() {
        return gate.getLocalPort();
    }

    int connectorPort() {
        return connector.getLocalPort();
    }

    /**
     * Sends an onConference push to every session entered into the channel. Caller holds the lock.
     */
    void push(String channelId, String event, List<Map<String, Object>> members) {
        for (Session s : new ArrayList<Session>(sessions)) {
            if (channelId.equals(s.channelId)) {
                push(s, event, members);
            }
        }
    }

    /**
     * User ids of the sessions entered into the channel. Caller holds the lock.
     */
    List<String> enteredUsers(String channelId) {
        List<String> users = new ArrayList<String>();
        for (Session s : sessions) {
            if (channelId.equals(s.channelId)) {
                users.add(s.userId);
            }
        }
        return users;
    }

    private void accept(final ServerSocket server, final boolean isConnector) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Session session = new Session(server.accept(), isConnector);
                        synchronized (pbx) {
                            sessions.add(session);
                        }
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(session);
                            }
                        }, "pbx-" + (isConnector ? "connector" : "gate") + "-session");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop(), or a failed accept: go on until closed
                    }
                }
            }
        }, "pbx-" + (isConnector ? "connector" : "gate"));
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Session session) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(session.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject msg;
                try {
                    msg = new JsonParser().parse(line).getAsJsonObject();
                } catch (RuntimeException e) {
                    // not a JSON object line: ignored
                    continue;
                }
                // the id goes back as it came
                JsonElement id = msg.get("id");
                String route = text(msg, "route");
                JsonObject params = msg.get("body") instanceof JsonObject
                        ? msg.getAsJsonObject("body") : new JsonObject();
                synchronized (pbx) {
                    Map<String, Object> reply = session.isConnector
                            ? connectorRequest(session, route, params)
                            : gateRequest(route, params);
                    if (id != null) {
                        session.send(PbxServer.obj("id", id, "body", reply));
                    }
                    if (session.pendingList) {
                        // the member list follows the enter reply
                        session.pendingList = false;
                        push(session, "list", pbx.memberList(session.channelId));
                    }
                }
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            synchronized (pbx) {
                sessions.remove(session);
            }
            session.close();
        }
    }

    private Map<String, Object> gateRequest(String route, JsonObject body) {
        if (!"gate.gateHandler.queryEntry".equals(route)) {
            return fail("unknown route " + route);
        }
        if (!pbx.appId().equals(text(body, "appId"))) {
            return fail("unknown appId");
        }
        if (text(body, "userId").isEmpty()) {
            return fail("userId is empty");
        }
        return PbxServer.obj("resultCode", 0, "result",
                PbxServer.obj("host", HOST, "port", connectorPort()));
    }

    private Map<String, Object> connectorRequest(Session session, String route, JsonObject body) {
        if ("connector.entryHandler.enter".equals(route)) {
            String userId = text(body, "userId");
            String conferenceId = text(body, "conferenceId");
            String error = pbx.checkTcpLogin(text(body, "appId"), userId, text(body, "pwd"), conferenceId);
            if (error != null) {
                return fail(error);
            }
            // one session per user: an older one is kicked
            for (Session other : new ArrayList<Session>(sessions)) {
                if (other != session && userId.equals(other.userId)) {
                    other.send(PbxServer.obj("kick", true));
                    sessions.remove(other);
                    other.close();
                }
            }
            session.userId = userId;
            session.channelId = conferenceId;
            session.pushed.clear();
            session.pendingList = true;
            return PbxServer.obj("resultCode", 0, "resultMsg", "ok");
        }
        if ("channel.channelHandler.ack".equals(route)) {
            if (session.userId == null) {
                return fail("not entered");
            }
            String msgId = text(body, "msgId");
            if (!session.pushed.remove(msgId)) {
                return fail("unknown msgId " + msgId);
            }
            pbx.recordAck(session.userId, msgId);
            return PbxServer.obj("resultCode", 0, "resultMsg", "ok");
        }
        return fail("unknown route " + route);
    }

    /**
     * Each push has its own msgId, which the session must ack.
     */
    private void push(Session session, String event, List<Map<String, Object>> members) {
        String msgId = msgIdPrefix + nextMsgId++;
        session.pushed.add(msgId);
        session.send(PbxServer.obj("route", "onConference", "body", PbxServer.obj("msgId", msgId,
                "conferenceId", session.channelId, "event", event, "members", members)));
    }

    private static Map<String, Object> fail(String msg) {
        return PbxServer.obj("resultCode", 1, "resultMsg", msg);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static void closeQuietly(ServerSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static final class Session {
        final Socket socket;
        final boolean isConnector;
        final Set<String> pushed = new HashSet<String>();
        private final Writer out;
        String userId;
        String channelId;
        boolean pendingList;

        Session(Socket socket, boolean isConnector) throws IOException {
            this.socket = socket;
            this.isConnector = isConnector;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(Object msg) {
            try {
                out.write(PbxServer.GSON.toJson(msg));
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
