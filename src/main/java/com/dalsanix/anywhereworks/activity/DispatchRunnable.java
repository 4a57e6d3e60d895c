/*
 * Kind 0 treats first as a SplashActivity and second as its InstallReferrerClient, and opens the
 * referrer connection. Any other kind treats first as a video event dispatcher and reports the
 * first rendered frame on the Surface held in second.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.Surface;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

// Runnable that runs one of several deferred actions, selected by kind.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * The types of first and second must match what run casts them to for the given kind, or run
     * throws ClassCastException.
     */
    public final Object first;
    public final Object second;

    public DispatchRunnable(int n, Object object, Object object2) {
        this.kind = n;
        this.first = object;
        this.second = object2;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                SplashActivity splashActivity = (SplashActivity) this.first;
                InstallReferrerClient connection = (InstallReferrerClient) this.second;
                Long l = SplashActivity.lastSyncTime;
                // The result arrives asynchronously in InstallReferrerCallback, which reads the
                // referrer once setup finishes.
                connection.startConnection(new InstallReferrerCallback(splashActivity, connection));
                return;
            }
            default: {
                ((VideoRendererEventListener.EventDispatcher) this.first).renderedFirstFrame((Surface) this.second);
            }
        }
    }
}
