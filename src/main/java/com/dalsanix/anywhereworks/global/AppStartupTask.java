/*
 * Runnable bound to the application that sends a web socket heartbeat and then disconnects the
 * chat socket client. It does this only when network use is permitted and an active network
 * reports connected. If either check fails, it does nothing.
 */
package com.dalsanix.anywhereworks.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import chat.websocket.ChatSocketClient;
import app.media.NetworkUtils;
import app.cache.WebSocketManager;

final class AppStartupTask implements Runnable {
    final AWApplication application;

    AppStartupTask(AWApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        Context appContext = application;
        if (NetworkUtils.isNetworkAllowed(appContext.getApplicationContext())) {
            Context context = appContext;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            // Stays false when there is no active network, because getActiveNetworkInfo returns
            // null in that case.
            boolean isConnected = false;
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                isConnected = activeNetworkInfo.isConnected();
            }
            // Both socket calls use the application context, so they don't hold a shorter-lived
            // context.
            if (isConnected) {
                WebSocketManager.getInstance(appContext.getApplicationContext()).sendHeartbeat();
                ChatSocketClient.Companion.getInstance(appContext.getApplicationContext()).disconnect();
            }
        }
    }
}
