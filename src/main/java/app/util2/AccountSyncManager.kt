/*
 * Pulls account, phone-line, interaction, stream and contact data over HTTP with an access token
 * and writes it into local databases and shared preferences. The constructor reads the token and
 * the saved cursor from preferences once. After that, each sync method makes its own request,
 * parses the reply and stores the result. syncAssetAccounts writes the "account_access" preference
 * and fills the in-memory account list, and syncInteractions reads both of them back. syncStreams
 * and syncContacts page through results by cursor, keeping the cursor in a field and in
 * preferences. Every sync method reports caught exceptions and returns false instead of throwing.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.database.AccountDatabaseWriter
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.database.RoleStore
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.AWAccountJDO
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.anywhereworks.worker.FetchAllCustomerContactWorker
import app.api.ApiRequests
import app.api.ApiRequests2
import app.interaction.CollabParser
import app.interaction.InteractionParser
import app.util2.SentryReporting.SentryEventBuilder
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * The access token is read only at construction, so a token stored in preferences later is not
 * used by the sync methods of an existing instance; enqueueContactFetch is the only method that
 * rereads it.
 */
class AccountSyncManager(pContext: Context) {
    private var context: Context
    private val parser: InteractionParser = InteractionParser()
    private var preferences: SharedPreferences? = null
    private var apiClient: ApiRequests
    /**
     * Holds the cursor of the page currently being fetched by syncStreams or syncContacts; both
     * methods reset it to empty before they start paging.
     */
    private var cursor: String? = null
    private var accessToken: String? = null
    /**
     * Filled by syncAssetAccounts and read by syncInteractions; stays null until one of them sets
     * it.
     */
    private var accounts: List<AssetAccount>? = null
    private val collectionParser: CollabParser
    private var accountRepository: AssetAccountRepository
    private var preferenceStore: PreferenceStore? = null

    init {
        this.preferenceStore = PreferenceStore(pContext)
        context = pContext
        preferences = preferenceStore!!.preferences
        // A missing key gives an empty string here, and the same holds for the token on the next
        // line.
        cursor = preferences!!.getString("cursor", "")
        accessToken = preferences!!.getString("fullAuth_accessToken", "")
        apiClient = ApiRequests()
        collectionParser = CollabParser()
        accountRepository = AssetAccountRepository(pContext)
    }

    /**
     * Returns true whenever the status is 200 and "ok" is true, even if the parser returns null
     * and nothing is saved; any other status, a false "ok" or an IO or JSON exception gives false.
     */
    fun refreshAccountInfo(): Boolean {
        try {
            val requestHelper = ApiRequests.getAccount(accessToken)
            if (requestHelper.responseStatusCode == 200) {
                val responseBody = JSONObject(requestHelper.responseData)
                if (responseBody.getBoolean("ok")) {
                    val responseData = responseBody.getJSONObject("data")
                    val parsedResponse = collectionParser.parseAccountCollection(responseData)
                    if (parsedResponse != null) {
                        val db = AccountDatabaseWriter(context)
                        db.saveAccounts(parsedResponse.awAccountJDOList)
                        // Stores the name of the first account in the parsed list; commit writes
                        // the preference synchronously before the roles are saved.
                        preferenceStore!!.preferences.edit().putString("account_name", (parsedResponse.awAccountJDOList[0] as AWAccountJDO).name).commit()
                        val roleStore = RoleStore(context)
                        roleStore.saveRoles(parsedResponse.roleJDOList)
                    }
                    return true
                }
            }
        } catch (e: IOException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        }

        return false
    }

    /**
     * Fetches the phone lines for the stored asset account id, saves the user's access to them in
     * preferences, and then caches and stores the lines; returns false on a non-200 status or a
     * caught exception.
     */
    fun syncAssetAccounts(): Boolean {
        try {
            ApiRequests2()
            val requestHelper = ApiRequests2.fetchStatus(
                accessToken,
                preferences!!.getString("asset_account_id", "")
            )
            if (requestHelper.responseStatusCode == 200) {
                val object1 = JSONObject(requestHelper.responseData)
                // accessLevel is read before the lines are parsed, so a reply without it throws
                // JSONException and the method returns false.
                val role = object1.getString("accessLevel")
                val mapper = ObjectMapper()
                val fetchedAssetAccounts = InteractionParser.parseAssetAccounts(
                    requestHelper.responseData
                )

                val accountNumbers = java.util.ArrayList<String>()
                // An empty list (no phone line) ends the step, done, before any preference is
                // written, so the earlier access data stays in place.
                if (fetchedAssetAccounts.size == 0) return true
                // The default starts as the first line, and the loop replaces it with each primary
                // line, so the last primary wins; for example, [A, B(primary), C(primary)] gives
                // C, and a list with no primary line gives A.
                var firstAccountNo: String? = fetchedAssetAccounts[0].accountNo
                // The call-recording flag comes from the first line only, whatever line ends up as
                // the default.
                val callRecordEnabled = fetchedAssetAccounts[0].isCallRecordEnabled
                for (account in fetchedAssetAccounts) {
                    if (account.isPrimary) firstAccountNo = account.accountNo
                    accountNumbers.add(account.accountNo)
                }
                val parcel = HashMap<String, Any>()
                parcel.put("default_account_no", firstAccountNo!!)
                parcel.put("is_call_recording_enabled", callRecordEnabled)
                // Only the exact, case-sensitive string "Admin" makes the user a branding admin.
                parcel.put("is_branding_admin", role == "Admin")
                // The numbers are stored as one JSON array string, such as ["111","222"];
                // syncInteractions parses it back into a list of strings.
                val jsonString = mapper.writeValueAsString(accountNumbers)
                parcel.put("account_access", jsonString)
                preferenceStore!!.saveAll(parcel)
                accounts = fetchedAssetAccounts
                // Sync points are initialised for the fetched lines before those lines are
                // inserted into the repository.
                SyncPointHelper(context).initSyncPoints(fetchedAssetAccounts)
                accountRepository!!.insert(fetchedAssetAccounts)
                return true
            }
        } catch (e: IOException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        }

        return false
    }

    /**
     * Fetches one page of 20 history items for the channel, stores the interactions with their
     * info and notes, moves the per-account sync points, and passes any contact ids to
     * InteractionSyncHandler.
     */
    fun syncInteractions(selectedChannel: String): Boolean {
        val param = FullHistoryParamJDO()
        param.setUniquePin(preferenceStore!!.preferences.getString("asset_account_id", null))
        param.setSize(20)
        param.setLabel(selectedChannel.lowercase(Locale.getDefault()))
        param.setCallConclusion(true)
        var accountAccess: List<String>? = null

        try {
            val mapper = ObjectMapper()
            // When the preference is missing, the "[]" default gives an empty list; a parse
            // failure leaves null, and either case skips the single-account filter below.
            accountAccess =
                mapper.readValue(preferences?.getString("account_access", "[]"), object : TypeReference<List<String>>() {
                })
        } catch (e: IOException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
            accountAccess = null
        }

        val role = preferences!!.getString("user_role", "")
        // The account filter is applied only to a member (matched without regard to case) who has
        // exactly one accessible line; every other user gets history without an account number.
        if (role.equals("member", true) && accountAccess != null && accountAccess!!.size == 1) {
            var accountNo = accountAccess!![0]
            // For example, "+15551234567" has 12 characters and contains "+", so it becomes
            // "5551234567"; "All Accounts" and numbers of ten characters or fewer are passed on
            // unchanged.
            if (!accountNo.trim().equals("All Accounts", true) && accountNo.length > 10 && accountNo.contains("+",
                    false
                )
            ) {
                // Keep only the last ten digits of an international number
                accountNo = accountNo.substring(accountNo.length - 10, accountNo.length)
            }
            param.setAccountNumber(accountNo)
        }

        try {
            ApiRequests2()
            val history = ApiRequests2.fetchHistory(accessToken, param)
            // A non-200 status or a null body skips all storage and returns false.
            if (history.responseStatusCode == 200 && history.responseData != null) {
                val responseBody = history.responseData
                val interactionCollection = InteractionParser.parseInteractions(responseBody)
                val dao = InteractionDao(context)
                dao.saveInteractions(interactionCollection.interactionList)
                val infoDb = InteractionInfoDatabase(context)
                infoDb.saveAll(interactionCollection.interactionInfoList)
                val noteDatabase = InteractionNoteDatabase(context)
                noteDatabase.saveAll(interactionCollection.interactionNoteList)
                val syncPointHelper = SyncPointHelper(context)
                // The "All Accounts" sync point is set to the time of the earliest stored
                // interaction in this channel, not only the ones just fetched; nothing is set when
                // none exists.
                val interaction = InteractionDao(context).getEarliestInteraction("All Accounts", selectedChannel, null)
                if (interaction != null) {
                    syncPointHelper.setSyncPoint("All Accounts", selectedChannel, interaction.time)
                }

                // If syncAssetAccounts has not run on this instance, the line list is loaded from
                // the Room database instead.
                if (accounts == null) {
                    val db = AWRoomDatabase.getDatabase(context)
                    accounts = db.assetAccountDao().getAllAssetAccountsSync()
                }

                var index = 0
                // Repeats the earliest-interaction lookup for each line, so each line gets its own
                // sync point for the channel.
                while (index < accounts!!.size) {
                    val account = accounts!![index]
                    val interaction1 = InteractionDao(context).getEarliestInteraction(account.accountNo, selectedChannel, null)
                    if (interaction1 != null) {
                        syncPointHelper!!.setSyncPoint(account.accountNo, selectedChannel, interaction1.time)
                    }
                    ++index
                }

                if (interactionCollection.contactIds.isNotEmpty()) {
                    val customerContactSyncHandler = InteractionSyncHandler(context)
                    customerContactSyncHandler.syncCustomers(interactionCollection.contactIds)
                }

                return true
            }
        } catch (e: IOException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        }

        return false
    }

    /**
     * Fetches every page of streams, starting from pCursor and following the returned cursor until
     * none is left, and saves the roles and streams from each page. The result is false after a
     * non-200 status or an exception on any page. A page with a false "ok" ends paging without
     * changing the result, so true means that page's predecessor was saved.
     */
    fun syncStreams(pAccountID: String, pCursor: String, checkCache: Boolean): Boolean {
        cursor = ""
        var flag = false
        preferenceStore!!.clearCursor()
        // This local cursor shadows the field, so the field and the preference are reset to empty
        // even when pCursor is not.
        var cursor: String = pCursor
        var hasMore = false
        // Pages through the streams while the server keeps returning a cursor
        do {
            try {
                val helper = ApiRequests.getPublicStreams(
                    accessToken,
                    pAccountID,
                    cursor,
                    checkCache
                )
                if (helper.responseStatusCode == 200) {
                    val responseBody = JSONObject(helper.responseData)
                    if (responseBody.getBoolean("ok")) {
                        responseBody.getString("data")
                        val dataJSONObject = JSONObject(responseBody.getString("data"))
                        // The cursor counts as absent when the key is missing, equals the text
                        // "null" without regard to case, or is empty; an absent cursor ends the
                        // loop after this page is stored.
                        if (dataJSONObject.has("cursor") && dataJSONObject.getString("cursor") != null && !dataJSONObject.getString("cursor").equals("null",
                                true
                            ) && dataJSONObject.getString("cursor") != ""
                        ) {
                            val parsedCursor = dataJSONObject.getString("cursor")
                            this.cursor = parsedCursor
                            // The preference holds the next page's cursor while paging goes on;
                            // the else branch clears it when the last page arrives.
                            preferenceStore!!.saveValue(this.cursor, "cursor")
                            cursor = parsedCursor
                            hasMore = true
                        } else {
                            this.cursor = ""
                            preferenceStore!!.clearCursor()
                            hasMore = false
                        }

                        val parsedData = CollabParser().parseStreamCollection(dataJSONObject)
                        val roleStore = RoleStore(context)
                        roleStore!!.saveRoles(parsedData.roleJDOList)

                        // A stream whose id contains "_all" is renamed "Everyone" before it is
                        // saved.
                        for (stream in parsedData.streamJDOList) {
                            val id: String = stream.id
                            if (id.contains("_all", false)) {
                                stream.name = "Everyone"
                            }
                        }

                        val db = EntityDatabase(context)
                        db.saveStreams(parsedData.streamJDOList)
                        flag = true
                    } else {
                        hasMore = false
                    }
                } else {
                    hasMore = false
                    flag = false
                }
            } catch (e: Exception) {
                SentryEventBuilder.reportException(e)
                e.printStackTrace()
                hasMore = false
                flag = false
            }
        } while (hasMore)

        return flag
    }

    /**
     * GUEST contacts are paged by cursor alone, and other types are paged as active users of
     * pAccountID. Each page is parsed with the account id stored in preferences and inserted into
     * VoiceStorage.
     */
    fun syncContacts(pAccountID: String, pCursor: String, type: EntityJDO.ContactType): Boolean {
        cursor = ""
        var flag = false
        preferenceStore!!.clearCursor()
        val accountId = preferenceStore!!.preferences.getString("account_id", "")
        var cursor: String = pCursor
        var hasMore = false
        do {
            try {
                val helper: HttpHelper
                if (type === EntityJDO.ContactType.GUEST) {
                    helper = ApiRequests.getStreamsByCursor(accessToken, cursor)
                } else {
                    helper = ApiRequests.getActiveUsers(accessToken, pAccountID, cursor)
                }

                if (helper.responseStatusCode == 200) {
                    val responseBody = JSONObject(helper.responseData)
                    if (responseBody.getBoolean("ok")) {
                        responseBody.getString("data")
                        val dataJSONObject = JSONObject(responseBody.getString("data"))
                        // Whitespace and control characters (anything up to a space) are trimmed
                        // before the "null" and empty checks, and the trimmed value is what gets
                        // stored.
                        if (dataJSONObject.has("cursor") && dataJSONObject.getString("cursor") != null && !dataJSONObject.getString("cursor").trim { it <= ' ' }.equals("null", true
                            ) && dataJSONObject.getString("cursor").trim { it <= ' ' } != ""
                        ) {
                            cursor = dataJSONObject.getString("cursor").trim { it <= ' ' }
                            hasMore = true
                            preferenceStore!!.saveValue(cursor, "cursor")
                        } else {
                            hasMore = false
                            this.cursor = ""
                            preferenceStore!!.clearCursor()
                        }

                        val parsedData = collectionParser.parseContacts(dataJSONObject, type, accountId)
                        val dao = VoiceStorage(context)
                        dao.insertContacts(parsedData)
                    } else if (type !== EntityJDO.ContactType.GUEST) {
                        flag = false
                        hasMore = false
                        continue
                    } else {
                        // For GUEST a false "ok" only stops paging, and the line after the branch
                        // still sets the result to true.
                        hasMore = false
                    }
                    flag = true
                } else {
                    // Only a 401 whose body is exactly "session_expired" sends the in-process
                    // "session_expired" broadcast; any other failure just stops paging with false.
                    if (helper.responseStatusCode == 401 && helper.responseData == "session_expired") {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("session_expired"))
                    }
                    hasMore = false
                    flag = false
                }
            } catch (e: Exception) {
                SentryEventBuilder.reportException(e)
                e.printStackTrace()
                hasMore = false
                flag = false
            }
        } while (hasMore)

        return flag
    }

    /**
     * Makes one request with no paging. Bot contacts are parsed with a null account id and
     * inserted; the method returns false on a non-200 status, a false "ok" or any exception.
     */
    fun syncBotContacts(pAccountId: String): Boolean {
        try {
            val helper = ApiRequests.getBot(accessToken, pAccountId)
            if (helper.responseStatusCode == 200) {
                val responseBody = JSONObject(helper.responseData)
                if (responseBody.getBoolean("ok")) {
                    responseBody.getString("data")
                    val dataJSONObject = JSONObject(responseBody.getString("data"))
                    val parsedData = collectionParser.parseContacts(dataJSONObject, EntityJDO.ContactType.BOT, null)
                    val dao = VoiceStorage(context)
                    dao.insertContacts(parsedData)
                    return true
                }
            }
        } catch (e: Exception) {
            SentryEventBuilder.reportException(e)
            e.printStackTrace()
        }

        return false
    }

    /**
     * Reads the account id and token from preferences at the time of the call rather than using
     * the cached token, and passes them to the worker as input.
     */
    fun enqueueContactFetch() {
        val inputData = androidx.work.Data.Builder()
            .putString("user_account_id", preferences!!.getString("account_id", ""))
            .putString("access_token", preferences!!.getString("fullAuth_accessToken", ""))
            .build()
        // The work runs only while a network connection is available.
        val networkConstraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val uploadWorkRequest = OneTimeWorkRequest.Builder(FetchAllCustomerContactWorker::class.java)
            .setConstraints(networkConstraints)
            .setInputData(inputData).build()
        // Each call enqueues a new one-time request, so repeated calls schedule separate fetches.
        WorkManager.getInstance(context).enqueue(uploadWorkRequest)
    }

}
