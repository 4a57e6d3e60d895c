/*
 * Fills Sentry's Android options with a DSN read from SharedPreferences under the key "SENTRY_DNS"
 * (empty when missing) and a beforeSend callback built from an email string.
 */
package app.listeners

import android.content.SharedPreferences
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions
import presenters.CallbackAdapter

class SentryInitializer(val s1: Any, val s2: Any) :
    Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        // Both constructor values are typed Any and cast only here, so passing the wrong types
        // fails when Sentry calls configure.
        val sp = s1 as SharedPreferences
        val email = s2 as String
        val opt = options as SentryAndroidOptions
        opt.setDsn(sp.getString("SENTRY_DNS", ""))
        opt.setBeforeSend(CallbackAdapter(email))
    }

}
