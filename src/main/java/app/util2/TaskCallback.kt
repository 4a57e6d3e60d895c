/*
 * Bridges Play Services tasks. As a failure listener it reports the exception to Sentry. As a
 * continuation it copies a task's outcome into target, which must then be a TaskCompletionSource.
 */
package app.util2

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class TaskCallback(
    val target: Any
) : OnFailureListener,
    Continuation<Any?, Any?> {

    override fun onFailure(e: Exception) {
        e.toString()
        SentryReporting.SentryEventBuilder.reportException(e)
    }

    override fun then(task: Task<Any?>): Any? {
        val timerTask = target as TaskCompletionSource<Any?>

        if (task.isSuccessful()) {
            timerTask.trySetResult(task.getResult())
        } else {
            val exception = task.getException()
            // A cancelled task carries no exception, so a CancellationException is supplied
            // instead; the try variants leave an already completed source unchanged.
            timerTask.trySetException(exception ?: java.util.concurrent.CancellationException("Task was cancelled"))
        }

        return null
    }
}
