/*
 * Backs a settings screen. On construction it loads the signed-in user's entity and fills in
 * missing geo data and contact methods from local storage and preferences. It then starts an admin
 * check with this presenter as the callback target and pushes the name, formatted location and
 * primary phone number to the view. The public methods open further screens through startScreen,
 * which needs the context to be an Activity; billing and referral first require a connected
 * network. Logout tracks the event, clears the session, marks the tour as shown, passes the stored
 * access token to BusinessLineManager and restarts at the login screen.
 */
package presenters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.api.constant.ApiEndpoints
import app.listeners.TaskCallbackAdapter
import app.ui.contract.ChatInputView
import app.util2.AdminChecker
import app.util2.AnalyticsHelper
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.voiceclientsdk.BusinessLineManager
import org.json.JSONObject

class SettingsPresenter(private val context: Context, private val view: ChatInputView) {
    /**
     * Read only by updateView, which the shown code calls only from init, so setBusy has no effect
     * on the view until something refreshes it.
     */
    private var busy = false

    private val preferences: SharedPreferences = PreferenceStore(context).getSharedPreference()
    private val trackingParams: HashMap<String, String> = AnalyticsHelper(context).getTrackingParams()
    private val analytics: AnalyticsTracker = AnalyticsTracker.getInstance(context)
    /**
     * Assigned at the start of init, so every method called after construction can read it.
     */
    private lateinit var entity: EntityJDO

    init {
        entity = ChatUtils(context).loadCurrentUser(preferences)
        // Fall back to the stored entity, then to the saved location, when no geo data is present
        if (entity.geoData == null || entity.geoData.equals("", true)) {
            try {
                entity.getID()
                entity = VoiceStorage(context).getEntity(entity.getID()) ?: entity
                if (entity.geoData == null || entity.geoData.equals("", true)) {
                    if (!preferences.getString("location", "").equals("", true)) {
                        entity.geoData = preferences.getString("location", "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Contact methods are fetched by entity ID only when the list is null or empty, so a
        // non-empty list already on the entity is kept.
        if (entity.contactMethods == null || entity.contactMethods.size == 0) {
            val contactMethodDao = ContactMethodDao(context)
            entity.contactMethods = contactMethodDao.getContactMethods(entity.getID())
        }

        // Passes the stored user and account ids, with "" when either is missing.
        // TaskCallbackAdapter wraps this presenter so that it receives the result.
        AdminChecker.checkIsAdmin(
            context,
            preferences.getString("id", ""),
            preferences.getString("account_id", ""),
            TaskCallbackAdapter(this)
        )
        // Runs last so that the view sees the entity after every fallback above has been applied.
        updateView()
    }

    fun setBusy(busy: Boolean) {
        this.busy = busy
    }

    /**
     * Order matters here: finishAffinity closes this task's activities before startScreen launches
     * the login screen from the same Activity context. tour_shown is written to the long-lived
     * preferences rather than to the session preferences cleared just before.
     */
    fun logout() {
        analytics.trackEvent("Lougout", "Lougout", "")
        AnalyticsHelper(context).sendEvent("Logout", trackingParams)
        ChatUtils()
        ChatUtils.clearSession(context)

        val editor = PreferenceStore(context).foreverPreferences.edit()
        editor.putBoolean("tour_shown", true)
        editor.apply()

        val intent = Intent(context, com.dalsanix.anywhereworks.activity.BrandingLoginActivity::class.java)
        val fullAuthToken = preferences.getString("fullAuth_accessToken", "").toString()
        BusinessLineManager.setAccessToken(context, fullAuthToken)
        (context as Activity).finishAffinity()
        startScreen(intent)
    }

    /**
     * The display name falls back from name to firstName to lastName to "Unknown". For example,
     * name "" and firstName "Ana" gives "Ana". The chosen value is written back into entity.name.
     */
    private fun updateView() {
        val name = if (entity.name != null && entity.name != "") {
            entity.name
        } else {
            if (entity.firstName != null && entity.firstName != "") {
                entity.firstName
            } else {
                if (entity.lastName != null && entity.lastName != "") {
                    entity.lastName
                } else {
                    "Unknown"
                }
            }
        }
        entity.name = name

        view.showTyping(entity, busy)
        view.insertText(formatLocation(entity.geoData))

        var from = ""
        // The phone number is looked up only when contact methods exist. A lookup failure leaves
        // from as "", and that empty string is what setHint receives.
        if (entity.contactMethods != null && entity.contactMethods.size > 0) {
            try {
                ChatUtils(context)
                from = ChatUtils.getPrimaryPhoneNumber(context, entity.contactMethods)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        view.setHint(from)
        view.clearText()
    }

    /**
     * Precondition: context must be an Activity, because both calls cast it and a Context of any
     * other kind throws ClassCastException.
     */
    private fun startScreen(intent: Intent) {
        (context as Activity).startActivity(intent)
        (context as Activity).overridePendingTransition(2130772021, 2130772026)
    }

    /**
     * Builds the billing URL from mobileBillingUrl plus the uniquePin and brandId query values.
     * For example, asset_account_id "123" and brand_id "b1" end in "?uniquePin=123&brandId=b1"; a
     * missing preference gives an empty value. Without a connected network only a toast is shown.
     */
    fun openBilling() {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connManager.activeNetworkInfo

        if (activeNetwork != null && activeNetwork.isConnected) {
            analytics.trackEvent("Billing Viewed", "Billing Viewed", "")
            AnalyticsHelper(context).sendEvent("Terms and Condition", trackingParams)
            AnalyticsTracker.getInstance(context as Activity).trackScreen("Billing Screen")

            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("web_view_title", "Billing")
            var url = "${ApiEndpoints.mobileBillingUrl}?uniquePin="
            url += preferences.getString("asset_account_id", "")
            url += "&brandId="
            url += preferences.getString("brand_id", "")
            intent.putExtra("web_view_url", url)
            intent.putExtra("web_view_download", false)
            startScreen(intent)
        } else {
            CallDialogs.showToast(context, "There is no internet connection")
        }
    }

    fun openHelp() {
        analytics.trackEvent("Help And Support", "Help And Support", "")
        startScreen(Intent(context, HelpAndSupportActivity::class.java))
    }

    /**
     * Expects a "location" object that holds both "city" and "country", joins them as "city,
     * country" and uppercases the first character. For example, city "paris" and country "France"
     * give "Paris, France". It returns "" when the entity has no geo data, when "location" is
     * missing, or when either field is absent.
     */
    fun formatLocation(locationStr: String?): String {
        var locationString = ""
        if (entity.geoData != null && entity.geoData != "") {
            val location = JSONObject(locationStr)
            if (location.has("location")) {
                val geoObject = location.getJSONObject("location")
                if (geoObject.has("city") && geoObject.has("country")) {
                    locationString = geoObject.getString("city") + ", " + geoObject.getString("country")
                }
                if (locationString.isNotEmpty()) {
                    val firstChar = locationString[0].uppercaseChar()
                    val rest = locationString.substring(1)
                    locationString = firstChar + rest
                }
            }
        }
        return locationString
    }

    /**
     * Uses the same connectivity check as openBilling; with no connected network only the toast
     * runs.
     */
    fun openReferral() {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connManager.activeNetworkInfo

        if (activeNetwork != null && activeNetwork.isConnected) {
            val intent = Intent(context, WebviewActivity::class.java)
            intent.putExtra("web_view_title", "Refer a Friend")
            var url: String
            // brand_id is compared case-sensitively with the CA default id first, then with the
            // default id. Any other value, including a missing brand_id, falls back to the US
            // default id.
            url = if (preferences.getString("brand_id", "").equals(context.getString(R.string.default_brand_id_ca), false)) {
                "https://settings.company.example/mobile/referral?brandId=" + context.getString(R.string.default_brand_id_ca)
            } else if (preferences.getString("brand_id", "").equals(context.getString(R.string.default_brand_id), false)) {
                "https://settings.company.example/mobile/referral?brandId=" + context.getString(R.string.default_brand_id)
            } else {
                "https://settings.company.example/mobile/referral?brandId=" + context.getString(R.string.default_brand_id_us)
            }
            intent.putExtra("web_view_url", url)
            intent.putExtra("web_view_download", false)
            startScreen(intent)
        } else {
            CallDialogs.showToast(context, "There is no internet connection")
        }
    }

    /**
     * Choosing "Yes" hands this presenter to LogoutClickListener.
     */
    fun showLogoutDialog() {
        CallDialogs.createLogoutDialog(context)
            .setPositiveButton("Yes", LogoutClickListener(this))
            .setNegativeButton("No", null) // a null listener only closes the dialog
            .show()
    }

    /**
     * Unlike billing and referral, this opens its screen without checking for a network
     * connection.
     */
    fun openNotifications() {
        analytics.trackEvent("Manage Notification", "Manage Notification", "")
        startScreen(Intent(context, NotificationPreferenceActivity::class.java))
    }
}
