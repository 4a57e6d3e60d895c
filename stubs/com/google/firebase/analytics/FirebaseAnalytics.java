// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics): the real
// AAR needs an initialised FirebaseApp and Google Play services' measurement service. Events are
// kept in memory (and logged), as the SDK queues them before upload; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private String userId;
    private final List<Bundle> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Queues an event, with the user id, while collection is on. */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_event", name);
        if (userId != null) {
            event.putString("_uid", userId);
        }
        events.add(event);
        Log.d("FirebaseAnalytics", "event " + name + " " + event);
    }
}
