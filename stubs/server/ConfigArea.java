// Part of the backend stand-in (see BackendStandIn.java): Firebase Remote Config's server, which
// can't be had here. It holds the config template that a run sets and answers the app's fetch.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** POST {project}/namespaces/firebase:fetch answers {"entries": {key: text}, "state"} from the template. */
public final class ConfigArea implements BackendStandIn.Area {
    private final BackendStandIn backend;
    /** The Remote Config template: key -> its value as text (JSON for most keys). */
    private final Map<String, String> template = new ConcurrentHashMap<>();

    ConfigArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Sets a key of the Remote Config template, as the console would; the app has it at its next fetch. */
    public void setRemoteConfig(String key, String value) {
        template.put(key, value);
    }

    /** The live-updates socket's key in the template's AndroidCredentials (WEBSOCKET_API_KEY), or null. */
    String websocketApiKey() throws JSONException {
        String credentials = template.get("AndroidCredentials");
        return credentials == null ? null : new JSONObject(credentials).optString("WEBSOCKET_API_KEY", null);
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (method.equals("POST") && path.endsWith("/namespaces/firebase:fetch")) {
            BackendStandIn.reply(exchange, 200, new JSONObject().put("entries", new JSONObject(template))
                    .put("state", template.isEmpty() ? "NO_TEMPLATE" : "UPDATE"));
            return true;
        }
        return false;
    }
}
