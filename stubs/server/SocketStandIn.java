// Part of the backend stand-in (see BackendStandIn.java): the live-updates socket at
// ApiEndpoints.rtmSocketUrl (chat, delivery and read frames, presence) and the support chat's socket
// at ApiEndpoints.chatSupportSocketUrl, which can't be had here. Java-WebSocket's server on the
// loopback address, over TLS (the app's ChatSocketFactory speaks TLS to both sockets) with a
// certificate made for the loopback address at start; pointApp() makes the app trust it.
package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each socket gets {"type":"server-connect","data":{"socketId"}} when it opens; a live-updates
 * socket must carry the apiKey of the config template's WEBSOCKET_API_KEY, and belongs to a user
 * once that user's app posts the socket id to rtmSubscribeUrl (ChatArea), which answers
 * "server-subscriptionresponse" on it. Every frame with meta.needServerAck gets
 * {"type":"server-ack","data":{"id": meta.id}}. Presence: "presence" frames set the sender's status
 * and go to the other sockets of the account; "server-fetchpresencebyids" (meta.userIds) is answered
 * "server-presencebyids" and "server-fetchalluserstatus" "server-currentsubscribers". "message"
 * frames (chat, delivery, read, ...) go to ChatArea, frames of the support socket to SupportArea.
 * Every frame that an app sends is kept: framesFrom(user) reads them.
 */
public final class SocketStandIn extends WebSocketServer {
    private static final char[] PASSWORD = "loopback".toCharArray();
    /** The loopback certificate and its key, made once for the run. */
    private static KeyStore keyStore;

    private final BackendStandIn backend;
    private final CountDownLatch started = new CountDownLatch(1);
    /** The context that trusts this server's certificate (pointApp makes it the default). */
    final SSLContext trusting;
    /** The context that serves with this certificate (the file links' https server uses it too). */
    final SSLContext serving;
    /** Live-updates socket id -> its socket; a subscribed socket has its user as attachment. */
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    /** Every frame an app sent: {"user": id or null, "frame": the frame}, in order. */
    private final List<JSONObject> frames = new ArrayList<>();
    /** userId -> the status the user set last (applicationStatus). */
    private final Map<String, JSONObject> statuses = new ConcurrentHashMap<>();

    SocketStandIn(BackendStandIn backend) throws IOException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.backend = backend;
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(loopbackKeyStore(), PASSWORD);
            serving = SSLContext.getInstance("TLS", "SunJSSE");
            serving.init(keys.getKeyManagers(), null, null);
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(serving));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(loopbackKeyStore());
            trusting = SSLContext.getInstance("TLS", "SunJSSE");
            trusting.init(null, trust.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        setReuseAddr(true);
    }

    /** A key pair and a self-signed certificate for the loopback address's name and number (the JDK's keytool). */
    private static synchronized KeyStore loopbackKeyStore() throws Exception {
        if (keyStore == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            Path store = Files.createTempDirectory("socket-stand-in").resolve("loopback.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "loopback", "-keyalg", "EC", "-validity", "2",
                    "-dname", "CN=" + loopback.getHostName(),
                    "-ext", "san=ip:" + loopback.getHostAddress() + ",dns:" + loopback.getHostName(),
                    "-keystore", store.toString(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            KeyStore loaded = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                loaded.load(in, PASSWORD);
            }
            keyStore = loaded;
        }
        return keyStore;
    }

    /** Starts the server and waits until it listens. */
    void begin() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("the socket stand-in did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    void end() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The scheme, loopback address and port that pointApp puts in place of a socket URL's. */
    String baseUrl(String scheme) {
        return scheme + "://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        if (!resource.startsWith(SupportArea.SOCKET_PATH)) {
            String key = java.net.URI.create(resource).getQuery();
            try {
                if (key == null || !key.equals("apiKey=" + backend.config.websocketApiKey())) {
                    conn.close(4001, "invalid apiKey");
                    return;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        String socketId = UUID.randomUUID().toString();
        conn.setAttachment(resource.startsWith(SupportArea.SOCKET_PATH) ? new SupportArea.Visitor(socketId) : null);
        if (!resource.startsWith(SupportArea.SOCKET_PATH)) {
            sockets.put(socketId, conn);
        }
        send(conn, frame("server-connect", new JSONObject(), "socketId", socketId));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject frame = new JSONObject(text);
            Object owner = conn.getAttachment();
            synchronized (frames) {
                frames.add(new JSONObject().put("user", owner instanceof BackendStandIn.User ? ((BackendStandIn.User) owner).id : JSONObject.NULL)
                        .put("frame", frame));
            }
            if (owner instanceof SupportArea.Visitor) {
                ack(conn, frame);
                backend.support.onFrame(conn, (SupportArea.Visitor) owner, frame);
                return;
            }
            if (!(owner instanceof BackendStandIn.User)) {
                return; // not subscribed yet: the real server routes nothing for it
            }
            BackendStandIn.User user = (BackendStandIn.User) owner;
            ack(conn, frame);
            switch (frame.optString("type")) {
                case "server-fetchpresencebyids":
                    JSONArray found = new JSONArray();
                    JSONArray ids = frame.getJSONObject("meta").getJSONArray("userIds");
                    for (int i = 0; i < ids.length(); i++) {
                        BackendStandIn.User asked = backend.userById(ids.getString(i));
                        if (asked != null) {
                            found.put(presence(asked));
                        }
                    }
                    send(conn, new JSONObject().put("type", "server-presencebyids").put("data", found));
                    break;
                case "server-fetchalluserstatus":
                    JSONArray all = new JSONArray();
                    for (BackendStandIn.User other : backend.usersByLogin.values()) {
                        if (other.accountId.equals(user.accountId)) {
                            all.put(presence(other));
                        }
                    }
                    send(conn, new JSONObject().put("type", "server-currentsubscribers").put("data", all));
                    break;
                case "presence":
                    if (frame.getString("channel").equals("presence/" + user.accountId + "/user")) {
                        statuses.put(user.id, frame.getJSONObject("data").getJSONObject("status"));
                        relayPresence(user, conn);
                    }
                    break;
                case "message":
                    backend.chat.onFrame(user, frame);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sockets.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private void ack(WebSocket conn, JSONObject frame) throws JSONException {
        JSONObject meta = frame.optJSONObject("meta");
        if (meta != null && meta.optBoolean("needServerAck")) {
            send(conn, frame("server-ack", new JSONObject(), "id", meta.getString("id")));
        }
    }

    /** Binds a socket to the user whose app subscribed it, and answers the subscription on it; false for an unknown socket. */
    boolean subscribe(String socketId, BackendStandIn.User user) throws JSONException {
        WebSocket conn = sockets.get(socketId);
        if (conn == null) {
            return false;
        }
        conn.setAttachment(user);
        send(conn, new JSONObject().put("type", "server-subscriptionresponse").put("data", new JSONObject().put("socketId", socketId)));
        return true;
    }

    /** Sends a frame to every subscribed socket of the user. */
    void send(BackendStandIn.User user, JSONObject frame) {
        for (WebSocket conn : sockets.values()) {
            if (conn.getAttachment() == user) {
                send(conn, frame);
            }
        }
    }

    static void send(WebSocket conn, JSONObject frame) {
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    /** {"type": type, "data": {key: value}}. */
    static JSONObject frame(String type, JSONObject data, String key, Object value) {
        try {
            return new JSONObject().put("type", type).put("data", data.put(key, value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user's app has a subscribed socket here. */
    boolean online(BackendStandIn.User user) {
        for (WebSocket conn : sockets.values()) {
            if (conn.getAttachment() == user) {
                return true;
            }
        }
        return false;
    }

    /** A user's presence as the socket sends it: {"status": {connectionStatus, applicationStatus}, "userInfo": {userId}}. */
    private JSONObject presence(BackendStandIn.User user) throws JSONException {
        JSONObject status = statuses.get(user.id);
        return new JSONObject()
                .put("status", new JSONObject().put("connectionStatus", status != null || online(user) ? "online" : "offline")
                        .put("applicationStatus", status == null ? new JSONObject() : status))
                .put("userInfo", new JSONObject().put("userId", user.id));
    }

    /** Tells the other sockets of the user's account the user's presence. */
    private void relayPresence(BackendStandIn.User user, WebSocket except) throws JSONException {
        JSONObject presence = presence(user).put("type", "presence");
        presence.put("data", new JSONObject().put("status", presence.remove("status")));
        for (WebSocket conn : sockets.values()) {
            Object owner = conn.getAttachment();
            if (conn != except && owner instanceof BackendStandIn.User && ((BackendStandIn.User) owner).accountId.equals(user.accountId)) {
                send(conn, presence);
            }
        }
    }

    /**
     * A teammate's status changes (as the teammate's browser would publish it): userStatus such as
     * "online", "away" or "meeting", and its text; the apps of the account are told.
     */
    public void setPresence(BackendStandIn.User user, String userStatus, String msg) throws JSONException {
        long now = System.currentTimeMillis();
        statuses.put(user.id, new JSONObject().put("userStatus", userStatus).put("msg", msg).put("time", now)
                .put("startAt", now).put("eventTime", now).put("receiveCalls", true)
                .put("device", new JSONObject().put("id", "web-" + user.id).put("type", "browser")));
        relayPresence(user, null);
    }

    /** The status the user's app set last (the "status" of its presence frame), or null. */
    public JSONObject presenceOf(BackendStandIn.User user) {
        return statuses.get(user.id);
    }

    /**
     * Every frame that this user's app sent on the live-updates socket once subscribed, in order
     * (chat, delivery and read frames, presence, presence fetches, ...).
     */
    public List<JSONObject> framesFrom(BackendStandIn.User user) throws JSONException {
        List<JSONObject> from = new ArrayList<>();
        synchronized (frames) {
            for (JSONObject kept : frames) {
                if (user.id.equals(kept.opt("user"))) {
                    from.add(kept.getJSONObject("frame"));
                }
            }
        }
        return from;
    }
}
