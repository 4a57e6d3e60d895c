package app.listeners

import android.content.SharedPreferences
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.r0_2
import io.sentry.s0_2
import presenters.CallbackAdapter

/**
 * What s1 and s2 hold depends on the method called, because each method casts them to different
 * types.
 */
class SentryInitializer(val s1: Any, val s2: Any) :
    Z1.a_2.a_3,
    s0_2,
    io.sentry.z0_2.a_2 {
    override fun b(options: SentryOptions) {
        val sp = s1 as SharedPreferences
        val email = s2 as String
        val opt = options as SentryAndroidOptions
        // The DSN comes from preferences under the key SENTRY_DNS.
        opt.setDsn(sp.getString("SENTRY_DNS", ""))
        // Every event passes through a CallbackAdapter built with the email before it is sent.
        opt.setBeforeSend(CallbackAdapter(email))
    }
    override fun c(scope: r0_2) {
        val lifecycle = s1 as io.sentry.android.core.g_2
        val logger = s2 as io.sentry.G_2
        scope.u(io.sentry.android.core.f_2(lifecycle, scope, logger))
    }

    override fun execute(): Any? {
        X1.n_2.g(s1 as X1.n_2, s2 as Iterable<Any?>)
        return null
    }

}
