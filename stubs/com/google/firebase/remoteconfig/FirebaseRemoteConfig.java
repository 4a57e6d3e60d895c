// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves. Only the members that the project calls. With no config server to fetch from, a fetch
// activates nothing, and the values are the ones already active (none at first).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

public class FirebaseRemoteConfig {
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

    /** Fetches (no server answers here, so nothing new arrives) and activates. */
    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    /** The active values by key. */
    public synchronized HashMap<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(active);
    }
}
