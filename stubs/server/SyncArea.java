// Part of the backend stand-in (see BackendStandIn.java): the mobile API's sync service (what
// changed for a registered device since it last cleared) and the API's changes-since queries, which
// can't be had here. It answers from the state that the other areas keep: the messages of
// MessagesArea, the users, collabs, business numbers and customers of BackendStandIn.
package server;

import com.fullauth.api.service.FullAuthOauthService;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers, for the signed-in user:
 * POST getSyncUrl {shaKey, brandId}: {status: "success", data} with what changed for the device of
 * that sync key since it last cleared: messages {accountNumber: [interaction ids]} (new in the
 * user's asset account), historyUpdate {accountNumber: [ids]} (changed since the device handled
 * them), businessLine {listOfCallerIDS} (the user's business numbers, when they changed),
 * logoutUser and MFA (demanded by logOut and requireSecondStep); POST clearSyncUpdateUrl {shaKey,
 * clear: {messages, historyUpdate}}: the device has handled those interactions and the business
 * numbers last sent. The API's changes since a time (query since=, modifiedAt after it):
 * GET accountUrl + "/{acct}/user" (the account's users), GET guestUserUrl (guests: their record or a
 * collab they share with the user changed), GET accountUrl + "/{acct}/stream?public=" (the user's
 * private collabs or the public teams, and those the user has left). GET accountDetailsUrl + "/{acct}/customer" (since, cursor,
 * limit): the account's customers, last modified first, a page at a time (30 unless limit says),
 * with the next page's cursor while more remain.
 */
public final class SyncArea implements BackendStandIn.Area {
    private static final int PAGE = 30;

    /** A device registered for inbox pushes (addDevice), kept under the sync key it was given. */
    private static final class Device {
        final BackendStandIn.User user;
        /** Interaction id -> the interaction as the device last handled it. */
        final Map<String, String> handled = new ConcurrentHashMap<>();
        /** The business numbers as the device last handled them, and as the last answer sent them. */
        String lines;
        String linesSent;
        boolean logOut;
        boolean secondStep;

        Device(BackendStandIn.User user) {
            this.user = user;
        }
    }

    private final BackendStandIn backend;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();

    SyncArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** A new inbox device of user (addDevice): what the user has now counts as handled. Returns its sync key. */
    String register(BackendStandIn.User user) throws JSONException {
        Device device = new Device(user);
        for (MessagesArea.Interaction interaction : backend.messages.interactionsOf(user.assetAccountId)) {
            device.handled.put(interaction.id, backend.messages.json(interaction).toString());
        }
        device.lines = callerIds(user).toString();
        String shaKey = UUID.randomUUID().toString();
        devices.put(shaKey, device);
        return shaKey;
    }

    /** The user is logged out of every device, as an admin would demand; each learns it at its next sync. */
    public void logOut(BackendStandIn.User user) {
        for (Device device : devices.values()) {
            device.logOut |= device.user == user;
        }
    }

    /** The user's sign-in needs a second step from now on, as an admin would set it; each device learns it at its next sync. */
    public void requireSecondStep(BackendStandIn.User user) {
        FullAuthOauthService.requireSecondStep(user.login);
        for (Device device : devices.values()) {
            device.secondStep |= device.user == user;
        }
    }

    /** What changed for the device of this sync key since it last cleared (getSync's data), or null for no such device. */
    public JSONObject changes(String shaKey) throws JSONException {
        Device device = devices.get(shaKey);
        if (device == null) {
            return null;
        }
        JSONObject messages = new JSONObject();
        JSONObject history = new JSONObject();
        for (MessagesArea.Interaction interaction : backend.messages.interactionsOf(device.user.assetAccountId)) {
            String handled = device.handled.get(interaction.id);
            if (handled == null || !handled.equals(backend.messages.json(interaction).toString())) {
                JSONObject part = handled == null ? messages : history;
                if (!part.has(interaction.accountNumber)) {
                    part.put(interaction.accountNumber, new JSONArray());
                }
                part.getJSONArray(interaction.accountNumber).put(interaction.id);
            }
        }
        JSONObject data = new JSONObject();
        if (messages.length() > 0) {
            data.put("messages", messages);
        }
        if (history.length() > 0) {
            data.put("historyUpdate", history);
        }
        JSONArray lines = callerIds(device.user);
        if (!lines.toString().equals(device.lines)) {
            data.put("businessLine", new JSONObject().put("listOfCallerIDS", lines));
        }
        if (device.logOut) {
            data.put("logoutUser", true);
        }
        if (device.secondStep) {
            data.put("MFA", "true");
        }
        return data;
    }

    /** The user's business numbers as the voice token lists them, the first the default. */
    private static JSONArray callerIds(BackendStandIn.User user) throws JSONException {
        JSONArray callerIds = new JSONArray();
        for (String number : user.businessNumbers) {
            callerIds.put(new JSONObject().put("caller_id", number).put("is_default", callerIds.length() == 0));
        }
        return callerIds;
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (user == null) {
            return false;
        }
        Map<String, String> query = BackendStandIn.query(exchange);
        String[] parts = path.split("/");
        boolean own = path.startsWith("/api/v1/account/") && parts.length > 4 && parts[4].equals(user.accountId);
        long since = Long.parseLong(query.getOrDefault("since", "-1"));
        if (method.equals("POST") && (path.equals("/getSync") || path.equals("/clearSyncUpdate"))) {
            JSONObject request = new JSONObject(BackendStandIn.body(exchange));
            Device device = devices.get(request.optString("shaKey"));
            if (device == null || device.user != user) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("status", "failure").put("error", "unknown shaKey"));
            } else if (path.equals("/getSync")) {
                JSONObject data = changes(request.getString("shaKey"));
                device.linesSent = data.has("businessLine") ? data.getJSONObject("businessLine").getJSONArray("listOfCallerIDS").toString() : null;
                BackendStandIn.reply(exchange, 200, new JSONObject().put("status", "success").put("data", data));
            } else {
                clear(device, request.optJSONObject("clear"));
                BackendStandIn.reply(exchange, 200, new JSONObject().put("status", "success"));
            }
        } else if (method.equals("GET") && own && since >= 0 && path.matches("/api/v1/account/[^/]+/user")) {
            JSONArray users = new JSONArray();
            for (BackendStandIn.User other : backend.usersByLogin.values()) {
                if (other.accountId.equals(user.accountId) && other.modifiedAt > since) {
                    users.put(BackendStandIn.contact(other));
                }
            }
            ok(exchange, new JSONObject().put("users", users));
        } else if (method.equals("GET") && since >= 0 && path.equals("/api/v1/guest/user")) {
            JSONArray guests = new JSONArray();
            for (BackendStandIn.User other : backend.usersByLogin.values()) {
                List<JSONObject> shared = other.accountId.equals(user.accountId) ? List.of() : backend.collabsOf(user, other);
                boolean changed = other.modifiedAt > since;
                for (JSONObject collab : shared) {
                    changed |= collab.optLong("modifiedAt") > since;
                }
                if (changed && !shared.isEmpty()) {
                    guests.put(BackendStandIn.contact(other));
                }
            }
            ok(exchange, new JSONObject().put("users", guests));
        } else if (method.equals("GET") && own && since >= 0 && path.matches("/api/v1/account/[^/]+/stream")) {
            boolean teams = "true".equals(query.get("public"));
            JSONArray streams = new JSONArray();
            JSONArray roles = new JSONArray();
            List<JSONObject> current = backend.collabsOf(user, null);
            for (JSONObject collab : current) {
                if (collab.getBoolean("public") == teams && collab.getString("acctId").equals(user.accountId)
                        && collab.optLong("modifiedAt") > since) {
                    streams.put(collab);
                    roles.put(new JSONObject().put("id", collab.getString("id") + ":" + user.id).put("userId", user.id)
                            .put("type", "stream").put("typeId", collab.getString("id")).put("role", "member").put("status", "active"));
                }
            }
            // A collab that the user has left since: without the user among its members.
            synchronized (backend.collabs) {
                for (JSONObject collab : backend.collabs) {
                    if (user.leftCollabs.contains(collab.getString("id")) && collab.getBoolean("public") == teams
                            && collab.optLong("modifiedAt") > since && !current.contains(collab)) {
                        streams.put(collab);
                    }
                }
            }
            ok(exchange, new JSONObject().put("streams", streams).put("roles", roles));
        } else if (method.equals("GET") && own && path.matches("/api/v1/account/[^/]+/customer")) {
            List<JSONObject> customers = new ArrayList<>();
            JSONArray all = backend.customersByAccount.getOrDefault(user.accountId, new JSONArray());
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optLong("modifiedAt") > since) {
                    customers.add(all.getJSONObject(i));
                }
            }
            customers.sort((first, second) -> Long.compare(second.optLong("modifiedAt"), first.optLong("modifiedAt")));
            int start = query.getOrDefault("cursor", "").isEmpty() ? 0 : Integer.parseInt(query.get("cursor"));
            int end = Math.min(customers.size(), start + Integer.parseInt(query.getOrDefault("limit", String.valueOf(PAGE))));
            JSONObject data = new JSONObject().put("customers", new JSONArray(customers.subList(Math.min(start, end), end)));
            if (end < customers.size()) {
                data.put("cursor", String.valueOf(end));
            }
            ok(exchange, data);
        } else {
            return false;
        }
        return true;
    }

    /** The device has handled the interactions named (by account number) and the business numbers last sent. */
    private void clear(Device device, JSONObject clear) throws JSONException {
        for (String part : new String[] {"messages", "historyUpdate"}) {
            JSONObject byAccount = clear == null ? null : clear.optJSONObject(part);
            for (Iterator<String> accounts = byAccount == null ? List.<String>of().iterator() : byAccount.keys(); accounts.hasNext(); ) {
                JSONArray ids = byAccount.optJSONArray(accounts.next());
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    MessagesArea.Interaction interaction = backend.messages.interaction(ids.getString(i));
                    if (interaction != null && interaction.assetAccountId.equals(device.user.assetAccountId)) {
                        device.handled.put(interaction.id, backend.messages.json(interaction).toString());
                    }
                }
            }
        }
        if (device.linesSent != null) {
            device.lines = device.linesSent;
        }
    }

    private static void ok(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
    }
}
