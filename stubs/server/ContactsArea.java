// Part of the backend stand-in (see BackendStandIn.java): the backend's contacts, customers and
// collabs services, which can't be had here. It answers from the customers and collabs that
// BackendStandIn keeps, so the first sync (and any later one) reads what these requests change, and
// it keeps the follows and the collabs' owners.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers, for the signed-in user's account:
 * GET accountUrl + "/{acct}/customer/search" (queryString, limit, cursor: the matching customers and
 * the next page's cursor), POST accountByIdUrl + "{acct}/customer" (a new customer, 201; 409 with
 * isContactExists when one of its numbers or emails is a customer's already), PUT
 * accountUrl + "/{acct}/customer/{id}" (name and contact methods), POST
 * accountDetailsUrl + "/{acct}/customer/id/batch" (the customers of the ids given),
 * GET phoneApiUrl + "v1/contact?phone=" (the customer, else the teammate, with that number, or null),
 * GET servicesUrl + "services/getAccountInfo?uniquePin=" (the user's asset account: not verified),
 * POST blockContactUrl + "api/v1/contact/block" (a customer's status: "blocked" or "ACTIVE"),
 * POST userUrl + "/{id}/follow", PUT userUrl + "/{id}/unfollow" and GET userUrl + "/followee/list",
 * POST accountDetailsUrl + "/{acct}/stream" (a collab created by the user, its owner),
 * PUT accountUrl + "/{acct}/stream/{id}" (name, members), PUT .../stream/{id}/leave (refused to its
 * only owner), PUT .../stream/{id}/user/add, GET .../stream/{id}/user/role?types= (the collab's
 * owners and admins). A collab's mute is the user's notification preference (MoreArea).
 */
public final class ContactsArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    /** collab id -> user id -> role ("owner", "admin"); members have none here. */
    private final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    /** user id -> the ids of the users they follow. */
    private final Map<String, Set<String>> followees = new ConcurrentHashMap<>();

    ContactsArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** The customer of accountId with this id, as the stand-in holds it, or null. */
    public JSONObject customer(String accountId, String id) {
        return find(backend.customersByAccount.getOrDefault(accountId, new JSONArray()), "id", id);
    }

    /** The customer of accountId with this first name, as the stand-in holds it, or null. */
    public JSONObject customerNamed(String accountId, String firstName) {
        return find(backend.customersByAccount.getOrDefault(accountId, new JSONArray()), "firstName", firstName);
    }

    /** The collab with this name, as the stand-in holds it, or null. */
    public JSONObject collabNamed(String name) {
        synchronized (backend.collabs) {
            return find(new JSONArray(backend.collabs), "name", name);
        }
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** Whether follower follows followee. */
    public boolean follows(BackendStandIn.User follower, BackendStandIn.User followee) {
        return followees.getOrDefault(follower.id, Set.of()).contains(followee.id);
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (user == null) {
            return false;
        }
        String[] parts = path.split("/");
        boolean own = path.startsWith("/api/v1/account/") && parts.length > 4 && parts[4].equals(user.accountId);
        if (method.equals("GET") && own && path.matches("/api/v1/account/[^/]+/customer/search")) {
            search(exchange, user);
        } else if (method.equals("POST") && own && path.matches("/api/v1/account/[^/]+/customer")) {
            createCustomer(exchange, user);
        } else if (method.equals("PUT") && own && path.matches("/api/v1/account/[^/]+/customer/[^/]+")) {
            updateCustomer(exchange, user, parts[6]);
        } else if (method.equals("POST") && own && path.matches("/api/v1/account/[^/]+/customer/id/batch")) {
            JSONArray ids = new JSONArray(BackendStandIn.body(exchange));
            JSONArray found = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject customer = customer(user.accountId, ids.getString(i));
                if (customer != null) {
                    found.put(customer);
                }
            }
            ok(exchange, 200, new JSONObject().put("customers", found));
        } else if (method.equals("GET") && path.equals("/v1/contact")) {
            String phone = BackendStandIn.query(exchange).getOrDefault("phone", "");
            JSONObject found = customerWithNumber(user.accountId, phone);
            for (BackendStandIn.User other : backend.usersByLogin.values()) {
                if (found == null && other.accountId.equals(user.accountId) && !digits(phone).isEmpty()
                        && other.contactMethods.toString().contains("\"" + phone + "\"")) {
                    found = BackendStandIn.contact(other);
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true).put("contact", found == null ? JSONObject.NULL : found));
        } else if (method.equals("GET") && path.equals("/services/getAccountInfo")) {
            if (!user.assetAccountId.equals(BackendStandIn.query(exchange).get("uniquePin"))) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("success", false).put("error", "unknown account"));
            } else {
                BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true)
                        .put("account", new JSONObject().put("accountVerified", false)));
            }
        } else if (method.equals("POST") && path.equals("/api/v1/contact/block")) {
            JSONObject request = new JSONObject(BackendStandIn.body(exchange));
            JSONObject customer = customer(user.accountId, request.optString("customerId"));
            if (customer == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("success", false));
            } else {
                customer.put("status", request.optBoolean("block") ? "blocked" : "ACTIVE").put("modifiedAt", System.currentTimeMillis());
                BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true));
            }
        } else if (path.equals("/api/v1/user/followee/list") && method.equals("GET")) {
            ok(exchange, 200, new JSONObject().put("followee", new JSONArray(followees.getOrDefault(user.id, Set.of()))));
        } else if (path.matches("/api/v1/user/[^/]+/(follow|unfollow)")
                && method.equals(parts[5].equals("follow") ? "POST" : "PUT")) {
            if (backend.userById(parts[4]) == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown user"));
            } else {
                Set<String> followed = followees.computeIfAbsent(user.id, key -> ConcurrentHashMap.newKeySet());
                if (parts[5].equals("follow")) {
                    followed.add(parts[4]);
                } else {
                    followed.remove(parts[4]);
                }
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true));
            }
        } else if (method.equals("POST") && own && path.matches("/api/v1/account/[^/]+/stream")) {
            createCollab(exchange, user);
        } else if (own && (method.equals("PUT") && path.matches("/api/v1/account/[^/]+/stream/[^/]+(/leave|/user/add)?")
                || method.equals("GET") && path.matches("/api/v1/account/[^/]+/stream/[^/]+/user/role"))) {
            handleCollab(exchange, user, method, path, parts[6]);
        } else {
            return false;
        }
        return true;
    }

    private static void ok(HttpExchange exchange, int status, JSONObject data) throws IOException, JSONException {
        BackendStandIn.reply(exchange, status, new JSONObject().put("ok", true).put("data", data));
    }

    /** The account's customers (not deleted) whose name or a number or email contains queryString, a page at a time. */
    private void search(HttpExchange exchange, BackendStandIn.User user) throws IOException, JSONException {
        Map<String, String> query = BackendStandIn.query(exchange);
        String text = query.getOrDefault("queryString", "").trim().toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int start = query.containsKey("cursor") && !query.get("cursor").isEmpty() ? Integer.parseInt(query.get("cursor")) : 0;
        List<JSONObject> matches = new ArrayList<>();
        JSONArray customers = backend.customersByAccount.getOrDefault(user.accountId, new JSONArray());
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            String words = (customer.optString("firstName") + " " + customer.optString("lastName")).toLowerCase(Locale.ROOT);
            JSONArray methods = customer.getJSONArray("contactMethods");
            for (int j = 0; j < methods.length(); j++) {
                words += " " + methods.getJSONObject(j).optString("value").toLowerCase(Locale.ROOT);
            }
            if (!customer.optString("status").equalsIgnoreCase("DELETED") && !text.isEmpty() && words.contains(text)) {
                matches.add(customer);
            }
        }
        JSONObject data = new JSONObject().put("customers", new JSONArray(matches.subList(Math.min(start, matches.size()),
                Math.min(start + limit, matches.size()))));
        if (start + limit < matches.size()) {
            data.put("cursor", String.valueOf(start + limit));
        }
        ok(exchange, 200, data);
    }

    private void createCustomer(HttpExchange exchange, BackendStandIn.User user) throws IOException, JSONException {
        JSONObject request = new JSONObject(BackendStandIn.body(exchange));
        JSONArray methods = request.optJSONArray("contactMethods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject existing = customerWithValue(user.accountId, methods.getJSONObject(i).getString("value"));
            if (existing != null) {
                BackendStandIn.reply(exchange, 409, new JSONObject().put("ok", false).put("isContactExists", true)
                        .put("data", new JSONObject().put("customer", existing)));
                return;
            }
        }
        if (request.optString("firstName").trim().isEmpty()) {
            BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("isContactExists", false)
                    .put("error", "firstName is required"));
            return;
        }
        JSONObject customer = new JSONObject().put("id", UUID.randomUUID().toString()).put("accountId", user.accountId)
                .put("status", "ACTIVE");
        setDetails(customer, request);
        backend.customersByAccount.computeIfAbsent(user.accountId, key -> new JSONArray()).put(customer);
        ok(exchange, 201, new JSONObject().put("customer", customer));
    }

    private void updateCustomer(HttpExchange exchange, BackendStandIn.User user, String id) throws IOException, JSONException {
        JSONObject customer = customer(user.accountId, id);
        if (customer == null) {
            BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown customer"));
            return;
        }
        setDetails(customer, new JSONObject(BackendStandIn.body(exchange)));
        ok(exchange, 200, new JSONObject().put("customer", customer));
    }

    /** Sets the name and the contact methods (each an active method with an id) of a customer from a request. */
    private static void setDetails(JSONObject customer, JSONObject request) throws JSONException {
        customer.put("firstName", request.optString("firstName", customer.optString("firstName")))
                .put("lastName", request.optString("lastName", customer.optString("lastName")))
                .put("modifiedAt", System.currentTimeMillis());
        if (request.has("contactMethods")) {
            JSONArray methods = new JSONArray();
            JSONArray given = request.getJSONArray("contactMethods");
            for (int i = 0; i < given.length(); i++) {
                methods.put(new JSONObject().put("id", UUID.randomUUID().toString()).put("type", given.getJSONObject(i).getString("type"))
                        .put("value", given.getJSONObject(i).getString("value")).put("status", "ACTIVE"));
            }
            customer.put("contactMethods", methods);
        }
    }

    /** The account's customer with a contact method of this value (a number compared by its digits), or null. */
    private JSONObject customerWithValue(String accountId, String value) throws JSONException {
        JSONArray customers = backend.customersByAccount.getOrDefault(accountId, new JSONArray());
        for (int i = 0; i < customers.length(); i++) {
            JSONArray methods = customers.getJSONObject(i).getJSONArray("contactMethods");
            for (int j = 0; j < methods.length(); j++) {
                String existing = methods.getJSONObject(j).getString("value");
                if (existing.equalsIgnoreCase(value) || (!digits(value).isEmpty() && digits(existing).equals(digits(value)))) {
                    return customers.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject customerWithNumber(String accountId, String phone) throws JSONException {
        return digits(phone).isEmpty() ? null : customerWithValue(accountId, phone);
    }

    private static String digits(String value) {
        return value.replaceAll("[^0-9]", "");
    }

    /** A collab that the user creates with the members given: the user is its owner. */
    private void createCollab(HttpExchange exchange, BackendStandIn.User user) throws IOException, JSONException {
        JSONObject request = new JSONObject(BackendStandIn.body(exchange));
        List<BackendStandIn.User> members = users(request.optJSONArray("members"));
        if (members == null || request.optString("name").trim().isEmpty()) {
            BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("errors", new JSONArray().put("invalid_request")));
            return;
        }
        if (!members.contains(user)) {
            members.add(0, user);
        }
        String id = backend.addCollab(user.accountId, request.getString("name").trim(), request.optBoolean("public"),
                members.toArray(new BackendStandIn.User[0]));
        roles.computeIfAbsent(id, key -> new ConcurrentHashMap<>()).put(user.id, "owner");
        JSONObject collab = collab(id).put("modifiedAt", System.currentTimeMillis());
        ok(exchange, 201, new JSONObject().put("stream", collab).put("role", role(id, user.id, "owner")));
    }

    /** Edit, leave, add members and the role list of a collab that the user is in. */
    private void handleCollab(HttpExchange exchange, BackendStandIn.User user, String method, String path, String id) throws IOException, JSONException {
        JSONObject collab = collab(id);
        if (collab == null || !list(collab.getJSONArray("members")).contains(user.id)) {
            BackendStandIn.reply(exchange, collab == null ? 404 : 403, new JSONObject().put("ok", false).put("errors", new JSONArray().put("not_a_member")));
            return;
        }
        Map<String, String> collabRoles = roles.computeIfAbsent(id, key -> new ConcurrentHashMap<>());
        List<BackendStandIn.User> members = users(collab.getJSONArray("members"));
        if (method.equals("GET")) {
            List<String> types = List.of(BackendStandIn.query(exchange).getOrDefault("types", "").split(","));
            JSONArray found = new JSONArray();
            for (Map.Entry<String, String> entry : collabRoles.entrySet()) {
                if (types.contains(entry.getValue())) {
                    found.put(role(id, entry.getKey(), entry.getValue()));
                }
            }
            ok(exchange, 200, new JSONObject().put("roles", found));
        } else if (path.endsWith("/leave")) {
            if ("owner".equals(collabRoles.get(user.id)) && !collabRoles.entrySet().stream()
                    .anyMatch(entry -> entry.getValue().equals("owner") && !entry.getKey().equals(user.id))) {
                BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("errors", new JSONArray().put("only_owner")));
            } else {
                members.remove(user);
                collabRoles.remove(user.id);
                user.leftCollabs.add(id);
                setMembers(collab, members);
                BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true));
            }
        } else if (path.endsWith("/user/add")) {
            List<BackendStandIn.User> added = users(new JSONArray(BackendStandIn.body(exchange)));
            if (added == null) {
                BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("errors", new JSONArray().put("unknown_user")));
            } else {
                for (BackendStandIn.User member : added) {
                    if (!members.contains(member)) {
                        members.add(member);
                    }
                }
                setMembers(collab, members);
                ok(exchange, 200, new JSONObject().put("stream", collab));
            }
        } else {
            JSONObject request = new JSONObject(BackendStandIn.body(exchange));
            List<BackendStandIn.User> edited = request.has("members") ? users(request.getJSONArray("members")) : members;
            if (edited == null || (request.has("name") && request.getString("name").trim().isEmpty())) {
                BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("errors", new JSONArray().put("invalid_request")));
            } else {
                collab.put("name", request.optString("name", collab.getString("name")).trim());
                setMembers(collab, edited);
                ok(exchange, 200, new JSONObject().put("stream", collab));
            }
        }
    }

    private JSONObject collab(String id) {
        synchronized (backend.collabs) {
            return find(new JSONArray(backend.collabs), "id", id);
        }
    }

    /** The users of these ids, or null when one is unknown. */
    private List<BackendStandIn.User> users(JSONArray ids) throws JSONException {
        List<BackendStandIn.User> users = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            BackendStandIn.User member = backend.userById(ids.getString(i));
            if (member == null) {
                return null;
            }
            users.add(member);
        }
        return users;
    }

    /** Sets a collab's members and, by account, its acctMembers, as addCollab builds them. */
    private void setMembers(JSONObject collab, List<BackendStandIn.User> members) throws JSONException {
        JSONArray memberIds = new JSONArray();
        JSONObject acctMembers = new JSONObject();
        for (BackendStandIn.User member : members) {
            memberIds.put(member.id);
            if (!acctMembers.has(member.accountId)) {
                acctMembers.put(member.accountId, new JSONArray());
            }
            acctMembers.getJSONArray(member.accountId).put(member.id);
        }
        synchronized (backend.collabs) {
            collab.put("members", memberIds).put("acctMembers", acctMembers).put("modifiedAt", System.currentTimeMillis());
        }
    }

    private static List<Object> list(JSONArray array) throws JSONException {
        List<Object> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.get(i));
        }
        return items;
    }

    private static JSONObject role(String collabId, String userId, String role) throws JSONException {
        return new JSONObject().put("id", collabId + ":" + userId).put("userId", userId).put("type", "stream")
                .put("typeId", collabId).put("role", role).put("status", "active");
    }
}
