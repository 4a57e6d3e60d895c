/*
 * Drops the whole "branding_notifications_json" preference on every broadcast it receives, because
 * putting null through the editor removes the key; the intent's contents are not read.
 */
package com.dalsanix.anywhereworks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util2.PreferenceStore;

public class CWANotificationClearReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceStore prefStore = new PreferenceStore(context);
		SharedPreferences preferences = prefStore.getPreferences();
		preferences
				.edit()
				.putString("branding_notifications_json",
						null).commit();

	}

}
