/*
 * Shows a media-style foreground notification for audio playback with play/pause, ten-second skip
 * and close controls, but plays no audio itself. Playback state arrives as local broadcasts
 * handled by progressReceiver, which stores position, duration and title in fields and rebuilds
 * the notification through showNotification. Every button is a PendingIntent that broadcasts an
 * action string to AudioPlayerReceiver. onStartCommand creates the channel and makes the first
 * showNotification call, which promotes the service to the foreground. Each later call only
 * replaces notification id 1.
 */
package com.dalsanix.anywhereworks.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.receiver.AudioPlayerReceiver

class AudioPlayerService : Service() {
    private var notificationManager: NotificationManagerCompat? = null
    private var currentPosition = 0
    private var totalDuration = 0
    private val channelId = "AudioPlayerNotification"
    private var title = "N/A"

    /**
     * Registered in onCreate for three local actions, so only broadcasts sent through
     * LocalBroadcastManager in this process reach it.
     */
    private val progressReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "action_progress" -> {
                    // A missing position or duration extra becomes 0, which leaves the progress
                    // bar empty and shows "0:00".
                    setCurrentPosition(intent.getIntExtra("current_audio_position", 0))
                    setTotalDuration(intent.getIntExtra("total_duration", 0))
                    // The sender must include the title extra, because a missing one makes the !!
                    // throw inside onReceive.
                    setTitle(intent.getStringExtra("interaction_title_name")!!)
                    val actionIntent = Intent(
                        context,
                        AudioPlayerReceiver::class.java
                    )
                    // A progress update always gives the button the "play" action, so
                    // showNotification sets the pause icon while playback advances.
                    actionIntent.action = "play"
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        REQUEST_CODE,
                        actionIntent,
                        getPendingFlags()
                    )
                    showNotification(pendingIntent, "play")
                }

                "action_audio_player" -> {
                    val actionIntent = Intent(
                        context,
                        AudioPlayerReceiver::class.java
                    )
                    // toString turns a missing extra into the text "null", which matches neither
                    // "play" nor "pause", so the icon stays the layout's default.
                    actionIntent.action = intent.getStringExtra("action_play_or_pause").toString()
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        REQUEST_CODE,
                        actionIntent,
                        getPendingFlags()
                    )
                    showNotification(
                        pendingIntent,
                        intent.getStringExtra("action_play_or_pause").toString()
                    )
                }

                "dismiss_notification" -> {
                    // Passing true also removes the foreground notification before the service
                    // stops.
                    stopForeground(true)
                    stopSelf()
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        // Register to receive broadcast messages
        val filter = IntentFilter()
        filter.addAction("action_audio_player")
        filter.addAction("action_progress")
        filter.addAction("dismiss_notification")
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregister the receiver when the service is destroyed
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver)
    }

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.extras?.get("action_audio_player")
        // As in the receiver, a missing extra becomes the string "null" instead of a null action.
        val action2 = intent?.getStringExtra("action_play_or_pause").toString()

        // SDK above LOLLIPOP_MR1 means API 23 or later, where FLAG_IMMUTABLE exists;
        // FLAG_UPDATE_CURRENT refreshes extras of an already existing matching PendingIntent.
        val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN keeps the notification quiet and low in the shade, and setSound(null,
            // null) removes the channel sound.
            val channel = NotificationChannel(
                channelId,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_MIN
            )
            channel.setSound(null, null)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
        val actionIntent = Intent(this, AudioPlayerReceiver::class.java)
        actionIntent.action = action2
        // Every PendingIntent here shares REQUEST_CODE 0, so the different action strings are what
        // keep play, dismiss, forward and backward as separate PendingIntents.
        val pendingIntent = PendingIntent.getBroadcast(
            this, REQUEST_CODE, actionIntent, flags
        )

        showNotification(pendingIntent, action2)
        // START_NOT_STICKY means the system won't restart the service after killing it, because
        // the playback state lives only in these fields.
        return START_NOT_STICKY
    }

    /**
     * Builds both custom layouts from the current fields and the given action, then posts them.
     * The action both picks the play/pause icon and, for "backward" or "forward", shifts
     * currentPosition before drawing.
     */
    @SuppressLint("RemoteViewLayout")
    @Suppress("DEPRECATION")
    private fun showNotification(pendingIntent: PendingIntent?, action: String) {
        val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val dismissIntent = Intent(
            this,
            AudioPlayerReceiver::class.java
        )
        dismissIntent.action = "dismiss"
        val dismissPendingIntent = PendingIntent.getBroadcast(
            this,
            REQUEST_CODE,
            dismissIntent,
            flags
        )

        val forwardIntent = Intent(
            this,
            AudioPlayerReceiver::class.java
        )
        forwardIntent.action = "forward"
        val forwardPendingIntent = PendingIntent.getBroadcast(
            this,
            REQUEST_CODE,
            forwardIntent,
            flags
        )

        val backwardIntent = Intent(
            this,
            AudioPlayerReceiver::class.java
        )
        backwardIntent.action = "backward"
        val backwardPendingIntent = PendingIntent.getBroadcast(
            this,
            REQUEST_CODE,
            backwardIntent,
            flags
        )

        val notificationLayoutExpanded = RemoteViews(packageName, R.layout.notification_collapsed)
        val notificationLayout = RemoteViews(packageName, R.layout.play_pause_notification)
        notificationLayoutExpanded.setTextViewText(R.id.customerName, getString(R.string.audio_1))
        notificationLayout.setTextViewText(R.id.customerName, getString(R.string.audio_1))

        // Skip ten seconds backward or forward
        if (action == "backward") {
            // The step is 10000 ms. For example, 65000 forwarded becomes 75000, which displays as
            // "1:15".
            currentPosition -= 10000
        } else if (action == "forward") {
            currentPosition += 10000
        }

        // totalDuration is the bar's maximum and currentPosition its progress, both in
        // milliseconds, with indeterminate off.
        notificationLayoutExpanded.setProgressBar(R.id.progressBar, totalDuration, currentPosition, false)

        // The icon shows the opposite of the action: "play" shows ic_pause and "pause" shows
        // ic_play. Any other action leaves the icon unchanged.
        if (action.equals("play", ignoreCase = true)) {
            notificationLayoutExpanded.setImageViewResource(R.id.playAndPause, R.drawable.ic_pause)
            notificationLayout.setImageViewResource(R.id.playAndPause, R.drawable.ic_pause)
        } else if (action.equals("pause", ignoreCase = true)) {
            notificationLayoutExpanded.setImageViewResource(R.id.playAndPause, R.drawable.ic_play)
            notificationLayout.setImageViewResource(R.id.playAndPause, R.drawable.ic_play)
        }
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.playAndPause, pendingIntent)
        notificationLayout.setOnClickPendingIntent(R.id.playAndPause, pendingIntent)
        // Only the expanded view gets the close button, and the same dismiss intent is also the
        // delete intent for swipe-away.
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.closeSmall, dismissPendingIntent)

        notificationLayoutExpanded.setOnClickPendingIntent(R.id.forward10Sec, forwardPendingIntent)
        notificationLayoutExpanded.setOnClickPendingIntent(R.id.backward10Sec, backwardPendingIntent)
        notificationLayoutExpanded.setTextViewText(R.id.contactDetails, title)

        notificationLayout.setOnClickPendingIntent(R.id.forward10Sec, forwardPendingIntent)
        notificationLayout.setOnClickPendingIntent(R.id.backward10Sec, backwardPendingIntent)
        notificationLayout.setTextViewText(R.id.contactDetails, title)
        // Whole minutes plus zero-padded leftover seconds; 125000 ms gives 2 and "05", shown as
        // "2:05".
        val totalMinutes = totalDuration / 60000
        val totalSeconds = String.format("%02d", totalDuration / 1000 % 60)
        notificationLayoutExpanded.setTextViewText(R.id.duration, "$totalMinutes:$totalSeconds")

        val currentMinutes = currentPosition / 60000
        val currentSeconds = String.format("%02d", currentPosition / 1000 % 60)
        notificationLayoutExpanded.setTextViewText(R.id.current, "$currentMinutes:$currentSeconds")

        // setContentTitle reads the string through AWApplication.appContext rather than the
        // service context.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(AWApplication.appContext.getString(R.string.audio_1))
            .setSmallIcon(R.drawable.ic_audio)
            .setContentText("Audio")
            .setCustomContentView(notificationLayout)
            .setCustomBigContentView(notificationLayoutExpanded)
            .setDeleteIntent(dismissPendingIntent)

        // Initialize NotificationManagerCompat
        if (notificationManager == null) {
            // The null manager marks the first call. It posts id 1 and then calls startForeground
            // with the same id, so that notification becomes the foreground one. From API 29 on,
            // the call also declares the media playback service type.
            notificationManager = NotificationManagerCompat.from(this)
            // Start foreground service and display the notification
            notificationManager!!.notify(1, notificationBuilder.build())

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(
                    1,
                    notificationBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } else {
                startForeground(1, notificationBuilder.build())
            }
        } else {
            // Later calls reuse id 1, so the posted notification is replaced in place.
            notificationManager!!.notify(1, notificationBuilder.build())
        }
    }

    @Suppress("DEPRECATION")
    private fun getPendingFlags(): Int {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * These setters overwrite state that the next showNotification call reads. The progress
     * broadcast calls them before rebuilding.
     */
    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setTotalDuration(totalDuration: Int) {
        this.totalDuration = totalDuration
    }
}
