package presenters

import com.dalsanix.anywhereworks.service.InitialSyncService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.sentry.V0_2
import io.sentry.d1_2
import io.sentry.i1_2
import io.sentry.protocol.z_2

// Holds one captured value and hands it to whichever callback is invoked
class CallbackAdapter(val target: Any) :
    d1_2.b_2, OnCompleteListener<Any>, E4.a_2.a_3 {
    fun closeTarget() {
        i1_2.j(target as i1_2)
    }

    /**
     * target must be a String here, otherwise the cast throws ClassCastException; the same value
     * passed in is returned.
     */
    override fun b(value: V0_2): V0_2 {
        val email = target as String
        val user = z_2()
        user.l(email)
        value.e0(user)
        return value
    }

    override fun e(error: E4.b_2) {
        g4.a_2.a(target as g4.a_2, error)
    }

    override fun onComplete(task: Task<Any>) {
        // The Task cast is unchecked, so a wrong result type fails only when the result is read.
        InitialSyncService.storeFirebaseToken(target as InitialSyncService, task as Task<String>)
    }
}
