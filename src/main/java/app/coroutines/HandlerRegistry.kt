package app.coroutines

import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.ServiceLoader

/**
 * The coroutine exception handlers registered as services (META-INF/services), loaded once.
 */
object HandlerRegistry {

    private val handlers: List<CoroutineExceptionHandler> = ServiceLoader.load(
        CoroutineExceptionHandler::class.java,
        CoroutineExceptionHandler::class.java.classLoader
    ).toList()

    fun getHandlers(): List<CoroutineExceptionHandler> = handlers
}
