/*
 * Pages through a customer's call history 20 entries at a time and passes each page to a
 * VoiceView. startCallLog, loadMore and refresh all go through loadCallHistory, which runs
 * fetchCallHistory on the IO dispatcher and then updates the view on the main thread. A server
 * cursor kept between calls holds the paging state: it is sent with every request, and a non-empty
 * value means more pages exist. loadMore sets setMuted to true and refresh sets setConnected to
 * true, and each finished or offline load resets both to false.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.api.ApiRequests2
import parser.CallLogJsonParser
import app.ui.contract.VoiceView
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.dalsanix.voiceclientsdk.AppConfig
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class CustomerCallLogPresenter(
    pContext: Context,
    pRecentCallLogView: VoiceView
) {
    private var context: Context = pContext
    private var view: VoiceView = pRecentCallLogView
    private var preferences: SharedPreferences = PreferenceStore(pContext).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)
    private var otherUserId:String? = ""
    private var toNumber:String? = ""
    private var cursor:String = ""
    private var resetCursor: Boolean = false

    /**
     * Filters by other_user_id when set, otherwise by to_number, otherwise by neither. A status
     * other than 200 or 201, a success value that is not true, or an IOException returns null and
     * keeps the stored cursor.
     */
    private fun fetchCallHistory(): ArrayList<com.dalsanix.voiceclientsdk.jdos.ContactInfo>? {
        val callParams = JSONObject()

        callParams.put("current_user_id", preferences.getString("id", ""))
        callParams.put("limit", 20)

         if(!otherUserId.isNullOrEmpty()) {
            callParams.put("other_user_id", otherUserId)
        } else if(!toNumber.isNullOrEmpty()) {
             callParams.put("to_number", toNumber)
         }

        callParams.put("cursor", cursor)

        try {
            val request = ApiRequests2()
            val assetId = preferences
                ?.getString("asset_account_id", "")
            val token = preferences
                ?.getString("fullAuth_accessToken", "")
            val hasResponse = ApiRequests2.fetchCallInteraction(token, callParams.toString())
            if (hasResponse.responseStatusCode==200 || hasResponse.responseStatusCode==201) {

                val jsonObject = JSONObject(hasResponse.responseData)

                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    // The stored cursor is replaced by a non-null value from the server, and
                    // cleared when the server returns none, which ends paging.
                    if (jsonObject.has("cursor") && jsonObject.get("cursor")
                            .toString()!="null") {
                        this.cursor = jsonObject.getString("cursor")
                    } else {
                        clearCursor()
                    }

                    val userId = AppConfig(context).userId
                    val list = CallLogJsonParser.parseCallLogs(hasResponse.responseData)
                    return list
                }
            }
        } catch(e1: IOException) {
            SentryReporting.SentryEventBuilder.reportException(e1)
            e1.printStackTrace()
        }
        return null
    }

    private fun clearCursor() {
        this.cursor = ""
    }

    private fun clearResetFlag() {
        this.resetCursor = false
    }

    private fun loadCallHistory() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork!!.isConnected) {
            scope.launch {
                val hasRestResponse = withContext(Dispatchers.IO) {

                        // The cursor is cleared inside the IO block right before the request, so a
                        // refresh starts from the first page.
                        if (resetCursor) {
                            clearCursor()
                        }

                        fetchCallHistory()
                    }

                // Cleared whether or not the fetch succeeded.
                clearResetFlag()

                view.setMuted(false)

                view.setConnected(false)

                // On failure the view receives no list.
                if(hasRestResponse!=null)
                    view.showParticipants(hasRestResponse)
            }
        }
        else {
            view.setConnected(false)
            view!!.setMuted(false)
            view.onCallEnded()
        }
    }

    fun startCallLog(phoneNumber:String?, toNumber:String?) {

        // Accepts new numbers only when no page is pending. While a cursor is stored the call is
        // ignored and the previous numbers stay in use.
        if (this.cursor == "") {
            this.otherUserId = phoneNumber
            this.toNumber = toNumber
            loadCallHistory()
        }
    }

    fun loadMore() {
        // Does nothing once a reply has come back without a cursor.
        if (this.cursor != ""!!) {
            view?.setMuted(true)
            loadCallHistory()
        }
    }

    /**
     * Reuses the numbers stored by the last accepted startCallLog.
     */
    fun refresh() {
        resetCursor = true
        view?.setConnected(true)
        loadCallHistory()
    }

}
