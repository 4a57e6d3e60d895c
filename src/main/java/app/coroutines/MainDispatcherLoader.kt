/*
 * Resolves the main dispatcher once, when the object is first initialized. It loads the platform's
 * dispatcher factories, picks one and asks it for a dispatcher, falling back to
 * MissingMainDispatcher.create when there is no factory or no dispatcher is made.
 */
package app.coroutines

import app.common.Platform
import app.core.MainDispatcher

object MainDispatcherLoader {

    init {
        // The parsed value is not used.
        val fastServiceLoader = SystemProps.read("kotlinx.coroutines.fast.service.loader")
        if (fastServiceLoader != null) {
            java.lang.Boolean.parseBoolean(fastServiceLoader)
        }
    }

    @JvmField
    val mainDispatcher: MainDispatcher = try {
        val factories = Platform.loadSdkMain().asSequence().toList()
        // The factory with the highest priority wins; the first one on ties
        val factory = factories.maxByOrNull { it.priority() }
        if (factory == null) {
            MissingMainDispatcher.create(null, 3)
        } else {
            try {
                factory.createDispatcher(factories)
            } catch (e: Throwable) {
                // A factory that throws is told through onCreateFailed, and then gets the same
                // fallback as a factory that returns null.
                factory.onCreateFailed()
                null
            } ?: MissingMainDispatcher.create(null, 3)
        }
    } catch (e: Throwable) {
        // Failures while loading or choosing factories keep their cause, passing it with 2 instead
        // of null with 3.
        MissingMainDispatcher.create(e, 2)
    }
}
