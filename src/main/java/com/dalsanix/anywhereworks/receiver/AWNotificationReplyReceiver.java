/*
 * Handles actions on a chat notification. It first clears that conversation's stored notification
 * entry and cancels the matching system notification. If the intent also carries inline reply
 * text, it sends the text to the server on a background task and reports the outcome with a toast.
 * Sending needs both the "sync_completed" flag and an active network; otherwise a toast explains
 * why nothing was sent.
 */
package com.dalsanix.anywhereworks.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.dalsanix.anywhereworks.http.HttpHelper;

import java.io.IOException;

import app.api.ApiRequests;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import org.json.JSONException;
import org.json.JSONObject;

public class AWNotificationReplyReceiver extends BroadcastReceiver {

	/**
	 * Kept from onReceive so that SendReplyTask.onPostExecute, which runs later, can still show a
	 * toast.
	 */
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String id = intent.getExtras().getString("aw_notification_conv_id", "");
			int remaining = new AWNotificationClearReceiver().clearConversationNotifications(
					context, id);
			// A positive count, including Integer.MAX_VALUE when nothing was removed, cancels only
			// the notification whose id came in the intent, or -1 if that extra is absent. A count
			// of 0, returned for "all" or when the last conversation was cleared, cancels every
			// notification of the app.
			if(remaining>0){
				notificationManager.cancel(intent.getIntExtra("notification_id",-1));
			}
			else{
				notificationManager.cancelAll();
			}

			// Results are null when the intent did not come from a reply action, so a plain clear
			// ends here.
			Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
			if (remoteInput != null) {

				if (remoteInput.containsKey("remote_reply_key")) {
					boolean isAppRequireSync = new PreferenceStore(context)
							.getPreferences()
							.getBoolean("sync_completed", false);
					if (isAppRequireSync) {

						// Checks the active network at the moment of the broadcast; missing
						// network info counts as offline.
						NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
						boolean hasInternet = false;
						if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
							hasInternet = true;
						}
						if (hasInternet) {
							PreferenceStore prefStore = new PreferenceStore(context);
							SharedPreferences prefs = prefStore.getPreferences();

							String accountId = prefs.getString("account_id", "");
							String accessToken = prefs
									.getString("fullAuth_accessToken", "");
							String feedId = intent.getExtras().getString(
									"aw_notification_conv_id", "");
							String type = intent.getExtras().getString(
									"aw_notification_chat_type", "");
							if (remoteInput.containsKey("remote_reply_key")) {
								String message = remoteInput.getCharSequence(
										"remote_reply_key", "undefined").toString();
								SendReplyTask sendReply = new SendReplyTask(accessToken,
										accountId, feedId, type, message);
								// The thread pool executor lets this send run alongside other
								// AsyncTasks instead of waiting in the default serial queue.
								sendReply.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}

						} else
							CallDialogs.showToast(context,
									"There is no internet connection");
					} else
						CallDialogs
								.showToast(context,
										"App requires Re-Syncing. Please open the app to continue");
				}
			}
		} catch (Exception e) {
			// Any failure here, including a missing extras bundle, is reported and swallowed, so
			// the broadcast ends without rethrowing.
			SentryReporting.Companion.reportException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Posts one reply and turns the response into a boolean: true only when the server answers 200
	 * with "ok" true.
	 */
	final class SendReplyTask extends AsyncTask<Void, Void, Boolean> {

		String conversationId;
		String accountId;
		String accessToken;
		String message;
		String chatType;

		public SendReplyTask(String accessToken, String accountId,
				String conversationId, String chatType, String message) {
			this.message = message;
			this.chatType = chatType;
			this.conversationId = conversationId;
			this.accessToken = accessToken;
			this.accountId = accountId;
		}

		@Override
		protected Boolean doInBackground(Void... v) {
			try {
				HttpHelper helper = ApiRequests.sendMessage(accessToken,
						accountId, conversationId, chatType, message);
				if (helper.getResponseStatusCode() == 200) {
					JSONObject responseJson = new JSONObject(
							helper.getResponseData());
					return responseJson.getBoolean("ok");
				}
			} catch (IOException e) {
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
			} catch (JSONException e) {
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
			}
			// Non-200 statuses, IO errors and malformed JSON all fall through to false, so
			// onPostExecute always receives a non-null value.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				CallDialogs.showToast(context, "Message sent successfully");
			} else {
				CallDialogs.showToast(context, "Something went wrong");
			}
		}
	}
}
