// Part of the backend stand-in (see BackendStandIn.java): the support chat service (its HTTP API at
// ApiEndpoints.chatSupportUrl, the support team record at visitorMeUrl, and the frames of its socket,
// which SocketStandIn hands here), which can't be had here. It keeps each brand's support team, the
// visitors (the app's users) and their conversations; a run makes an agent answer (answer).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET visitorMeUrl + brandId (the brand's support team: {"data": {"visitor": {accountId, id,
 * photoId, status}}}), POST chatSupportUrl + "visitor" (a visitor for a user of a brand: {"data":
 * {"key"}}), GET "visitor/{key}/message" (staffs, conversations, messages; "&before=" pages),
 * ".../message/last", ".../message/unread/count", POST "visitor/subscribe" (binds a socket to its
 * visitor), POST contactPeopleUrl and contactPeopleEventUrl (kept). On the socket: the connection
 * payload binds the socket to its visitor; a visitor's "CHAT" is kept (the first one of a
 * conversation opens it and is answered "ROUTING_CHAT_RESPONSE"), "CHAT_READ" marks an agent's
 * message read.
 */
public final class SupportArea implements BackendStandIn.Area {
    /** The path of the support chat's socket (ApiEndpoints.chatSupportSocketUrl). */
    static final String SOCKET_PATH = "/api/socket";

    /** What SocketStandIn keeps on a support socket: its id and, once bound, its visitor's key. */
    static final class Visitor {
        final String socketId;
        volatile String key;

        Visitor(String socketId) {
            this.socketId = socketId;
        }
    }

    private final BackendStandIn backend;
    /** brandId -> the support team: {accountId, id, photoId, status, agents: [{userId, firstName, lastName}]}. */
    private final Map<String, JSONObject> teams = new ConcurrentHashMap<>();
    /** visitor key -> {key, projectId, firstName, lastName, userId, email, phoneNumber, conversation}. */
    private final Map<String, JSONObject> visitors = new ConcurrentHashMap<>();
    /** Every support message: {messageId, visitorId, conversationId, message, timestamp, messageFrom, type, read, assignedTo}. */
    private final List<JSONObject> messages = new ArrayList<>();
    /** visitor key -> its open sockets. */
    private final Map<String, java.util.concurrent.CopyOnWriteArrayList<WebSocket>> sockets = new ConcurrentHashMap<>();
    /** What contactPeopleUrl (people) and contactPeopleEventUrl (events) received. */
    private final List<JSONObject> people = new ArrayList<>();

    SupportArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Adds an agent to the support team of a brand (the team is made with its first agent). */
    public void addAgent(String brandId, String firstName, String lastName) throws JSONException {
        JSONObject team = teams.computeIfAbsent(brandId, id -> {
            try {
                return new JSONObject().put("accountId", "support-" + id).put("id", UUID.randomUUID().toString())
                        .put("photoId", "").put("status", "active").put("agents", new JSONArray());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        team.getJSONArray("agents").put(new JSONObject().put("userId", UUID.randomUUID().toString())
                .put("firstName", firstName).put("lastName", lastName));
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        Map<String, String> query = BackendStandIn.query(exchange);
        if (method.equals("POST") && (path.equals("/api/contact/people") || path.equals("/api/contact/people/event"))) {
            synchronized (people) {
                people.add(new JSONObject().put("path", path).put("body", new JSONObject(BackendStandIn.body(exchange))));
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true));
        } else if (method.equals("POST") && path.equals("/api/visitor")) {
            JSONObject visitor = new JSONObject(BackendStandIn.body(exchange));
            if (!teams.containsKey(visitor.optString("projectId"))) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown project"));
                return true;
            }
            String key = UUID.randomUUID().toString();
            visitors.put(key, visitor.put("key", key));
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("key", key)));
        } else if (method.equals("POST") && path.equals("/api/visitor/subscribe")) {
            JSONObject payload = new JSONObject(BackendStandIn.body(exchange));
            boolean bound = visitors.containsKey(payload.optString("visitorId")) && bind(payload);
            BackendStandIn.reply(exchange, bound ? 200 : 404, new JSONObject().put("ok", bound));
        } else if (method.equals("GET") && path.matches("/api/visitor/[^/]+/message(/last|/unread/count)?")) {
            JSONObject visitor = visitors.get(path.split("/")[3]);
            if (visitor == null || !visitor.getString("projectId").equals(query.get("projectId"))) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown visitor"));
                return true;
            }
            List<JSONObject> own = messagesOf(visitor.getString("key"));
            JSONObject data = new JSONObject();
            if (path.endsWith("/last")) {
                data.put("message", own.isEmpty() ? JSONObject.NULL : own.get(own.size() - 1));
            } else if (path.endsWith("/count")) {
                int unread = 0;
                for (JSONObject message : own) {
                    unread += message.getString("messageFrom").equals("AGENT") && !message.getBoolean("read") ? 1 : 0;
                }
                data.put("unreadCount", unread);
            } else {
                long before = query.containsKey("before") ? Long.parseLong(query.get("before")) : Long.MAX_VALUE;
                JSONArray page = new JSONArray();
                for (JSONObject message : own) {
                    if (message.getLong("timestamp") < before) {
                        page.put(message);
                    }
                }
                JSONArray staffs = new JSONArray();
                JSONArray agents = teams.get(visitor.getString("projectId")).getJSONArray("agents");
                for (int i = 0; i < agents.length(); i++) {
                    JSONObject agent = agents.getJSONObject(i);
                    staffs.put(new JSONObject().put("key", agent.getString("userId")).put("firstName", agent.getString("firstName"))
                            .put("lastName", agent.getString("lastName")).put("photoUrl", ""));
                }
                JSONObject conversation = visitor.optJSONObject("conversation");
                data.put("staffs", staffs).put("messages", page)
                        .put("conversations", conversation == null ? new JSONArray() : new JSONArray().put(conversation));
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
        } else if (user != null && method.equals("GET") && path.equals("/api/v1/user/visitor/me")) {
            JSONObject team = teams.get(query.getOrDefault("brandId", ""));
            if (team == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no support for this brand"));
            } else {
                JSONObject record = new JSONObject(team.toString());
                record.remove("agents");
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("visitor", record)));
            }
        } else {
            return false;
        }
        return true;
    }

    /** Binds the socket named in a connection payload ({visitorId, projectId, socketId}) to its visitor. */
    private boolean bind(JSONObject payload) throws JSONException {
        for (WebSocket conn : backend.socket.getConnections()) {
            Object owner = conn.getAttachment();
            if (owner instanceof Visitor && ((Visitor) owner).socketId.equals(payload.getString("socketId"))) {
                ((Visitor) owner).key = payload.getString("visitorId");
                sockets.computeIfAbsent(payload.getString("visitorId"), key -> new java.util.concurrent.CopyOnWriteArrayList<>()).addIfAbsent(conn);
                return true;
            }
        }
        return false;
    }

    /** A frame of a support socket (SocketStandIn has answered needServerAck). */
    void onFrame(WebSocket conn, Visitor owner, JSONObject frame) throws JSONException {
        if (!frame.has("type") && frame.has("socketId")) {
            if (visitors.containsKey(frame.optString("visitorId"))) {
                bind(frame);
            }
            return;
        }
        JSONObject data = frame.optJSONObject("data");
        if (owner.key == null && data != null && visitors.containsKey(data.optString("visitorId"))) {
            bind(new JSONObject().put("visitorId", data.getString("visitorId")).put("socketId", owner.socketId));
        }
        JSONObject visitor = owner.key == null ? null : visitors.get(owner.key);
        if (visitor == null || data == null || !"chat".equals(frame.optString("type"))) {
            return;
        }
        if (data.getString("type").equals("CHAT")) {
            JSONObject conversation = visitor.optJSONObject("conversation");
            if (conversation == null || conversation.getString("status").equals("CLOSED")) {
                String id = UUID.randomUUID().toString();
                conversation = new JSONObject().put("conversationId", id).put("status", "OPEN")
                        .put("channelName", "private/agent/" + visitor.getString("projectId") + "/" + id)
                        .put("interactionId", UUID.randomUUID().toString());
                visitor.put("conversation", conversation);
                send(owner.key, new JSONObject().put("type", "chat").put("data", new JSONObject(conversation.toString())
                        .put("type", "ROUTING_CHAT_RESPONSE")));
            }
            synchronized (messages) {
                messages.add(new JSONObject().put("messageId", data.getString("messageId")).put("visitorId", owner.key)
                        .put("conversationId", conversation.getString("conversationId")).put("message", data.getString("message"))
                        .put("timestamp", data.getLong("timestamp")).put("messageFrom", "VISITOR").put("type", "CHAT")
                        .put("read", false).put("assignedTo", ""));
            }
        } else if (data.getString("type").equals("CHAT_READ")) {
            for (JSONObject message : messagesOf(owner.key)) {
                if (message.getString("messageId").equals(data.optString("messageId"))) {
                    message.put("read", true);
                }
            }
        }
    }

    private void send(String visitorKey, JSONObject frame) {
        for (WebSocket conn : sockets.getOrDefault(visitorKey, new java.util.concurrent.CopyOnWriteArrayList<>())) {
            SocketStandIn.send(conn, frame);
        }
    }

    private List<JSONObject> messagesOf(String visitorKey) throws JSONException {
        List<JSONObject> own = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject message : messages) {
                if (message.getString("visitorId").equals(visitorKey)) {
                    own.add(message);
                }
            }
        }
        return own;
    }

    private JSONObject visitorOf(BackendStandIn.User user) throws JSONException {
        for (JSONObject visitor : visitors.values()) {
            if (visitor.optString("userId").equals(user.id)) {
                return visitor;
            }
        }
        return null;
    }

    /**
     * The brand's first agent takes the user's open conversation (the first answer assigns the
     * agent), reads the user's messages and answers with text; returns the message id.
     */
    public String answer(BackendStandIn.User user, String text) throws JSONException {
        JSONObject visitor = visitorOf(user);
        String key = visitor.getString("key");
        JSONObject conversation = visitor.getJSONObject("conversation");
        JSONObject agent = teams.get(visitor.getString("projectId")).getJSONArray("agents").getJSONObject(0);
        String name = agent.getString("firstName") + " " + agent.getString("lastName");
        JSONObject details = new JSONObject().put("key", agent.getString("userId")).put("userId", agent.getString("userId"))
                .put("firstName", agent.getString("firstName")).put("lastName", agent.getString("lastName")).put("name", name)
                .put("photoUrl", "").put("agentLogin", "").put("aliasName", agent.getString("firstName"));
        if (!conversation.has("assignedTo")) {
            conversation.put("assignedTo", agent.getString("userId"));
            send(key, new JSONObject().put("type", "chat").put("data", new JSONObject().put("type", "AGENT_ASSIGNED")
                    .put("conversationId", conversation.getString("conversationId")).put("agentDetails", details)));
        }
        for (JSONObject message : messagesOf(key)) {
            if (message.getString("messageFrom").equals("VISITOR") && !message.getBoolean("read")) {
                message.put("read", true);
                send(key, new JSONObject().put("type", "chat").put("data", new JSONObject().put("type", "CHAT_READ")
                        .put("messageId", message.getString("messageId")).put("conversationId", message.getString("conversationId"))));
            }
        }
        JSONObject answer = new JSONObject().put("messageId", UUID.randomUUID().toString()).put("visitorId", key)
                .put("conversationId", conversation.getString("conversationId")).put("message", text)
                .put("timestamp", System.currentTimeMillis()).put("messageFrom", "AGENT").put("type", "CHAT")
                .put("read", false).put("assignedTo", agent.getString("userId")).put("senderName", agent.getString("firstName"));
        synchronized (messages) {
            messages.add(answer);
        }
        send(key, new JSONObject().put("type", "chat").put("channel", "private/visitor/" + visitor.getString("projectId") + "/" + key)
                .put("data", new JSONObject(answer.toString()).put("agentDetails", details)));
        return answer.getString("messageId");
    }

    /**
     * The user's support conversation as the service holds it, in order: {messageId, conversationId,
     * message, timestamp, messageFrom ("VISITOR" or "AGENT"), read}; empty without a visitor.
     */
    public List<JSONObject> messages(BackendStandIn.User user) throws JSONException {
        JSONObject visitor = visitorOf(user);
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject message : visitor == null ? new ArrayList<JSONObject>() : messagesOf(visitor.getString("key"))) {
            copies.add(new JSONObject(message.toString()));
        }
        return copies;
    }

    /** What the app posted to contactPeopleUrl and contactPeopleEventUrl: {path, body}, in order. */
    public List<JSONObject> people() {
        synchronized (people) {
            return new ArrayList<>(people);
        }
    }
}
