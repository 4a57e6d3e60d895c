// Stand-in for the app's backend servers: the hosts under .example in
// app/api/constant/ApiEndpoints.java and the voice API of config/AppInfo, which can't be had here.
// A small HTTP server on this machine (the JDK's com.sun.net.httpserver, loopback address, a free
// port) that keeps its own users and answers the requests of the login job from them, checking
// each bearer token with the FullAuth stand-in that issued it. pointApp() is the setting that sends
// the app there; stop() puts the app's URLs back.
package server;

import app.api.constant.ApiEndpoints;
import com.fullauth.api.service.FullAuthOauthService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import config.AppInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers, for the users it holds:
 * GET meUrl (the signed-in user's record), GET accountUrl + "/role/me" (role and permissions),
 * GET accountUrl + "/{accountId}/apps/integration/me" (the account's tool apps, for a member of it),
 * GET internalMappingPath + "{userId}" (the user's asset account), POST AppInfo.ACCESS_TOKEN_URL
 * (a voice token and the user's business numbers). Anything else is 404.
 */
public final class BackendStandIn {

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
        public final List<String> permissions = new ArrayList<>();
        public final List<String> businessNumbers = new ArrayList<>();

        User(String login) {
            this.login = login;
        }
    }

    private final Map<String, User> usersByLogin = new ConcurrentHashMap<>();
    /** accountId -> the tool apps integrated in the account: {name, brandId}. */
    private final Map<String, JSONArray> appsByAccount = new ConcurrentHashMap<>();
    private final Map<String, String> appUrlsBefore = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a stand-in on a free port of the loopback address. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Stops the server and gives the app back the URLs it had before pointApp. */
    public void stop() {
        server.stop(0);
        if (!appUrlsBefore.isEmpty()) {
            ApiEndpoints.meUrl = appUrlsBefore.get("meUrl");
            ApiEndpoints.accountUrl = appUrlsBefore.get("accountUrl");
            ApiEndpoints.internalMappingPath = appUrlsBefore.get("internalMappingPath");
            ApiEndpoints.visitorMeUrl = appUrlsBefore.get("visitorMeUrl");
            ApiEndpoints.chatSupportUrl = appUrlsBefore.get("chatSupportUrl");
            AppInfo.ACCESS_TOKEN_URL = appUrlsBefore.get("ACCESS_TOKEN_URL");
        }
    }

    /**
     * The setting: points the endpoints that the login job calls at this server, keeping each
     * URL's path (so the host alone changes). The support-chat ones it calls after login
     * (visitorMeUrl, chatSupportUrl) come here too and get 404: this stand-in has no support chat.
     */
    public void pointApp() {
        appUrlsBefore.put("meUrl", ApiEndpoints.meUrl);
        appUrlsBefore.put("accountUrl", ApiEndpoints.accountUrl);
        appUrlsBefore.put("internalMappingPath", ApiEndpoints.internalMappingPath);
        appUrlsBefore.put("visitorMeUrl", ApiEndpoints.visitorMeUrl);
        appUrlsBefore.put("chatSupportUrl", ApiEndpoints.chatSupportUrl);
        appUrlsBefore.put("ACCESS_TOKEN_URL", AppInfo.ACCESS_TOKEN_URL);
        ApiEndpoints.meUrl = here(ApiEndpoints.meUrl);
        ApiEndpoints.accountUrl = here(ApiEndpoints.accountUrl);
        ApiEndpoints.internalMappingPath = here(ApiEndpoints.internalMappingPath);
        ApiEndpoints.visitorMeUrl = here(ApiEndpoints.visitorMeUrl);
        ApiEndpoints.chatSupportUrl = here(ApiEndpoints.chatSupportUrl);
        AppInfo.ACCESS_TOKEN_URL = here(AppInfo.ACCESS_TOKEN_URL);
    }

    private String here(String url) {
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return baseUrl() + (pathStart < 0 ? "/" : url.substring(pathStart));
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String method = exchange.getRequestMethod();
            User user = userOf(exchange);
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
                reply(exchange, 200, new JSONObject().put("success", true).put("access_token", UUID.randomUUID().toString())
                        .put("listOfCallerIDS", new JSONArray(user.businessNumbers)));
            } else {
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

    /** The user whose FullAuth access token is in the Authorization header ("Bearer", any case). */
    private User userOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String account = FullAuthOauthService.accountOf(header.substring(7).trim());
        return account == null ? null : usersByLogin.get(account);
    }

    private User userById(String id) {
        for (User user : usersByLogin.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject record(User user) throws JSONException {
        JSONObject record = new JSONObject()
                .put("id", user.id)
                .put("login", user.login)
                .put("firstName", user.firstName)
                .put("lastName", user.lastName)
                .put("brandID", user.brandId)
                .put("linkedAccounts", new JSONArray().put(user.accountId));
        if (user.invitationStatus != null) {
            record.put("invitationStatus", user.invitationStatus);
        }
        return record;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
