// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), whose hits go
// through Google Play services and the collection servers, neither of which is here. Only the
// members that the project calls. Hits are built as the real builders build them and kept (and
// logged) by their tracker; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for one property id ("UA-..."). */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
