// Part of the backend stand-in (see BackendStandIn.java): the chat service (its HTTP side beside the
// live-updates socket of SocketStandIn) and the file service, which can't be had here. It keeps the
// conversations and the uploaded files; a run makes a teammate write (sendChat) or read (receipt)
// and reads what a teammate received (messagesTo).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST rtmSubscribeUrl + socketId (subscribes the user's live-updates socket: {"ok", "data":
 * {"userLocation"}}), GET rtmInitUrl and recentConvsBeginUrl (the user's recent conversations, the
 * latter newest first), GET recentFilesUrl (images
 * shared with the user), POST fileUploadUrl ({"data": {"uploadUrl"}}) and POST that upload URL (a
 * multipart file, kept and served back at its fileLink, on the https server), PUT fileAccessUrl
 * (the uploader shares files with users and collabs), and the chat reply endpoint, POST
 * accountUrl + "/{acct}/chat/{type}/{id}/message" ({"msg"}; type "stream" and a collab id, or a user
 * or a direct conversation id). The socket's "message" frames come
 * here: a chat is kept and delivered to the other side's sockets ("edit", "delete" and "pin" metas
 * change the message they name), "delivery" and "read" mark a message and go to its sender.
 */
public final class ChatArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    /** Every message: {msgId, convId, from, to, stream, msgType, msg, text, time, status}, in order. */
    private final List<JSONObject> messages = new ArrayList<>();
    /** Upload URL token -> the user who asked for it and the request ({access_type, users, streams}). */
    private final Map<String, Object[]> uploads = new ConcurrentHashMap<>();
    /** fileId -> {fileId, fileName, contentType, fileSize, fileLink, downloadLink, fileType, userId, createdAt}. */
    private final Map<String, JSONObject> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> contents = new ConcurrentHashMap<>();

    ChatArea(BackendStandIn backend) {
        this.backend = backend;
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (method.equals("GET") && path.startsWith("/file/")) {
            serveFile(exchange, path.substring("/file/".length()));
        } else if (method.equals("POST") && path.startsWith("/upload/")) {
            Object[] upload = uploads.remove(path.substring("/upload/".length()));
            if (upload == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown upload"));
            } else {
                JSONObject file = store((BackendStandIn.User) upload[0], (JSONObject) upload[1], exchange);
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true)
                        .put("data", new JSONObject().put("files", new JSONArray().put(file))));
            }
        } else if (user == null) {
            return false;
        } else if (method.equals("POST") && path.startsWith("/api/rtm/v1/subscribe/")) {
            if (backend.socket.subscribe(path.substring("/api/rtm/v1/subscribe/".length()), user)) {
                JSONObject location = new JSONObject().put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("userLocation", location)));
            } else {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown socket"));
            }
        } else if (method.equals("GET") && path.equals("/api/v1/rtm/init")) {
            byte[] recents = recents(user).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, recents.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(recents);
            }
        } else if (method.equals("GET") && path.equals("/api/v1/recent/convs/begin/own")) {
            JSONArray conversations = new JSONArray();
            JSONArray recents = recents(user);
            for (int i = recents.length() - 1; i >= 0; i--) {
                JSONObject recent = recents.getJSONObject(i);
                conversations.put(new JSONObject().put("convId", recent.getString("convId"))
                        .put("convType", recent.getString("conversationType").equals("stream") ? "STREAM" : "DIRECT")
                        .put("time", recent.getLong("recentChattedTime")));
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("conversations", conversations)));
        } else if (method.equals("GET") && path.equals("/api/v1/file/recents/me")) {
            String type = BackendStandIn.query(exchange).getOrDefault("fileType", "");
            JSONArray shared = new JSONArray();
            for (JSONObject file : files.values()) {
                if (file.getString("contentType").startsWith(type) && visibleTo(file, user)) {
                    shared.put(new JSONObject().put("fileId", file.getString("fileId")).put("userId", file.getString("userId"))
                            .put("title", file.getString("fileName")).put("mimeType", file.getString("contentType"))
                            .put("fileType", file.getString("fileType")).put("accessType", file.getString("accessType"))
                            .put("fileRAWUrl", file.getString("fileLink")).put("downloadLink", file.getString("downloadLink"))
                            .put("fileSize", file.getLong("fileSize")).put("createdAt", file.getLong("createdAt")));
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("files", shared)));
        } else if (method.equals("PUT") && path.equals("/api/v1/file/access")) {
            JSONObject grant = new JSONObject(BackendStandIn.body(exchange));
            JSONArray ids = grant.getJSONArray("fileIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject file = files.get(ids.getString(i));
                if (file != null && file.getString("userId").equals(user.id)) {
                    file.put("sharedWith", file.getString("sharedWith") + "," + grant.optJSONArray("users") + "," + grant.optJSONArray("streams"));
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true));
        } else if (method.equals("POST") && path.equals("/api/v1/file/upload/url")) {
            String token = UUID.randomUUID().toString();
            uploads.put(token, new Object[]{user, new JSONObject(BackendStandIn.body(exchange))});
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true)
                    .put("data", new JSONObject().put("uploadUrl", backend.baseUrl() + "/upload/" + token)));
        } else if (method.equals("POST") && path.matches("/api/v1/account/[^/]+/chat/[^/]+/[^/]+/message")) {
            String[] parts = path.split("/");
            String convId = parts[7];
            boolean stream = parts[6].equals("stream");
            String to = stream ? convId : convId.replace(user.id, "").replace(",", "");
            if (!parts[4].equals(user.accountId) || (stream ? collab(to) == null : backend.userById(to) == null)) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown conversation"));
            } else {
                String text = new JSONObject(BackendStandIn.body(exchange)).getString("msg");
                deliver(user, channel(user, to, stream), chat(UUID.randomUUID().toString(), text, user));
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true));
            }
        } else {
            return false;
        }
        return true;
    }

    /** A "message" frame that a subscribed app sent on the socket. */
    void onFrame(BackendStandIn.User user, JSONObject frame) throws JSONException {
        JSONObject data = frame.getJSONObject("data");
        JSONObject body = data.getJSONObject("data");
        String type = data.getString("type");
        if (type.equals("chat")) {
            JSONObject msg = body.getJSONObject("msg");
            for (String change : new String[]{"edit", "delete", "pin"}) {
                JSONObject named = msg.optJSONObject(change);
                JSONObject original = named == null ? null : message(named.getString("id"));
                if (original != null) {
                    if (change.equals("edit")) {
                        original.put("msg", msg).put("text", msg.optString("content"));
                    } else if (change.equals("delete")) {
                        original.put("status", "deleted");
                    } else {
                        original.put("pinned", named.optBoolean("pinned", true));
                    }
                }
                if (named != null) {
                    return;
                }
            }
            deliver(user, frame.getString("channel"), data);
        } else if (type.equals("delivery") || type.equals("read")) {
            JSONObject message = message(body.getString("msgId"));
            if (message != null) {
                receipt(user, message, type.equals("read") ? "read" : "delivered");
            }
        }
    }

    /** Keeps a chat (data: {"type": "chat", "data": {msgId, msgType, time, msg}}) and sends it to the other side. */
    private void deliver(BackendStandIn.User from, String channel, JSONObject data) throws JSONException {
        String[] parts = channel.split("/");
        boolean stream = parts[2].equals("stream");
        String to = parts[parts.length - 1];
        JSONObject body = data.getJSONObject("data");
        JSONObject message = new JSONObject().put("msgId", body.getString("msgId"))
                .put("convId", stream ? to : conversationId(from.id, to)).put("from", from.id).put("to", to)
                .put("stream", stream).put("msgType", body.getString("msgType")).put("msg", body.getJSONObject("msg"))
                .put("text", body.getJSONObject("msg").optString("content")).put("time", body.getLong("time")).put("status", "sent");
        synchronized (messages) {
            messages.add(message);
        }
        JSONObject frame = new JSONObject().put("type", "message").put("channel", channel).put("data", data)
                .put("userInfo", new JSONObject().put("userId", from.id));
        for (BackendStandIn.User member : recipients(from, to, stream)) {
            backend.socket.send(member, frame);
        }
    }

    private List<BackendStandIn.User> recipients(BackendStandIn.User from, String to, boolean stream) throws JSONException {
        List<BackendStandIn.User> found = new ArrayList<>();
        if (stream) {
            JSONObject collab = collab(to);
            JSONArray members = collab == null ? new JSONArray() : collab.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                BackendStandIn.User member = backend.userById(members.getString(i));
                if (member != null && member != from) {
                    found.add(member);
                }
            }
        } else if (backend.userById(to) != null) {
            found.add(backend.userById(to));
        }
        return found;
    }

    private JSONObject collab(String id) throws JSONException {
        synchronized (backend.collabs) {
            for (JSONObject collab : backend.collabs) {
                if (collab.getString("id").equals(id)) {
                    return collab;
                }
            }
        }
        return null;
    }

    /** The direct conversation of two users, as the app names it (ChatUtils.conversationIdFor). */
    static String conversationId(String one, String other) {
        return one.compareTo(other) > 0 ? other + "," + one : one + "," + other;
    }

    private static String channel(BackendStandIn.User from, String to, boolean stream) {
        return "private/" + from.accountId + (stream ? "/stream/" : "/user/") + to;
    }

    private static JSONObject chat(String msgId, String text, BackendStandIn.User from) throws JSONException {
        return new JSONObject().put("type", "chat").put("data", new JSONObject().put("msgId", msgId).put("msgType", "chat")
                .put("time", System.currentTimeMillis()).put("msg", new JSONObject().put("content", text).put("edited", false))
                .put("device", new JSONObject().put("id", "web-" + from.id)));
    }

    private JSONObject message(String msgId) throws JSONException {
        synchronized (messages) {
            for (JSONObject message : messages) {
                if (message.getString("msgId").equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Marks a message delivered or read by a reader, and tells its sender's sockets. */
    private void receipt(BackendStandIn.User reader, JSONObject message, String status) throws JSONException {
        message.put("status", status);
        BackendStandIn.User sender = backend.userById(message.getString("from"));
        String convId = message.getString("convId");
        JSONObject body = new JSONObject().put("msgId", message.getString("msgId")).put("convId", convId).put("count", "0")
                .put("time", System.currentTimeMillis()).put("device", new JSONObject().put("id", "web-" + reader.id));
        JSONObject frame = new JSONObject().put("type", "message").put("channel", channel(reader, sender.id, false))
                .put("data", new JSONObject().put("type", status).put("convId", convId).put("data", body))
                .put("userInfo", new JSONObject().put("userId", reader.id));
        backend.socket.send(sender, frame);
    }

    /** The user's conversations, oldest last message first, with the messages to the user not yet read. */
    private JSONArray recents(BackendStandIn.User user) throws JSONException {
        Map<String, JSONObject> recents = new java.util.LinkedHashMap<>();
        synchronized (messages) {
            for (JSONObject message : messages) {
                boolean stream = message.getBoolean("stream");
                JSONObject collab = stream ? collab(message.getString("to")) : null;
                boolean mine = stream ? collab != null && collab.getJSONArray("members").toString().contains("\"" + user.id + "\"")
                        : message.getString("convId").contains(user.id);
                if (mine) {
                    JSONObject recent = recents.computeIfAbsent(message.getString("convId"), id -> new JSONObject());
                    recent.put("convId", message.getString("convId")).put("conversationType", stream ? "stream" : "user")
                            .put("recentChattedTime", message.getLong("time"))
                            .put("unreadCount", recent.optInt("unreadCount") + (message.getString("from").equals(user.id)
                                    || message.getString("status").equals("read") ? 0 : 1));
                }
            }
        }
        List<JSONObject> sorted = new ArrayList<>(recents.values());
        sorted.sort(java.util.Comparator.comparingLong(recent -> recent.optLong("recentChattedTime")));
        return new JSONArray(sorted);
    }

    /** The uploader's files, files of the account, and files shared with the user or a collab of the user. */
    private boolean visibleTo(JSONObject file, BackendStandIn.User user) throws JSONException {
        String shared = file.getString("sharedWith");
        for (JSONObject collab : backend.collabsOf(user, null)) {
            if (shared.contains(collab.getString("id"))) {
                return true;
            }
        }
        return file.getString("userId").equals(user.id) || shared.contains(user.id)
                || (!file.getString("accessType").equals("private") && backend.userById(file.getString("userId")).accountId.equals(user.accountId));
    }

    /** Keeps the file part of a multipart upload and returns its record. */
    private JSONObject store(BackendStandIn.User owner, JSONObject request, HttpExchange exchange) throws IOException, JSONException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n");
        String headers = text.substring(text.indexOf(boundary) + boundary.length(), headersEnd);
        int end = text.lastIndexOf("\r\n" + boundary + "--");
        String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
        String type = headers.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1").trim();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(body, headersEnd + 4, end - headersEnd - 4);
        String id = UUID.randomUUID().toString();
        String link = backend.secureUrl() + "/file/" + id;
        JSONObject file = new JSONObject().put("fileId", id).put("fileName", fileName).put("contentType", type)
                .put("fileType", type.startsWith("image") ? "image" : "file").put("fileSize", content.size())
                .put("fileLink", link).put("downloadLink", link + "?download=true").put("userId", owner.id)
                .put("accessType", request.optString("access_type", "private").toLowerCase(java.util.Locale.ROOT))
                .put("sharedWith", request.optJSONArray("users") + "," + request.optJSONArray("streams")).put("createdAt", System.currentTimeMillis());
        files.put(id, file);
        contents.put(id, content.toByteArray());
        return file;
    }

    private void serveFile(HttpExchange exchange, String id) throws IOException, JSONException {
        JSONObject file = files.get(id);
        if (file == null) {
            BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such file"));
            return;
        }
        byte[] content = contents.get(id);
        exchange.getResponseHeaders().set("Content-Type", file.getString("contentType"));
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /**
     * A teammate writes to the user to (through the teammate's own app); returns the message id.
     */
    public String sendChat(BackendStandIn.User from, BackendStandIn.User to, String text) throws JSONException {
        String msgId = UUID.randomUUID().toString();
        deliver(from, channel(from, to.id, false), chat(msgId, text, from));
        return msgId;
    }

    /** A member writes in a collab; returns the message id. */
    public String sendChat(BackendStandIn.User from, String collabId, String text) throws JSONException {
        String msgId = UUID.randomUUID().toString();
        deliver(from, channel(from, collabId, true), chat(msgId, text, from));
        return msgId;
    }

    /** The reader's app tells that it got ("delivered") or showed ("read") the message. */
    public void receipt(BackendStandIn.User reader, String msgId, String status) throws JSONException {
        receipt(reader, message(msgId), status);
    }

    /**
     * The messages the backend holds for a user id or a collab id (what a teammate received, what
     * a collab holds), in order: {msgId, convId, from, to, msgType, msg, text, time, status
     * ("sent", "delivered", "read" or "deleted"), pinned}.
     */
    public List<JSONObject> messagesTo(String to) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        synchronized (messages) {
            for (JSONObject message : messages) {
                if (message.getString("to").equals(to)) {
                    found.add(new JSONObject(message.toString()));
                }
            }
        }
        return found;
    }

    /** A file that a user put in the file service elsewhere (e.g. a photo); returns its link. */
    public String addFile(BackendStandIn.User owner, String name, String contentType, byte[] content) throws JSONException {
        String id = UUID.randomUUID().toString();
        String link = backend.secureUrl() + "/file/" + id;
        files.put(id, new JSONObject().put("fileId", id).put("fileName", name).put("contentType", contentType)
                .put("fileType", contentType.startsWith("image") ? "image" : "file").put("fileSize", content.length)
                .put("fileLink", link).put("downloadLink", link + "?download=true").put("userId", owner.id)
                .put("accessType", "public").put("sharedWith", "").put("createdAt", System.currentTimeMillis()));
        contents.put(id, content);
        return link;
    }

    /** The files uploaded: {fileId, fileName, contentType, fileSize, fileLink, downloadLink, userId}. */
    public List<JSONObject> files() {
        return new ArrayList<>(files.values());
    }
}
