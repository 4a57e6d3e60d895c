/*
 * Runs one incoming call on a WorkManager background thread, from the push payload to the end of
 * ringing. doWork parses the two JSON inputs and turns the payload into a CallInvite through
 * Voice.handleMessage within INVITE_TIMEOUT_MS. It then plays the default ringtone, posts the
 * full-screen notification and blocks on a latch with a count of one. The companion's ringing flag
 * and ringLatch are shared across threads: clearRinging, called by this worker's receiver and by
 * IncomingCallActivity, counts the latch down so doWork stops waiting early. Afterwards the
 * ringtone, receiver and notification are released in turn.
 */
package com.dalsanix.voiceclientsdk.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.util.MiscUtils
import com.dalsanix.voiceclientsdk.IncomingCallActivity
import com.dalsanix.voiceclientsdk.jdos.CallerJDO
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.twilio.voice.CallInvite
import com.twilio.voice.Voice
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Rings for an incoming call. VoiceClientImpl enqueues it (unique work "AnswerCallWork") with the
 * push payload (intent_call_invite_object, JSON) and the caller (call_jdo, JSON). The payload is
 * read again into a CallInvite; then the ringtone plays and a full-screen notification opens
 * IncomingCallActivity, where the user answers or declines. Ringing ends when the call is
 * answered or declined (clearRinging), when the caller cancels (ACTION_CALL_CANCELLED), when the
 * call screen opens (stop_ring) or after RING_TIMEOUT_MS.
 */
class AnswerCallWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    val logTag = "AnswerCallWorker"
    var callInvite: CallInvite? = null

    override fun doWork(): Result {
        // Unknown properties are ignored, so the caller JSON may carry keys for which CallerJDO
        // has no setter.
        val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Missing input fails the work at once, before anything rings.
        val payloadJson = inputData.getString("intent_call_invite_object") ?: return Result.failure()
        val callerJson = inputData.getString("call_jdo") ?: return Result.failure()
        val caller: CallerJDO
        val payload: Map<String, String>
        try {
            @Suppress("UNCHECKED_CAST")
            payload = mapper.readValue(payloadJson, Map::class.java) as Map<String, String>
            caller = mapper.readValue(callerJson, CallerJDO::class.java)
        } catch (e: Exception) {
            MiscUtils.logError(logTag, "Unreadable call data", e)
            return Result.failure()
        }

        // The invite comes back through the listener of Voice.handleMessage.
        callInvite = runBlocking {
            // runBlocking holds this worker thread until the listener resumes the coroutine. If
            // the listener does not resume within 10 seconds, withTimeoutOrNull cancels the wait
            // and yields null, and the work then ends as a failure.
            withTimeoutOrNull(INVITE_TIMEOUT_MS) {
                suspendCancellableCoroutine { continuation ->
                    Voice.handleMessage(applicationContext, payload, CallInviteListener(this@AnswerCallWorker, continuation))
                }
            }
        }
        val invite = callInvite ?: return Result.failure()

        // The latch is stored in the companion before ringing is set and before the receiver is
        // registered, so any clearRinging from then on releases this wait.
        val latch = CountDownLatch(1)
        ringLatch = latch
        ringing = true
        val stopReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                clearRinging()
            }
        }
        val broadcasts = LocalBroadcastManager.getInstance(applicationContext)
        // One receiver covers both actions: a cancel from the caller and stop_ring from the call
        // screen each end the wait.
        broadcasts.registerReceiver(stopReceiver, IntentFilter("ACTION_CALL_CANCELLED").apply { addAction("stop_ring") })

        // getRingtone can return null, so playing and stopping go through the safe call.
        val ringtone: Ringtone? = RingtoneManager.getRingtone(applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        ringtone?.play()
        showIncomingCall(caller, invite)
        try {
            // Waits at most 45 seconds. The boolean result is ignored, so a timeout and an early
            // countDown take the same cleanup path, and both return success.
            latch.await(RING_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            MiscUtils.logInfo(logTag, "Ringing interrupted")
        }
        ringtone?.stop()
        broadcasts.unregisterReceiver(stopReceiver)
        (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        // Called again so the ringing flag is also cleared on the timeout and interrupt paths.
        clearRinging()
        return Result.success()
    }

    private fun showIncomingCall(caller: CallerJDO, invite: CallInvite) {
        val context = applicationContext
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are needed from API 26 on; creating a channel with an existing
            // id leaves that channel as it was, so repeating the call on every ring changes
            // nothing.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Incoming calls", NotificationManager.IMPORTANCE_HIGH))
        }
        val screen = Intent(context, IncomingCallActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("call_jdo", caller as Parcelable)
            .putExtra("intent_call_invite_object", invite as Parcelable)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
        // newest caller and invite extras; FLAG_IMMUTABLE is required for apps targeting API 31
        // and later.
        val pending = PendingIntent.getActivity(context, 0, screen,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // listOfNotNull drops null parts and trim removes a stray space. For example, ("Ann",
        // null) gives "Ann", while ("", "") gives " " and then "", so the invite's number is
        // shown.
        val name = listOfNotNull(caller.firstName, caller.lastName).joinToString(" ").trim()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_incoming)
            .setContentTitle("Incoming call")
            .setContentText(if (name.isEmpty()) invite.from else name)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setContentIntent(pending)
            .setFullScreenIntent(pending, true)
            .build()
        // The fixed NOTIFICATION_ID lets doWork cancel this same notification once ringing ends.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL_ID = "incoming_call"
        private const val NOTIFICATION_ID = 4100
        private const val INVITE_TIMEOUT_MS = 10_000L
        private const val RING_TIMEOUT_MS = 45_000L

        /**
         * Volatile because doWork, the broadcast receiver and the activity's button handlers read
         * and write these fields from different threads.
         */
        @Volatile
        private var ringing = false
        @Volatile
        private var ringLatch: CountDownLatch? = null

        /** True while an incoming call rings. */
        @JvmStatic
        fun isRinging(): Boolean = ringing

        /** Stops the ringing (answered, declined, cancelled or ended). */
        @JvmStatic
        fun clearRinging() {
            ringing = false
            // ringLatch is null until the first ring; countDown on a latch already at zero has no
            // further effect, so repeated calls change nothing.
            ringLatch?.countDown()
        }
    }
}
