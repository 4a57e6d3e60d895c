/*
 * Shows a conversation's reminders in a bottom sheet that can be filtered between all, due and
 * upcoming, and lets the user mark one done, edit it or remove it. The host activity hands over
 * the list to show and the conversation entity. The starting list becomes the due set, and when
 * the device is online a fetch on the fragment's lifecycle scope adds the upcoming set. Two
 * secondary sheets built in onCreateView serve this one: one picks the filter, and the other shows
 * the tapped reminder with edit and remove actions. Each applied filter refills the displayed list
 * in place, then either refreshes the adapter or closes the sheet when the result is empty.
 */
package app.chat.share

import app.adapter.ReminderAdapter
import app.api.ApiRequests
import app.feedtype.FeedTypeChecker
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.media.NetworkUtils
import app.util2.PreferenceStore
import app.util2.ReminderHelper
import app.util2.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ReminderBinding
import app.listener.ReminderIconClickListener
import app.ui.DateTimeFragment
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The fragment system uses the no-argument constructor when it re-creates the sheet, which leaves
 * the three lateinit properties unset; onCreate checks for that. The sheet passes itself to
 * ReminderAdapter as the ReminderIconClickListener, so taps on a row's icon arrive in
 * onReminderIconClick with the row's position.
 */
class ReminderBottomSheet() : BottomSheetDialogFragment(), ReminderIconClickListener {
    lateinit var hostContext: Context
    /**
     * This is the caller's own list object, not a copy, and it is the list given to the adapter.
     * The filters clear and refill it in place, so the activity's list changes along with what the
     * sheet shows.
     */
    lateinit var reminders: ArrayList<ReminderJDO>
    lateinit var entity: EntityJDO

    constructor(
        mContext: ChatActivity,
        reminderList: ArrayList<ReminderJDO>,
        mEntityJDO: EntityJDO
    ) : this() {
        hostContext = mContext
        reminders = reminderList
        entity = mEntityJDO
    }

    private val tag = "ReminderFragmentBottomSheet"
    /**
     * onViewCreated sets this to whether ReminderHelper's LiveData already held a value when the
     * sheet opened; onReminder closes the sheet for any emission while it is false.
     */
    internal var firstLoad = true
    /**
     * Lazy, so the preferences are read only when toChatMessage first needs the user id, by which
     * time hostContext has been set.
     */
    internal val preferences: SharedPreferences by lazy { PreferenceStore(hostContext).getSharedPreference() }
    private val networkHelper = NetworkUtils()
    /**
     * Copy of the starting list taken in onCreateView; it stays the due set for every later
     * filter.
     */
    internal var dueReminders: ArrayList<ReminderJDO> = ArrayList()
    /**
     * Stays empty unless the fetch fills it, and onCancel clears it again.
     */
    internal var upcomingReminders: ArrayList<ReminderJDO> = ArrayList()
    /**
     * Rebuilt on each icon tap in the same order the current filter puts rows into reminders (due
     * before upcoming for All), so the tapped position picks the same reminder.
     */
    internal var visibleReminders: ArrayList<ReminderJDO> = ArrayList()
    private var reminderNotesTv: LatoTextView? = null
    private var reminderRemoveTv: LatoTextView? = null
    private var reminderEditTv: LatoTextView? = null
    private var allReminderType: LatoTextView? = null
    private var dueReminderType: LatoTextView? = null
    private var upcomingReminderType: LatoTextView? = null
    private var cancelBtmSheetTv: LatoTextView? = null
    internal var reminderType: LatoTextView? = null
    private var reminderTypeDialog: BottomSheetDialog? = null
    internal var reminderEditBottomSheet: BottomSheetDialog? = null
    private var border1: View? = null
    private var border2: View? = null
    private var border3: View? = null
    private var googleAnalyticsHelper: AnalyticsTracker? = null
    /**
     * The reminder whose icon was last tapped; the edit, remove and delete actions all work on it.
     */
    internal var selectedReminder: ReminderJDO? = null
    private var timeHelper: TimeUtils? = null
    private var reminderTimeEditDelTv: LatoTextView? = null
    private var viewHelper: CallDialogs? = null
    private var pickerHelper: ApiRequests? = null
    private var adapter: ReminderAdapter? = null
    internal var progressBar: ProgressBar? = null
    private lateinit var contextType: FeedTypeChecker
    private lateinit var reminderContextType: FeedTypeChecker
    private var reminderHelper: ReminderHelper? = null
    /**
     * Wait dialog of the fetch; closed when a new reminder arrives and when the sheet is
     * destroyed.
     */
    internal var activeDialog: Dialog? = null

    // Allows us to handle dialog button styling in a single place
    private fun styleDialogButtons(dialogInterface: DialogInterface) {
        // The cast throws if the interface is not an androidx AlertDialog; the only caller here is
        // showDeleteDialog, whose dialog comes from an AlertDialog builder.
        val dialog = dialogInterface as AlertDialog
        // Retrieve buttons
        val button1TextView = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val button3TextView = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

        // Apply custom styling
        button1TextView.setTextColor(
            ContextCompat.getColor(
                hostContext,
                R.color.med_blue
            )
        )
        button3TextView.setBackgroundColor(
            ContextCompat.getColor(
                hostContext,
                R.color.dark_grey
            )
        )
    }


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Only the upcoming set is dropped on cancel; the due set and the caller's list keep their
        // contents.
        upcomingReminders.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (after a rotation), the sheet has no conversation or reminders
        // to show, so it closes.
        if (!this::entity.isInitialized) dismiss()
    }

    override fun onDestroy() {
        // The fetch is cancelled with the sheet, so its wait dialog is closed here.
        activeDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Selects which sets filterReminders puts into the displayed list: ALL adds due then upcoming,
     * while UPCOMMING and DUE add one set each.
     */
    enum class ReminderFilter {
        ALL, UPCOMMING, DUE
    }

     override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(hostContext)
        // The sheet opens already expanded, so the whole list shows at once instead of only the
        // peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED)
        return dialog
    }

    private lateinit var binding: ReminderBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReminderBinding.inflate(layoutInflater)
        // The filter picker and the reminder action sheet are separate dialogs built once here and
        // kept for the sheet's life. Their views are looked up with !!, so a layout lacking any of
        // these ids fails at this point.
        reminderTypeDialog = BottomSheetDialog(hostContext, R.style.MyDialogTheme)
        reminderTypeDialog!!.setContentView(R.layout.bottom_sheet_reminder_type)
        reminderEditBottomSheet = BottomSheetDialog(hostContext, R.style.MyDialogTheme)
        reminderEditBottomSheet!!.setContentView(R.layout.bottom_sheet_reminder_edit)
        reminderEditBottomSheet!!.setCanceledOnTouchOutside(true)
        reminderNotesTv =
            reminderEditBottomSheet!!.findViewById<View>(R.id.reminder_notes_tv)!! as LatoTextView
        reminderEditTv =
            reminderEditBottomSheet!!.findViewById<View>(R.id.reminder_edit_tv)!! as LatoTextView
        reminderRemoveTv =
            reminderEditBottomSheet!!.findViewById<View>(R.id.reminder_remove_tv)!! as LatoTextView
        progressBar =
            reminderEditBottomSheet!!.findViewById<View>(R.id.progressBar)!! as ProgressBar
        reminderTimeEditDelTv =
            reminderEditBottomSheet!!.findViewById<View>(R.id.reminder_time_edit_del_tv)!! as LatoTextView
        pickerHelper = ApiRequests()
        viewHelper = CallDialogs()
        timeHelper = TimeUtils(hostContext)
        // A customer is matched on the user type's value ignoring case, and that check wins over
        // the entity type; for example, a COLLAB entity whose user type is a customer gets
        // CUSTOMER_CONTEXT. Only the customer case is read later, by openEditReminder.
        if (entity.userType.value.equals(
                EntityJDO.ContactType.CUSTOMER.value,
                true
            )
        ) {
            reminderContextType = FeedTypeChecker.CUSTOMER_CONTEXT
        } else if (entity.type == EntityJDO.EntityType.COLLAB) {
            reminderContextType = FeedTypeChecker.COLLAB_CONTEXT
        } else {
            reminderContextType = FeedTypeChecker.EMPLOYEE_CONTEXT
        }
        contextType = FeedTypeChecker.EMPLOYEE_CONTEXT
        reminderTypeDialog!!.setCanceledOnTouchOutside(true)
        allReminderType =
            reminderTypeDialog!!.findViewById<View>(R.id.all_reminder_type)!! as LatoTextView
        dueReminderType =
            reminderTypeDialog!!.findViewById<View>(R.id.due_reminder_type)!! as LatoTextView
        upcomingReminderType =
            reminderTypeDialog!!.findViewById<View>(R.id.upcoming_reminder_type)!! as LatoTextView
        cancelBtmSheetTv =
            reminderTypeDialog!!.findViewById<View>(R.id.cancel_btm_sheet_tv)!! as LatoTextView
        border1 = reminderTypeDialog!!.findViewById<View>(R.id.border1)!!
        border2 = reminderTypeDialog!!.findViewById<View>(R.id.border2)!!
        border3 = reminderTypeDialog!!.findViewById<View>(R.id.border3)!!
        reminderType = binding.ReminderType
        // Tapping the filter label opens the picker. Each picker row applies its filter, and the
        // cancel row only closes the picker.
        reminderType!!.setOnClickListener { updateFilterVisibility() }
        allReminderType!!.setOnClickListener { onAllClick() }
        dueReminderType!!.setOnClickListener { onDueClick() }
        reminderEditTv!!.setOnClickListener { openEditReminder() }
        reminderRemoveTv!!.setOnClickListener { showDeleteDialog() }
        upcomingReminderType!!.setOnClickListener { onUpcomingClick() }
        cancelBtmSheetTv!!.setOnClickListener { closeTypeDialog() }
        // The starting list is copied into the due set and the visible set before any fetch, so
        // icon taps resolve even when offline and nothing upcoming arrives.
        dueReminders = ArrayList(reminders)
        visibleReminders.addAll(dueReminders)
        googleAnalyticsHelper = AnalyticsTracker.getInstance(hostContext)
        // When offline, no fetch is made: upcomingReminders stays empty and the sheet shows only
        // the starting list.
        if (networkHelper.isConnected(hostContext)) {
            lifecycleScope.launch(Dispatchers.Main) {
                // Fills upcomingReminders and shows the All list (FetchRemindersCoroutine).
                FetchRemindersCoroutine(this@ReminderBottomSheet).run()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reminderHelper = ReminderHelper.getInstance(hostContext)

        // Tapping the date and time view only sets the picker's behaviour to expanded; it does not
        // show the picker.
        binding.dateTimeView.setOnClickListener {
            reminderTypeDialog!!.getBehavior()
                .setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        // LiveData hands its current value to a new observer once the fragment is started, so a
        // value present now reaches onReminder right away. firstLoad records that case so the
        // value is handled instead of closing the sheet.
        firstLoad = reminderHelper!!.reminderLiveData.value != null
        reminderHelper!!.reminderLiveData.observe(this,
            Observer<ReminderJDO>(this::onReminder))

        // The adapter has to exist before its selectedReminder is observed, so refreshAdapter runs
        // first. A null emission is ignored.
        refreshAdapter()
        adapter?.selectedReminder?.observe(this) { reminder ->
                if (reminder != null) {
                    googleAnalyticsHelper!!.trackEvent(
                        "Resolve Reminders - Android",
                        "Done reminder from list (Android)",
                        ""
                    )
                    reminderHelper!!.markAsDone(reminder)
                }
        }
    }

    /**
     * Builds the chat message that DateTimeFragment needs from a reminder's meta data map. Text
     * fields use toString, so a missing status, msg or id becomes the text "null". createdAt,
     * senderId and msgType are cast and throw when missing or of another type, while a missing
     * convId becomes an empty string.
     */
    internal fun toChatMessage(map: HashMap<String, Any>): ChatMessageJDO {
        val message = ChatMessageJDO()
        message.status = map["status"].toString()
        message.message = map["msg"].toString()
        message.messageID = map["id"].toString()
        message.dateAdded = map["createdAt"] as Long
        message.conversationId = if ((map["convId"] != null)) map["convId"] as String else ""
        message.senderId = map["senderId"] as String
        message.type = map["msgType"] as String
        val id = preferences.getString("id", "")
        // The receiver is the conversation id with this user's id and the commas taken out; for
        // example, convId "u1,u2" with stored id "u1" gives "u2".
        message.receiverID = if (id != null) {
            (map["convId"] ?: "").toString().replace(id, "").replace(",", "")
        } else {
            null
        }
        return message
    }

    /**
     * There are three outcomes. A reminder already in the list (by equals) closes the sheet, and
     * any reminder while firstLoad is false also closes it. Otherwise the reminder is appended to
     * the displayed list, the wait dialog is closed and the adapter is refreshed. Appended
     * reminders go only into reminders, not into the due or upcoming set, so the next filter
     * change drops them.
     */
    private fun onReminder(reminder: ReminderJDO) {
        if (reminders.contains(reminder)) {
            dismiss()
            return
        }

        if (!firstLoad) {
            dismiss()
            return
        }

        reminders.add(reminder)
        if (activeDialog != null) {
            activeDialog!!.dismiss()
        }
        refreshAdapter()
    }


    /**
     * Clears the displayed list and refills it from the two sets, so anything added to it directly
     * is lost. An empty result closes the whole sheet rather than showing an empty list; for
     * example, choosing Due when dueReminders is empty dismisses it.
     */
    internal fun filterReminders(filter: ReminderFilter) {
        reminders.clear()
        when (filter) {
            ReminderFilter.ALL -> {
                reminders.addAll(dueReminders)
                reminders.addAll(upcomingReminders)
            }

            ReminderFilter.UPCOMMING -> reminders.addAll(upcomingReminders)
            ReminderFilter.DUE -> reminders.addAll(dueReminders)
        }
        if (reminders.size == 0) {
            dismiss()
        } else {
            refreshAdapter()
        }
    }


    /**
     * The adapter is built from reminders only on the first call, and later calls only notify it,
     * so reminders must be changed in place and never reassigned.
     */
    internal fun refreshAdapter() {
        if (adapter == null) {
            adapter = ReminderAdapter(hostContext, reminders, entity, this)
            binding.recyclerView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }


    private fun setTypeDialogVisible(visible: Boolean) {
        if (visible) {
            reminderTypeDialog!!.show()
        } else {
            reminderTypeDialog!!.cancel()
        }
    }

    /**
     * index is a row position in the current filter. The trimmed label text decides which sets
     * rebuild visibleReminders, in the same order filterReminders uses; for example, with two due
     * and one upcoming under All, index 2 picks the upcoming reminder. An index out of range, or a
     * label that matches none of the three, shows nothing.
     */
    override fun onReminderIconClick(index: Int) {
        visibleReminders.clear()
        if (reminderType!!.text.toString().trim() == "All") {
            visibleReminders.addAll(dueReminders)
            visibleReminders.addAll(upcomingReminders)
        }
        if (reminderType!!.text.toString().trim() == "Upcoming") {
            visibleReminders.addAll(upcomingReminders)
        }
        if (reminderType!!.text.toString().trim() == "Due") {
            visibleReminders.addAll(dueReminders)
        }
        if (index in 0..visibleReminders.size - 1) {
            selectedReminder = visibleReminders[index]
            reminderNotesTv!!.text = selectedReminder!!.note
            TimeUtils.formatDateTime(selectedReminder!!.time)
            reminderTimeEditDelTv!!.text = TimeUtils.formatDateTime(selectedReminder!!.time)
            // Inbound reminders, matched ignoring case, get no Edit option, but the remove option
            // stays.
            if (selectedReminder!!.sourceType.equals("inbound", true)) {
                reminderEditTv!!.visibility = View.GONE
            } else {
                reminderEditTv!!.visibility = View.VISIBLE
            }
            reminderEditBottomSheet!!.show()
        }
    }


    /**
     * Works only when online; otherwise it shows a toast. The progress bar shows on the action
     * sheet while DeleteRemindersCoroutine runs on the main dispatcher. Then the action sheet
     * closes and selectedReminder is taken out of all three lists.
     */
    fun removeReminder() {
        if (networkHelper.isConnected(hostContext)) {
            googleAnalyticsHelper!!.trackEvent(
                "Edit Reminder - Android",
                "Remove reminder (Android)",
                ""
            )
            CoroutineScope(Dispatchers.Main).launch {
                progressBar!!.visibility = View.VISIBLE
                DeleteRemindersCoroutine(this@ReminderBottomSheet).run()
                progressBar!!.visibility = View.GONE
                reminderEditBottomSheet!!.dismiss()
                dueReminders.remove(selectedReminder)
                upcomingReminders.remove(selectedReminder)
                reminders.remove(selectedReminder)
                // Removing the last displayed reminder closes the whole reminder sheet.
                if (reminders.isEmpty()) {
                    dismiss()
                } else {
                    refreshAdapter()
                }
            }
        } else {
            CallDialogs.showToast(hostContext, "There is no internet connection")
        }
    }

    fun closeTypeDialog() {
        setTypeDialogVisible(false)
    }

    /**
     * Hides the picker row for the filter already shown, along with its border, and shows the
     * other two; for example, with the label "Due", the Due row and border2 are hidden while All,
     * Upcoming, border1 and border3 are shown. The label is matched untrimmed here, unlike in
     * onReminderIconClick. A label matching none of the three leaves the rows as they were, and
     * the picker opens either way.
     */
    fun updateFilterVisibility() {
        when (reminderType!!.text.toString()) {
            "All" -> {
                allReminderType!!.visibility = View.GONE
                border1!!.visibility = View.GONE
                dueReminderType!!.visibility = View.VISIBLE
                upcomingReminderType!!.visibility = View.VISIBLE
                border2!!.visibility = View.VISIBLE
                border3!!.visibility = View.VISIBLE
            }

            "Due" -> {
                dueReminderType!!.visibility = View.GONE
                border2!!.visibility = View.GONE
                allReminderType!!.visibility = View.VISIBLE
                border1!!.visibility = View.VISIBLE
                upcomingReminderType!!.visibility = View.VISIBLE
                border3!!.visibility = View.VISIBLE
            }

            "Upcoming" -> {
                upcomingReminderType!!.visibility = View.GONE
                border3!!.visibility = View.GONE
                allReminderType!!.visibility = View.VISIBLE
                border2!!.visibility = View.VISIBLE
                border1!!.visibility = View.VISIBLE
                dueReminderType!!.visibility = View.VISIBLE
            }
        }
        setTypeDialogVisible(true)
    }

    fun onAllClick() {
        reminders.clear()
        reminders.addAll(dueReminders)
        reminders.addAll(upcomingReminders)
        // filterReminders rebuilds the list itself and may close the sheet when both sets are
        // empty. The label is set afterwards so that later picker openings and icon taps read the
        // new filter.
        filterReminders(ReminderFilter.ALL)
        reminderType!!.text = "All"
        setTypeDialogVisible(false)
    }

    /**
     * The label set here must match the text onReminderIconClick compares against, or icon taps
     * find no reminder.
     */
    fun onDueClick() {
        reminders.clear()
        reminders.addAll(dueReminders)
        filterReminders(ReminderFilter.DUE)
        reminderType!!.text = "Due"
        setTypeDialogVisible(false)
    }

    fun onUpcomingClick() {
        // Guards filterReminders, which would otherwise close the sheet on an empty upcoming set;
        // instead the picker stays open and the current filter is kept.
        if (upcomingReminders.size > 0) {
            reminders.clear()
            reminders.addAll(upcomingReminders)
            filterReminders(ReminderFilter.UPCOMMING)
            reminderType!!.text = "Upcoming"
            setTypeDialogVisible(false)
        } else {
            CallDialogs.showToast(hostContext, "No upcoming reminders")
        }
    }

    /**
     * Delete runs removeReminder on the reminder whose action sheet is open, and Cancel only
     * closes the dialog.
     */
    fun showDeleteDialog() {
        // Construct dialog using ViewHelper.
        val dialogBuilder = CallDialogs.createDeleteReminderDialog(hostContext)

        // Wire up actions.
        dialogBuilder
            .setPositiveButton("DELETE") { d, i -> removeReminder() }
            .setNegativeButton("Cancel") { d, i -> }

        // Show dialog.
        val dialog = dialogBuilder.create()
        // An AlertDialog's buttons exist only once it is shown, so the styling runs in the show
        // listener rather than before show().
        dialog.setOnShowListener { dialogInterface: DialogInterface ->
            styleDialogButtons(
                dialogInterface
            )
        }
        dialog.show()
    }

    /**
     * When offline, only a toast is shown. When online, the action sheet is closed before the
     * editor opens, and the editor is told whether this is a customer conversation, based on
     * reminderContextType.
     */
    fun openEditReminder() {
        if (networkHelper.isConnected(hostContext)) {
            reminderEditBottomSheet!!.dismiss()
            // Requires meta["data"] to be a HashMap in the shape toChatMessage expects. The host
            // context must implement DateTimeFragment.ResponseListener, or the cast throws.
            DateTimeFragment(
                hostContext,
                toChatMessage(selectedReminder!!.meta["data"] as HashMap<String, Any>),
                selectedReminder!!,
                reminderContextType == FeedTypeChecker.CUSTOMER_CONTEXT,
                entity,
                false,
                hostContext as DateTimeFragment.ResponseListener,
                false
            ).show(requireActivity().supportFragmentManager, "")
        } else {
            CallDialogs.showToast(hostContext, "There is no internet connection")
        }
    }


    companion object {
        const val defaultIndex = 0
    }
}
