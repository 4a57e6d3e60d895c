package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.api.constant.ApiEndpoints
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.http.HttpSender
import java.net.URLEncoder
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository

/** The user's asset accounts (business lines) for the screens that list or pick one. */
class AssetAccountViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AssetAccountRepository(application)

    /** The active asset accounts, updated by Room whenever the table changes. */
    fun getAccounts(): LiveData<List<AssetAccount>> = repository.getAllActiveAssetAccounts()

    /*
     * The note to the receptionist of one line (NoteToReceptionistActivity and its coroutines).
     * Each call blocks: the callers run it on Dispatchers.IO. The note is kept per line number
     * under ApiEndpoints.noteForReceptionistUrl; the paths and query names are worked out from the
     * callers (submitNote posts login, uniquePin, note and endTime), as nothing else uses the URL.
     */

    /** The stored note of the line assetNo, for the account (uniquePin) accountId. */
    fun fetchAssetAccount(assetNo: String, accountId: String, accessToken: String): HttpHelper =
        send(ApiEndpoints.noteForReceptionistUrl + encode(assetNo) + "?uniquePin=" + encode(accountId), HttpMethod.GET, null, accessToken)

    /** Adds the note of the line accountNo, or replaces the one stored. */
    fun addOrUpdateNote(accountNo: String, json: String, accessToken: String): HttpHelper =
        send(ApiEndpoints.noteForReceptionistUrl + encode(accountNo), HttpMethod.POST, json, accessToken)

    /** Deletes the note of the line noteId, on behalf of the user login. */
    fun deleteNote(noteId: String?, login: String, accessToken: String): HttpHelper =
        send(ApiEndpoints.noteForReceptionistUrl + encode(noteId ?: "") + "?login=" + encode(login), HttpMethod.DELETE, null, accessToken)

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun send(url: String, method: HttpMethod, payload: String?, accessToken: String): HttpHelper {
        val httpHelper = HttpHelper()
        httpHelper.setURL(url)
        httpHelper.setRequestMethod(method)
        httpHelper.setHeaders(hashMapOf("Authorization" to "Bearer $accessToken", "Content-Type" to "application/json"))
        if (payload != null) httpHelper.setPayload(payload)
        return HttpSender.execute(httpHelper)
    }
}
