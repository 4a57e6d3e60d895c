/*
 * Loads stored asset accounts for an AssetView and sends invitation requests, reporting the
 * outcome back to that view. fetchAssetAccountList reads a LiveData list from the repository on
 * the IO dispatcher and passes it to the view on the main thread. invitePeople shows a progress
 * dialog, then posts the payload either to the vendor invite endpoint or to the account's
 * add-member endpoint with a bearer token from shared preferences. The response is parsed on the
 * main thread, where the view is told which invitations were created and the dialog is closed.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import app.api.constant.ApiEndpoints
import app.ui.contract.AssetView
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection

class InvitePeopleByEmailPresenter(
    val context: Context,
    val mView: AssetView
) {

    private val assetAccountRepository: AssetAccountRepository = AssetAccountRepository(context)
    /**
     * Supplies the access token and account id at send time; a missing key is read as an empty
     * string.
     */
    private val preferences: SharedPreferences = PreferenceStore(context).preferences

    fun fetchAssetAccountList() {
        CoroutineScope(Dispatchers.IO).launch {
            val assetAccountsLive: LiveData<List<AssetAccount>> = assetAccountRepository.getAllAssetAccounts()

            // The LiveData is handed over on the main dispatcher, because LiveData observers must
            // be registered on the main thread.
            withContext(Dispatchers.Main) {
                mView.observeAccounts(assetAccountsLive)
            }
        }
    }

    fun invitePeople(payload: String?, isVendorEnabled: Boolean) {
        // Shown before the coroutine starts; the main-thread block at the end closes it once the
        // response has been handled.
        mView.createDialog(context, "Sending invitation ...")

        CoroutineScope(Dispatchers.IO).launch {
            val httpHelper: HttpHelper?
            if (isVendorEnabled) {
                val accessToken = preferences.getString("fullAuth_accessToken", "")

                val request = HttpHelper().apply {
                    setURL(ApiEndpoints.vendorInviteUrl)
                    setRequestMethod(HttpMethod.POST)
                    setPayload(payload)
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer $accessToken"
                    headers["Content-Type"] = "application/json"
                    setHeaders(headers)
                }

                httpHelper = HttpSender.execute(request)

            } else {
                val accountId = preferences.getString("account_id", "")
                val accessToken = preferences.getString("fullAuth_accessToken", "")
                val origins = mapOf(
                    "anywhere" to "https://portal.alpha.example",
                    "answerconnect" to "https://portal.bravo.example",
                    "answerforce" to "https://portal.charlie.example",
                    "lex" to "https://portal.delta.example",
                    "hellosells" to "https://portal.echo.example",
                    "wellreceived" to "https://portal.foxtrot.example",
                    "signmore" to "https://portal.golf.example",
                    "serviceforge" to "https://portal.hotel.example"
                )
                // The Referer value is always taken from the "answerconnect" entry of this map.
                val origin = origins["answerconnect"]

                val request = HttpHelper().apply {
                    // The account id from preferences becomes a path segment of the add-member
                    // URL.
                    setURL("${ApiEndpoints.accountV2Url}/$accountId/add/member")
                    setRequestMethod(HttpMethod.POST)
                    setPayload(payload)
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer $accessToken"
                    headers["Content-Type"] = "application/json"
                    headers["Referer"] = origin.orEmpty()
                    setHeaders(headers)
                }

                httpHelper = HttpSender.execute(request)
            }

            withContext(Dispatchers.Main) {
                // Only status 200 counts as a reply worth parsing; any other status, or a null
                // result from the sender, shows a generic toast instead.
                if (httpHelper != null && httpHelper.responseStatusCode == 200) {
                    val inviteList = ArrayList<String>()
                    try {
                        val responseObject = JSONObject(httpHelper.responseData).getJSONObject("data")
                        val invitationArray = responseObject.getJSONArray("invitations")

                        // Stays true only if every invitation was created
                        var isSuccess = true

                        // For example, codes 201, 409, 201 add two emails and clear isSuccess, so
                        // showAssets receives those two. If every code is 201, or the array is
                        // empty, onAssetsLoaded runs instead.
                        for (i in 0 until invitationArray.length()) {
                            val rootObject = invitationArray.getJSONObject(i)
                            val code = rootObject.getInt("code")

                            if (code == HttpURLConnection.HTTP_CREATED) {
                                inviteList.add(rootObject.getJSONObject("invitation").getString("email"))
                            } else {
                                isSuccess = false
                            }
                        }

                        if (isSuccess) {
                            mView.onAssetsLoaded()
                        } else {
                            mView.showAssets(inviteList)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        SentryReporting.reportException(e)
                    }
                } else {
                    mView.showToast(context, "Something went wrong")
                }
                // Sits outside the if/else and the try, so it runs after every response outcome
                // handled in this block.
                mView.dismissDialog(context, false)
            }
        }
    }
}
