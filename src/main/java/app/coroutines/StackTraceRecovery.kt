@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.startup.Initializer
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

object StackTraceRecovery {

    @JvmField
    val recoveryState: Int

    init {
        // recoveryState is always 0, and it is set before Initializer.initialize() runs.
        recoveryState = 0
        // Runs once, on first use of this object.
        Initializer.initialize()
        // Class names fall back to fixed strings when they cannot be resolved; the results are not used.
        val baseContinuationImplClassName = runCatching { BaseContinuationImpl::class.java.canonicalName }
            .getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }
        val stackTraceRecoveryClassName = runCatching { StackTraceRecovery::class.java.canonicalName }
            .getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }
    }
}
