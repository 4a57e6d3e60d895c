/*
 * Serves as either a Sentry before-send hook or a task completion listener, depending on what
 * target holds.
 */
package presenters

import com.dalsanix.anywhereworks.service.InitialSyncService
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import io.sentry.Hint
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.protocol.User

// Holds one captured value and hands it to whichever callback is invoked
class CallbackAdapter(val target: Any) :
    SentryOptions.BeforeSendCallback, OnCompleteListener<Any> {
    override fun execute(value: SentryEvent, hint: Hint): SentryEvent {
        // target must be a String here; the event is always returned, never dropped, with a user
        // carrying only this email.
        val email = target as String
        val user = User()
        user.email = email
        value.setUser(user)
        return value
    }

    override fun onComplete(task: Task<Any>) {
        InitialSyncService.storeFirebaseToken(target as InitialSyncService, task as Task<String>)
    }
}
