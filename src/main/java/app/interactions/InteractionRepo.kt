/*
 * Keeps an in-memory, newest-first list of interactions for one folder (inbox, archive or trash),
 * fills it page by page from the local database, asks the server for older pages when the local
 * ones run short, and pushes every change to registered observers. There is one shared instance
 * per folder in the companion object, handed out by RepoFactory. All three share one account
 * filter, which resetAccount changes while clearing each list. Loading is a chain of AsyncTasks:
 * loadInteractions or notifyObservers calls fetchPage, which starts LocalLoadTask; a short local
 * page starts HistoryLoadTask, which saves the server rows and then runs one more LocalLoadTask
 * that skips the server step. Moves and read-state changes go to the server through MoveTask and
 * MarkReadTask, and only on success do they update local storage and the lists; init must run
 * before any of this.
 */
package app.interactions

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.widget.Toast
import app.api.ApiRequests2
import app.interaction.ContactParser
import app.interaction.InteractionParser
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.InteractionSyncHandler
import app.media.NetworkUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import app.util2.SyncPointHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.`object`.ContactCollection
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionCollection
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Collections

/**
 * pFolder fixes the folder label used for database queries and server requests for the whole life
 * of the instance.
 */
class InteractionRepo(pFolder: Folder) {

    companion object {
        const val NO_FOLDER_POSITION = 0


        /**
         * Shared by all three instances and read when a load starts; only RepoFactory.resetAccount
         * changes it.
         */
        private var accountNumber = "All Accounts"

        /**
         * One instance per folder, so MoveTask can put moved items straight into the target
         * folder's list.
         */
        private val inboxRepo = InteractionRepo(Folder.INBOX)
        private val archiveRepo = InteractionRepo(Folder.ARCHIVE)
        private val trashRepo = InteractionRepo(Folder.TRASH)

    }
    /**
     * Set in init; keeps, per account and folder, the time the next server page should stop at,
     * which LocalLoadTask passes to HistoryLoadTask as its upper bound.
     */
    lateinit var mSyncPointHelper: SyncPointHelper
    private val folder = pFolder
    /**
     * Set only by init; any method that reaches it before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    val interactionParser = InteractionParser()
    private val repoName = "InteractionRepo:$pFolder"
    lateinit var mPreferenceHelper: PreferenceStore
    private val connectivityHelper = NetworkUtils()
    private var chatUtils = ChatUtils()
    /**
     * Cleared when a server response carries no "next" value; while false, a short local page no
     * longer counts as exhausted, so no further server requests start. reset sets it back to true.
     */
    private var hasMore = true
    private val observers = ArrayList<InteractionView<Interaction>>()
    /**
     * Kept sorted newest first by time in addInteractions, prependInteractions and
     * removeInteractions; observers receive this same list object.
     */
    val interactions = ArrayList<Interaction>()
    /**
     * Replaced in MoveTask.onPreExecute by the items being moved, so a local page read meanwhile
     * leaves them out; cleared when a load chain ends or when observers are notified while no load
     * runs.
     */
    var movingInteractions : ArrayList<Interaction> = ArrayList()
    private var exhausted = false
    /**
     * True from the start of a load until its chain of tasks ends; loadInteractions checks it to
     * avoid overlapping page loads.
     */
    private var loading = false
    /**
     * Set after each local read; while false, an empty list in notifyObservers starts a first-page
     * read instead of notifying, and setting it true afterwards stops that from looping when the
     * database is empty too.
     */
    private var needsReload = false

    /**
     * Holds the items of the most recent move request, filled before the request runs whatever its
     * outcome.
     */
    val lastMovedInteractions = ArrayList<Interaction>()

    enum class Folder(val label: String) {
        INBOX("Inbox"), ARCHIVE("Archive"), TRASH("Trash")
    }

    /**
     * Only unread items are sent, so a list of already read items makes no request; pIsAutoRead is
     * passed on as the task's showToast flag.
     */
    fun markAsRead(pInteractions: List<Interaction>, pIsAutoRead: Boolean) {
        val noteMessageInteractions = ArrayList<Interaction>()
        for (chatMessage in pInteractions) {
            if (!chatMessage.isRead)
                noteMessageInteractions.add(chatMessage)
        }
        if (!noteMessageInteractions.isEmpty())
            MarkReadTask(noteMessageInteractions, true, pIsAutoRead).execute()
    }

    /**
     * Unlike markAsRead, this checks the network first and shows a toast when offline; only items
     * currently marked read are sent.
     */
    fun markAsUnread(pInteractions: List<Interaction>, pIsAutoRead: Boolean) {
        if (connectivityHelper.isNetworkAvailable(mContext)) {
            val interactions = ArrayList<Interaction>()

            for (chatMessage in pInteractions) {
                if (chatMessage.isRead)
                    interactions.add(chatMessage)
            }
            if (!interactions.isEmpty())
                MarkReadTask(interactions, false, pIsAutoRead).execute()
        } else {
            Toast.makeText(mContext, "There is no internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The items are copied into a new list before the task gets them, so later changes to the
     * caller's list don't reach the request; the serial executor runs queued moves one after
     * another in call order.
     */
    fun moveInteractions(pFolder: Folder, pInteractions: List<Interaction>, pIsMultiple : Boolean) {
        pInteractions.toString()
        if (connectivityHelper.isNetworkAvailable(mContext)) {
            val messageType: NoteMessageType
            messageType = when (pFolder) {
                Folder.ARCHIVE -> NoteMessageType.ARCHIVED
                // Example: moving to INBOX from the ARCHIVE repo gives MOVED_FROM_ARCHIVE; from
                // the TRASH repo it gives MOVED_FROM_TRASH.
                Folder.INBOX -> if (this.folder == Folder.ARCHIVE) NoteMessageType.MOVED_FROM_ARCHIVE else NoteMessageType.MOVED_FROM_TRASH
                Folder.TRASH -> NoteMessageType.MOVED_TO_TRASH
            }
            MoveTask(messageType, ArrayList(pInteractions), pIsMultiple).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        } else {
            Toast.makeText(mContext, "There is no internet connection", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Removal goes by Interaction equality. needsReload is cleared so that if the list ends up
     * empty, notifyObservers reads the first local page rather than showing an empty list.
     */
    fun removeInteractions(pInteractions: List<Interaction>) {
        interactions.removeAll(pInteractions)
        needsReload = false
        Collections.sort(interactions) { first, second -> second.time.compareTo(first.time) }
        notifyObservers(false, false)
    }


    fun removeObserver(pRepoObserver: InteractionView<Interaction>) {
        observers.remove(pRepoObserver)
    }

    /**
     * Must run before any load, move or read-state change, since those read mContext,
     * mPreferenceHelper or mSyncPointHelper.
     */
    fun init(context: Context){
        mContext = context
        mPreferenceHelper = PreferenceStore(context)
        mSyncPointHelper = SyncPointHelper(mContext)
    }

    /**
     * Updates only the stored row, on the calling thread; the in-memory list and observers are
     * left unchanged.
     */
    fun setAgentFeedback(messageId : String){
        val interactionDao = InteractionDao(mContext)
        val interaction = interactionDao.getInteractionById(messageId)
        interaction.hasAgentFeedback = true
        interactionDao.updateInteraction(interaction, messageId)
    }

    /**
     * With an empty list and needsReload false, no observer is told anything now; fetchPage starts
     * a local read whose completion calls back here with the rows.
     */
    fun notifyObservers(pLoadFromStart: Boolean, pReachedEnd: Boolean) {
        val list = interactions

        if (list.size == 0 && !needsReload)
            fetchPage(0,accountNumber)
        else
            for (observer in observers) {
                // Moving items are forgotten only when no load is running, so a load in progress
                // still filters them out.
                if (!loading)
                    movingInteractions.clear()
                observer.onInteractionsLoaded(list, pLoadFromStart, pReachedEnd)
            }
    }

    /**
     * Observers learn that loading ended without a new list, used when the server step fails.
     */
    fun onLoadFailed() {
        for (observer in observers) {
            observer.onLoadComplete()
        }
    }

    fun notifyInteractionChanged(pInteraction: Interaction) {
        for (observer in observers) {
            observer.onInteractionUpdated(pInteraction)
        }
    }

    /**
     * Swaps the contents without sorting, notifying observers or touching needsReload.
     */
    fun replaceInteractions(pInteractionList: ArrayList<Interaction>) {
        interactions.clear()
        interactions.addAll(pInteractionList)
    }

    /**
     * removeAll before addAll replaces equal entries with the new objects so their fields win.
     * Example: held A(t=5), B(t=3); adding B'(equal to B) and C(t=4) gives A, C, B'.
     */
    fun addInteractions(pInteractions: List<Interaction>) {
        interactions.removeAll(pInteractions)
        interactions.addAll(pInteractions)
        needsReload = false
        Collections.sort(interactions) { first, second -> second.time.compareTo(first.time) }
        notifyObservers(false, false)
    }

    /**
     * The sort below undoes the front insertion, so the only difference from addInteractions is
     * that observers get pReachedEnd true.
     */
    fun prependInteractions(pInteractionList: ArrayList<Interaction>) {
        interactions.removeAll(pInteractionList)
        interactions.addAll(0, pInteractionList)
        needsReload = false
        Collections.sort(interactions) { first, second -> second.time.compareTo(first.time) }
        notifyObservers(false, true)
    }

    fun addObserver(pRepoObserver: InteractionView<Interaction>) {
        observers.add(pRepoObserver)
    }

    /**
     * Leaves observers, loading and needsReload as they are; clearing exhausted and setting
     * hasMore lets server paging start again for the new account.
     */
    fun reset() {
        interactions.clear()
        hasMore = true
        exhausted = false
    }

    fun getFolder(): Folder {
        return folder
    }

    /**
     * Reads a local page only when fewer than pPosition+20 items are held. Example: pPosition 40
     * with 55 held gives 55 < 60, so a page is read; with 60 held it returns false. The result
     * tells the caller whether a task was started.
     */
    private fun fetchPage(pPosition: Int,accountNumber: String): Boolean {

        if (interactions.size < pPosition + 20) {
          // A first page or an empty list is read with no time bounds.
          if(pPosition == 0 || interactions.size == 0){
              val local = LocalLoadTask(pPosition, -1, -1,accountNumber,false)
              local.execute()
          }else{
              // The list is newest first, so its last item is the oldest held; the page continues
              // below that item's time.
              val local = LocalLoadTask(pPosition,-1,interactions[interactions.size-1].`time`-1,accountNumber,false)
              local.execute()
          }
            return true
        }

        return false

    }

    /**
     * The list is first replaced by interactionsList. pPosition 0 reloads from the start, -1 asks
     * the server for newer items, and any other value asks for the next older page.
     */
    @Synchronized
    fun loadInteractions(pPosition: Int, interactionsList: ArrayList<Interaction>) {
        interactions.clear()
        interactions.addAll(interactionsList)
        // loading stops page loads from overlapping; a load from the start (0) or of newer items
        // (-1) runs even then, so a pull to refresh is not lost. It is cleared in LocalLoadTask,
        // on a HistoryLoadTask failure, or below when no load was started.
        if (!loading || pPosition <= 0) {
            loading = true

            if (pPosition == 0) {
                // The list just copied in is dropped so the first page comes fresh from the
                // database.
                interactions.clear()
            }

            if (pPosition == -1) {
                // With nothing held there is no newest time to start from, so the server is asked
                // without bounds.
                if (interactions.size==0){
                    val task = HistoryLoadTask(pPosition, -1, -1,accountNumber)
                    task.execute()
                }else {
                    // Fetch the interactions newer than the latest one held
                    val data = ArrayList(interactions)
                    Collections.sort(data) { first, second -> second.time.compareTo(first.time) }

                    // Example: newest held time 1000 gives fromDate 1001, so only items newer than
                    // the held ones are asked for.
                    val task = HistoryLoadTask(
                        pPosition,
                        when {
                            interactions.size == 0 -> -1
                            else -> data[0].`time` + 1

                        },
                        -1,accountNumber
                    )
                    task.execute()
                }
            }
            else{
                val localLoad =  fetchPage(pPosition,accountNumber)
                // No task was started because enough items are held, so nothing else would clear
                // loading.
                if(!localLoad){
                    loading =  false
                }
            }
        }
    }


    /**
     * The held instance is sent rather than the argument, so the read check uses the held isRead;
     * no toast is shown.
     */
    fun markInteractionAsRead(pInteraction: Interaction) {
        val localIndex = interactions.indexOf(pInteraction)
        if (localIndex != -1) {
            val tempList = Collections.singletonList(interactions[localIndex])
            markAsRead(tempList, false)
        }

    }

    /**
     * Reads one local page off the main thread and merges it on the main thread. skipSyncPoint is
     * true only when HistoryLoadTask starts it, so a short page then ends the chain instead of
     * asking the server again.
     */
    private inner class LocalLoadTask(private val position: Int, private val startTime: Long, private val endTime: Long,
    private val accountNumber : String,private val skipSyncPoint : Boolean ) : AsyncTask<Void, Void, Any>() {

        private lateinit var lNewInteractionList: ArrayList<Interaction>

        override fun doInBackground(vararg params: Void): Any? {
            val interactionDao = InteractionDao(mContext)
            // Set here and read in onPostExecute, which AsyncTask runs after this returns.
            lNewInteractionList =
                interactionDao.getInteractions(folder.label, startTime, endTime,accountNumber)
            return null

        }


        override fun onPostExecute(o: Any?) {
            // Rows already held are removed first, so reading them again replaces them rather than
            // duplicating them.
            interactions.removeAll(lNewInteractionList)
            // Items that are being moved are left out.
            val lShownList = lNewInteractionList.filter { !movingInteractions.contains(it) }
             // Position -1 means newer items, which go to the front; any other position appends
             // older items after those held.
             if(position == -1){
                 interactions.addAll(0, lShownList)
            }else{
                 interactions.addAll(lShownList)
             }
            // Example: 12 rows read at position 20 with hasMore true sets exhausted and asks the
            // server; a full page of 20, or any read at position -1, does not.
            exhausted = lNewInteractionList.size < 20 && hasMore && position != -1
            needsReload = true

            if (exhausted && !skipSyncPoint)
            {
                // Observers get the local rows now; pLoadFromStart carries exhausted (true here),
                // and pReachedEnd is true only for positions 0 or -1. The server page starts after
                // the rows read so far, bounded above by the stored sync point, and loading stays
                // true until the follow-up local read finishes.
                notifyObservers(exhausted,position <= 0)
                    val task = HistoryLoadTask(position + lNewInteractionList.size, -1, mSyncPointHelper.getSyncPoint(accountNumber,folder.label),accountNumber)
                    task.execute()
            }
            else
            {
                // Ends the chain: later page loads may start and moving items stop being filtered.
                loading = false
                movingInteractions.clear()
                notifyObservers(false,false)
            }

        }
    }

    /**
     * Asks the server for one page of 20 items in this folder, saves the rows, their info and
     * notes, records a new sync point and syncs customers; the result is true only when rows came
     * back.
     */
    private inner class HistoryLoadTask(private val position: Int, private val startTime: Long, private val endTime: Long, accNumber : String) : AsyncTask<Void, Void, Any>() {
        private var fetchedInteractions: List<Interaction> = ArrayList()
        /**
         * Set only when rows arrive; onPostExecute reads it only on the true path, which needs
         * rows, so it is set by then.
         */
        private lateinit var mContactIdList: MutableList<String>
        private val accountNumber : String
        private val prefs: SharedPreferences

        init {

            // Only the last 10 digits of a number with a country code are used
            val pAccountNumber = if(!(accNumber.trim().toString().equals("All Accounts",true)) && (accNumber.length > 10) && (accNumber.contains("+"))) {
                // Example: "+911234567890" becomes "1234567890"; values of 10 characters or fewer,
                // or without "+", pass unchanged.
                accNumber.substring(accNumber.length - 10, accNumber.length)
            } else {
                accNumber
            }
            this.accountNumber = pAccountNumber
             prefs = mPreferenceHelper.sharedPreference
        }

        override fun doInBackground(vararg params: Void): Any {
            repoName
            val fullHistoryParamJDO = FullHistoryParamJDO()
            fullHistoryParamJDO.uniquePin = prefs.getString("asset_account_id", null)
            fullHistoryParamJDO.size = 20
            fullHistoryParamJDO.label = folder.label.lowercase()
            fullHistoryParamJDO.setCallConclusion(true)
            val tempPreferenceHelper = PreferenceStore(mContext)
            val tempPrefs = tempPreferenceHelper.sharedPreference
            // account_access holds a JSON array of strings, "[]" when missing; a parse error is
            // reported and leaves this null.
            var accountNumbers: MutableList<String>? = null
            try {
                accountNumbers = ObjectMapper().readValue(
                    tempPrefs.getString("account_access", "[]"),
                    object : TypeReference<MutableList<String>>() {}
                )
            } catch (e: IOException) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            }
            // A chosen account is sent as is. For "All Accounts", only a user whose role is
            // "member" (any case) with exactly one account in account_access is filtered to that
            // account; anyone else sends no account.
            if (accountNumber != "All Accounts") {
                fullHistoryParamJDO.accountNumber = accountNumber
            } else {
                val role = tempPrefs.getString("user_role", "")
                if (role!!.equals("member", true)) {
                    if (accountNumbers != null && accountNumbers.size == 1) {
                        fullHistoryParamJDO.accountNumber = accountNumbers[0]
                    }
                }
            }
            // -1 marks a missing bound, so that side of the time range is left unset in the
            // request.
            if (endTime != -1L)
                fullHistoryParamJDO.toDate = endTime

            if (startTime != -1L)
                fullHistoryParamJDO.fromDate = startTime

            try {
                val response =
                    ApiRequests2.fetchHistory(prefs.getString("fullAuth_accessToken", ""), fullHistoryParamJDO)
                // Any other status falls through to return false, as does any exception.
                if (response.responseStatusCode == 200) {
                    val interactionCollection =
                        InteractionParser.parseInteractions(response.responseData)
                    fetchedInteractions = interactionCollection.interactionList
                    if (!fetchedInteractions.isEmpty()) {
                        repoName
                        interactions.size
                        interactionCollection.interactionList.size
                        val interactionDao = InteractionDao(mContext)
                        interactionDao.saveInteractions(interactionCollection.interactionList)
                        val interactionInfoDatabase = InteractionInfoDatabase(mContext)
                        interactionInfoDatabase.saveAll(interactionCollection.interactionInfoList)
                        val interactionNoteDatabase = InteractionNoteDatabase(mContext)
                        interactionNoteDatabase.saveAll(interactionCollection.interactionNoteList)
                        mContactIdList = interactionCollection.contactIds

                        // The DAO gets the time of the last fetched item; if it returns a row,
                        // that row's time becomes the sync point the next exhausted local page
                        // uses as its server upper bound.
                        val earliestInteraction = interactionDao.getEarliestInteraction(
                            accountNumber,
                            folder.label,
                            fetchedInteractions[fetchedInteractions.size - 1].time
                        )
                        if (earliestInteraction != null) {
                            mSyncPointHelper.setSyncPoint(accountNumber,folder.label,earliestInteraction.time)
                        }
                    }

                    // Customer ids are synced whenever the response lists any, even when it holds
                    // no interactions.
                    if(interactionCollection.contactIds.size > 0){
                        val helper = InteractionSyncHandler(mContext)
                        helper.syncCustomers(interactionCollection.contactIds)
                    }
                    val object1 = JSONObject(response.responseData)
                    val params = object1.optJSONObject("params")
                    // A missing or -1 "next" means the server has nothing older, so later short
                    // local pages stop asking it.
                    val next = params.optLong("next", -1)
                    if (next == -1L) {
                        repoName
                        params.optLong("next", -1)
                        hasMore = false
                    }
                    // An empty page returns false, which onPostExecute treats like a failure and
                    // ends the load.
                    return !fetchedInteractions.isEmpty()
                }
            } catch (e: Exception) {
                SentryReporting.reportException(e)
            }

            return false

        }

        /**
         * On success a local read with skipSyncPoint true brings the saved rows into the list; on
         * failure loading and needsReload are cleared and observers are told the load finished.
         */
        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            if (o as Boolean) {
                if(position == -1)
                    // Newer items are read from startTime with no upper bound and put at the
                    // front.
                    LocalLoadTask(position, startTime, -1,accountNumber,true).execute()
                else{
                    var endTimeTemp = 0L
                    if(endTime > 0)
                        // Example: sync point 5000 gives an upper bound of 4999; without a sync
                        // point the read has no upper bound.
                        endTimeTemp = endTime-1
                    else
                        endTimeTemp = -1
                    LocalLoadTask(position, -1,endTimeTemp,accountNumber,true).execute()
                    val contactFetchTask = ContactFetchTask(mContactIdList,prefs.getString("asset_account_id", ""))
                }
            }else{
                loading = false;
                needsReload = false
                onLoadFailed()
            }
        }
    }

    /**
     * Passes the id list to removeKnownContacts, then requests the ids the list still holds from
     * the server in batches of 10 and stores the returned contacts and contact methods.
     */
    private inner class ContactFetchTask(private var contactIds: MutableList<String>, assetAccountId: String?
    ) : AsyncTask<Void, Void, Any>() {
        private val assetAccountId : String? = assetAccountId
        private val prefs: SharedPreferences = mPreferenceHelper.sharedPreference
        override fun doInBackground(vararg p0: Void?): Any? {
            var fetchedContacts: MutableList<String> = ArrayList()
            val contactDao = VoiceStorage(mContext)
            contactDao.removeKnownContacts(this.contactIds)
            fetchedContacts = this.contactIds
            val contactIds: MutableList<String> = ArrayList(fetchedContacts)
            if (contactIds.size > 0) {
                try{
                    do {
                        val contacts: MutableList<String> = ArrayList()
                        // Example: 23 ids go out as batches of 10, 10 and 3; removeAll also drops
                        // later duplicates of a sent id.
                        if (contactIds.size > 10) {
                            contacts.addAll(contactIds.subList(0, 10))
                            contactIds.removeAll(contacts)

                        } else {
                            contacts.addAll(contactIds.subList(0, contactIds.size))
                            contactIds.removeAll(contacts)

                        }
                        val response = ApiRequests2.uploadContacts(assetAccountId, prefs.getString("asset_account_id", ""), contacts)
                        // A batch with another status or with "success" false is skipped; a JSON
                        // or IO error stops all remaining batches.
                        if (response.responseStatusCode == 200) {
                            val responseData = JSONObject(response.responseData)
                            if (responseData.getBoolean("success")) {
                                val contactCollection: ContactCollection = ContactParser.parseContacts(
                                    responseData.getJSONArray("contact").toString(), EntityJDO.ContactType.CUSTOMER)
                                val contactDao = VoiceStorage(mContext)
                                contactDao.insertContacts(contactCollection.contactList)
                                val contactMethodDao = ContactMethodDao(mContext)
                                contactMethodDao.saveContactMethods(contactCollection.contactMethodList)

                            }
                        }
                    } while (contactIds.size > 0)
                }catch (je :JSONException){
                    SentryReporting.reportException(je)
                    je.printStackTrace()
                }catch (e: IOException){
                    SentryReporting.reportException(e)
                    e.printStackTrace()
                }
            }
            return null
        }
    }


    /**
     * Sends a label change for the items; on success the server's versions leave this list and
     * join the target folder's repo, and on failure the items are put back into this list.
     */
    private inner class MoveTask(private val messageType: NoteMessageType, private var items: List<Interaction>, private val showToast: Boolean) :
        AsyncTask<Void, Void, Any>() {

        /**
         * Set only on a 200 response; onPostExecute reads it only when the result is true.
         */
        lateinit var mInteractionCollection: InteractionCollection

        /**
         * Set in onPreExecute from the item count; the caller's pIsMultiple arrives as showToast
         * instead.
         */
        private var isMultiple = false

        override fun doInBackground(vararg params: Void): Any? {
            val prefs = mPreferenceHelper.sharedPreference
            val iD = prefs.getString("brand_id", "")
            val assetAccountId = prefs.getString("asset_account_id", "")
            val accessToken = prefs.getString("fullAuth_accessToken", "")
            try {
                repoName
                items.toString()
                // messageType.code tells the server which move to apply to every item in the list.
                val apiResponse = ApiRequests2.updateInteractionLabels(accessToken, items, assetAccountId, iD, messageType.code)
                if (apiResponse.responseStatusCode == 200) {
                    val objectMapper = ObjectMapper()
                    mInteractionCollection = InteractionParser.parseInteractions(apiResponse.responseData)
                    val interactionDao = InteractionDao(mContext)
                    interactionDao.saveInteractions(mInteractionCollection.interactionList)
                    val interactionInfoDatabase = InteractionInfoDatabase(mContext)
                    interactionInfoDatabase.saveAll(mInteractionCollection.interactionInfoList)
                    val interactionNoteDatabase = InteractionNoteDatabase(mContext)
                    interactionNoteDatabase.saveAll(mInteractionCollection.interactionNoteList)
                    return true
                }
            } catch (e: IOException) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            } catch (e: JSONException) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            }

            return false

        }

        override fun onPostExecute(o: Any?) {
            val analyticsTracker = AnalyticsTracker.getInstance(mContext)
            if (o as Boolean) {
                // The server's returned list replaces items, so both repos work with its versions;
                // removal here goes by equality, so held copies are dropped.
                items = mInteractionCollection.interactionList
                removeInteractions(items)
                val status = "Success"
                // The target repo re-sorts and notifies its own observers; the string chosen here
                // only names the folder in the toast.
                val folder: String = when (messageType) {
                    NoteMessageType.MOVED_FROM_ARCHIVE -> {
                        inboxRepo.addInteractions(items)
                        "Inbox"
                    }
                    NoteMessageType.MOVED_FROM_TRASH -> {
                        inboxRepo.addInteractions(items)
                        "Inbox"
                    }
                    NoteMessageType.ARCHIVED -> {
                        archiveRepo.addInteractions(items)
                        "Archive"
                    }
                    NoteMessageType.MOVED_TO_TRASH -> {
                        trashRepo.addInteractions(items)
                        "Trash"
                    }
                    else -> ""
                }
                repoName
                if (showToast) {
                    Toast.makeText(mContext, "Message Moved to $folder", Toast.LENGTH_SHORT).show()
                }
                // Each move type logs a swipe event and an action event, plus a "Multiple" event
                // when more than one item was moved.
                when (messageType) {
                    NoteMessageType.ARCHIVED -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Inbox To Archive", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Inbox To Archive", status)
                        analyticsTracker.trackEvent("Message Action", "Inbox To Archive", status)
                    }
                    NoteMessageType.MOVED_FROM_ARCHIVE -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Action", "Archive To Inbox", status)
                    }
                    NoteMessageType.MOVED_FROM_TRASH -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Action", "Archive To Inbox", status)
                    }
                    NoteMessageType.MOVED_TO_TRASH -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Inbox To Trash", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Inbox To Trash", status)
                        analyticsTracker.trackEvent("Message Action", "Inbox To Trash", status)
                    }
                    else -> {}
                }
            } else {
                // The items go back into this folder's list, re-sorted by time, and observers are
                // notified.
                addInteractions(items)
                val status = "Failure"
                repoName
                if (showToast) {
                    Toast.makeText(mContext, "Moving message failed, please try again", Toast.LENGTH_SHORT).show()
                }
                // The same events as on success are logged, with status "Failure".
                when (messageType) {
                    NoteMessageType.ARCHIVED -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Inbox To Archive", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Inbox To Archive", status)
                        analyticsTracker.trackEvent("Message Action", "Inbox To Archive", status)
                    }
                    NoteMessageType.MOVED_FROM_ARCHIVE -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Action", "Archive To Inbox", status)
                    }
                    NoteMessageType.MOVED_FROM_TRASH -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Archive To Inbox", status)
                        analyticsTracker.trackEvent("Message Action", "Archive To Inbox", status)
                    }
                    NoteMessageType.MOVED_TO_TRASH -> {
                        if (isMultiple)
                            analyticsTracker.trackEvent("Message Action", "Multiple Inbox To Trash", status)
                        analyticsTracker.trackEvent("Message Swipe Actions", "Swipe Inbox To Trash", status)
                        analyticsTracker.trackEvent("Message Action", "Inbox To Trash", status)
                    }
                    else -> {}
                }
            }
        }

        /**
         * Runs on the main thread before the request starts, so a local page finishing meanwhile
         * already leaves the moving items out.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            lastMovedInteractions.clear()
            lastMovedInteractions.addAll(items)
            movingInteractions = ArrayList<Interaction>(items)
            isMultiple = items.size > 1
        }
    }

    /**
     * Sets the read flag on the server for the items; showToast decides whether a confirmation
     * toast appears on success.
     */
    private inner class MarkReadTask(private val items: List<Interaction>, private val read: Boolean, private val showToast: Boolean) : AsyncTask<Void, Void, Any>() {
        private val accessToken: String?
        private val assetAccountId: String?
        private val iD: String?

        init {
            // Credentials are read when the task is built, on the calling thread, and reused in
            // doInBackground.
            val prefs = mPreferenceHelper.sharedPreference
            assetAccountId = prefs.getString("asset_account_id", "")
            accessToken = prefs.getString("fullAuth_accessToken", "")
            iD = prefs.getString("brand_id", "")
        }

        override fun doInBackground(vararg params: Void): Any? {
            try {
                // Only the returned rows are saved locally; the in-memory list changes in
                // onPostExecute.
                val apiResponse = ApiRequests2.updateInteractions(accessToken, items, assetAccountId, iD, read)
                if (apiResponse.responseStatusCode == 200) {
                    val objectMapper = ObjectMapper()
                    val interactionCollection = InteractionParser.parseInteractions(apiResponse.responseData)
                    val interactionDao = InteractionDao(mContext)
                    interactionDao.saveInteractions(interactionCollection.interactionList)
                    return true
                }
            } catch (e: Exception) {
                SentryReporting.reportException(e)
                e.printStackTrace()
            }

            return false
        }

        override fun onPostExecute(o: Any?) {
            // On failure nothing changes and no message is shown.
            if (o as Boolean){
                if (showToast) {
                    if (read) {
                        Toast.makeText(mContext, "Message marked as read", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(mContext, "Message marked as unread", Toast.LENGTH_SHORT).show()
                    }
                }
                for (interaction in items) {
                    // Matching goes by equality; items not held in this folder's list are skipped,
                    // and each held one triggers its own observer update.
                    val messageItemIndex = interactions.indexOf(interaction)
                    if (messageItemIndex != -1) {
                        interactions[messageItemIndex].isRead = read
                        notifyInteractionChanged(interactions[messageItemIndex])
                    }
                }
            }
        }
    }

    object RepoFactory {

        /**
         * Returns the shared instance for the folder, or null when folder is null.
         */
        fun forFolder(folder: Folder?): InteractionRepo? {
            when (folder) {
                Folder.ARCHIVE -> return archiveRepo
                Folder.INBOX -> return inboxRepo
                Folder.TRASH -> return trashRepo
                null -> {}
            }
            return null

        }

        /**
         * Changes the account used by all three repos and clears their lists without notifying
         * observers; the next load uses the new account.
         */
        fun resetAccount(pAccoutNumber: String) {
            accountNumber = pAccoutNumber
            inboxRepo.reset()
            archiveRepo.reset()
            trashRepo.reset()
        }
    }

}
