package androidx.room

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer

/**
 * Runs one delayed action chosen by the tag b, casting j to the type that action needs.
 * 3: prepares the player that CustomAudioPlayer has just given a data source (only when online).
 */
class g_2(@JvmField val j: Any, @JvmField val b: Int) : Runnable {
    override fun run() {
        when (b) {
            3 -> CustomAudioPlayer.prepareIfConnected(j as CustomAudioPlayer)
        }
    }
}
