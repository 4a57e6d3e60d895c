/*
 * Runs a server inbox search for the typed query, lists the matches, and pages in older ones as
 * the list is scrolled to its end. searchInteractions builds each request from activity state: the
 * query, the filter in force (appliedAccount, appliedFrom, appliedTo) and the rows already listed.
 * The public methods that fetchUserSearchedMessage calls change the list and the spinners. The
 * filter sheet edits only the pending copies: apply copies them into the applied fields and
 * searches again, cancel copies the applied values back, and dismissal drops the sheet and its
 * adapter. The companion's static methods take the activity, so listener objects can reach its
 * private state.
 */
package com.dalsanix.anywhereworks.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AccountAdapter
import app.adapter.InteractionAdapter
import app.api.ApiRequests2
import app.interaction.InteractionParser
import app.interactions.InteractionRepo
import app.listener.AccountFilterListener
import app.listeners.ContextMenuClickListener
import app.listeners.InboundSearchCancelListener
import app.listeners.InboundSearchClickListenerA
import app.listeners.InboundSearchClickListenerB
import app.listeners.InboundSearchClickListenerC
import app.listeners.InboundSearchClickListenerD
import app.listeners.InboundSearchDismissListener
import app.listeners.InboundSearchEditorActionListener
import app.media.NetworkUtils
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Searches the inbox on the server (ApiRequests2.fetchInbox with a search text) and lists the
 * matching interactions; a row opens MessageDetailActivityNew. A filter sheet narrows the search
 * to one account (AccountAdapter) and a period. Scrolling to the end loads older matches
 * (fetchUserSearchedMessage with doubleClick = true keeps the results shown).
 */
class InboundSearchActivity : AppCompatActivity(), AccountFilterListener {

    /**
     * Source of the access token and asset account id sent with each search; a missing key is sent
     * as an empty string.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var searchText: EditText
    private lateinit var clearButton: ImageView
    private lateinit var filterButton: ImageView
    private lateinit var filterSummary: TextView
    private lateinit var resultsList: RecyclerView
    private lateinit var progress: ProgressBar
    private lateinit var moreProgress: ProgressBar
    private lateinit var emptyText: TextView

    /**
     * The adapter is built on this same list object, so every change to it is followed by a notify
     * call.
     */
    private val results = ArrayList<Interaction>()
    private var resultsAdapter: InteractionAdapter? = null
    /**
     * Set only by the keyboard search key (trimmed, never empty) and cleared by the clear and
     * close paths. Typing alone leaves it as it was, and a non-empty value is what lets an applied
     * filter search again.
     */
    private var query = ""
    /**
     * True from runSearch until hideSearchProgress, the only place that clears it; while it is
     * true, the scroll listener asks for no further page.
     */
    private var loading = false
    /**
     * Set true by a non-empty page and false by resetSearchResults and showNoResults; scroll
     * paging needs it true.
     */
    private var hasMore = false

    /** Row 0 is the "All Accounts" entry; the others come from the asset account table. */
    private val accounts = ArrayList<AssetAccount>()
    /**
     * Exists only while the filter sheet is open (set in onFilterClick, cleared on dismiss), so
     * the account observer's notify does nothing otherwise.
     */
    private var accountAdapter: AccountAdapter? = null
    /**
     * Null when no sheet is open; refreshFilterViews then returns at once.
     */
    private var filterDialog: BottomSheetDialog? = null

    /** Filter in force: account number ("" for all) and period bounds (-1 when open). */
    private var appliedAccount = ""
    private var appliedFrom = -1L
    private var appliedTo = -1L
    /** Choices made in the open sheet; they take effect on apply and are dropped on cancel. */
    private var pendingAccount = ""
    private var pendingFrom = -1L
    private var pendingTo = -1L

    /**
     * Formats only what the sheet and the summary show; the bounds sent to the server are the raw
     * millisecond values.
     */
    private val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbound_search)
        prefs = PreferenceStore(this).getPreferences()

        searchText = findViewById(R.id.inbound_search_text)
        clearButton = findViewById(R.id.inbound_search_clear)
        filterButton = findViewById(R.id.inbound_search_filter)
        filterSummary = findViewById(R.id.inbound_search_filter_summary)
        resultsList = findViewById(R.id.inbound_search_results)
        progress = findViewById(R.id.inbound_search_progress)
        moreProgress = findViewById(R.id.inbound_search_more_progress)
        emptyText = findViewById(R.id.inbound_search_empty)

        findViewById<View>(R.id.inbound_search_back).setOnClickListener(InboundSearchClickListenerA(this, 0))
        clearButton.setOnClickListener(InboundSearchClickListenerA(this, 1))
        filterButton.setOnClickListener(InboundSearchClickListenerB(this, 0))
        findViewById<View>(R.id.inbound_search_cancel).setOnClickListener(ContextMenuClickListener(this, 9))
        searchText.setOnEditorActionListener(InboundSearchEditorActionListener(this))
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        resultsList.layoutManager = LinearLayoutManager(this)
        resultsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging needs a downward scroll, no request in flight, a further page expected
                // and at least one listed row; with 20 rows it fires once position 19 is visible.
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // The next, older page is asked for once the last row shows.
                if (dy > 0 && !loading && hasMore && results.size > 0 &&
                    manager.findLastVisibleItemPosition() >= results.size - 1
                ) {
                    runSearch(true)
                }
            }
        })

        // Row 0 carries a display label as its accountNo; onItemClick maps that row to an empty
        // pendingAccount, so the label is never sent.
        val all = AssetAccount()
        all.accountNo = "All Accounts"
        all.title = "All"
        all.isSelected = true
        accounts.add(all)
        // Refills the same list object the AccountAdapter holds, keeping the row 0 instance and
        // marking the row whose accountNo equals pendingAccount, so a table change while the sheet
        // is open keeps the choice.
        AssetAccountRepository(this).getAllActiveAssetAccounts().observe(this) { list ->
            val first = accounts[0]
            accounts.clear()
            accounts.add(first)
            for (account in list) {
                account.isSelected = account.accountNo == pendingAccount
                accounts.add(account)
            }
            // Row 0 is marked only when no account is pending; if the pending account is no longer
            // in the table, no row is marked.
            first.isSelected = pendingAccount.isEmpty()
            accountAdapter?.notifyDataSetChanged()
        }
        AnalyticsTracker.getInstance(this).trackScreen("Inbound Search Screen")
    }

    /**
     * Back clears the text and the query and finishes the screen through the companion instead of
     * the default handling.
     */
    override fun onBackPressed() {
        finishAndClearSearchQuery(this)
    }

    /** Account row picked in the filter sheet. */
    override fun onItemClick(position: Int) {
        // Changes only the sheet's pending choice: exactly one row is marked, and row 0 means all
        // accounts, which is sent as no account number.
        if (position < 0 || position >= accounts.size) return
        for (i in accounts.indices) accounts[i].isSelected = i == position
        pendingAccount = if (position == 0) "" else accounts[position].accountNo
        accountAdapter?.notifyDataSetChanged()
    }

    private fun runSearch(nextPage: Boolean) {
        // Offline, the request is not started and loading is not set, so a later scroll or search
        // key can try again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            CallDialogs.showToast(this, "There is no internet connection")
            return
        }
        loading = true
        // Launched in lifecycleScope, so the coroutine is cancelled when the activity is
        // destroyed; nextPage is passed through to fetchUserSearchedMessage unchanged.
        lifecycleScope.launch { fetchUserSearchedMessage(this@InboundSearchActivity, nextPage) }
    }

    // ---- called by fetchUserSearchedMessage ----

    fun resetSearchResults() {
        // Empties the list so a fresh search starts from a blank screen with paging off.
        results.clear()
        hasMore = false
        resultsAdapter?.notifyDataSetChanged()
        emptyText.visibility = View.GONE
    }

    /** The centre spinner for a new search, the small bottom one for an older page. */
    fun showTimeProgress(nextPage: Boolean) {
        if (nextPage) moreProgress.visibility = View.VISIBLE else progress.visibility = View.VISIBLE
    }

    fun hideSearchProgress() {
        loading = false
        progress.visibility = View.GONE
        moreProgress.visibility = View.GONE
    }

    /**
     * Runs on the IO dispatcher. Returns the matches of the query (older than the last one shown
     * when results are already listed), or null when there are none or the request fails.
     */
    fun searchInteractions(): List<Interaction>? {
        try {
            // The upper bound is the applied end or one less than the last listed row's time,
            // whichever is lower. With no end set and a last time of 1000, 999 is sent; with an
            // end of 500, 500 stays.
            var to = appliedTo
            if (results.size > 0) {
                val before = results[results.size - 1].time - 1
                if (to == -1L || before < to) to = before
            }
            val accountNumbers = ArrayList<String>()
            // An empty list asks for every account.
            if (appliedAccount.isNotEmpty()) accountNumbers.add(appliedAccount)
            // Bounds of -1 go out as empty strings, leaving that side of the period open.
            val response = ApiRequests2.fetchInbox(
                query,
                prefs.getString("fullAuth_accessToken", ""),
                prefs.getString("asset_account_id", ""),
                if (appliedFrom == -1L) "" else appliedFrom.toString(),
                if (to == -1L) "" else to.toString(),
                accountNumbers
            )
            // Any other status falls through to the final null, so a failed request looks the same
            // to the caller as no matches.
            if (response.responseStatusCode == 200) {
                val list = InteractionParser.parseInteractions(response.responseData).interactionList
                return if (list.isEmpty()) null else list
            }
        } catch (e: Exception) {
            // The exception is reported through SentryReporting and logged, then null is returned
            // as for an empty answer.
            SentryReporting.reportException(e)
            e.printStackTrace()
        }
        return null
    }

    fun showSearchResults(list: List<Interaction>, nextPage: Boolean) {
        // A new search replaces the list. A next page is appended, skipping interactions already
        // listed (by their equals), so overlapping pages show each row once.
        if (!nextPage) results.clear()
        for (interaction in list) {
            if (!results.contains(interaction)) results.add(interaction)
        }
        // Paging continues while pages come back non-empty.
        hasMore = list.isNotEmpty()
        // The adapter is built on the first results and only notified afterwards.
        if (resultsAdapter == null) {
            resultsAdapter = InteractionAdapter(this, results, resultListener, false, InteractionRepo.Folder.INBOX)
            resultsList.adapter = resultsAdapter
        } else {
            resultsAdapter!!.notifyDataSetChanged()
        }
        emptyText.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    /** No (more) matches: the text shows only when nothing is listed. */
    fun showNoResults() {
        hasMore = false
        emptyText.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openResult(position: Int) {
        if (position < 0 || position >= results.size) return
        AnalyticsTracker.getInstance(this).trackEvent("Message Viewed", "Search", "")
        val intent = Intent(this, MessageDetailActivityNew::class.java)
        val bundle = Bundle()
        // The whole list and the row's index go along, so the detail screen can page through every
        // result starting from the tapped one.
        bundle.putParcelableArrayList("interaction_list", results)
        bundle.putInt("current_interaction_position", position)
        bundle.putSerializable("inbox_type", InteractionRepo.Folder.INBOX)
        // subList(1, …) drops the All Accounts row, and it is copied into a new ArrayList because
        // the bundle call takes an ArrayList.
        bundle.putParcelableArrayList("asset_account_list", ArrayList(accounts.subList(1, accounts.size)))
        intent.putExtra("bundle_detail", bundle)
        startActivity(intent)
    }

    private val resultListener = object : InteractionAdapter.InteractionListener {
        // Tap, avatar tap and long tap all open the detail screen.
        override fun onItemClick(position: Int) = openResult(position)
        override fun onAvatarClick(position: Int) = openResult(position)
        override fun onItemLongClick(position: Int) = openResult(position)
        override fun onFolderAction(folder: InteractionRepo.Folder, position: Int) {
            if (position < 0 || position >= results.size) return
            // The move goes through the Inbox repo; when no repo comes back, the row is still
            // removed locally.
            InteractionRepo.RepoFactory.forFolder(InteractionRepo.Folder.INBOX)
                ?.moveInteractions(folder, listOf(results[position]), false)
            results.removeAt(position)
            // Only that row is animated out, and the positions after it shift down by one.
            resultsAdapter?.notifyItemRemoved(position)
        }
    }

    private fun refreshFilterViews() {
        val dialog = filterDialog ?: return
        val start = dialog.findViewById<TextView>(R.id.filter_start_date)!!
        val end = dialog.findViewById<TextView>(R.id.filter_end_date)!!
        // Reads the pending values, so the sheet shows the current choice; -1 shows the
        // placeholder labels.
        start.text = if (pendingFrom == -1L) getString(R.string.screens_c_start_date) else dateFormat.format(Date(pendingFrom))
        end.text = if (pendingTo == -1L) getString(R.string.screens_c_end_date) else dateFormat.format(Date(pendingTo))
    }

    private fun refreshFilterSummary() {
        // Built from the applied values. An account with only a start date gives "<account>  |
        // <start> - ", and no filter at all hides the summary and greys the filter icon.
        val parts = ArrayList<String>()
        if (appliedAccount.isNotEmpty()) parts.add(appliedAccount)
        if (appliedFrom != -1L || appliedTo != -1L) {
            parts.add(
                (if (appliedFrom == -1L) "" else dateFormat.format(Date(appliedFrom))) + " - " +
                        (if (appliedTo == -1L) "" else dateFormat.format(Date(appliedTo)))
            )
        }
        filterSummary.text = parts.joinToString("  |  ")
        filterSummary.visibility = if (parts.isEmpty()) View.GONE else View.VISIBLE
        filterButton.setColorFilter(
            ContextCompat.getColor(this, if (parts.isEmpty()) R.color.dark_grey else R.color.link_blue)
        )
    }

    private fun pickDate(forStart: Boolean) {
        val calendar = Calendar.getInstance()
        // The picker opens on the pending value for that side, or on today when it is -1.
        val current = if (forStart) pendingFrom else pendingTo
        if (current != -1L) calendar.timeInMillis = current
        DatePickerDialog(this, { _, year, month, day ->
            val picked = Calendar.getInstance()
            // set leaves the milliseconds of now in place, hence the next line; a start becomes
            // midnight at the beginning of the picked day.
            picked.set(year, month, day, 0, 0, 0)
            picked.set(Calendar.MILLISECOND, 0)
            if (forStart) {
                pendingFrom = picked.timeInMillis
            } else {
                // The end date takes in the whole picked day.
                picked.set(Calendar.HOUR_OF_DAY, 23)
                picked.set(Calendar.MINUTE, 59)
                picked.set(Calendar.SECOND, 59)
                // The end thus lands on 23:59:59.000 of the picked day, in the device time zone.
                pendingTo = picked.timeInMillis
            }
            // Only the sheet's labels change; the search waits for apply.
            refreshFilterViews()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    companion object {

        @JvmStatic
        fun onBackClick(activity: InboundSearchActivity) {
            activity.onBackPressed()
        }

        /** Clears the text and the results; the filter stays. */
        @JvmStatic
        fun onClearClick(activity: InboundSearchActivity) {
            activity.searchText.text?.clear()
            // Clearing the query as well means a later filter apply does not search again.
            activity.query = ""
            activity.resetSearchResults()
        }

        /** Opens the filter sheet with the filter in force. */
        @JvmStatic
        fun onFilterClick(activity: InboundSearchActivity) {
            // The sheet starts from the filter in force, not from choices left by an earlier
            // cancelled sheet.
            activity.pendingAccount = activity.appliedAccount
            activity.pendingFrom = activity.appliedFrom
            activity.pendingTo = activity.appliedTo
            for (account in activity.accounts) account.isSelected = false
            // An empty pendingAccount matches no row (row 0's accountNo is its label) and gives
            // -1; both -1 and 0 fall back to marking row 0.
            val selected = activity.accounts.indexOfFirst { it.accountNo == activity.pendingAccount }
            activity.accounts[if (selected > 0) selected else 0].isSelected = true

            // A new sheet and a new AccountAdapter on the same accounts list are made on each
            // open.
            val dialog = BottomSheetDialog(activity)
            dialog.setContentView(R.layout.dialog_inbound_search_filter)
            activity.filterDialog = dialog
            val accountList = dialog.findViewById<RecyclerView>(R.id.filter_account_list)!!
            accountList.layoutManager = LinearLayoutManager(activity)
            activity.accountAdapter = AccountAdapter(activity, activity.accounts, activity)
            accountList.adapter = activity.accountAdapter
            for (id in intArrayOf(R.id.filter_option_any, R.id.filter_option_today, R.id.filter_option_week, R.id.filter_option_month)) {
                dialog.findViewById<View>(id)!!.setOnClickListener(InboundSearchClickListenerC(activity, 1))
            }
            dialog.findViewById<View>(R.id.filter_start_date)!!.setOnClickListener(InboundSearchClickListenerD(activity, 0))
            dialog.findViewById<View>(R.id.filter_end_date)!!.setOnClickListener(InboundSearchClickListenerD(activity, 1))
            dialog.findViewById<View>(R.id.filter_reset)!!.setOnClickListener(InboundSearchClickListenerC(activity, 0))
            dialog.findViewById<View>(R.id.filter_apply)!!.setOnClickListener(InboundSearchClickListenerB(activity, 1))
            // Cancel restores the pending values. Dismissal, which also follows apply and cancel,
            // clears the sheet and adapter references.
            dialog.setOnCancelListener(InboundSearchCancelListener(activity))
            dialog.setOnDismissListener(InboundSearchDismissListener(activity))
            activity.refreshFilterViews()
            dialog.show()
        }

        /** Puts the sheet's choices in force and searches again when there is a query. */
        @JvmStatic
        fun onApplyFilterClick(activity: InboundSearchActivity) {
            // Only a period with both ends set is checked. A start picked on a later day than the
            // end shows a toast and leaves the sheet open with nothing applied.
            if (activity.pendingFrom != -1L && activity.pendingTo != -1L && activity.pendingFrom > activity.pendingTo) {
                CallDialogs.showToast(activity, "Start date must be before end date")
                return
            }
            activity.appliedAccount = activity.pendingAccount
            activity.appliedFrom = activity.pendingFrom
            activity.appliedTo = activity.pendingTo
            // Dismissing, not cancelling, keeps the pending values that were just applied.
            activity.filterDialog?.dismiss()
            activity.refreshFilterSummary()
            // Without a query, the filter is only stored and summarised.
            if (activity.query.isNotEmpty()) activity.runSearch(false)
        }

        /** All accounts, any time, in the sheet; nothing takes effect until apply. */
        @JvmStatic
        fun onResetFilterClick(activity: InboundSearchActivity) {
            activity.pendingFrom = -1L
            activity.pendingTo = -1L
            // onItemClick(0) marks the All row and sets pendingAccount to empty.
            activity.onItemClick(0)
            activity.refreshFilterViews()
        }

        /**
         * Period preset; the view's tag is the number of days back (0 = any time, 1 = today).
         */
        @JvmStatic
        fun onFilterOptionClick(activity: InboundSearchActivity, view: View) {
            // A tag that is missing or not a number counts as 0.
            val days = (view.tag as? String)?.toIntOrNull() ?: 0
            if (days == 0) {
                activity.pendingFrom = -1L
                activity.pendingTo = -1L
            } else {
                val calendar = Calendar.getInstance()
                // The end is now, not the end of today.
                activity.pendingTo = calendar.timeInMillis
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                // For 7 days, midnight today moves back six days, so the period covers today and
                // the six days before it; for 1 day, it stays at midnight today.
                calendar.add(Calendar.DATE, 1 - days)
                activity.pendingFrom = calendar.timeInMillis
            }
            activity.refreshFilterViews()
        }

        @JvmStatic
        fun onStartDateClick(activity: InboundSearchActivity) {
            activity.pickDate(true)
        }

        @JvmStatic
        fun onEndDateClick(activity: InboundSearchActivity) {
            activity.pickDate(false)
        }

        /** Cancel (back or outside tap) drops the sheet's choices. */
        @JvmStatic
        fun onFilterDialogCancelled(activity: InboundSearchActivity) {
            // The account rows are not unmarked here; onFilterClick marks them again on the next
            // open.
            activity.pendingAccount = activity.appliedAccount
            activity.pendingFrom = activity.appliedFrom
            activity.pendingTo = activity.appliedTo
        }

        @JvmStatic
        fun onFilterDialogDismissed(activity: InboundSearchActivity) {
            // With both cleared, refreshFilterViews returns early and the account observer
            // notifies nothing.
            activity.filterDialog = null
            activity.accountAdapter = null
        }

        /** Keyboard search key: runs a new search for the typed text. */
        @JvmStatic
        fun onSearchEditorAction(activity: InboundSearchActivity, actionId: Int): Boolean {
            // Other actions return false and get the default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
            val text = activity.searchText.text.toString().trim()
            // An empty field consumes the key but keeps the previous query and results.
            if (text.isEmpty()) return true
            activity.query = text
            ChatUtils.hideKeyboard(activity)
            activity.runSearch(false)
            return true
        }

        @JvmStatic
        fun finishAndClearSearchQuery(activity: InboundSearchActivity) {
            activity.searchText.text?.clear()
            activity.query = ""
            activity.finish()
        }

        /** The Cancel text: closes the keyboard and the screen. */
        @JvmStatic
        fun closeSearch(activity: InboundSearchActivity) {
            ChatUtils.hideKeyboard(activity)
            finishAndClearSearchQuery(activity)
        }
    }
}
