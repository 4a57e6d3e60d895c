/*
 * Runs on the main looper after the install referrer has been read. It passes the referrer string
 * to the analytics CampaignTrackingReceiver inside an INSTALL_REFERRER intent. Then, if the string
 * parses as a URL, it sends one analytics event per query parameter. Any exception is reported to
 * Sentry and printed.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;

import app.util2.AnalyticsTracker;
import app.util2.SentryReporting;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

final class ReferrerProcessor implements Runnable {
    final SplashActivity activity;
    final String referrer;

    ReferrerProcessor(SplashActivity splashActivity, String referrerUrl) {
        this.activity = splashActivity;
        this.referrer = referrerUrl;
    }

    @Override
    public void run() {
        SplashActivity splashActivity = this.activity;
        String referrerUrl = this.referrer;
        try {
            CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.putExtra("referrer", referrerUrl);
            intent.toString();
            campaignTrackingReceiver.onReceive(splashActivity.getApplicationContext(), intent);
            boolean isValidUrl = false;
            // isValidUrl becomes true only if both URL parsing and toURI succeed; a bare string
            // such as utm_source=x has no protocol, fails here and skips the event loop.
            try {
                URL url = new URL(referrerUrl);
                url.toURI();
                isValidUrl = true;
            }
            catch (MalformedURLException | URISyntaxException ignored) {}
            if (isValidUrl) {
                String query = new URL(referrerUrl).getQuery();
                // A URL without a query yields no parameters, so no events are sent.
                String[] params = query == null ? new String[0] : query.split("&");
                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(splashActivity.self);
                for (String param : params) {
                    String[] keyValue = param.split("=");
                    // Each parameter splits on '=': a=b sends a and b, a parameter with no '='
                    // sends an empty value, and a=b=c keeps only b as the value.
                    analyticsTracker.trackEvent("INSTALL REFERRER", keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
            }
        }
        catch (MalformedURLException malformedURLException) {
            SentryReporting.SentryEventBuilder.reportException(malformedURLException);
            malformedURLException.printStackTrace();
        }
        catch (Exception exception) {
            SentryReporting.SentryEventBuilder.reportException(exception);
            exception.printStackTrace();
        }
    }
}
