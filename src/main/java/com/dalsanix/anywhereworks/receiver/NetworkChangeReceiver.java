/*
 * Reacts to connectivity broadcasts. When offline it cancels downloads still tracked as pending,
 * and when online it notifies in-app listeners through a local broadcast. For a logged-in user it
 * also refreshes the WebSocket, connects the chat socket and fetches the last message. When the
 * static AWApplication.isAppVisible flag is false, a broadcast only sets it back to true instead
 * of reconnecting.
 */
package com.dalsanix.anywhereworks.receiver;

import app.media.NetworkUtils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.global.AWApplication;

import java.util.ArrayList;

import download.DownloadIdStore;
import app.cache.WebSocketManager;
import app.feedtype.ChatSession;
import app.util2.PreferenceStore;
import chat.websocket.ChatSocketClient;

public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Runs only while disconnected, removing each pending id both from DownloadManager and from
	 * DownloadIdStore so the two stay in step.
	 */
	private static void removePendingDownloads(Context context) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			ArrayList<Long> ids = DownloadIdStore.getPendingIds();
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			for (long id : ids) {
				// drop the download from the system queue and from the stored ids
				dm.remove(id);
				DownloadIdStore.removeId(id);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			removePendingDownloads(context);

			boolean networkAvailable = NetworkUtils.isNetworkConnected(context);
			if (networkAvailable) {
				Intent i = new Intent("network_change_listenet");
				LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			}

			if (!AWApplication.isAppVisible) {
				AWApplication.isAppVisible = true;
			}
			else {

				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");

				// Reconnection needs the intent's own network info to report connected and the
				// application context to see a live network too.
				if (networkInfo.isConnected() && NetworkUtils.isNetworkConnected(AWApplication.appContext) ) {

					SharedPreferences preferences = new PreferenceStore(
							AWApplication.appContext).getPreferences();
					if (preferences.getBoolean("user_logged_in", false)) {
						WebSocketManager.getInstance(AWApplication.appContext).refreshConnection(false);
						ChatSocketClient.Companion.getInstance(AWApplication.appContext).connect();
						ChatSession.SessionHolder.get(AWApplication.appContext).fetchLastMessage();
					}
				}
			}


		} catch (Exception e) {
			// Any failure, such as an intent without the networkInfo extra, is printed and
			// dropped.
			e.printStackTrace();
		}



	}

}
