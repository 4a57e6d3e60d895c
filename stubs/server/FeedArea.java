// Part of the backend stand-in (see BackendStandIn.java): the feed server, which can't be had here.
// It keeps the posts (updates, and the status activities that the app posts), their cheers and
// comments, and each user's notifications, and answers the app's feed requests from them.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET feedUrl + "/personal" (the user's posts and those of the people who share a collab with the
 * user or mention the user), "/account" (the posts of the user's account) and "/user/{id}" (one
 * user's posts), each with type, filter, limit and endTime, newest first: {"ok", "data": {"feeds"}};
 * GET feedUrl + "/{id}" ({"feed", "comments"}); POST feedUrl (an update or a status activity);
 * POST feedUrl/{id}/cheer, PUT feedUrl/{id}/unCheer, POST feedUrl/{id}/comment; GET notificationUrl
 * (limit, maxDate), GET .../unread/count, PUT .../{id}/read and PUT .../all/read ({maxDate}).
 * A comment, a cheer or a mention tells the post's author (or the mentioned user) by a notification.
 */
public final class FeedArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    /**
     * The posts, newest first: {id, type, actionType (new_feed: a post made in the feed), content, createdAt, modifiedAt, userJdo, mentionedUsers
     * (only when some), attachmentLinksList, cheeredList, commentsList}.
     */
    private final List<JSONObject> posts = new ArrayList<>();
    /** userId -> the user's notifications, newest first: {id, userId, srcUserId, typeId, type, title, message, createdAt, read}. */
    private final Map<String, List<JSONObject>> notifications = new ConcurrentHashMap<>();
    private long lastCreatedAt;

    FeedArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** A user posts (type "update", or "activity" for a status); returns the post's id. */
    public String post(BackendStandIn.User author, String type, String content) throws JSONException {
        return add(author, new JSONObject().put("type", type).put("content", content)).getString("id");
    }

    /** A user comments on a post. */
    public void comment(BackendStandIn.User author, String postId, String content) throws JSONException {
        addComment(author, find(postId), content);
    }

    /** A user cheers a post. */
    public void cheer(BackendStandIn.User user, String postId) throws JSONException {
        setCheer(user, find(postId), true);
    }

    /** The post as the server keeps it, or null. */
    public JSONObject find(String postId) throws JSONException {
        synchronized (posts) {
            for (JSONObject post : posts) {
                if (post.getString("id").equals(postId)) {
                    return post;
                }
            }
        }
        return null;
    }

    /** The posts of one user, newest first. */
    public List<JSONObject> postsOf(BackendStandIn.User author) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        synchronized (posts) {
            for (JSONObject post : posts) {
                if (post.getJSONObject("userJdo").getString("id").equals(author.id)) {
                    found.add(post);
                }
            }
        }
        return found;
    }

    /** The user's notifications, newest first. */
    public List<JSONObject> notificationsOf(BackendStandIn.User user) {
        return notifications.computeIfAbsent(user.id, key -> new ArrayList<>());
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (user == null || !(path.startsWith("/api/v1/feed") || path.startsWith("/api/v1/notification"))) {
            return false;
        }
        Map<String, String> query = BackendStandIn.query(exchange);
        String[] parts = path.split("/");
        JSONObject post = parts.length > 4 ? find(parts[4]) : null;
        if (method.equals("GET") && parts.length >= 5 && parts[3].equals("feed")
                && (parts[4].equals("personal") || parts[4].equals("account") || parts[4].equals("user"))) {
            BackendStandIn.User of = parts[4].equals("user") && parts.length > 5 ? backend.userById(parts[5]) : null;
            reply(exchange, new JSONObject().put("feeds", list(user, parts[4], of, query)));
        } else if (method.equals("POST") && path.equals("/api/v1/feed")) {
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            reply(exchange, new JSONObject().put("feed", add(user, body)));
        } else if (post == null && path.startsWith("/api/v1/feed/")) {
            BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such post"));
        } else if (method.equals("GET") && parts.length == 5 && parts[3].equals("feed")) {
            reply(exchange, new JSONObject().put("feed", post).put("comments", post.getJSONArray("commentsList")));
        } else if (path.endsWith("/cheer") && method.equals("POST") || path.endsWith("/unCheer") && method.equals("PUT")) {
            setCheer(user, post, path.endsWith("/cheer"));
            reply(exchange, new JSONObject().put("feed", post));
        } else if (method.equals("POST") && path.endsWith("/comment")) {
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            reply(exchange, new JSONObject().put("comment", addComment(user, post, body.getString("content"))));
        } else if (method.equals("GET") && path.equals("/api/v1/notification")) {
            long maxDate = Long.parseLong(query.getOrDefault("maxDate", String.valueOf(Long.MAX_VALUE)));
            int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
            JSONArray page = new JSONArray();
            synchronized (notificationsOf(user)) {
                for (JSONObject notification : notificationsOf(user)) {
                    if (notification.getLong("createdAt") < maxDate && page.length() < limit) {
                        page.put(notification);
                    }
                }
            }
            reply(exchange, new JSONObject().put("notifications", page));
        } else if (method.equals("GET") && path.equals("/api/v1/notification/unread/count")) {
            int count = 0;
            synchronized (notificationsOf(user)) {
                for (JSONObject notification : notificationsOf(user)) {
                    count += notification.getBoolean("read") ? 0 : 1;
                }
            }
            reply(exchange, new JSONObject().put("count", count));
        } else if (method.equals("PUT") && path.equals("/api/v1/notification/all/read")) {
            long maxDate = new JSONObject(BackendStandIn.body(exchange)).getLong("maxDate");
            synchronized (notificationsOf(user)) {
                for (JSONObject notification : notificationsOf(user)) {
                    if (notification.getLong("createdAt") <= maxDate) {
                        notification.put("read", true);
                    }
                }
            }
            reply(exchange, new JSONObject());
        } else if (method.equals("PUT") && parts.length == 6 && parts[3].equals("notification") && parts[5].equals("read")) {
            JSONObject read = null;
            synchronized (notificationsOf(user)) {
                for (JSONObject notification : notificationsOf(user)) {
                    if (notification.getString("id").equals(parts[4])) {
                        read = notification.put("read", true);
                    }
                }
            }
            if (read == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such notification"));
            } else {
                reply(exchange, new JSONObject().put("notification", read));
            }
        } else {
            return false;
        }
        return true;
    }

    private static void reply(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
    }

    /** The page of a feed: the posts of its kind that match type and filter, before endTime. */
    private JSONArray list(BackendStandIn.User user, String kind, BackendStandIn.User of, Map<String, String> query) throws JSONException {
        String type = query.getOrDefault("type", "");
        String filter = query.getOrDefault("filter", "ALL");
        long endTime = Long.parseLong(query.getOrDefault("endTime", "0"));
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        JSONArray page = new JSONArray();
        synchronized (posts) {
            for (JSONObject post : posts) {
                BackendStandIn.User author = backend.userById(post.getJSONObject("userJdo").getString("id"));
                boolean inFeed = kind.equals("user") ? author == of
                        : kind.equals("account") ? author.accountId.equals(user.accountId)
                        : author == user || !backend.collabsOf(user, author).isEmpty()
                                || String.valueOf(post.optJSONArray("mentionedUsers")).contains("\"" + user.id + "\"");
                boolean ofType = post.getString("type").equalsIgnoreCase(type)
                        && (filter.equalsIgnoreCase("ALL") || filter.equalsIgnoreCase(post.getString("type")));
                if (inFeed && ofType && (endTime <= 0 || post.getLong("createdAt") < endTime) && page.length() < limit) {
                    JSONObject copy = new JSONObject(post.toString());
                    if ("false".equals(query.get("fetchCmnt"))) {
                        copy.put("commentsList", new JSONArray());
                    }
                    page.put(copy);
                }
            }
        }
        return page;
    }

    private JSONObject add(BackendStandIn.User author, JSONObject body) throws JSONException {
        JSONArray attachments = new JSONArray();
        JSONArray links = body.optJSONArray("attachmentLinks");
        for (int i = 0; links != null && i < links.length(); i++) {
            Object link = links.get(i);
            attachments.put(link instanceof JSONObject ? link : new JSONObject().put("link", link));
        }
        JSONArray mentioned = body.optJSONArray("mentionedUsers") == null ? new JSONArray() : body.getJSONArray("mentionedUsers");
        long now = createdAt();
        JSONObject post = new JSONObject().put("id", UUID.randomUUID().toString()).put("type", body.getString("type")).put("actionType", "new_feed")
                .put("content", body.getString("content")).put("createdAt", now).put("modifiedAt", now)
                .put("userJdo", BackendStandIn.contact(author)).put("mentionedUsers", mentioned.length() > 0 ? mentioned : null)
                .put("attachmentLinksList", attachments).put("cheeredList", new JSONArray()).put("commentsList", new JSONArray());
        synchronized (posts) {
            posts.add(0, post);
        }
        for (int i = 0; i < mentioned.length(); i++) {
            BackendStandIn.User target = backend.userById(mentioned.getString(i));
            if (target != null) {
                notify(target, author, post.getString("id"), "mention", " mentioned you in an update", post.getString("content"));
            }
        }
        return post;
    }

    private JSONObject addComment(BackendStandIn.User author, JSONObject post, String content) throws JSONException {
        JSONObject comment = new JSONObject().put("userJdo", BackendStandIn.contact(author)).put("content", content)
                .put("createdAt", createdAt());
        synchronized (posts) {
            JSONArray comments = new JSONArray().put(comment);
            for (int i = 0; i < post.getJSONArray("commentsList").length(); i++) {
                comments.put(post.getJSONArray("commentsList").get(i));
            }
            post.put("commentsList", comments);
        }
        notify(backend.userById(post.getJSONObject("userJdo").getString("id")), author,
                post.getString("id") + "/" + comment.getLong("createdAt"), "comment", " commented on your update", content);
        return comment;
    }

    private void setCheer(BackendStandIn.User user, JSONObject post, boolean cheered) throws JSONException {
        synchronized (posts) {
            JSONArray cheers = new JSONArray();
            for (int i = 0; i < post.getJSONArray("cheeredList").length(); i++) {
                if (!post.getJSONArray("cheeredList").getString(i).equals(user.id)) {
                    cheers.put(post.getJSONArray("cheeredList").getString(i));
                }
            }
            post.put("cheeredList", cheered ? cheers.put(user.id) : cheers);
        }
        if (cheered) {
            notify(backend.userById(post.getJSONObject("userJdo").getString("id")), user, post.getString("id"), "cheer",
                    " cheered your update", post.getString("content"));
        }
    }

    /** A notification for target about what source did, unless target is source. */
    private void notify(BackendStandIn.User target, BackendStandIn.User source, String typeId, String type, String what, String message)
            throws JSONException {
        if (target == null || target == source) {
            return;
        }
        List<JSONObject> list = notificationsOf(target);
        synchronized (list) {
            list.add(0, new JSONObject().put("id", UUID.randomUUID().toString()).put("userId", target.id).put("srcUserId", source.id)
                    .put("typeId", typeId).put("type", type).put("title", source.firstName + what).put("message", message)
                    .put("createdAt", System.currentTimeMillis()).put("read", false));
        }
    }

    /** Creation times in the order of creation, so that paging by endTime sees each post once. */
    private synchronized long createdAt() {
        lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
        return lastCreatedAt;
    }
}
