/*
 * Provides a process-wide dispatcher bound to the main looper, built once when the object
 * initializes. createHandler prefers an asynchronous Handler, so posted work is not held back by
 * sync barriers. Any Throwable while building leaves mainDispatcher null.
 */
package app.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import app.util.MiscUtils
import results.Outcome

object MainChoreographer {


    @Volatile
    private var choreographer: Choreographer? = null


    val mainDispatcher: MainThreadDispatcher?

    init {
        // Builds the main-thread dispatcher; a failure leaves it null.
        val result: Any = try {
            HandlerScheduler(createHandler(Looper.getMainLooper()))
        } catch (e: Throwable) {
            MiscUtils.toFailure(e)
        }
        // Outcome.Failure maps to null, so every caller must null-check mainDispatcher.
        mainDispatcher = (if (result is Outcome.Failure) null else result) as MainThreadDispatcher?
    }

    @VisibleForTesting
    fun createHandler(looper: Looper): Handler {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }

        return try {

            Handler::class.java.getDeclaredConstructor(

                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType

            ).newInstance(looper, null, true)

        } catch (e: NoSuchMethodException) {

            // This falls back to a plain synchronous handler when the hidden async constructor is
            // absent.
            Handler(looper)

        }

    }

}
