/*
 * Receives the result of the install-referrer connection that DispatchRunnable opens. On success
 * it reads and logs the referrer details and posts a ReferrerProcessor to the main looper to
 * report the referrer string. It then records is_referrer_info_stored in appPrefs and closes the
 * connection. A RemoteException is reported to Sentry and printed, and in that case the flag is
 * not written.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import app.util2.SentryReporting;

final class InstallReferrerCallback implements InstallReferrerStateListener {
    final SplashActivity activity;
    final InstallReferrerClient splashCallback;

    InstallReferrerCallback(SplashActivity splashActivity, InstallReferrerClient connection) {
        this.activity = splashActivity;
        this.splashCallback = connection;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        InstallReferrerClient connection = this.splashCallback;
        System.out.println(" INSTALL REFERRER :onInstallReferrerSetupFinished: Response " + responseCode);
        Log.d("SplashActivity", "INSTALL REFERRER :onInstallReferrerSetupFinished: Response " + responseCode);
        // Only response code 0, the library's OK response, is handled; any other code produces
        // only the two log lines above.
        if (responseCode == 0) {
            try {
                ReferrerDetails referrerInfo = connection.getInstallReferrer();
                Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerInfo.getInstallReferrer());
                Log.d("SplashActivity", "INSTALL REFERRER : referrerClickTime " + referrerInfo.getReferrerClickTimestampSeconds());
                Log.d("SplashActivity", "INSTALL REFERRER : appInstallTime " + referrerInfo.getInstallBeginTimestampSeconds());
                Log.d("SplashActivity", "INSTALL REFERRER : instantExperienceLaunched " + referrerInfo.getGooglePlayInstantParam());
                String referrerUrl = referrerInfo.getInstallReferrer();
                System.out.println(" INSTALL REFERRER : lReferrerUrl " + referrerUrl);
                Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerUrl);
                Long l = SplashActivity.lastSyncTime;
                SplashActivity splashActivity = this.activity;
                // Posting hands the parsing and analytics to the main looper; that work runs
                // later, so the flag below is normally written before the referrer is processed.
                new Handler(splashActivity.getMainLooper()).post(new ReferrerProcessor(splashActivity, referrerUrl));
                // commit() writes synchronously, so the flag is persisted before the connection is
                // closed.
                splashActivity.appPrefs.edit().putBoolean("is_referrer_info_stored", true).commit();
                // endConnection sits inside the try, so it is skipped when getInstallReferrer
                // throws.
                connection.endConnection();
            }
            catch (RemoteException remoteException) {
                SentryReporting.SentryEventBuilder.reportException(remoteException);
                remoteException.printStackTrace();
            }
        }
    }

    /** The flag stays unset, so the next launch reads the referrer again. */
    @Override
    public final void onInstallReferrerServiceDisconnected() {
        Log.d("SplashActivity", "INSTALL REFERRER : service disconnected");
    }
}
