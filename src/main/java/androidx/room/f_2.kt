package androidx.room

import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import events.EventRelay
import model.EventData

/**
 * Runs one action chosen by the tag b, using two payloads. Each tag expects a fixed pair of types
 * for j and k, and a mismatch throws ClassCastException when run.
 */
class f_2(@JvmField val b: Int, @JvmField val j: Any, @JvmField val k: Any) : Runnable {
    override fun run() {
        when(b) {
            1 -> {
                val result = j as DiffUtil.DiffResult
                val view = k as MessagesFragmentView
                MessagesFragmentView.DEFAULT_PAGE_SIZE
                // Dispatching the diff notifies the adapter, so this belongs on the main thread.
                result.dispatchUpdatesTo(view.getMessagesAdapter())
            }
            3 -> EventRelay.Listener.dispatch(j as EventRelay.Listener, k as EventData)
        }
    }
}
