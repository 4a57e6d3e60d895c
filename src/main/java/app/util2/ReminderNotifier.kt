/*
 * Builds and posts a reminder notification, grouping reminders that share a pContextId under one
 * notification id. The groups are kept in shared preferences as JSON mapping a notification id to
 * its list of reminders. showReminder loads that map and adds the reminder to an existing group or
 * a new one. It then looks up the contact, builds the landing and cancel intents keyed by the
 * group id, picks a text, inbox or picture style, posts, and writes the map back. Any exception is
 * reported to Sentry and swallowed, so a failure before the final write leaves the stored groups
 * unchanged.
 */
package app.util2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.NavigationActivity
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.RemainderNotificationJDO
import com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver
import app.media.NetworkUtils
import java.net.URL
import java.net.URLConnection
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class ReminderNotifier(pContext: Context) {
    private val context: Context
    private val notificationManager: NotificationManager
    private val channelId: String

    /**
     * The channel id is the package name, and the same id is passed to every builder below; on
     * Android O and later a notification posted to a channel that was not created is not shown, so
     * this must run before showReminder.
     */
    init {
        context = pContext
        channelId = context.packageName
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(channelId, "Reminder Notification", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showReminder(jdo: RemainderNotificationJDO) {
        try {
            val sharedPreferences =
                context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            val existingList =
                sharedPreferences.getString("remainder_notification", null)
            var notificationsCollection: MutableMap<Int, MutableList<RemainderNotificationJDO>>? =
                null
            // A missing or empty preference leaves the collection null. Jackson reads the JSON
            // object keys back as Int, since the map type is given explicitly.
            if (existingList != null && existingList.isNotEmpty()) {
                notificationsCollection = ObjectMapper()
                    .readValue(
                        existingList,
                        object : TypeReference<MutableMap<Int, MutableList<RemainderNotificationJDO>>?>() {}
                    )
            }
            // list ends up as the group the reminder joined, or a new single-item list, and is
            // used again below for the inbox lines when hasGroup is true.
            var hasGroup = false
            var lastNotificationId = 0
            var list: MutableList<RemainderNotificationJDO>? = null
            if (notificationsCollection != null) {
                for (id in notificationsCollection.keys) {
                    list = notificationsCollection.get(id)
                    if (list != null && !list.isEmpty()) {
                        // Any earlier reminder with the same pContextId makes this group the
                        // target, and the new reminder is appended at the end. The index range is
                        // fixed before the loop, and the break right after add stops the
                        // iteration, so the growing list is not walked further.
                        for (j in list.indices.reversed()) {
                            val reminderNotification = list.get(j)
                            if (reminderNotification.pContextId == jdo.pContextId) {
                                list.add(jdo)
                                notificationsCollection.put(id, list)
                                lastNotificationId = id
                                hasGroup = true
                                break
                            }
                        }
                    }
                    // Only the first matching group takes the reminder, even if another group also
                    // holds the same context id.
                    if (hasGroup) {
                        break
                    }
                }
            }
            if (!hasGroup) {
                list = ArrayList<RemainderNotificationJDO>()
                list.add(jdo)
                val millis = Calendar.getInstance().get(Calendar.MILLISECOND)
                // millis is 0 to 999, so millis / 1000L is 0 and % binds before +, leaving the
                // current epoch time in milliseconds. toInt keeps its low 32 bits:
                // 1_700_000_000_000 becomes -807_049_216. The id is used for the notification,
                // both pending intents and the stored map key.
                lastNotificationId = (Date().time + (millis / 1000L) % Int.MAX_VALUE).toInt()
                if (notificationsCollection == null) {
                    notificationsCollection = LinkedHashMap<Int, MutableList<RemainderNotificationJDO>>()
                }
                notificationsCollection.put(lastNotificationId, list)
            }
            var contact: EntityJDO? = null
            // DIRECT and CUSTOMER match in any case and are looked up through VoiceStorage. STREAM
            // must match exactly and uses EntityDatabase. Any other type leaves contact null, so
            // no large icon is set.
            if (jdo.pConversationType.equals(
                    "DIRECT",
                    ignoreCase = true
                ) || jdo.pConversationType.equals(
                    "CUSTOMER",
                    ignoreCase = true
                )
            ) {
                val contactDao = VoiceStorage(context)
                contact = contactDao.getContactEntity(jdo.pContextId)
            } else if (jdo.pConversationType.equals(
                    "STREAM",
                    ignoreCase = false
                )
            ) {
                val database = EntityDatabase(context)
                contact = database.getEntity(jdo.pContextId)
            }

            contact.toString()
            val requestId = lastNotificationId
            val landingIntent = Intent(context, NavigationActivity::class.java)
            if (notificationsCollection!!.size > 1) {
                landingIntent.putExtra("remainder_notification_type", "multiple_chat")
            }
            landingIntent.putExtra("remainder_notification_type", "single_user")
            // Direct and customer reminders carry the contact id and reminder id; every other type
            // carries the context id under the stream key.
            if (jdo.pConversationType.equals(
                    "DIRECT",
                    ignoreCase = true
                ) || jdo.pConversationType.equals(
                    "CUSTOMER",
                    ignoreCase = true
                )
            ) {
                landingIntent.putExtra("remainder_notification_contact_id", jdo.pContextId)
                landingIntent.putExtra("remainder_id", jdo.pRemainderId)
            } else {
                landingIntent.putExtra("reaminder_notification_stream_id", jdo.pContextId)
            }
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntent(landingIntent)
            // SDK_INT above LOLLIPOP_MR1 means API 23 or later, the level that added
            // FLAG_IMMUTABLE. The same flag is reused for the cancel broadcast.
            val flag = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                (PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            else PendingIntent.FLAG_UPDATE_CURRENT

            // The request code is the group id, so each group gets its own PendingIntent.
            // Reposting a group with FLAG_UPDATE_CURRENT replaces the extras of the earlier one.
            val pendingIntent = stackBuilder.getPendingIntent(requestId, flag)

            val builder = NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)
                .setContentTitle(jdo.pTitle)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.logo_new_color)


            var notificationBitmap: Bitmap? = null
            // The photo is fetched with a blocking connection on the calling thread. On the main
            // thread Android throws before any data is read, so the catch below would drop the
            // whole notification. A failed download aborts it in the same way.
            if (contact != null && !contact.photoID.isNullOrEmpty()) {
                val Url = NetworkUtils.buildAuthUrl(context, contact.photoID!!, 2)
                val connection = URL(Url).openConnection() as URLConnection
                val inputStream = connection.getInputStream()
                notificationBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                notificationBitmap = BitmapUtils.createLargeIcon(notificationBitmap)
                builder.setLargeIcon(notificationBitmap)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setColor(ContextCompat.getColor(context, R.color.app_base_color))
            }

            var style: NotificationCompat.Style? = null
            // A grouped reminder lists every reminder in the group, newest first, as inbox lines.
            // Content text is set only for chat-like entries with a note, so the last such entry
            // processed, the oldest, wins. A null pMessageType, or a null pContentType that gets
            // checked, throws and ends in the catch.
            if (hasGroup) {
                val inboxStyle = NotificationCompat.InboxStyle()
                for (j in list!!.indices.reversed()) {
                    val reminderNotification = list.get(j)
                    // Here "sms" is tested against pContentType and the others against
                    // pMessageType, by substring and ignoring case. "inbound-view-message" already
                    // contains "inbound".
                    if (reminderNotification.pMessageType!!.contains("chat",
                            true
                        ) || reminderNotification.pContentType!!.contains("sms",
                            true
                        )
                        || reminderNotification.pMessageType!!.contains("inbound",
                            true
                        )
                        || reminderNotification.pMessageType!!.contains("inbound-view-message",
                            true
                        )
                    ) {
                        if (!reminderNotification.pNote.isNullOrEmpty()) {
                            val content = ("${reminderNotification.pContent}\nNote: ${reminderNotification.pNote}")
                            builder.setContentText(content)
                            inboxStyle.addLine(content)
                        } else {
                            inboxStyle.addLine(reminderNotification.pContent)
                        }
                    } else if (reminderNotification.pMessageType!!.contains("file-transfer",
                            true
                        ) && reminderNotification.pFileUrlLink != null && reminderNotification.pFileUrlLink!!.isNotEmpty()
                    ) {
                        if (reminderNotification.pContentType!!.contains("image",
                                true
                            )
                        ) {
                            val note = reminderNotification.pNote
                            inboxStyle.addLine(if (!note.isNullOrEmpty()) note else Html.fromHtml("📷 Image"))
                        } else if (reminderNotification.pContentType!!.contains("video",
                                true
                            )
                        ) {
                            val note = reminderNotification.pNote
                            inboxStyle.addLine(if (!note.isNullOrEmpty()) note else Html.fromHtml("🎥 Video"))
                        } else if (reminderNotification.pContentType!!.contains("audio",
                                true
                            )
                        ) {
                            val note = reminderNotification.pNote
                            inboxStyle.addLine(if (!note.isNullOrEmpty()) note else Html.fromHtml("🎧 Audio"))
                        } else {
                            val note = reminderNotification.pNote
                            inboxStyle.addLine(if (!note.isNullOrEmpty()) note else Html.fromHtml("📎 Attachment"))
                        }
                    }
                }
                style = inboxStyle
            } else if (jdo.pMessageType != null) {
                when (jdo.pMessageType) {
                    "chat",
                    "sms",
                    "inbound",

                    "inbound-view-message" -> {
                        jdo.pNote

                        if (!jdo.pNote.isNullOrEmpty()) {
                            val content = ("${jdo.pContent}\nNote: ${jdo.pNote}")
                            builder.setContentText(content)
                            style = NotificationCompat.BigTextStyle().bigText(content)
                        } else {
                            builder.setContentText(jdo.pContent)
                            style = NotificationCompat.BigTextStyle().bigText(jdo.pContent)
                        }
                    }

                    "file-transfer" -> {
                        if (jdo.pFileUrlLink != null && jdo.pFileUrlLink!!.isNotEmpty()) {
                            val fileName = jdo.pFileName
                            if (jdo.pContentType!!.contains("image",
                                    true
                                )
                            ) {
                                // The full image is downloaded synchronously, as with the contact
                                // photo. bigLargeIcon gets the contact icon, or null when none was
                                // loaded.
                                val Url =
                                    NetworkUtils.buildAuthUrl(context, jdo.pFileUrlLink!!, 2)
                                val mUrl = URL(Url)
                                val connection = mUrl.openConnection() as URLConnection
                                val inputStream = connection.getInputStream()
                                val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }

                                style = NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .bigLargeIcon(notificationBitmap)
                                    .setSummaryText(if (!jdo.pNote.isNullOrEmpty()) "Note:  " + jdo.pNote else "")
                                builder.setContentText(HtmlCompat.fromHtml("📷", HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + " " + fileName)
                            } else {
                                if (jdo.pContentType!!.contains("video", true)) {
                                    builder.setContentText(HtmlCompat.fromHtml("🎥", HtmlCompat.FROM_HTML_MODE_LEGACY).toString() + " " + fileName)
                                } else if (jdo.pContentType!!.contains("audio",
                                        true
                                    )
                                ) {
                                    builder.setContentText(
                                        HtmlCompat.fromHtml(
                                            "🎧",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY
                                        ).toString() + " " + fileName
                                    )
                                } else {
                                    builder.setContentText(
                                        HtmlCompat.fromHtml(
                                            "📎",
                                            HtmlCompat.FROM_HTML_MODE_LEGACY
                                        ).toString() + " " + fileName
                                    )
                                }
                            }
                            // the note line is set for every attachment; an image then replaces it with its picture style
                            builder.setStyle(
                                NotificationCompat.InboxStyle()
                                    .addLine(if (!jdo.pNote.isNullOrEmpty()) "Note:  " + jdo.pNote else "")
                            )
                        }
                    }
                }
            }
            // A non-null style here replaces any style the file-transfer branch set on the
            // builder.
            if (style != null) {
                builder.setStyle(style)
            }

            // The receiver gets the group id and context id. The same broadcast serves the CANCEL
            // action and the swipe-away delete intent.
            val cancelIntent = Intent(context, RemainderNotificationReceiver::class.java)
            cancelIntent.putExtra("remainder_notification_id", lastNotificationId)
            cancelIntent.putExtra("contextId", jdo.pContextId)

            val cancelPendingIntent = PendingIntent.getBroadcast(context, lastNotificationId, cancelIntent, flag)

            builder.addAction(R.drawable.icon_chip_clear, "CANCEL", cancelPendingIntent)
            builder.setDeleteIntent(cancelPendingIntent)

            // Posting with an existing group id replaces that group's notification instead of
            // adding a new one.
            notificationManager.notify(lastNotificationId, builder.build())
            val json = ObjectMapper()
                .writeValueAsString(notificationsCollection)
            // The map, now holding the new reminder, is written only after posting succeeds.
            // commit writes synchronously before returning.
            sharedPreferences.edit().putString("remainder_notification", json).commit()
        } catch (exception: Exception) {
            exception.toString()
            SentryReporting.SentryEventBuilder.reportException(exception)
            exception.printStackTrace()
        }
    }
}
