package app.util2

import android.content.Context
import android.content.SharedPreferences
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.V0_2
import io.sentry.c_2
import io.sentry.protocol.i_2
import io.sentry.protocol.z_2
import io.sentry.z0_2

/**
 * Preferences are read from AWApplication.appContext when this object is first used, so that context
 * must be set before then.
 */
object SentryReporting {
    // ****  SENTRY VARIABLES  ****
    private val preferences = AWApplication.appContext.run {
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    private val sentryHub = V0_2()

    const val NO_ERROR_CODE = 0

    @JvmStatic
    fun getPreferences(): SharedPreferences {
        return preferences
    }

    @JvmStatic
    fun getSentryHub(): V0_2 {
        return sentryHub
    }

    /**
     * Function to send Breadcrumb with data to sentry
     */
    @JvmStatic
    fun sendBreadcrumbEvent(breadcrumb: c_2) {
        val user = i_2()
        user.d(breadcrumb.f())
        val event = V0_2()
        event.B(breadcrumb)
        event.y0(user)
        // buildSentryUser returns null when no user is logged in.
        event.e0(SentryEventBuilder.buildSentryUser(AWApplication.appContext))
        z0_2.c().e(event)
    }

    /**
     * Function to send out of memory error notification to sentry server.
     * @param pOutOfMemory OutOfMemoryError instance.
     */
    @JvmStatic
    fun reportOutOfMemory(pOutOfMemory: OutOfMemoryError) {
        // Reporting is on unless "is_sentry_enabled" was explicitly stored as false.
        if (preferences.getBoolean("is_sentry_enabled", true)) {
            z0_2.a(pOutOfMemory)
        }
    }

    /**
     * Function to send exception details to sentry server.
     * @param pException Exception instance.
     */
    @JvmStatic
    fun reportException(pException: Exception) {
        // Goes through the same "is_sentry_enabled" check as SentryEventBuilder.reportException.
        SentryEventBuilder.reportException(pException)
    }

    /**
     * Function to create a ForceLogout breadcrumb.
     * Not a blocking call.
     * @param value Interested message.
     * @param key Identifier.
     * @return Breadcrumb instance.
     */
    @JvmStatic
    fun createForceLogoutBreadcrumb(value : Any, key: String) : c_2{
        val crumb = c_2()
        crumb.l("ForceLogout")
        crumb.m(value,key)
        return crumb
    }

    /** Same as reportException; the name some callers use. */
    @JvmStatic
    fun logException(pException: Exception) {
        reportException(pException)
    }

    /** Java callers reach the builder through this field as well as through the class. */
    @JvmField
    val eventBuilder = SentryEventBuilder

    /**
     * The names Java callers use through `SentryReporting.Companion`; each reports the exception
     * like reportException.
     */
    object Companion {
        @JvmStatic fun reportException(pException: Exception) = SentryEventBuilder.reportException(pException)
        @JvmStatic fun logException(pException: Exception) = SentryEventBuilder.reportException(pException)
        @JvmStatic fun captureException(pException: Exception) = SentryEventBuilder.reportException(pException)
        @JvmStatic fun notifyError(pException: Exception) = SentryEventBuilder.reportException(pException)
        @JvmStatic fun reportCaughtException(pException: Exception) = SentryEventBuilder.reportException(pException)
        @JvmStatic fun csBreadcrumbExceptionWithStacktrace(pException: Exception) = SentryEventBuilder.reportException(pException)
    }

    object SentryEventBuilder {

        /** The shared event that callers fill before it is sent. */
        @JvmStatic
        fun getHub(): V0_2 = getSentryHub()

        @JvmStatic
        fun sendListEvent(pList: ArrayList<*>, pSentryUser: i_2) {
            val event = V0_2()
            event.R(pList)
            event.y0(pSentryUser)
            event.e0(buildSentryUser(AWApplication.appContext))
            z0_2.c().e(event)
        }

        @JvmStatic
        fun reportException(pException: Exception) {
            if (getPreferences().getBoolean("is_sentry_enabled", true)) {
                z0_2.a(pException)
            }
        }

        @JvmStatic
        fun buildSentryUser(pContext: Context): z_2? {
            val contextSharedPreferences = pContext
                    .getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)

            // Builds a user only for a logged-in session. Missing login, id or first name fall
            // back to "default_value".
            if (contextSharedPreferences.getBoolean("user_logged_in", false)) {
                val sentryUser = z_2()
                sentryUser.l(contextSharedPreferences.getString("user_login", "default_value"))
                sentryUser.m(contextSharedPreferences.getString("id", "default_value"))
                // The names are joined with two spaces. A missing last name leaves them trailing,
                // so "Ann" becomes "Ann  ".
                sentryUser
                        .q(contextSharedPreferences.getString("first_name", "default_value") + "  " + contextSharedPreferences.getString("last_name", ""))
                val appInfoMap = HashMap<String, String>()
                appInfoMap["brand_id"] = contextSharedPreferences.getString("brand_id", "").toString()
                appInfoMap["account_id"] = contextSharedPreferences.getString("account_id", "").toString()
                appInfoMap["asset_account_id"] = contextSharedPreferences.getString("asset_account_id", "").toString()
                appInfoMap["version_id"] = "3659"
                appInfoMap["version_name"] = "7.2.2.20250506"
                sentryUser.o(appInfoMap)
                return sentryUser
            }
            return null
        }
    }
}
