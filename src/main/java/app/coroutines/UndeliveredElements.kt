@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlinx.coroutines.internal.UndeliveredElementException
import kotlin.coroutines.CoroutineContext

/**
 * Returns a handler that ignores its cause and reports [element] through [reportUndeliveredElement].
 */
fun <E> ((E) -> Unit).undeliveredElementHandler(
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit = { _: Throwable ->
    reportUndeliveredElement(element, context)
}

/**
 * Passes [element] to this callback and hands a failure of it to the exception handling of [context].
 */
@OptIn(InternalCoroutinesApi::class)
fun <E> ((E) -> Unit).reportUndeliveredElement(element: E, context: CoroutineContext) {
    // With no pending exception, any failure of the callback comes back wrapped and is reported
    // once through the context's handler.
    val exception = callUndeliveredElementCatchingException(element, null)
    if (exception != null) {
        handleCoroutineException(context, exception)
    }
}

/**
 * Passes [element] to this callback. A failure is wrapped in a new [UndeliveredElementException]
 * when there is no [pendingException] or it was caused by that failure; otherwise the failure
 * is added to [pendingException] as suppressed.
 */
fun <E> ((E) -> Unit).callUndeliveredElementCatchingException(
    element: E,
    pendingException: UndeliveredElementException?
): UndeliveredElementException? {
    try {
        invoke(element)
    } catch (ex: Throwable) {
        // If the pending wrapper was built from this same throwable, a new wrapper is returned
        // instead of adding the throwable as suppressed to its own wrapper.
        if (pendingException == null || pendingException.cause === ex) {
            return UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        }
        pendingException.addSuppressed(ex)
    }
    // Null only when there was no pending exception and the callback succeeded.
    return pendingException
}
