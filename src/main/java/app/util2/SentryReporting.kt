package app.util2

import android.content.Context
import android.content.SharedPreferences
import com.dalsanix.anywhereworks.global.AWApplication
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import io.sentry.protocol.User

/**
 * Preferences are read from AWApplication.appContext when this object is first used, so that context
 * must be set before then.
 */
object SentryReporting {
    // ****  SENTRY VARIABLES  ****
    private val preferences = AWApplication.appContext.run {
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
    }

    private val sentryHub = SentryEvent()

    const val NO_ERROR_CODE = 0

    @JvmStatic
    fun getPreferences(): SharedPreferences {
        return preferences
    }

    @JvmStatic
    fun getSentryHub(): SentryEvent {
        return sentryHub
    }

    /**
     * Function to send Breadcrumb with data to sentry
     */
    @JvmStatic
    fun sendBreadcrumbEvent(breadcrumb: Breadcrumb) {
        val user = Message()
        user.formatted = breadcrumb.message
        val event = SentryEvent()
        event.addBreadcrumb(breadcrumb)
        event.message = user
        // buildSentryUser returns null when no user is logged in.
        event.setUser(SentryEventBuilder.buildSentryUser(AWApplication.appContext))
        Sentry.captureEvent(event)
    }

    /**
     * Function to send out of memory error notification to sentry server.
     * @param pOutOfMemory OutOfMemoryError instance.
     */
    @JvmStatic
    fun reportOutOfMemory(pOutOfMemory: OutOfMemoryError) {
        // Reporting is on unless "is_sentry_enabled" was explicitly stored as false.
        if (preferences.getBoolean("is_sentry_enabled", true)) {
            Sentry.captureException(pOutOfMemory)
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
    fun createForceLogoutBreadcrumb(value : Any, key: String) : Breadcrumb{
        val crumb = Breadcrumb()
        crumb.category = "ForceLogout"
        crumb.setData(key, value)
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
        fun getHub(): SentryEvent = getSentryHub()

        @JvmStatic
        fun sendListEvent(pList: ArrayList<*>, pSentryUser: Message) {
            val event = SentryEvent()
            @Suppress("UNCHECKED_CAST")
            event.breadcrumbs = pList as List<Breadcrumb>
            event.message = pSentryUser
            event.setUser(buildSentryUser(AWApplication.appContext))
            Sentry.captureEvent(event)
        }

        @JvmStatic
        fun reportException(pException: Exception) {
            if (getPreferences().getBoolean("is_sentry_enabled", true)) {
                Sentry.captureException(pException)
            }
        }

        @JvmStatic
        fun buildSentryUser(pContext: Context): User? {
            val contextSharedPreferences = pContext
                    .getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)

            // Builds a user only for a logged-in session. Missing login, id or first name fall
            // back to "default_value".
            if (contextSharedPreferences.getBoolean("user_logged_in", false)) {
                val sentryUser = User()
                sentryUser.setEmail(contextSharedPreferences.getString("user_login", "default_value"))
                sentryUser.setId(contextSharedPreferences.getString("id", "default_value"))
                // The names are joined with two spaces. A missing last name leaves them trailing,
                // so "Ann" becomes "Ann  ".
                sentryUser
                        .setUsername(contextSharedPreferences.getString("first_name", "default_value") + "  " + contextSharedPreferences.getString("last_name", ""))
                val appInfoMap = HashMap<String, String>()
                appInfoMap["brand_id"] = contextSharedPreferences.getString("brand_id", "").toString()
                appInfoMap["account_id"] = contextSharedPreferences.getString("account_id", "").toString()
                appInfoMap["asset_account_id"] = contextSharedPreferences.getString("asset_account_id", "").toString()
                appInfoMap["version_id"] = "3659"
                appInfoMap["version_name"] = "7.2.2.20250506"
                sentryUser.setData(appInfoMap)
                return sentryUser
            }
            return null
        }
    }
}
