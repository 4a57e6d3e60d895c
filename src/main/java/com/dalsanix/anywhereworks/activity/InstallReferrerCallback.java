package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import referrer.ReferrerConnection;
import referrer.ReferrerInfo;
import referrer.ReferrerSetupListener;
import app.util2.SentryReporting;

final class InstallReferrerCallback implements ReferrerSetupListener {
    final SplashActivity activity;
    final ReferrerConnection splashCallback;

    InstallReferrerCallback(SplashActivity splashActivity, ReferrerConnection connection) {
        this.activity = splashActivity;
        this.splashCallback = connection;
    }

    @Override
    public final void onSetupFinished(int responseCode) {
        ReferrerConnection connection = this.splashCallback;
        System.out.println(" INSTALL REFERRER :onInstallReferrerSetupFinished: Response " + responseCode);
        Log.d("SplashActivity", "INSTALL REFERRER :onInstallReferrerSetupFinished: Response " + responseCode);
        if (responseCode == 0) {
            try {
                ReferrerInfo referrerInfo = connection.getReferrerInfo();
                Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerInfo.getReferrerUrl());
                Log.d("SplashActivity", "INSTALL REFERRER : referrerClickTime " + referrerInfo.getClickTime());
                Log.d("SplashActivity", "INSTALL REFERRER : appInstallTime " + referrerInfo.getInstallTime());
                Log.d("SplashActivity", "INSTALL REFERRER : instantExperienceLaunched " + referrerInfo.isInstantExperienceLaunched());
                String referrerUrl = referrerInfo.getReferrerUrl();
                System.out.println(" INSTALL REFERRER : lReferrerUrl " + referrerUrl);
                Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerUrl);
                Long l = SplashActivity.lastSyncTime;
                SplashActivity splashActivity = this.activity;
                new Handler(splashActivity.getMainLooper()).post(new ReferrerProcessor(splashActivity, referrerUrl));
                splashActivity.appPrefs.edit().putBoolean("is_referrer_info_stored", true).commit();
                connection.disconnect();
            }
            catch (RemoteException remoteException) {
                SentryReporting.SentryEventBuilder.reportException(remoteException);
                remoteException.printStackTrace();
            }
        }
    }
}
