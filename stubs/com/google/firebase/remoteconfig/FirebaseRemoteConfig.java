// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves. Only the members that the project calls. A fetch asks the config server at fetchUrl for
// the template's entries (POST, answer {"entries": {key: text}}) on a thread of its own, as the
// real SDK does; the backend stand-in (stubs/server) is that server once its setting points
// fetchUrl there. A failed fetch leaves the active values as they were (none at first).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    /** The config server's fetch endpoint. */
    public static String fetchUrl = "https://firebaseremoteconfig.googleapis.com/v1/projects/app/namespaces/firebase:fetch";

    private static FirebaseRemoteConfig instance;

    private final HashMap<String, FirebaseRemoteConfigValue> active = new HashMap<>();
    private final HashMap<String, FirebaseRemoteConfigValue> fetched = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; true when there were any. */
    public synchronized Task<Boolean> activate() {
        if (fetched.isEmpty()) {
            return Tasks.forResult(false);
        }
        active.putAll(fetched);
        fetched.clear();
        return Tasks.forResult(true);
    }

    /** Fetches the template from the config server, then activates it; fails when the server can't be reached. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(fetchUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write("{}".getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    throw new IllegalStateException("config fetch answered " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                JSONObject entries = new JSONObject(body.toString("UTF-8")).optJSONObject("entries");
                synchronized (this) {
                    for (Iterator<String> keys = entries == null ? null : entries.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        fetched.put(key, new FirebaseRemoteConfigValue(entries.getString(key)));
                    }
                }
                result.setResult(activate().getResult());
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    /** The active values by key. */
    public synchronized HashMap<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }
}
