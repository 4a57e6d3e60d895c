// Part of the backend stand-in (see BackendStandIn.java): the servers behind the More tab, which
// can't be had here: the user's profile, working hours, the business's details, notes to the
// receptionist, notification preferences, feedback and tasks, invitations, and the removal of the
// device's registrations at logout. It keeps their state and answers the app's requests from it.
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
 * PUT currentUserUrl (the user's name, title and contact methods: {"data": {"contact"}}); POST
 * requestContactsUrl (getReqContacts: the contacts of the ids asked, of the user's account, with
 * their contact methods: {"success", "contact"}); GET and
 * PUT awHoursUrl (type user or account: {"data": {"awhours"}}, 404 when none is kept);
 * GET getBusinessInfoUrl (uniquePin: the business's details); GET, POST and DELETE
 * noteForReceptionistUrl + "{line}"; GET and PUT prefUrl + "notification"; POST createFeedbackTaskUrl
 * and createTaskUrl; POST accountV2Url + "/{accountId}/add/member", vendorInviteUrl and
 * webUrl + "signup/account/{accountId}" + memberInvitePath (invitations); DELETE syncDeviceUrl/{deviceId}
 * and removeDeviceSyncUrl/{syncKey} (the device's chat and inbox registrations).
 */
public final class MoreArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    /** "user:{id}" or "account:{id}" -> the working hours kept: {type, timezone, roundTheClock, weekDayConfig}. */
    private final Map<String, JSONObject> hours = new ConcurrentHashMap<>();
    /** asset account id -> the business's details, as getBusinessInfo answers them. */
    private final Map<String, JSONObject> businesses = new ConcurrentHashMap<>();
    /** line number -> its note: {instruction, endTime, login}. */
    public final Map<String, JSONObject> notes = new ConcurrentHashMap<>();
    /** user id -> notification preference: {type, muteCollabs}. */
    private final Map<String, JSONObject> preferences = new ConcurrentHashMap<>();
    /** Feedback sent, tasks created and invitations made, in the bodies the app sent. */
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> tasks = new ArrayList<>();
    public final List<JSONObject> invitations = new ArrayList<>();

    MoreArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** The business of an asset account, as its owner set it up: its name, email, phone and address. */
    public void setBusiness(String assetAccountId, String companyName, String email, String phone, String street, String city)
            throws JSONException {
        businesses.put(assetAccountId, new JSONObject().put("success", true).put("companyName", companyName).put("email", email)
                .put("phoneNumber", phone).put("address", new JSONObject().put("Statement Address 1", street).put("Statement City", city)));
    }

    /** The account's working hours, as its admin set them on the web: start to end (minutes of the day) on the days given. */
    public void setAccountHours(String accountId, String timezone, int start, int end, String... days) throws JSONException {
        JSONObject config = new JSONObject();
        for (String day : days) {
            config.put(day, new JSONObject().put("hours", new JSONArray().put(new JSONObject().put("start", start).put("end", end))));
        }
        hours.put("account:" + accountId, new JSONObject().put("type", "account").put("timezone", timezone)
                .put("roundTheClock", false).put("weekDayConfig", config.toString()));
    }

    /** The working hours kept for "user:{id}" or "account:{id}", or null. */
    public JSONObject hours(String key) {
        return hours.get(key);
    }

    /** The user's notification preference (ALL, FOCUS or NONE; ALL until one is saved). */
    public String notificationMode(BackendStandIn.User user) throws JSONException {
        return preference(user).getString("type");
    }

    /** Sets the user's notification preference, as the user would on the web. */
    public void setNotificationMode(BackendStandIn.User user, String mode) throws JSONException {
        preference(user).put("type", mode);
    }

    /** The notification preference of user: {type, muteCollabs}. */
    public JSONObject preference(BackendStandIn.User user) {
        JSONObject fresh = new JSONObject(Map.of("type", "ALL", "muteCollabs", new JSONArray()));
        JSONObject kept = preferences.putIfAbsent(user.id, fresh);
        return kept == null ? fresh : kept;
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (user == null) {
            return false;
        }
        Map<String, String> query = BackendStandIn.query(exchange);
        String[] parts = path.split("/");
        boolean admin = user.role.equalsIgnoreCase("admin") || user.role.equalsIgnoreCase("owner");
        if (method.equals("PUT") && path.equals("/api/v1/user")) {
            BackendStandIn.User target = query.containsKey("userId") ? backend.userById(query.get("userId")) : user;
            if (target == null || target != user && !admin) {
                BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not allowed"));
                return true;
            }
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            target.firstName = body.optString("firstName", target.firstName);
            target.lastName = body.optString("lastName", target.lastName);
            target.title = body.optString("title", target.title);
            JSONArray methods = body.optJSONArray("contactMethods");
            if (methods != null) {
                target.contactMethods.clear();
                for (int i = 0; i < methods.length(); i++) {
                    JSONObject contactMethod = methods.getJSONObject(i);
                    target.contactMethods.add(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", contactMethod.getString("type"))
                            .put("value", contactMethod.getString("value")).put("status", "ACTIVE"));
                }
            }
            reply(exchange, new JSONObject().put("contact", BackendStandIn.contact(target)));
        } else if (method.equals("POST") && path.equals("/services/data/v2.0/objects/Contact/getReqContacts")) {
            JSONArray ids = new JSONObject(BackendStandIn.body(exchange)).getJSONArray("contact");
            JSONArray contacts = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                BackendStandIn.User contact = backend.userById(ids.getString(i));
                if (contact != null && contact.accountId.equals(user.accountId)) {
                    contacts.put(BackendStandIn.contact(contact));
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true).put("contact", contacts));
        } else if (path.equals("/api/v1/awhours")) {
            String key;
            JSONObject body = null;
            if (method.equals("PUT")) {
                body = new JSONObject(BackendStandIn.body(exchange));
                key = body.getString("type").equals("account") ? "account:" + user.accountId : "user:" + user.id;
            } else {
                key = "account".equals(query.get("type")) ? "account:" + query.get("accountId") : "user:" + query.get("userId");
                BackendStandIn.User of = backend.userById(query.getOrDefault("userId", ""));
                boolean mine = key.equals("account:" + user.accountId) || of != null && of.accountId.equals(user.accountId);
                if (!mine) {
                    BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not in your account"));
                    return true;
                }
            }
            if (body != null && key.startsWith("account:") && !admin) {
                BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "only an admin sets the account's hours"));
            } else if (body != null) {
                JSONObject kept = new JSONObject().put("type", body.getString("type")).put("timezone", body.getString("timezone"))
                        .put("roundTheClock", body.getBoolean("roundTheClock"));
                if (body.has("weekDayConfig")) {
                    kept.put("weekDayConfig", body.getJSONObject("weekDayConfig").toString());
                }
                hours.put(key, kept);
                reply(exchange, new JSONObject().put("awhours", kept));
            } else if (hours.containsKey(key)) {
                reply(exchange, new JSONObject().put("awhours", hours.get(key)));
            } else {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no working hours"));
            }
        } else if (method.equals("GET") && path.equals("/services/getBusinessInfo")) {
            JSONObject business = businesses.get(query.getOrDefault("uniquePin", ""));
            if (!user.assetAccountId.equals(query.get("uniquePin")) || business == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("success", false).put("error", "no business"));
            } else {
                BackendStandIn.reply(exchange, 200, business);
            }
        } else if (path.startsWith("/services/noteForReceptionist/") && parts.length == 4) {
            String line = parts[3];
            if (!backend.linesByAssetAccount.getOrDefault(user.assetAccountId, new JSONArray()).toString().contains("\"" + line + "\"")) {
                BackendStandIn.reply(exchange, 403, new JSONObject().put("success", false).put("error", "not your line"));
            } else if (method.equals("GET")) {
                JSONObject note = notes.get(line);
                BackendStandIn.reply(exchange, 200, note == null ? new JSONObject().put("success", false)
                        : new JSONObject(note.toString()).put("success", true));
            } else if (method.equals("POST")) {
                JSONObject body = new JSONObject(BackendStandIn.body(exchange));
                notes.put(line, new JSONObject().put("instruction", body.getString("note"))
                        .put("endTime", Long.parseLong(body.getString("endTime"))).put("login", body.getString("login")));
                BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true));
            } else if (method.equals("DELETE")) {
                BackendStandIn.reply(exchange, 200, new JSONObject().put("success", notes.remove(line) != null));
            } else {
                return false;
            }
        } else if (path.equals("/api/v2/user/pref/notification")) {
            JSONObject preference = preference(user);
            if (method.equals("PUT")) {
                JSONObject body = new JSONObject(BackendStandIn.body(exchange));
                if (body.has("type")) {
                    preference.put("type", body.getString("type"));
                }
                JSONArray muted = new JSONArray();
                JSONArray mute = body.optJSONArray("muteCollabs");
                String unmute = String.valueOf(body.optJSONArray("unMuteCollabs"));
                for (int i = 0; i < preference.getJSONArray("muteCollabs").length(); i++) {
                    String id = preference.getJSONArray("muteCollabs").getString(i);
                    if (!unmute.contains("\"" + id + "\"") && (mute == null || !mute.toString().contains("\"" + id + "\""))) {
                        muted.put(id);
                    }
                }
                for (int i = 0; mute != null && i < mute.length(); i++) {
                    muted.put(mute.getString(i));
                }
                preference.put("muteCollabs", muted);
            }
            reply(exchange, preference);
        } else if (method.equals("POST") && path.equals("/CreateFeedbackLoopAndTask")) {
            synchronized (feedback) {
                feedback.add(new JSONObject(BackendStandIn.body(exchange)).put("from", user.login));
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("status", "success"));
        } else if (method.equals("POST") && path.equals("/createTask")) {
            synchronized (tasks) {
                tasks.add(new JSONObject(BackendStandIn.body(exchange)).put("from", user.login));
            }
            BackendStandIn.reply(exchange, 201, new JSONObject().put("success", true));
        } else if (method.equals("POST") && (path.matches("/api/v2/account/[^/]+/add/member")
                || path.equals("/api/v1/guest/invite/VENDOR") || path.matches("/signup/account/[^/]+/user/invite/member"))) {
            invite(exchange, user, admin, path, parts);
        } else if (method.equals("DELETE") && path.startsWith("/api/v1/sync/device/") && parts.length == 6) {
            reply(exchange, new JSONObject().put("removed", user.chatDevices.remove(parts[5])));
        } else if (method.equals("DELETE") && path.startsWith("/removeDeviceSync/") && parts.length == 3) {
            String deviceId = user.inboxSyncKeys.remove(parts[2]);
            reply(exchange, new JSONObject().put("removed", deviceId != null && user.inboxDevices.remove(deviceId)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Invites each email (a JSON array of {email, firstName, lastName}, of emails, or {"emails": [...]})
     * to the account as a pending member, or as a guest (the vendor invite: the invitation alone is
     * kept); an email that is already a user is refused (409).
     */
    private void invite(HttpExchange exchange, BackendStandIn.User user, boolean admin, String path, String[] parts)
            throws IOException, JSONException {
        boolean guest = path.contains("VENDOR");
        String accountId = guest ? user.accountId : parts[path.startsWith("/signup/") ? 3 : 4];
        if (!accountId.equals(user.accountId) || !guest && !admin) {
            BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not an admin of " + accountId));
            return;
        }
        String body = BackendStandIn.body(exchange).trim();
        JSONArray people = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body).getJSONArray("emails");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < people.length(); i++) {
            JSONObject person = people.optJSONObject(i) == null ? new JSONObject().put("email", people.getString(i)) : people.getJSONObject(i);
            String email = person.getString("email").trim().toLowerCase();
            if (backend.user(email) != null) {
                answers.put(new JSONObject().put("code", 409).put("msg", email + " is already a user").put("invitation", person));
                continue;
            }
            if (!guest) {
                BackendStandIn.User invited = new BackendStandIn.User(email);
                invited.firstName = person.optString("firstName", "");
                invited.lastName = person.optString("lastName", "");
                invited.brandId = user.brandId;
                invited.accountId = user.accountId;
                invited.assetAccountId = user.assetAccountId;
                invited.invitationStatus = "PENDING";
                backend.usersByLogin.put(email, invited);
            }
            JSONObject invitation = new JSONObject().put("email", email).put("accountId", user.accountId).put("invitedBy", user.id)
                    .put("type", guest ? "guest" : "member");
            synchronized (invitations) {
                invitations.add(invitation);
            }
            answers.put(new JSONObject().put("code", 201).put("msg", "Invitation sent to " + email).put("invitation", invitation));
        }
        reply(exchange, new JSONObject().put("invitations", answers));
    }

    private static void reply(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
    }
}
