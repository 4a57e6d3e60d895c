/*
 * Loads and saves the company's weekly working hours for a detail screen. parseWorkingHours turns
 * a JSON body holding data.awhours into two lists on a shared CompanyJDO. One list groups the days
 * that have identical start and end times. The other has one entry per day, which ChatUtils sorts
 * and, unless the company runs round the clock, collapses. saveWorkingHours shows a dialog on the
 * main thread and runs the blocking PUT in updateWorkingHours on the IO dispatcher, which feeds
 * the reply back through parseWorkingHours so companyJdo is refreshed before the view shows it.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO

import java.io.IOException

import app.api.constant.ApiEndpoints
import app.ui.contract.CompanyDetailView
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class CompanyDetailsPresenter(private val context: Context, pView: CompanyDetailView) {
    private val view: CompanyDetailView
    private val preferences: SharedPreferences
    /**
     * Created on the first parse and reused afterwards; saveWorkingHours hands it to the view only
     * after a parse that returned true.
     */
    private var companyJdo: CompanyJDO? = null
    /**
     * Grouped list: one entry per distinct start/end pair, with every day sharing that pair added
     * to it.
     */
    private var workingHours = ArrayList<WorkingHourJDO>()
    /**
     * One entry per day, rebuilt on each parse, then sorted and possibly collapsed.
     */
    private var sortedWorkingHours = ArrayList<WorkingHourJDO>()
    private val mapper: ObjectMapper
    private val coroutineScope: CoroutineScope

    init {
        view = pView
        mapper = ObjectMapper()
        val prefStore = PreferenceStore(context)
        preferences = prefStore.sharedPreference
        // Main-thread scope for saveWorkingHours: dialog and view calls run here while the network
        // work is moved to IO.
        coroutineScope = CoroutineScope(Dispatchers.Main)
    }

    /**
     * Returns true only when the body has data.awhours and nothing throws; a day without an
     * "hours" list or a first slot lacking "start" or "end" throws inside the try and yields
     * false.
     */
    fun parseWorkingHours(s: String): Boolean {
        var is24x7 = false
        var timeZone = ""
        var result = false
        try {
            val rootObj = JSONObject(s)
            rootObj.toString()
            var fetchedWorkinghours = ArrayList<WorkingHourJDO>()
            // A fresh list for each parse (it was never reset, so a reload after saving appended the days again).
            sortedWorkingHours = ArrayList()
            if (rootObj.has("data")) {
                if (rootObj.getJSONObject("data").has("awhours")) {
                    if (rootObj.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                        // weekDayConfig is a string holding JSON, read by Jackson into a map from
                        // day key to an object whose "hours" list holds maps; only the first map
                        // of each list is used, so later slots of a day are dropped.
                        val hashMap = mapper.readValue(rootObj.getJSONObject("data").getJSONObject("awhours").getString("weekDayConfig"), HashMap::class.java) as HashMap<String, HashMap<String, List<Any>>>
                        for (entry in hashMap.entries) {
                            val day = entry.key
                            val subJson = entry.value
                            val jdo = WorkingHourJDO()
                            val timings = subJson["hours"]!!
                            val zeroHash = timings[0] as HashMap<String, Int>
                            jdo.key = day
                            jdo.startTime = zeroHash["start"]!!
                            jdo.endTime = zeroHash["end"]!!
                            jdo.day = day
                            // Days sharing the same hours are merged into one entry
                            var found = false
                            // For example, two days with start 540 and end 1020 and a third with
                            // 600 and 840 leave two grouped entries, the first carrying both
                            // matching days, while the per-day list gets three.
                            for (workingHourJDO in fetchedWorkinghours) {
                                if (workingHourJDO.startTime == jdo.startTime && workingHourJDO.endTime == jdo.endTime) {
                                    fetchedWorkinghours[fetchedWorkinghours.indexOf(workingHourJDO)].addDays(day)
                                    found = true
                                    break
                                }
                            }
                            if (!found) {
                                jdo.startTime = zeroHash["start"]!!
                                jdo.endTime = zeroHash["end"]!!
                                jdo.addDays(day)
                                jdo.day = day
                                jdo.key = day
                                fetchedWorkinghours.add(jdo)
                            }
                            // When this day opened a new group, the per-day list shares that same
                            // instance with the grouped list.
                            sortedWorkingHours.add(jdo)
                        }
                        sortedWorkingHours = ChatUtils.sortWorkingHours(sortedWorkingHours)
                        workingHours = fetchedWorkinghours
                    }
                    // timezone and roundTheClock are optional; when absent they keep their
                    // defaults and still overwrite the values on companyJdo below.
                    if (rootObj.getJSONObject("data").getJSONObject("awhours").has("timezone")) {
                        timeZone = rootObj.getJSONObject("data").getJSONObject("awhours").getString("timezone")
                    }
                    if (rootObj.getJSONObject("data").getJSONObject("awhours").has("roundTheClock")) {
                        is24x7 = rootObj.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock")
                    }
                    // Success needs only awhours itself; a missing weekDayConfig still returns
                    // true, leaves the per-day list empty and keeps the grouped list from the
                    // previous parse.
                    result = true
                }
            }
            // These assignments also run when data or awhours is absent, so such a body resets
            // timezone and the round-the-clock flag on an existing companyJdo while returning
            // false.
            if (companyJdo == null) {
                companyJdo = CompanyJDO()
            }
            companyJdo!!.mTimeZone = timeZone
            companyJdo!!.mIs24Bar7Enabled = is24x7
            // Collapsing is skipped for round-the-clock companies and for an empty list.
            if (!is24x7 && sortedWorkingHours.size > 0) {
                sortedWorkingHours = ChatUtils.collapseWorkingHours(sortedWorkingHours)
            }
            companyJdo!!.mWorkingHourList = workingHours
            companyJdo!!.mWorkingHoursSortedList = sortedWorkingHours
        } catch (e: Exception) {
            e.toString()
            SentryReporting.reportException(e)
            e.printStackTrace()
            result = false
        }
        return result
    }

    /**
     * k is sent unchanged as the PUT body. The dialog is dismissed before the result is checked,
     * and on success companyJdo is non-null because parseWorkingHours returns true only after
     * assigning it.
     */
    fun saveWorkingHours(k: String) {
        coroutineScope.launch {
            view.setDialog(view.createDialog(context, "updating"))
            // updateWorkingHours blocks on network I/O, so it runs on the IO dispatcher.
            val lIsSuccess = withContext(Dispatchers.IO) {
                updateWorkingHours(k)
            }
            view.dismissDialog(context, false)
            if (lIsSuccess!!) {
                view.showCompanyDetail(companyJdo!!)
            } else {
                view.showToast(context, "Something went wrong")
            }
        }
    }

    /**
     * Blocking, so callers must keep it off the main thread. Only a 200 whose body
     * parseWorkingHours accepts counts as success; a null response or any other status gives
     * false. Only IOException is caught here; other exceptions leave this method.
     */
    fun updateWorkingHours(pPayload: String): Boolean {
        var lSuccess = false
        try {
            val token = preferences.getString("fullAuth_accessToken", "")
            val helper = HttpHelper()
            helper.setURL(ApiEndpoints.awHoursUrl)
            helper.setRequestMethod(HttpMethod.PUT)
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Bearer $token"
            headers["Content-Type"] = "application/json"
            helper.headers = headers
            helper.payload = pPayload
            val response = HttpSender.execute(helper)
            if (response != null && response.responseStatusCode == 200) {
                // The saved state is read back from the server's reply in the same data.awhours
                // shape, not from the payload that was sent.
                lSuccess = parseWorkingHours(response.responseData)
            }
        } catch (e: IOException) {
            SentryReporting.reportException(e)
            e.printStackTrace()
        }
        return lSuccess
    }
}
