package androidx.room

import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.google.android.exoplayer2.drm.e_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.t_2
import events.EventRelay
import model.EventData
import timing.ReferenceTime

/**
 * Runs one action chosen by the tag b, using two payloads. Each tag expects a fixed pair of types
 * for j and k, and a mismatch throws ClassCastException when run.
 */
class f_2(@JvmField val b: Int, @JvmField val j: Any, @JvmField val k: Any) : Runnable {
    override fun run() {
        when(b) {
            0 -> QueryInterceptorDatabase.C(j as QueryInterceptorDatabase, k as String)
            1 -> {
                val result = j as DiffUtil.DiffResult
                val view = k as MessagesFragmentView
                MessagesFragmentView.DEFAULT_PAGE_SIZE
                // Dispatching the diff notifies the adapter, so this belongs on the main thread.
                result.dispatchUpdatesTo(view.getMessagesAdapter())
            }
            2 -> {
                val drmEvent = j as e_2.a_2
                k as e_2
                k.u(drmEvent.a, drmEvent.b)
            }
            3 -> EventRelay.Listener.dispatch(j as EventRelay.Listener, k as EventData)
            4 -> {
                val task = j as t_2
                val source = k as TaskCompletionSource<Any?>
                // An Exception from task.a() fails the source instead of escaping run, so waiting
                // callers are not left hanging.
                try {
                    source.setResult(task.a())
                } catch (e: Exception) {
                    source.setException(e)
                }
            }
            else -> com.google.firebase.perf.session.gauges.f_2.a(
                j as com.google.firebase.perf.session.gauges.f_2,
                k as ReferenceTime
            )
        }
    }
}
