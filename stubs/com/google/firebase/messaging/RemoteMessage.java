// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The real AAR is
// served, but FirebaseMessaging.getInstance() needs a FirebaseApp initialised from google-services
// values and a merged manifest, which this build does not have; and push cannot reach this machine.
// Only the members that the project calls. Push delivers nothing by itself.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A push message: its data pairs, sender and id, read from a Bundle as FCM delivers them. */
public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The data pairs, less the "google."/"gcm."/"from" keys that FCM adds. */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }
}
