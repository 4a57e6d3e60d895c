/*
 * Mediates between a messages view and an inbox InteractionRepo, holding the displayed
 * interactions, the asset accounts and the selected account number, which it persists to
 * SharedPreferences. initDependencies must run first to fill the lateinit fields, and
 * attachPresenter must bind the repo before methods that use it. Loaded pages arrive through the
 * InteractionView callbacks and applyInteractions diffs them into the list, while
 * handleUpdateIntent merges single rows read back from InteractionDao. loadAccountAccess feeds
 * fetchAccounts, which picks the default account, and setAccounts also fills the shared map that
 * isHipaa reads.
 */
package presenters

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.recyclerview.widget.DiffUtil
import app.interactions.InteractionRepo
import app.interactions.InteractionRepo.Folder
import app.interactions.InteractionView
import app.ui.contract.MessagesView
import app.util2.PreferenceStore
import app.util2.PresenceStatusPublisher
import app.util2.SentryReporting
import app.util2.TimeUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import app.util2.AnalyticsTracker
import diff.InteractionDiffCallback
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class MessageFragmentPresenter(private val context: Context, val view: MessagesView) : InteractionView<Interaction> {
    /**
     * Set by loadAccountAccess: "All Accounts" when more than one account is listed, else the
     * single entry; fetchAccounts matches it against accountNo.
     */
    private var accountAccess = "All Accounts"
    val accounts = ArrayList<AssetAccount>()
    lateinit var preferences: SharedPreferences
    /**
     * Rows the view shows. Lookups use indexOf or contains, so Interaction equality decides which
     * row an update replaces.
     */
    val interactions = ArrayList<Interaction>()
    private val timeProvider = TimeUtils(this.context)
    /**
     * Null until attachPresenter runs; the methods below dereference it with !!, so calling them
     * earlier throws NullPointerException.
     */
    private var presenter: InteractionRepo? = null
    private val presenceManager = PresenceStatusPublisher(context)
    var voiceClient: AnalyticsTracker? = null
        private set
    private var callRecordEnabled: Boolean = false
    private lateinit var repository: AssetAccountRepository
    /**
     * The value "All Accounts" means no single account is chosen; fetchHistory sends an account
     * number only when this differs from it.
     */
    private var selectedAccountNo: String = "All Accounts"


    val selectedPresenter: InteractionRepo?
        get() = presenter

    private var offset = 0
    /**
     * Minus one means no lower date bound is sent with history requests.
     */
    private var fromDate : Long = -1

    /**
     * Must run before preferences, repository or voiceClient are touched, since lateinit fields
     * throw until assigned.
     */
    fun initDependencies() {
        preferences = PreferenceStore(context).sharedPreference
        TimeUtils(context).actualTime.toLong().also { calendar.timeInMillis = it }
        voiceClient = AnalyticsTracker.getInstance(context)
        repository = AssetAccountRepository(context)
    }

    fun markAsRead() {
        presenter!!.markAsRead(view.selectedItems, false)
    }
    fun markAsUnread() {
        presenter!!.markAsUnread(view.selectedItems, false)
    }
    fun moveToTrashOrArchive(removeFromList: Boolean) {
        // Does nothing unless view.hasMore() is true; removeFromList true moves the selection to
        // TRASH, false to ARCHIVE.
        if(view.hasMore()) {
            val  result: String
            if (removeFromList) {
                presenter!!.moveInteractions(InteractionRepo.Folder.TRASH, view.selectedItems, false)
                result = "Trash"
            } else {
                presenter!!.moveInteractions(InteractionRepo.Folder.ARCHIVE, view.selectedItems, false)
                result = "Archive"
            }
            view.showError("Moved to $result")
            view.notifyRangeInserted(
                0,
                125
            )
        }
    }
    fun moveInteraction(target: InteractionRepo.Folder, interaction: Interaction) {
        if(view.hasMore()) {
            presenter!!.moveInteractions(target, listOf(interaction), false)
            val moveType = if (target === InteractionRepo.Folder.ARCHIVE) "Archive" else "Trash"
            view.showError("Moved to $moveType")
            view.notifyRangeInserted(
                0,
                125
            )
        }
    }

    fun openAccount(position:Int){
        // Negative or out-of-range positions, and an empty account list, are ignored rather than
        // thrown.
        if(position>=0 && accounts.size>0 && accounts.size > position) {
            val assetAccount = accounts[position]
            view.showAccount(assetAccount)
        }
    }

    private fun countUnread():Int{
        var unread = 0
        // Counts over loadedInteractions, the buffer fetchHistory pages through, not over the
        // displayed interactions list.
        for (interaction in loadedInteractions){
            if (!interaction.isRead) unread++
        }
        return unread
    }

    fun selectAccount(position: Int) {
        // position must be a valid index into accounts; it is not checked here, so an out-of-range
        // value throws.
        val selectedPresenter = accounts[position]
        selectedAccountNo = selectedPresenter.accountNo
        callRecordEnabled = selectedPresenter.isCallRecordEnabled
        // A single space is the accountNo fetchAccounts gives its synthetic "All" entry, so
        // picking that entry maps back to "All Accounts".
        if (selectedAccountNo == " ") selectedAccountNo = "All Accounts"
        InteractionRepo.RepoFactory.resetAccount(selectedAccountNo)
        // commit writes synchronously, so the stored selection is on disk before the view is
        // updated.
        preferences.edit().putString("selected_acc_type", selectedAccountNo).commit()
        preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled).commit()
        view.showAccount(selectedPresenter)
    }

    override fun onInteractionUpdated(msg: Interaction) {
        view.setUnreadCount(countUnread())
        view.showLoading()
        // indexOf returns -1 when the updated message is not displayed, in which case the list is
        // left alone.
        val index = interactions.indexOf(msg)
        if (index != -1) {
            interactions[index] = msg
            view.scrollToPosition(index)
        }
    }

    fun updatePresence(status: String, message: String, taking_call: Boolean) {
        val statusObject = PresenceJDO()
        statusObject.userStatus = status
        statusObject.message = message
        val time = timeProvider.actualTime!!
        statusObject.statusStartsAt = time
        statusObject.statusEndsAt = time
        statusObject.statusDuration = 0L
        statusObject.updatedTime = time
        statusObject.device = "android"
        statusObject.isTakingCall = taking_call
        statusObject.eventTime = timeProvider.actualTime
        presenceManager.publishStatus(statusObject, true)
    }

    fun registerListener() {
        presenter!!.addObserver(this)
    }

    fun addDays(amount: Int) {
        // Resetting to the current time first stops calls accumulating: two addDays(1) calls leave
        // the calendar one day ahead, not two.
        timeProvider.actualTime.toLong().also { calendar.timeInMillis = it }
        calendar.add(Calendar.DATE, amount)
    }

    fun addMinutes(amount: Int) {
        timeProvider.actualTime.toLong().also { calendar.timeInMillis = it }
        calendar.add(Calendar.MINUTE, amount)
    }

    fun setInteractionRead(interaction: Interaction, isRead: Boolean) {
        // The interaction must be in the list: indexOf gives -1 otherwise and the indexed access
        // throws.
        val index = interactions.indexOf(interaction)
        interactions[index].isRead = isRead
    }

    fun isCallRecordEnabled(): Boolean {
        return callRecordEnabled
    }

    fun setCallRecordEnabled(callRecordEnabled: Boolean) {
        this.callRecordEnabled = callRecordEnabled
    }

    fun getSelectedAccountNo(): String {
        return selectedAccountNo
    }

    fun setSelectedAccountNo(selectedAccountNo: String) {
        this.selectedAccountNo = selectedAccountNo
    }

    fun setTimeOfDay(hour: Int, minute: Int) {
        timeProvider.actualTime.toLong().also { calendar.timeInMillis = it }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
    }

    fun setAccounts(list: List<AssetAccount>) {
        accounts.clear()
        accounts.addAll(list)
        // Shared by every presenter through the companion; on duplicate account numbers the last
        // account wins.
        MessageFragmentPresenter.accountsByNumber.clear()
        for (acc in accounts) {
            MessageFragmentPresenter.accountsByNumber[acc.accountNo] = acc
        }
        accounts.size
    }

    fun markFeedbackGiven(pInteractionId: String) {
        val dao = InteractionDao(context)
        val interaction = dao.getInteractionById(pInteractionId)
        interaction.isHasAgentFeedback =true
        dao.updateInteraction(interaction, pInteractionId)
    }

    fun sendStatusChange(pAction: String) {
        this.voiceClient!!.trackEvent( "Inbound Status Change",pAction ,"")
    }

    fun updateCustomer(contact: Contact) {
        // Only the first row whose customerId matches is updated before returning, and
        // hideKeyboard runs once per non-matching row before it; setting by index does not disturb
        // the iteration.
        for(interaction in interactions){
            if(interaction.customerId == contact.id){
                interaction.customerId = contact.id
                interaction.customerName = contact.firstName+" "+contact.lastName
                interactions[interactions.indexOf(interaction)] = interaction
                val dao = InteractionDao(context)
                dao.updateInteraction(interaction,interaction.interactionId)
                return
            }else{
                view.hideKeyboard()
            }
        }
    }

    fun replaceInteraction(interaction:Interaction):Int{
        // Returns -1 and leaves the list unchanged when the interaction is absent.
        val position = interactions.indexOf(interaction)
        if(position > -1 && position < interactions.size){
            interactions[position] = interaction
        }
        return position
    }

    fun handleUpdateIntent(intent:Intent){
        var shouldSort = false
        if (intent.hasExtra("updated_interaction_ids")) {
            val interactionIds = intent.getStringArrayListExtra("updated_interaction_ids")!!
            interactionIds.size
            interactionIds.toString()
            if (interactionIds.size > 0) {
                interactions.size
                val dao = InteractionDao(context)
                interactionIds.size
                for (k in interactionIds.indices) {
                    // Each string in the updated_interaction_ids extra is itself a JSON array of
                    // interaction ids.
                    val jsonArray = JSONArray(interactionIds[k])
                    for (i in 0 until jsonArray.length()) {
                        var inId = jsonArray.getString(i)
                        if (inId.contains("[") || inId.contains("]")) {
                            inId = JSONArray(interactionIds[k]).get(i).toString() // index i of this array (was k, the outer index)
                        }
                        val interaction = dao.getInteractionById(inId)
                        if (interaction != null) {
                            // A displayed row is dropped when its label matches either fixed id
                            // below and replaced in place otherwise; an undisplayed row is
                            // appended only for the third fixed label, the sole case that triggers
                            // a re-sort.
                            if (interactions.contains(interaction)) {
                                val index = interactions.indexOf(interaction)
                                if (interaction.getLabelId() == "dd32ec02-3383-4945-a1e8-b1238bdd80ab" || interaction.getLabelId() == "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec") {
                                    interactions.remove(interaction)
                                    interaction.toString()
                                } else {
                                    interactions[index] = interaction
                                    interaction.toString()
                                }
                            } else if (interaction.getLabelId() == "9bde98a3-b6ab-419b-bae7-06ee85028ead") {
                                interactions.add(interaction)
                                shouldSort = true
                                interaction.toString()
                            }
                        } else {
                            interactionIds[k]
                        }
                    }
                }
                interactions.size
                if (shouldSort) {
                    try {
                        // SortByTime orders newest first; a failure while sorting is printed and
                        // the merged but unsorted list is kept.
                        Collections.sort(interactions, Comparator(SortByTime))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // 20 matches the page size fetchHistory requests. Example: with 12 rows after the merge,
        // the repo is asked to load starting at 12; with none, from 0.
        if (interactions.size == 0) {
            presenter!!.loadInteractions(0, interactions)
            view.showLoadMore()
        } else if (interactions.size < 20) {
            view.showLoadMore()
            presenter!!.loadInteractions(interactions.size, interactions)
            view.setRefreshing(true)
        } else {
            view.setRefreshing(true)
        }
    }

    fun attachPresenter() {
        // Binds to the inbox repo, registers as its observer and re-applies selectedAccountNo
        // through the factory.
        presenter = InteractionRepo.RepoFactory.forFolder(Folder.INBOX)
        presenter!!.addObserver(this)
        InteractionRepo.RepoFactory.resetAccount(selectedAccountNo)
    }

    fun applyInteractions(pInteractionList: ArrayList<Interaction>, isFromRefresh: Boolean, isMessageSent: Boolean) {
        // The diff must be computed before interactions is cleared below, because the callback
        // compares against that same list object; clearing first would diff against an empty list.
        val diffCallback = InteractionDiffCallback(interactions, pInteractionList)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        view.applyDiff(diffResult)
        interactions.clear()
        interactions.addAll(pInteractionList)
        val activePresenterList: MutableList<Interaction> =
            ArrayList()
        // Selection survives a reload: each selected item still present after the swap gets
        // isSelected set on the new list's equal element.
        if (view.selectedItems != null) {
            for (interaction in view.selectedItems as ArrayList<Interaction>) {
                if (interactions.contains(interaction)) {
                    interactions[interactions.indexOf(interaction)].isSelected = true
                    activePresenterList.add(interaction)
                }
            }
        }
        // Works on copies; the view's own selection list is left as it is.
        ArrayList(view.selectedItems).clear()
        ArrayList(view.selectedItems).addAll(activePresenterList)
        // A refresh-driven load skips refreshList; setRefreshing(false) is called only when the
        // new list is empty.
        if (!isFromRefresh) view.refreshList()
        if (interactions.size == 0) {
            view.setRefreshing(false)
        } else {
            view.setRefreshing(true)
        }
        if (isMessageSent) {
            view.clearInput()
        }
        view.showLoading()
    }

    fun fetchAccounts() {
        // The inner launch is joined so that FetchAllAccountsCoroutine has finished before the
        // accounts list is read on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            CoroutineScope(Dispatchers.IO).launch(
                block = FetchAllAccountsCoroutine(
                    this@MessageFragmentPresenter
                )
            ).join()
            withContext(Dispatchers.Main) {
                // One account is selected and persisted outright; with none, only showAccounts
                // runs, with the empty list.
                if (accounts.size == 1) {
                    val account = accounts[0]
                    selectedAccountNo = account.accountNo
                    callRecordEnabled = account.isCallRecordEnabled
                    preferences.edit().putString("selected_acc_type", selectedAccountNo)
                        .commit()
                    preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled)
                        .commit()
                } else if (accounts.size > 1) {
                    var  account: AssetAccount
                    // A specific accountAccess is matched against accountNo ignoring case, falling
                    // back to the first account when nothing matches, and the choice is persisted.
                    if(!accountAccess.equals("All Accounts", ignoreCase = true)){
                        account = accounts[0]
                        for (acctObj in accounts) {
                            if (acctObj.accountNo.equals(accountAccess, ignoreCase = true)) {
                                account = acctObj
                                break
                            }
                        }
                        selectedAccountNo = account.accountNo
                        callRecordEnabled = account.isCallRecordEnabled
                        preferences.edit().putString("selected_acc_type", selectedAccountNo)
                            .commit()
                        preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled)
                            .commit()
                    } else {
                        // With access to all accounts, a synthetic "All" entry whose accountNo is
                        // one space goes in at index 0 for selectAccount to map back.
                        account = AssetAccount()
                        account.title = "All";
                        account.accountNo = " ";
                        account.assetAccountId = "All Accounts";
                        accounts.add(0, account)
                    }
                }
                view.showAccounts(accounts)
            }
        }
    }

     fun loadAccountAccess() {
        try {
            // Reads a JSON array of strings; a missing preference parses as an empty list.
            val accountList: List<String> = ObjectMapper().readValue(preferences.getString("account_access", "[]"), AccountListType())
            // Example: two or more entries give "All Accounts", exactly one gives that entry, none
            // gives an empty string. A parse failure keeps the previous value.
            if (accountList.size > 1) accountAccess = "All Accounts" else if (accountList.size > 0) accountAccess = accountList[0] else accountAccess = ""
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The selection always follows accountAccess after this call, overwriting any earlier
        // choice.
        selectedAccountNo = accountAccess
    }


    fun observeAccounts() {
       CoroutineScope(Dispatchers.IO).launch {
                // The repository query runs on the IO dispatcher and the result is handed to the
                // view on Main, so repository must already be set by initDependencies.
                var assetListLive  =  repository.getAllAssetAccounts()
                withContext(Dispatchers.Main) {
                    view.observeAccounts(assetListLive)
                }
            }
    }

    /**
     * Shared scratch calendar: addDays, addMinutes and setTimeOfDay each reset it to the current
     * time and then adjust it.
     */
    val calendar = Calendar.getInstance()


    fun fetchPage(pPage: Int) {
        presenter!!.loadInteractions(pPage, interactions)
    }
    /**
     * Paging buffer for fetchHistory: cleared on a zero offset, and its last element's time sets
     * the upper bound of the next request.
     */
    val loadedInteractions = ArrayList<Interaction>()
    fun fetchHistory(offset: Int, needReadInteraction: Boolean, isFromCallLog:Boolean) {
        this.offset = offset;
        val params = FullHistoryParamJDO()
        params.uniquePin = preferences.getString("asset_account_id", null)
        params.size = 20
        params.label = Folder.INBOX.label.lowercase()
        params.isCallConclusion = isFromCallLog
        if(needReadInteraction)
            params.isNeedReadInteraction = false

        val prefs = PreferenceStore(context).sharedPreference
        val isMember = Ref.BooleanRef()
        isMember.element = true
        var acctAccess: List<String>?
        try {
            acctAccess = ObjectMapper().readValue(prefs.getString("account_access", "[]"), AccountListType())
        }catch(e:IOException){
            SentryReporting.SentryEventBuilder.reportException(e)
            e.printStackTrace()
            acctAccess = null
        }
        // An explicit account is sent as the account number; with all accounts, a member whose
        // access list has exactly one entry is limited to that entry, and otherwise no number is
        // sent.
        if (selectedAccountNo != "All Accounts") {
            var accountNumber = selectedAccountNo
            // Long numbers with a "+" prefix are cut down to their trailing digits
            if (accountNumber.length > 10 && accountNumber.contains("+")) {
                accountNumber = accountNumber.substring(accountNumber.length % 10)
            }
            params.accountNumber = accountNumber
        } else {
            val userRole = prefs.getString("user_role", "")!!
            if (userRole.equals("member", ignoreCase = true) && acctAccess != null && acctAccess.size == 1) {
                params.accountNumber = acctAccess[0]
            }
        }
        if(this.offset == 0){
            loadedInteractions.clear()
        }
        // Worked example: if the last loaded row has time 5000, toDate becomes 4999, so the next
        // page starts strictly before rows already held.
        var lastTime = if (loadedInteractions.size == 0) -1L else loadedInteractions[loadedInteractions.size - 1].time -1
        if (lastTime != -1L) {
            params.toDate = lastTime
        }
        if(fromDate != -1L){
            params.fromDate = fromDate
        }

        // Fire and forget: the request runs on the IO dispatcher and this method returns without
        // waiting.
        CoroutineScope(Dispatchers.IO).launch(
            block = InteractionFilterCoroutine(
                this,
                params,
                needReadInteraction,
                isMember,
                offset
            )
        )
    }

    fun getCurrentFolder(): InteractionRepo.Folder {
        return presenter!!.getFolder()
    }

    override fun onInteractionsLoaded(
        pInteractionList: ArrayList<Interaction>,
        pIsFromRefresh: Boolean,
        isMessageSent: Boolean
    ) {
        pInteractionList.size
        // While a filter is applied the delivered page is discarded and history is refetched from
        // offset 0, passing whether the unread filter is on and the view's editing state as the
        // call-log flag.
        if (MessagesFragmentView.isFilterApplied()) {
            fetchHistory(0, view.getMessageFilter() == MessagesFragmentView.MessageFilter.UNREAD, view.isEditing)
        } else {
            applyInteractions(pInteractionList, pIsFromRefresh, isMessageSent)
        }
    }

    override fun onLoadComplete() {
        view.refreshList()
    }

    companion object HipaaChecker {
        /**
         * Keyed by accountNo and refilled only by setAccounts; empty until that runs.
         */
        val accountsByNumber = HashMap<String?, AssetAccount>()

        /**
         * False for numbers not in the map, including null and any lookup before setAccounts has
         * run; otherwise the account's isHIPPA flag.
         */
        fun isHipaa(pAccountNumber: String?): Boolean {
            if (accountsByNumber.size > 0 && accountsByNumber.containsKey(
                    pAccountNumber
                )
            ) {
                val isHippa = accountsByNumber[pAccountNumber]!!.isHIPPA
                return isHippa
            }
            return false
        }
    }
}
