/*
 * Loads a company's profile and weekly working hours from two REST calls and hands the result to a
 * CompanyView. Everything starts in the constructor. An admin check may reveal the edit icon. Then
 * fetchCompanyInfo runs on the IO dispatcher and its reply is parsed into the shared company
 * object, after which fetchAccountDetails runs and its hours are parsed into the same object. The
 * hasError flag is shared by all steps and decides at the end whether the view gets showCompany or
 * an error message. Without a network connection nothing is requested and only a toast is shown.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.api.ApiRequests
import app.api.ApiRequests2
import app.ui.contract.CompanyView
import app.util2.AdminChecker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class CompanyInfoPresenter(
    pContext: Context,
    pView: CompanyView
) {

    internal val context = pContext
    internal val view = pView
    /**
     * Grouped list with one entry per distinct start/end pair, holding the days that share it; it
     * becomes the company's working-hour list.
     */
    private var workingHourList = ArrayList<WorkingHourJDO>()
    private var preferences: SharedPreferences = PreferenceStore(pContext).getPreferences()


    /**
     * Per-day list with one entry per day that has hours, sorted after parsing and then collapsed
     * by the constructor into the company's sorted list; parseWorkingHours appends to it without
     * clearing it first.
     */
    internal var workingHours = ArrayList<WorkingHourJDO>()
    /**
     * Coroutines start on the main thread, so the view calls made after each withContext run there
     * while the network calls move to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private val objectMapper = ObjectMapper()
    /**
     * Set from the account reply's roundTheClock field; publishCompany copies only a true value to
     * the company.
     */
    private var roundTheClock: Boolean = false


    internal var company = CompanyJDO()
    /**
     * Reset by clearError before the company reply is parsed and set by parse failures;
     * parseWorkingHours also sets it back to false whenever weekDayConfig is present.
     */
    internal var hasError = false

    init {
        // Passes the stored user id and account id, each empty when absent, with showEditIcon as
        // the callback.
        AdminChecker.checkIsAdmin(
            context,
            preferences.getString("id", ""),
            preferences.getString("account_id", ""),
            view::showEditIcon
        )

        // activeNetworkInfo is null when no network is active, which is handled as offline.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isConnected) {
            scope.launch {
                val hasRestResponse = withContext(Dispatchers.IO) {
                    fetchCompanyInfo()
                }
                // A null response comes from an IOException. Both parse steps are then skipped,
                // hasError is set, and publishing depends on that flag alone.
                if (hasRestResponse != null) {
                    clearError()
                    parseCompanyDetails(hasRestResponse)
                    // Made after any non-null company response, including one whose status already
                    // set hasError.
                    val hasResponse = withContext(Dispatchers.IO) {
                        fetchAccountDetails()
                    }
                    if (hasResponse != null) {
                        // A missing data, awhours, timezone or roundTheClock key throws
                        // JSONException here and ends in the error message. A null account
                        // response leaves hasError alone, so the company is still published,
                        // without hours.
                        try {
                            parseWorkingHours(hasResponse)
                            company.setMWorkingHoursSortedList(ChatUtils.collapseWorkingHours(workingHours))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            hasError = true
                        }
                    }
                } else {
                    hasError = true
                }
                // hasError is set on a failed request, a company status other than 200 or 201,
                // or an account reply that cannot be parsed.
                if (hasError) {
                    view.showError(R.string.company_info_error_message)
                } else {
                    publishCompany()
                }
            }
        } else {
            CallDialogs.showToast(context, "There is no internet connection")
        }
    }

    /**
     * Sends the stored asset account id, brand id and access token, each defaulting to the empty
     * string. An IOException is reported to Sentry and turned into null, which the constructor
     * treats as failure; other exceptions propagate.
     */
    internal fun fetchCompanyInfo(): HttpHelper? {
        var hasResponse: HttpHelper?
        try {
            val request = ApiRequests2()
            val accountId = preferences.getString("asset_account_id", "")
            val businessId = preferences.getString("brand_id", "")
            val token = preferences.getString("fullAuth_accessToken", "")
            hasResponse = ApiRequests2.fetchByBrand(accountId, businessId, token)
        } catch (e1: IOException) {
            SentryReporting.SentryEventBuilder.reportException(e1)
            e1.printStackTrace()
            hasResponse = null
        }
        return hasResponse
    }

    /**
     * Only a 200 reply is parsed. Any other status leaves the company without timezone or hours
     * and does not set hasError.
     */
    internal fun parseWorkingHours(hasResponse: HttpHelper) {
        if (hasResponse.responseStatusCode == 200) {
            val jsonObject = JSONObject(hasResponse.responseData)


            var timeZone =
                jsonObject.getJSONObject("data").getJSONObject("awhours").getString("timezone")

            company.setMTimeZone(timeZone)

            // Without weekDayConfig the grouped list is emptied, but roundTheClock is still read
            // below.
            if (jsonObject.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {

                hasError = false
                hasResponse.responseData

                val json_data =
                    jsonObject.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig")
                // weekDayConfig arrives as a JSON string, not an object, so Jackson parses it a
                // second time into a map keyed by day whose values hold an "hours" list of
                // start/end maps.
                @Suppress("UNCHECKED_CAST")
                val weekDayConfig =
                    objectMapper.readValue(json_data, HashMap::class.java) as HashMap<String, HashMap<String, List<Any>>>

                    val workingHours = ArrayList<WorkingHourJDO>()

                    // Jackson fills a HashMap, so days arrive in no fixed order; the per-day list
                    // is sorted later, but which day creates each group depends on this order.
                    for ((key, value) in weekDayConfig) {
                        val workingHour = WorkingHourJDO()
                        // A day without an "hours" key throws NullPointerException, and a day with
                        // an empty list is skipped entirely. Only the first range of each day is
                        // used.
                        val arrayList = value["hours"]!!
                        if (arrayList.isEmpty()) continue
                        @Suppress("UNCHECKED_CAST")
                        val hour = arrayList[0] as HashMap<String, Int>
                        workingHour.setKey(key)
                        workingHour.setStartTime(hour["start"]!!)
                        workingHour.setEndTime(hour["end"]!!)
                        workingHour.setDay(key)
                        var isNeedToAdd = true
                        // Days with the same start and end join the first group holding that pair.
                        // Monday and Tuesday at 540/1020 plus Saturday at 600/840 give two grouped
                        // entries, one for both weekdays and one for Saturday.
                        for (existingHour in workingHours) {
                            if (existingHour.getStartTime() == workingHour.getStartTime() && existingHour.getEndTime() == workingHour.getEndTime()) {
                                val pos = workingHours.indexOf(existingHour)
                                if (workingHours[pos].getDays().size > 0) {
                                    workingHours[pos].addDays(key)
                                }
                                isNeedToAdd = false
                                break
                            }
                        }
                        if (isNeedToAdd) {
                            workingHour.setStartTime(hour["start"]!!)
                            workingHour.setEndTime(hour["end"]!!)
                            workingHour.addDays(key)
                            workingHour.setDay(key)
                            workingHour.setKey(key)
                            // this.workingHours gets every day once, just below the if (it was added here too, twice for a new day).
                            workingHours.add(workingHour)
                        }
                        this.workingHours.add(workingHour)
                    }
                    workingHourList.clear()
                    // The sort runs on a copy, and the local grouped list then replaces the list
                    // cleared above.
                    this.workingHours = ChatUtils.sortWorkingHours(ArrayList<WorkingHourJDO>(this.workingHours))
                    workingHourList = workingHours

                    company.setMWorkingHourList(workingHourList)




            } else {
                workingHourList.clear()
            }

                roundTheClock = jsonObject
                    .getJSONObject("data")
                    .getJSONObject("awhours")
                    .getBoolean("roundTheClock")

        }
    }


    @Throws(JSONException::class)
    internal fun parseCompanyDetails(hasResponse: HttpHelper) {
        if (hasResponse.responseStatusCode == 200 || hasResponse.responseStatusCode == 201) {

            val jsonResponse = JSONObject(hasResponse.responseData)
            jsonResponse.toString()

            if (jsonResponse.has("success")
                && jsonResponse.getBoolean("success")
            ) {
                //parse business phone number
                if (jsonResponse.has("phoneNumber")) {
                    // Phone number and email are each stored as a one-element list.
                    val businessNumber = jsonResponse.getString("phoneNumber")
                    val list = ArrayList<String>()
                    list.add(businessNumber)

                    company.setMPhoneNumberList(list)
                }
                //parse business email
                if (jsonResponse.has("email")) {
                    val businessEmail = jsonResponse.getString("email")
                    val list = ArrayList<String>()
                    list.add(businessEmail)
                    company.setMEmailList(list)
                }
                //parse business name
                if (jsonResponse.has("companyName")) {
                    val businessName = jsonResponse.getString("companyName")

                    company.setMCompanyName(businessName)
                }
                //parse business address
                var businessAddress = ""
                if (jsonResponse.has("address")) {
                    val addressObject = jsonResponse.getJSONObject("address")
                    if (addressObject.has("Statement Address 1")) {
                        businessAddress =
                            addressObject.getString("Statement Address 1")
                    }
                    if (addressObject.has("Statement City")) {
                        val statementCity =
                            addressObject.getString("Statement City")
                        company.setMCity(statementCity)
                        businessAddress = if (businessAddress != "") {
                            "$businessAddress,${company.getMCity()}"
                        } else {
                            "${company.getMCity()}"
                        }
                    }
                    if (addressObject.has("Statement State")) {
                        val statementState =
                            addressObject.getString("Statement State")
                        company.setMState(statementState)
                        businessAddress = if (businessAddress != "") {
                            "$businessAddress,${company.getMState()}"
                        } else {
                            "${company.getMState()}"
                        }
                    }
                    if (addressObject.has("Statement Country")) {
                        val statementCountry =
                            addressObject.getString("Statement Country")
                        company.setMCountry(statementCountry)
                        businessAddress = if (businessAddress != "") {
                            "$businessAddress,${company.getMCountry()}"
                        } else {
                            "${company.getMCountry()}"
                        }
                    }
                }
                // Runs even without an address object, and then stores the empty string.
                company.setMAddress(businessAddress)
            }

        } else {
            hasError = true
        }
    }

    /**
     * A false roundTheClock leaves the company's 24/7 flag as it is.
     */
    internal fun publishCompany() {

        if (roundTheClock) {
            company.setMIs24Bar7Enabled(roundTheClock)
        }
        view.showCompany(company)

    }

    internal fun clearError() {
        hasError = false
    }

    /**
     * Asks for the member record of the stored account with the access token, passing true to
     * getMemberByType. An IOException is reported and becomes null.
     */
    internal fun fetchAccountDetails(): HttpHelper? {
        var hasResponse: HttpHelper?
        try {
            val token = preferences.getString("fullAuth_accessToken", "")
            val accountId = preferences.getString("account_id", "")

            hasResponse = ApiRequests.getMemberByType(token, accountId, true)
        } catch (e1: IOException) {
            SentryReporting.SentryEventBuilder.reportException(e1)
            e1.printStackTrace()
            hasResponse = null
        }
        return hasResponse
    }
}
