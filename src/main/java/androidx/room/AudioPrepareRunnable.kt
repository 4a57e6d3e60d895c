package androidx.room

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer

/**
 * Runs one delayed action chosen by kind, casting target to the type that action needs.
 * 3: prepares the player that CustomAudioPlayer has just given a data source (only when online).
 */
class AudioPrepareRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> CustomAudioPlayer.prepareIfConnected(target as CustomAudioPlayer)
        }
    }
}
