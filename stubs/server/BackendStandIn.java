// Stand-in for the app's backend servers: every .example host that the app calls (the URL fields
// of app/api/constant/ApiEndpoints.java and config/AppInfo.java) and Firebase Remote Config's
// server, which can't be had here. A small HTTP server on this machine (the JDK's
// com.sun.net.httpserver, loopback address, a free port) that keeps its own state and answers from
// it, checking each bearer token with the FullAuth stand-in that issued it. This file holds the
// users, accounts, collabs, phone lines and customers and answers the login and the first sync;
// each other area is a file of its own beside it (an Area). pointApp() is the one setting that
// sends the app here; stop() puts the app's URLs back.
package server;

import app.api.constant.ApiEndpoints;
import com.fullauth.api.service.FullAuthOauthService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import config.AppInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers, for the users it holds:
 * GET meUrl (the signed-in user's record), GET accountUrl + "/role/me" (role and permissions),
 * GET accountUrl + "/{accountId}/apps/integration/me" (the account's tool apps, for a member of it),
 * GET internalMappingPath + "{userId}" (the user's asset account), POST AppInfo.ACCESS_TOKEN_URL
 * (a voice token and the user's business numbers); for the first sync: GET assetsUrl (the phone
 * lines of the user's asset account), GET fetchMessagesUrl (the inbox and archive: MessagesArea),
 * POST addDeviceUrl and syncDeviceUrl (the device's inbox and chat registrations), GET accountUrl
 * (the user's account and role), GET accountUrl + "/{accountId}/user" (the account's users),
 * GET guestUserUrl (users of other accounts who share a collab with the user),
 * GET accountUrl + "/{accountId}/stream?public=" (private collabs the user is in, or the public
 * teams), GET accountUrl + "/{accountId}/bot" (none), GET tokenUrl and fileAuthTokenUrl (file
 * access tokens); the account's customers come a page at a time from SyncArea.
 * The other areas (an Area each, in the files beside this one) answer before these; anything that
 * none answers is 404, or 401 without a valid token.
 */
public final class BackendStandIn {

    /** One area of the backend, in a file of its own beside this one. */
    interface Area {
        /**
         * Answers the request when it is one of this area's, and says so. user is null when the
         * request carries no token that the FullAuth stand-in issued: an area answers such a
         * request only where the real server needs no sign-in, and returns false otherwise (401).
         */
        boolean handle(HttpExchange exchange, User user, String method, String path) throws IOException, JSONException;
    }

    /** A user as the backend knows it. The test may change the fields before the app asks. */
    public static final class User {
        public final String id = UUID.randomUUID().toString();
        public final String login;
        public String firstName;
        public String lastName;
        public String brandId;
        public String accountId;
        public String assetAccountId;
        /** PENDING for an invited user who has not set a password yet; null otherwise. */
        public String invitationStatus;
        public String role = "member";
        /** The link of the user's photo (e.g. chat.addFile), or null. */
        public String photoId;
        public final List<String> permissions = new ArrayList<>();
        public final List<String> businessNumbers = new ArrayList<>();
        /** Device ids registered for inbox pushes (addDevice) and for chat pushes (sync/device). */
        public final Set<String> inboxDevices = ConcurrentHashMap.newKeySet();
        public final Set<String> chatDevices = ConcurrentHashMap.newKeySet();
        /** When the user's record last changed (SyncArea's since answers); a test that changes the fields sets it too. */
        public long modifiedAt = System.currentTimeMillis();
        /** The sync key answered to each inbox registration -> its device id. */
        public final Map<String, String> inboxSyncKeys = new ConcurrentHashMap<>();
        /** The push token of each registration: "inbox:" or "chat:" + device id -> the token. */
        public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
        /** The collabs that the user has left (the changes-since query still tells of them). */
        public final Set<String> leftCollabs = ConcurrentHashMap.newKeySet();
        /** The user's title and contact methods ({id, type, value, status}), as the profile sets them. */
        public String title = "";
        public final List<JSONObject> contactMethods = new ArrayList<>();

        User(String login) {
            this.login = login;
        }
    }

    final Map<String, User> usersByLogin = new ConcurrentHashMap<>();
    /** accountId -> the tool apps integrated in the account: {name, brandId}. */
    final Map<String, JSONArray> appsByAccount = new ConcurrentHashMap<>();
    final Map<String, String> accountNames = new ConcurrentHashMap<>();
    /** Collabs (streams): {id, acctId, name, public, members, acctMembers}. */
    final List<JSONObject> collabs = new ArrayList<>();
    /** asset account id -> its phone lines: {asset, assetAccountId, type, primary}. */
    final Map<String, JSONArray> linesByAssetAccount = new ConcurrentHashMap<>();
    /** accountId -> its customers: {id, firstName, lastName, accountId, status, modifiedAt, contactMethods}. */
    final Map<String, JSONArray> customersByAccount = new ConcurrentHashMap<>();
    private final Map<String, String> appUrlsBefore = new ConcurrentHashMap<>();
    private final HttpServer server;
    /** The same answers over https, with the socket's certificate: where the file links point (the app loads them over https). */
    private final HttpsServer secure;
    private final List<Area> areas = new ArrayList<>();
    /** Remote Config and the requests made before sign-in. */
    public final ConfigArea config = new ConfigArea(this);
    /** Customers, contacts, follows and collabs. */
    public final ContactsArea contacts = new ContactsArea(this);
    /** The inbox (calls and messages taken for the business, notes, forwards) and reminders. */
    public final MessagesArea messages = new MessagesArea(this);
    /** Password reset, mobile number verification and the second sign-in step. */
    public final AccountArea account = new AccountArea(this);
    /** The mobile API's sync of each device, the changes-since queries and the customer pages. */
    public final SyncArea sync = new SyncArea(this);
    /** Feeds, comments, cheers, notifications (and the status activities posted to the feed). */
    public final FeedArea feed = new FeedArea(this);
    /** Profile, working hours, business details, notes, preferences, feedback, invitations, device removal. */
    public final MoreArea more = new MoreArea(this);
    /** The live-updates and support chat sockets. */
    public final SocketStandIn socket;
    /** Chat: the socket's subscription, conversations, files. */
    public final ChatArea chat = new ChatArea(this);
    /** The support chat: its visitors, agents and messages. */
    public final SupportArea support = new SupportArea(this);
    /** Call logs, calls placed from the app, push registrations' tokens, and the pushes of calls and messages. */
    public final CallsArea calls = new CallsArea(this);
    private SSLContext sslBefore;
    private SSLSocketFactory httpsBefore;

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        areas.add(config);
        areas.add(contacts);
        areas.add(messages);
        areas.add(account);
        areas.add(sync);
        areas.add(feed);
        areas.add(more);
        socket = new SocketStandIn(this);
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(socket.serving));
        secure.createContext("/", this::handle);
        areas.add(chat);
        areas.add(support);
        areas.add(calls);
    }

    /** Starts a stand-in on a free port of the loopback address. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        backend.server.start();
        backend.secure.start();
        backend.socket.begin();
        return backend;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The https address of the file links. */
    String secureUrl() {
        return "https://" + secure.getAddress().getAddress().getHostAddress() + ":" + secure.getAddress().getPort();
    }

    /** Stops the server and gives the app back the URLs it had before pointApp. */
    public void stop() {
        server.stop(0);
        secure.stop(0);
        socket.end();
        if (sslBefore != null) {
            SSLContext.setDefault(sslBefore);
            HttpsURLConnection.setDefaultSSLSocketFactory(httpsBefore);
        }
        for (Map.Entry<String, String> before : appUrlsBefore.entrySet()) {
            setUrl(before.getKey(), before.getValue());
        }
    }

    /** The classes whose public, non-final String fields hold the backend URLs that the app calls. */
    private static final Class<?>[] URL_HOLDERS = {ApiEndpoints.class, AppInfo.class, FirebaseRemoteConfig.class};

    /**
     * The setting: points every backend URL of the app at this server, keeping each URL's path and
     * query (so the host alone changes): each http(s) URL field of ApiEndpoints and AppInfo (the
     * derived ones and the base URLs of app/util/MiscUtils among them, as those fields hold
     * them) and Remote Config's fetch URL; each ws(s) URL field at the socket stand-in, whose
     * certificate the app then trusts.
     */
    public void pointApp() {
        for (Class<?> holder : URL_HOLDERS) {
            for (Field field : holder.getFields()) {
                String url = urlField(field) ? (String) get(field) : null;
                if (url != null && (url.startsWith("http") || url.startsWith("ws"))) {
                    appUrlsBefore.put(holder.getName() + "#" + field.getName(), url);
                    set(field, here(url));
                }
            }
        }
        try {
            sslBefore = SSLContext.getDefault();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        SSLContext.setDefault(socket.trusting);
        // HttpsURLConnection keeps the factory of the default context that it saw first.
        httpsBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(socket.trusting.getSocketFactory());
    }

    private static boolean urlField(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == String.class;
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, String url) {
        try {
            field.set(null, url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field named "class#field", as pointApp keeps them. */
    private static void setUrl(String name, String url) {
        try {
            set(Class.forName(name.substring(0, name.indexOf('#'))).getField(name.substring(name.indexOf('#') + 1)), url);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String here(String url) {
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return (url.startsWith("ws") ? socket.baseUrl(url.substring(0, hostStart - 3)) : baseUrl())
                + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * Adds a user who signs in with this email and password (the account goes to the FullAuth
     * stand-in too), linked to accountId, with the identity.login permission.
     */
    public User addUser(String email, String password, String firstName, String lastName, String brandId, String accountId) {
        String login = email.trim().toLowerCase(Locale.ROOT);
        User user = new User(login);
        user.firstName = firstName;
        user.lastName = lastName;
        user.brandId = brandId;
        user.accountId = accountId;
        user.assetAccountId = accountId;
        user.permissions.add("identity.login");
        usersByLogin.put(login, user);
        FullAuthOauthService.addAccount(login, password);
        return user;
    }

    /** Integrates a tool app in an account; its brandId is what the app reads as the business-line brand. */
    public void addIntegrationApp(String accountId, String name, String brandId) throws JSONException {
        appsByAccount.computeIfAbsent(accountId, key -> new JSONArray())
                .put(new JSONObject().put("name", name).put("brandId", brandId));
    }

    /** Names an account (the name the app keeps as account_name); unnamed, its id is its name. */
    public void nameAccount(String accountId, String name) {
        accountNames.put(accountId, name);
    }

    /**
     * Adds a collab of accountId with these members: a private collab (listed to its members), or
     * a public team (listed to the account). Members of other accounts are the collab's guests.
     * Returns its id.
     */
    public String addCollab(String accountId, String name, boolean team, User... members) throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONArray memberIds = new JSONArray();
        JSONObject acctMembers = new JSONObject();
        for (User member : members) {
            memberIds.put(member.id);
            if (!acctMembers.has(member.accountId)) {
                acctMembers.put(member.accountId, new JSONArray());
            }
            acctMembers.getJSONArray(member.accountId).put(member.id);
        }
        synchronized (collabs) {
            collabs.add(new JSONObject().put("id", id).put("acctId", accountId).put("name", name).put("public", team)
                    .put("members", memberIds).put("acctMembers", acctMembers).put("modifiedAt", System.currentTimeMillis()));
        }
        return id;
    }

    /**
     * Adds a phone line (asset) to an asset account; its first line is the primary one. Each line
     * has an id of its own (the app keys lines by it): the first one the asset account's id.
     */
    public void addPhoneLine(String assetAccountId, String number) throws JSONException {
        JSONArray lines = linesByAssetAccount.computeIfAbsent(assetAccountId, key -> new JSONArray());
        String lineId = lines.length() == 0 ? assetAccountId : assetAccountId + "-" + number;
        lines.put(new JSONObject().put("asset", number).put("assetAccountId", lineId)
                .put("type", "phone").put("primary", lines.length() == 0));
    }

    /** Adds a customer of accountId with an active phone number; returns its id. */
    public String addCustomer(String accountId, String firstName, String lastName, String phone) throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONArray methods = new JSONArray().put(new JSONObject().put("id", UUID.randomUUID().toString())
                .put("type", "phone").put("value", phone).put("status", "ACTIVE"));
        customersByAccount.computeIfAbsent(accountId, key -> new JSONArray())
                .put(new JSONObject().put("id", id).put("firstName", firstName).put("lastName", lastName)
                        .put("accountId", accountId).put("status", "ACTIVE")
                        .put("modifiedAt", System.currentTimeMillis()).put("contactMethods", methods));
        return id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // A base URL without a path gets "/" from pointApp, so "//schedule/..." comes: its first segment is no authority.
            URI uri = exchange.getRequestURI();
            String path = ((uri.getAuthority() == null ? "" : "/" + uri.getAuthority()) + uri.getPath()).replaceAll("/+", "/");
            String method = exchange.getRequestMethod();
            User user = userOf(exchange);
            for (Area area : areas) {
                if (area.handle(exchange, user, method, path)) {
                    return;
                }
            }
            if (user == null) {
                reply(exchange, 401, new JSONObject().put("ok", false).put("error", "invalid_token"));
            } else if (method.equals("GET") && path.equals("/api/v1.0/me")) {
                reply(exchange, 200, new JSONObject().put("ok", true).put("data", record(user)));
            } else if (method.equals("GET") && path.equals("/api/v1/account/role/me")) {
                JSONObject role = new JSONObject().put("role", user.role).put("permissions", new JSONArray(user.permissions));
                reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("role", role)));
            } else if (method.equals("GET") && path.matches("/api/v1/account/[^/]+/apps/integration/me")) {
                String accountId = path.split("/")[4];
                if (!accountId.equals(user.accountId)) {
                    reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not a member of " + accountId));
                } else {
                    JSONArray apps = appsByAccount.getOrDefault(accountId, new JSONArray());
                    reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("apps", apps)));
                }
            } else if (method.equals("GET") && path.startsWith("/getInternalMapping/")) {
                User mapped = userById(path.substring("/getInternalMapping/".length()));
                if (mapped == null) {
                    reply(exchange, 404, new JSONObject().put("ok", false).put("error", "unknown user"));
                } else {
                    reply(exchange, 200, new JSONObject().put("id", mapped.id).put("accountId", mapped.assetAccountId));
                }
            } else if (method.equals("POST") && path.equals("/services/voice/accessToken")) {
                JSONArray callerIds = new JSONArray();
                for (String number : user.businessNumbers) {
                    callerIds.put(new JSONObject().put("caller_id", number).put("is_default", callerIds.length() == 0));
                }
                reply(exchange, 200, new JSONObject().put("success", true).put("access_token", UUID.randomUUID().toString())
                        .put("listOfCallerIDS", callerIds));
            } else if (!handleSync(exchange, user, method, path)) {
                reply(exchange, 404, new JSONObject().put("ok", false).put("error", "not found: " + method + " " + path));
            }
        } catch (JSONException e) {
            byte[] body = ("{\"ok\":false,\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The first sync's requests; false when the request is none of them. */
    private boolean handleSync(HttpExchange exchange, User user, String method, String path) throws IOException, JSONException {
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");
        boolean own = parts.length > 4 && parts[4].equals(user.accountId);
        if (method.equals("GET") && path.equals("/services/getAssets")) {
            if (!query.contains("uniquePin=" + user.assetAccountId)) {
                reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not your asset account"));
            } else {
                reply(exchange, 200, new JSONObject().put("accessLevel", user.role.equalsIgnoreCase("admin") ? "Admin" : "User")
                        .put("activeAssets", linesByAssetAccount.getOrDefault(user.assetAccountId, new JSONArray()))
                        .put("inactiveAssets", new JSONArray()));
            }
        } else if (method.equals("POST") && (path.equals("/addDevice") || path.equals("/api/v1/sync/device"))) {
            JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            (path.equals("/addDevice") ? user.inboxDevices : user.chatDevices).add(device.getString("deviceId"));
            user.pushTokens.put((path.equals("/addDevice") ? "inbox:" : "chat:") + device.getString("deviceId"), device.optString("deviceToken"));
            String shaKey = path.equals("/addDevice") ? sync.register(user) : UUID.randomUUID().toString();
            if (path.equals("/addDevice")) {
                user.inboxSyncKeys.put(shaKey, device.getString("deviceId"));
            }
            reply(exchange, 200, new JSONObject().put("ok", true).put("shaKey", shaKey));
        } else if (method.equals("GET") && path.equals("/api/v1/account")) {
            JSONObject account = new JSONObject().put("id", user.accountId).put("status", "active")
                    .put("name", accountNames.getOrDefault(user.accountId, user.accountId));
            JSONObject role = new JSONObject().put("id", user.accountId + ":" + user.id).put("userId", user.id)
                    .put("type", "account").put("typeId", user.accountId).put("role", user.role).put("status", "active");
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject()
                    .put("accounts", new JSONArray().put(account)).put("roles", new JSONArray().put(role))));
        } else if (method.equals("GET") && own && path.matches("/api/v1/account/[^/]+/user")) {
            JSONArray users = new JSONArray();
            for (User other : usersByLogin.values()) {
                if (other.accountId.equals(user.accountId)) {
                    users.put(contact(other));
                }
            }
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("users", users)));
        } else if (method.equals("GET") && path.equals("/api/v1/guest/user")) {
            JSONArray guests = new JSONArray();
            for (User other : usersByLogin.values()) {
                if (!other.accountId.equals(user.accountId) && !collabsOf(user, other).isEmpty()) {
                    guests.put(contact(other));
                }
            }
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("users", guests)));
        } else if (method.equals("GET") && own && path.matches("/api/v1/account/[^/]+/stream")) {
            boolean teams = query.contains("public=true");
            JSONArray streams = new JSONArray();
            JSONArray roles = new JSONArray();
            for (JSONObject collab : collabsOf(user, null)) {
                if (collab.getBoolean("public") == teams && collab.getString("acctId").equals(user.accountId)) {
                    streams.put(collab);
                    roles.put(new JSONObject().put("id", collab.getString("id") + ":" + user.id).put("userId", user.id)
                            .put("type", "stream").put("typeId", collab.getString("id")).put("role", "member").put("status", "active"));
                }
            }
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("streams", streams).put("roles", roles)));
        } else if (method.equals("GET") && own && path.matches("/api/v1/account/[^/]+/bot")) {
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("bots", new JSONArray())));
        } else if (method.equals("GET") && path.equals("/services/token")) {
            reply(exchange, 200, new JSONObject().put("token", UUID.randomUUID().toString()));
        } else if (method.equals("GET") && path.equals("/api/v1/file/auth/token")) {
            reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("authToken", UUID.randomUUID().toString())));
        } else {
            return false;
        }
        return true;
    }

    /** The collabs that user is in (public teams of the user's account too), those shared with other when given. */
    List<JSONObject> collabsOf(User user, User other) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        synchronized (collabs) {
            for (JSONObject collab : collabs) {
                String members = collab.getJSONArray("members").toString();
                boolean in = members.contains("\"" + user.id + "\"")
                        || (collab.getBoolean("public") && collab.getString("acctId").equals(user.accountId));
                if (in && (other == null || members.contains("\"" + other.id + "\""))) {
                    found.add(collab);
                }
            }
        }
        return found;
    }

    /** A user as the account's user list shows it. */
    static JSONObject contact(User user) throws JSONException {
        return new JSONObject().put("id", user.id).put("login", user.login).put("firstName", user.firstName)
                .put("lastName", user.lastName).put("accountId", user.accountId).put("photoID", user.photoId)
                .put("status", user.invitationStatus != null ? "pending" : "active")
                .put("title", user.title).put("contactMethods", new JSONArray(user.contactMethods));
    }

    /** The user whose FullAuth access token is in the Authorization header ("Bearer", any case). */
    private User userOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String account = FullAuthOauthService.accountOf(header.substring(7).trim());
        return account == null ? null : usersByLogin.get(account);
    }

    User userById(String id) {
        for (User user : usersByLogin.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject record(User user) throws JSONException {
        JSONObject record = new JSONObject()
                .put("id", user.id)
                .put("login", user.login)
                .put("firstName", user.firstName)
                .put("lastName", user.lastName)
                .put("title", user.title)
                .put("brandID", user.brandId)
                .put("linkedAccounts", new JSONArray().put(user.accountId));
        if (user.invitationStatus != null) {
            record.put("invitationStatus", user.invitationStatus);
        }
        return record;
    }

    /** The request's body as text. */
    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The request's query parameters, decoded; the last of a repeated name. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The user who signs in with this login (any case), or null. */
    public User user(String login) {
        return usersByLogin.get(login.trim().toLowerCase(Locale.ROOT));
    }

    static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
