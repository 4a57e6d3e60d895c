/*
 * Clears stored chat-notification bookkeeping. Each conversation's notification entry is kept in a
 * map, stored as JSON under "chat_notifications_json" in preferences. A broadcast carrying a
 * conversation id removes that entry, and "all" removes the whole map. The reply receiver calls
 * clearConversationNotifications directly and uses its count to decide how many system
 * notifications to cancel.
 */
package com.dalsanix.anywhereworks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

import app.util2.PreferenceStore;
import app.util2.SentryReporting;

public class AWNotificationClearReceiver extends BroadcastReceiver {

	SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = "";
		if (intent.hasExtra("aw_notification_conv_id")) {
			id = intent.getExtras().getString("aw_notification_conv_id", "");
		}
		clearConversationNotifications(context, id);

	}

	// Returns the number of conversations still holding notifications, 0 when
	// all were cleared, or Integer.MAX_VALUE when nothing was removed.
	public int clearConversationNotifications(Context context, String id) {
		PreferenceStore prefStore = new PreferenceStore(context);
		preferences = prefStore.getPreferences();
		HashMap<String, Object> notifications = null;
		// If the stored string cannot be parsed, the error is reported and notifications stays
		// null, so only the "all" case can still clear anything.
		String string = preferences.getString("chat_notifications_json", null);
		if (string != null) {
			try {
				notifications = new ObjectMapper().readValue(string,
						new TypeReference<HashMap<String, Object>>() {
						});
			} catch (IOException e) {
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
			}
		}

		if ("all".equals(id)) {
			// Putting null through the editor removes the key. "all" is handled before any lookup,
			// so it succeeds even when the stored JSON is missing or broken.
			preferences
					.edit()
					.putString("chat_notifications_json",
							null).commit();
			return 0;
		} else if (notifications != null && notifications.containsKey(id)) {
			try {
				notifications.remove(id);
				preferences
						.edit()
						.putString("chat_notifications_json",
								new ObjectMapper()
										.writeValueAsString(notifications))
						.commit();
				// Counts the conversations left after the removal; for example, a map with keys a
				// and b, cleared for a, is rewritten as {b} and 1 is returned.
				return notifications.keySet().size();
			} catch (JsonProcessingException e) {
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
			}
		}
		return Integer.MAX_VALUE;
	}

}
