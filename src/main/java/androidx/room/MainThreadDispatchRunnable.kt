package androidx.room

import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import events.EventRelay
import model.EventData

/**
 * Runs one action chosen by kind, using two payloads. Each kind expects a fixed pair of types
 * for target and argument, and a mismatch throws ClassCastException when run.
 */
class MainThreadDispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any, @JvmField val argument: Any) : Runnable {
    override fun run() {
        when(kind) {
            1 -> {
                val result = target as DiffUtil.DiffResult
                val view = argument as MessagesFragmentView
                // Dispatching the diff notifies the adapter, so this belongs on the main thread.
                result.dispatchUpdatesTo(view.getMessagesAdapter())
            }
            3 -> EventRelay.Listener.dispatch(target as EventRelay.Listener, argument as EventData)
        }
    }
}
