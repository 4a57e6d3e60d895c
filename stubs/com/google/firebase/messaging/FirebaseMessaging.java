// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging). The real AAR is
// served, but FirebaseMessaging.getInstance() needs a FirebaseApp initialised from google-services
// values and a merged manifest, which this build does not have; and push cannot reach this machine.
// Only the members that the project calls. Push delivers nothing by itself.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** This install's registration token: made on first use, the same until deleted. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }
}
