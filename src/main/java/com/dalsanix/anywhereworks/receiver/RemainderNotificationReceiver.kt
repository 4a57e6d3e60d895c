/*
 * Cancels a reminder notification when a broadcast carrying a notification id arrives, and removes
 * its entry from a JSON map kept in shared preferences. Jackson reads the map, keyed by
 * notification id, and the first entry whose list starts with the intent's context id is removed;
 * its key then replaces the id from the intent. The notification is cancelled, and the map is
 * written back, or the preference is cleared when none was stored.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationManagerCompat
import app.util2.PreferenceStore
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO

class RemainderNotificationReceiver : BroadcastReceiver() {
    private lateinit var mSharedPreferences: SharedPreferences
    override fun onReceive(context: Context?, intent: Intent?) {

        // Intents without this extra are ignored, and a null intent or context throws.
        if (intent!!.hasExtra("remainder_notification_id")) {
            var notificationId = intent.getIntExtra("remainder_notification_id", 0)
            val pContextId = intent.getStringExtra("contextId")!!
            val preferenceStore = PreferenceStore(context!!)
            mSharedPreferences = preferenceStore.sharedPreference

            var remainderNotifications: MutableMap<Int, MutableList<RemainderNotificationJDO>>? = null
            val remainderNotifyObj = mSharedPreferences.getString("remainder_notification", null)
            if (remainderNotifyObj != null) {

                // The TypeReference keeps the generic Int-keyed type, so Jackson builds lists of
                // RemainderNotificationJDO instead of plain maps.
                val mapRemainderNotification: MutableMap<Int, MutableList<RemainderNotificationJDO>>? = ObjectMapper().readValue(remainderNotifyObj, object : TypeReference<MutableMap<Int, MutableList<RemainderNotificationJDO>>>() {})
                if (mapRemainderNotification != null) {
                    for (key in mapRemainderNotification.keys) {
                        val notifications = mapRemainderNotification.get(key)!!
                        // Only the first element's context id is compared, and empty lists never
                        // match.
                        if (notifications.size > 0 && notifications.get(0).pContextId == pContextId) {
                            mapRemainderNotification.remove(key)
                            notificationId = key
                            // Leaving the loop right after the removal means the key set is not
                            // iterated after the map has changed.
                            break
                        }
                    }
                    remainderNotifications = mapRemainderNotification
                }
            }

            val mNotificationManager = NotificationManagerCompat.from(context)
            // If no stored entry matched, the id from the intent is cancelled.
            mNotificationManager.cancel(notificationId)

            //Remove and save the remainder notification object if exists
            if (remainderNotifications != null) {
                mSharedPreferences.edit().putString("remainder_notification", ObjectMapper().writeValueAsString(remainderNotifications)).commit()
            } else {
                // Putting null removes the key from the preferences.
                mSharedPreferences.edit().putString("remainder_notification", null).commit()
            }
        }

    }
}
