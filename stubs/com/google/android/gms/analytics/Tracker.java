// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), whose hits go
// through Google Play services and the collection servers, neither of which is here. Only the
// members that the project calls. Hits are built as the real builders build them and kept (and
// logged) by their tracker; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen that later hits of this tracker carry ("&cd"). */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.d("GoogleAnalytics", "hit " + hit);
    }
}
