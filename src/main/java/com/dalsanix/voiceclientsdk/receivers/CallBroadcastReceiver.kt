/*
 * Maps phone-state broadcasts onto a CallStateListener: ringing mutes audio, off-hook restores
 * audio and stops, and idle unmutes. The three states are checked independently. Each broadcast
 * carries a single EXTRA_STATE value, so at most one listener method runs per broadcast.
 */
package com.dalsanix.voiceclientsdk.receivers

import listeners.CallStateListener as CallListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log

class CallBroadcastReceiver : BroadcastReceiver {
    private var callListener: CallListener? = null

    private val logTag: String = "CallActivity"

    constructor(callListener: CallListener) {
        this.callListener = callListener
    }

    /**
     * Used when the system creates the receiver itself; callListener stays null, so the states are
     * only logged.
     */
    constructor()

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                // A missing or unrecognised state leaves all three flags false and nothing is
                // called; the comparisons are case-sensitive against the TelephonyManager
                // constants.
                val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                val isPhoneRinging =
                    state?.equals(TelephonyManager.EXTRA_STATE_RINGING, ignoreCase = false) == true
                val isPhoneOffHook =
                    state?.equals(TelephonyManager.EXTRA_STATE_OFFHOOK, ignoreCase = false) == true
                val isPhoneIdle =
                    state?.equals(TelephonyManager.EXTRA_STATE_IDLE, ignoreCase = false) == true

                if (isPhoneRinging) {
                    Log.e(logTag, "onReceive: ringing call: $state")
                    this.callListener?.muteAudio()
                }

                if (isPhoneOffHook) {
                    Log.e(logTag, "onReceive: off hook: $state")
                    this.callListener?.restoreAudioAndStop()
                }

                if (isPhoneIdle) {
                    Log.e(logTag, "onReceive: idle: $state")
                    this.callListener?.unmuteAudio()
                }
            }
        }
    }
}
