/*
 * Turns Bluetooth headset audio-state broadcasts into calls on a CallAudioListener. Audio
 * connected and audio disconnected each call their matching listener method. Every other action or
 * state is ignored.
 */
package com.dalsanix.voiceclientsdk.receivers

import listeners.CallAudioListener as BleListener
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class BleBroadcastReceiver : BroadcastReceiver {

    private var bleListener: BleListener? = null

    private val logTag: String = "CallActivity"

    constructor(bleListener: BleListener) {
        this.bleListener = bleListener
    }

    /**
     * A no-argument constructor lets the system create the receiver itself, for example from a
     * manifest entry; bleListener then stays null, so events are only logged.
     */
    constructor()

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {

            BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                // A broadcast without EXTRA_STATE defaults to disconnected and so triggers
                // setAudioDisconnectedState.
                val state = intent.getIntExtra(
                    BluetoothProfile.EXTRA_STATE,
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED
                )
                // Intermediate states such as STATE_AUDIO_CONNECTING match neither branch and are
                // dropped.
                when (state) {
                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED -> {
                        Log.e(logTag, "onReceive: STATE_AUDIO_DISCONNECTED $state")
                        bleListener?.setAudioDisconnectedState()
                    }

                    BluetoothHeadset.STATE_AUDIO_CONNECTED -> {
                        Log.e(logTag, "onReceive: STATE_AUDIO_CONNECTED $state")
                        bleListener?.setAudioConnectedState()
                    }
                }
            }
        }

    }
}
