/*
 * Sends a WebSocket heartbeat for the upload task's service, but only when both NetworkUtils and
 * the active NetworkInfo report a connected network.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.cache.WebSocketManager;
import app.media.NetworkUtils;

final class NetworkCheckRunnable implements Runnable {
	final FileUploaderService.UploadTask task;

	NetworkCheckRunnable(FileUploaderService.UploadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (NetworkUtils.isNetworkAvailable(
				task.uploaderService.getApplicationContext())) {
			Context context = task.uploaderService;
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network means there is no connection, so no heartbeat is sent.
			boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
			if (isConnected) {
				WebSocketManager.getInstance(context.getApplicationContext()).sendHeartbeat();
			}
		}
	}
}
