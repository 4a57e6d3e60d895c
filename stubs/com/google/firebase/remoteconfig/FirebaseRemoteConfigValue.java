// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves. Only the members that the project calls. With no config server to fetch from, a fetch
// activates nothing, and the values are the ones already active (none at first).
package com.google.firebase.remoteconfig;

/** One config value, as text. */
public class FirebaseRemoteConfigValue {
    private final String value;

    public FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
