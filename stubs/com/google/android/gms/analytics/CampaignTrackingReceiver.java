// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), whose hits go
// through Google Play services and the collection servers, neither of which is here. Only the
// members that the project calls. Hits are built as the real builders build them and kept (and
// logged) by their tracker; nothing is sent.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Takes the Play Store's install referrer broadcast and keeps its campaign text. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    static final String PREFERENCES = "gaInstallData";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
        Log.d("GoogleAnalytics", "campaign " + referrer);
    }
}
