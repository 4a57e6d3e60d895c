/*
 * Runs a bottom sheet where the user picks a reminder time for a new reminder, an edit or a
 * snooze. onCreateView inflates ReminderSheetBinding, caches its views and builds the presenter,
 * TimeUtils and ReminderHelper from mContext. onViewCreated then wires clicks to onClick, attaches
 * the picker listeners, observes reminderHelper.reminderLiveData and preselects an option. Each
 * preset option goes through selectReminderOption, which stores selectedOption and selectedTime
 * and repaints the six option tiles. The set_reminder click checks that selectedTime lies in the
 * future, then snoozes through ReminderHelper or saves through the presenter, which reaches back
 * through the InviteView methods for the note text, the progress dialog and responses.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.ui.contract.ChatSyncStore
import app.ui.contract.DialogView
import app.ui.contract.InviteView
import app.util2.AnalyticsTracker
import app.util2.PreferenceStore
import app.util2.ReminderHelper
import app.util2.TimeUtils
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ReminderSheetBinding
import presenters.ReminderFragmentPresenter
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * Bottom sheet for choosing a reminder time, in INBOUND or CHAT mode depending on which secondary
 * constructor built it. mContext, entity and reminderType are set only by those constructors, and
 * onCreateView reads mContext, so a sheet that the system re-creates without them closes.
 */
class DateTimeFragment() : BottomSheetDialogFragment(), View.OnClickListener, InviteView {
    /**
     * Assigned in onCreateView, so anything that touches the binding-backed tiles
     * (selectReminderOption, resetOptionColors, onClick) can run only after the view exists.
     */
    private lateinit var binding: ReminderSheetBinding
    lateinit var tomorrowLayout: LinearLayout
    lateinit var thisWeekLayout: LinearLayout
    lateinit var customLayout: LinearLayout
    lateinit var reminderLayout: LinearLayout
    lateinit var parentLayout: LinearLayout
    /**
     * True once the custom tile is used, false after any preset tile; for a new reminder it picks
     * the "Custom" or "Default time options" analytics label.
     */
    private var customMode:Boolean = false
    lateinit var reminderNoteParent:LinearLayout
    lateinit var tomorrowDate: LatoTextView
    lateinit var setReminderTitle: LatoTextView
    lateinit var setReminderTime: LatoTextView
    lateinit var tomorrowTitle: LatoTextView
    lateinit var thisWeekTitle: LatoTextView
    lateinit var customTitle: LatoTextView
    lateinit var thisWeekDate: LatoTextView
    lateinit var customDate: LatoTextView
    lateinit var chooseTime: LatoTextView
    lateinit var setReminder: LatoTextView
    lateinit var timePicker: SingleDateAndTimePicker
    lateinit var chatMessageJDO: ChatMessageJDO
    lateinit var mContext: Context
    lateinit var entity: EntityJDO
    lateinit var timeHelper: TimeUtils
    lateinit var presenter: ChatSyncStore
    private lateinit var notesContent: LatoEditText
    lateinit var reminderType: DateTimeFragment.ReminderType
    /**
     * Label of the last option passed to selectReminderOption, or "" on the custom preselection
     * path; the chooseTime listener compares it with the tomorrow and thisWeek strings.
     */
    private var selectedOption: String = ""
    /**
     * Time sent on save or snooze, compared with TimeUtils.getActualTime() and filled from
     * Date.getTime() on the custom path. It starts at 0, and set_reminder rejects any value not
     * greater than the current time, so 0 never gets saved.
     */
    private var selectedTime: Long = 0
    /**
     * Passed through to presenter.sendMessage and presenter.updateMessage; the INBOUND constructor
     * forces it to true.
     */
    private var shouldNotify: Boolean = false
    private lateinit var setCustomTime: LatoTextView
    private lateinit var dateAndTimePicker: SingleDateAndTimePicker
    lateinit var dateTimePickerView: View
    private lateinit var selectedDateTV: LatoTextView
    lateinit var remindMeLayout:LinearLayout
    lateinit var timePickerLayout:LinearLayout
    /**
     * Null means a new reminder; non-null switches set_reminder to the edit or snooze paths and
     * drives the preselection at the end of onViewCreated.
     */
    private var reminder: ReminderJDO? = null
    private val logTag = "ReminderFragment"
    lateinit var reminderHeadingTV: LatoTextView
    lateinit var reminderHeadingForTimePicker : LatoTextView
    lateinit var customTitleForTimePicker: LatoTextView
    /**
     * Turns set_reminder into a snooze and retitles the sheet in onViewCreated.
     */
    private var isSnoozing = false
    /**
     * Progress dialog shown while snoozing and exposed through getDialog2 and setDialog; the
     * reminderLiveData observer dismisses it only when this field is non-null.
     */
    private var dialog: Dialog? = null
    private lateinit var analyticsHelper: AnalyticsTracker
    private var selectedDateText = ""
    lateinit var interaction: Interaction
    private lateinit var reminderHelper: ReminderHelper
    /**
     * Only chooses between the "from banner" and "from list" snooze analytics labels.
     */
    private var fromBanner = false
    /**
     * Receives the string the presenter hands to showInviteCode.
     */
    interface ResponseListener {
        fun onResponse(response: String)
    }
    private var responseListener: ResponseListener? = null

    /**
     * INBOUND mode: the reminder is stored only when non-null (the field is already null
     * otherwise) and shouldNotify is forced true. chatMessageJDO stays uninitialized; for this
     * mode the non-snoozing set_reminder path calls saveInteraction, which does not read it.
     */
    constructor (
        pContext: Context,
        interaction: Interaction,
        reminder: ReminderJDO?,
        responseListener: ResponseListener?,
        entity: EntityJDO
    ) : this() {
        this.mContext = pContext
        this.interaction = interaction
        this.reminderType = ReminderType.INBOUND
        analyticsHelper = AnalyticsTracker.getInstance(mContext)
        this.responseListener = responseListener
        if (reminder != null) {
            this.reminder = reminder
        }
        shouldNotify = true
        this.entity = entity
    }

    /**
     * CHAT mode: chatMessageJDO is set only when non-null. When it is absent, the snooze branch of
     * set_reminder takes createdAt from the reminder's meta instead of from the message.
     */
    constructor(
        pContext: Context,
        chatMessageJDO: ChatMessageJDO?,
        reminder: ReminderJDO?,
        shouldNotify: Boolean,
        pEntity: EntityJDO,
        isSnoozing: Boolean,
        responseListener: ResponseListener?,
        fromBanner: Boolean
    ) : this() {
        this.mContext = pContext
        if (chatMessageJDO != null) {
            this.chatMessageJDO = chatMessageJDO
        }
        this.reminder = reminder
        this.shouldNotify = shouldNotify
        this.entity = pEntity
        this.reminderType = ReminderType.CHAT
        this.isSnoozing = isSnoozing
        this.responseListener = responseListener
        this.fromBanner = fromBanner
        analyticsHelper = AnalyticsTracker.getInstance(mContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (after a rotation) through the no-argument constructor, the
        // sheet has no context, entity or mode, so it closes.
        if (!this::mContext.isInitialized) dismiss()
    }

    /**
     * Defers to BottomSheetDialogFragment, whose dialog is the BottomSheetDialog that the show
     * listener in onViewCreated casts to.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    enum class ReminderType {
        INBOUND,
        CHAT
    }

    /**
     * Clears the selected state and colors of all six tiles, then compares option with string
     * resources to choose where selectedTime comes from and which tile to highlight. A string that
     * matches none, such as "", falls into the custom branch. There selectedTime takes the
     * existing reminder's time when there is one and is left unchanged otherwise.
     */
    private fun selectReminderOption(option: String) {
        hideKeyboard()
        selectedOption = option
        setReminderTime.setText(option.toString() + "")
        // Rewrites the tomorrow and this-week labels with the presenter's values, so text the
        // chooseTime listener put there is replaced on every option change.
        updateDefaultTimeLabels()
        binding.thirtyMinutesLayout.setSelected(false)
        binding.oneHourLayout.setSelected(false)
        binding.threeHoursLayout.setSelected(false)
        tomorrowLayout.setSelected(false)
        thisWeekLayout.setSelected(false)
        customLayout.setSelected(false)
        resetOptionColors()
        // Matching is against resolved resource strings, so callers must pass labels read from the
        // same resources, as onClick does.
        if (option == resources.getString(R.string.reminder_last_sync_time)) {
            selectedTime = presenter.getLastSyncTime()
            binding.thirtyMinutesLayout.setSelected(!binding.thirtyMinutesLayout.isSelected)
            binding.thirtyMinutesTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            binding.thirtyMinutesLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        } else if (option == resources.getString(R.string.unread_messages_count)) {
            selectedTime = presenter.getUnreadCount()
            binding.oneHourLayout.setSelected(!binding.thirtyMinutesLayout.isSelected)
            binding.oneHourTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            binding.oneHourLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        } else if (option == resources.getString(R.string.latest_message_timestamp)) {
            selectedTime = presenter.getLastMessageId()
            binding.threeHoursLayout.setSelected(!binding.thirtyMinutesLayout.isSelected)
            binding.threeHoursTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            binding.threeHoursLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        } else if (option == resources.getString(R.string.tomorrow)) {
            selectedTime = presenter.getMessageCount()
            tomorrowLayout.setSelected(!tomorrowLayout.isSelected)
            tomorrowTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            tomorrowDate.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            tomorrowLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        } else if (option == resources.getString(R.string.thisWeek)) {
            selectedTime = presenter.getCurrentTime()
            thisWeekLayout.setSelected(!thisWeekLayout.isSelected)
            thisWeekTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            thisWeekDate.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            thisWeekLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        } else {
            // Example: editing a reminder set three weeks ahead reaches here with "", so
            // selectedTime becomes reminder.time and pressing Set unchanged resubmits that time. A
            // reminder time already in the past would then be refused by the current-time check.
            reminder?.let { selectedTime = it.time }
            customLayout.setSelected(!customLayout.isSelected)
            customTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            customDate.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
            customLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
        }
        // Enabled after any option, because set_reminder itself rejects a non-future selectedTime.
        setSetButtonEnabled(true)
    }
    /**
     * Assigned only in the dialog's show listener; the state callback reads it, so it is not
     * available before the sheet is shown.
     */
    lateinit var bottomSheetBehavior : BottomSheetBehavior<FrameLayout>
    /**
     * Uses notesContent's window token, so it can run only after onCreateView has assigned
     * notesContent.
     */
    private fun hideKeyboard() {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(notesContent.windowToken, 0)
    }

    /**
     * Presenter callback: the sheet closes once the presenter reports success.
     */
    override fun onInviteSent() {
        dismiss()
    }

    /**
     * The presenter reads the note text through this InviteView method.
     */
    override fun getInviteCode(): String {
        return notesContent.text.toString()
    }

    /** The time picker's change (DateTimePickListener): the label shows the option and the picked time. */
    fun onDatePicked(date: Date) {
        // Stored for the chooseTime listener, which prefixes the tomorrow or this-week label with
        // it.
        selectedDateText = presenter.formatDate(date.time)

        setReminderTime.text = selectedOption + " " + selectedDateText
        date.toString()
    }

    /** The custom date-and-time picker's change (DatePickedListener mode 1). */
    fun onPickerDateChanged(date: Date) {
        // Both times go through presenter.getThreadTitle; equal titles put "Today" and the
        // formatted time in selectedDateTV, otherwise the preview text is shown. customDate gets
        // the preview text in both cases.
        val serverTime: Long = timeHelper.getActualTime()
        if (presenter.getThreadTitle(serverTime) == presenter.getThreadTitle(date.time)) {
            selectedDateTV.setText("Today  " + presenter.formatDate(date.time))
            customDate.setText(presenter.getPreviewText(date.time).toString() + "")
        } else {
            selectedDateTV.setText(presenter.getPreviewText(date.time))
            customDate.setText(presenter.getPreviewText(date.time).toString() + "")
        }
    }

    /**
     * Both labels are filled from presenter values rather than computed here.
     */
    fun updateDefaultTimeLabels() {
        tomorrowDate.text = presenter.getSessionToken()
        thisWeekDate.text = presenter.getChannelId()
    }

    /**
     * Returns all six tiles to the border_light_gray background and light text. It also blanks
     * customDate, so the custom tile shows a date only after set_custom_time or the custom
     * preselection writes it again.
     */
    private fun resetOptionColors() {
        binding.thirtyMinutesLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        binding.oneHourLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        binding.threeHoursLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        tomorrowLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        thisWeekLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        customLayout.setBackground(mContext.getDrawable(R.drawable.border_light_gray))
        binding.thirtyMinutesTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        binding.oneHourTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        binding.threeHoursTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        tomorrowTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        thisWeekTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        customTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light))
        tomorrowDate.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray1))
        thisWeekDate.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray1))
        customDate.text = ""
    }

    /**
     * Back press or an outside tap also closes the keyboard that the notes field may have opened.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        hideKeyboard()
    }

    /**
     * InviteView accessor for the stored progress dialog; setDialog writes the same field.
     */
    override fun getDialog2(): Dialog? {
        return dialog
    }

    /**
     * Builds a progress dialog through DialogViewHelper with this fragment as the view and returns
     * it without storing it.
     */
    override fun createDialog(pContext: Context, message: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Dispatches by view id for every view registered in onViewCreated; view!! assumes the
     * framework passes a view.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            // Opening the custom picker does not change selectedTime; that happens only when
            // set_custom_time is pressed.
            R.id.custom_layout -> {
                hideKeyboard()
                customMode = true
                setSetButtonEnabled(true)
                customLayout.setSelected(!customLayout.isSelected)
                binding.thirtyMinutesLayout.setSelected(false)
                binding.oneHourLayout.setSelected(false)
                binding.threeHoursLayout.setSelected(false)
                tomorrowLayout.setSelected(false)
                thisWeekLayout.setSelected(false)
                dateTimePickerView.visibility = View.VISIBLE
                reminderLayout.visibility = View.GONE
                // Labels and colors are reset before the custom tile is highlighted, because
                // resetOptionColors repaints all six tiles, the custom one included.
                updateDefaultTimeLabels()
                resetOptionColors()
                customTitle.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
                customDate.setTextColor(ContextCompat.getColor(mContext, R.color.app_bg))
                customLayout.setBackground(mContext.getDrawable(R.drawable.filled_blue))
            }

            R.id.parent_layout -> hideKeyboard()

            // Every preset clears customMode before selecting, so a later save reports the
            // default-options analytics label.
            R.id.one_hour_layout -> {
                customMode = false
                selectReminderOption(resources.getString(R.string.unread_messages_count))
            }

            R.id.thirty_minutes_layout -> {
                customMode = false
                selectReminderOption(resources.getString(R.string.reminder_last_sync_time))

            }

            R.id.three_hours_layout -> {
                customMode = false
                selectReminderOption(resources.getString(R.string.latest_message_timestamp))
            }

            R.id.tomorrow_layout -> {
                customMode = false
                selectReminderOption(resources.getString(R.string.tomorrow))
            }

            R.id.this_week_layout -> {
                customMode = false
                selectReminderOption(resources.getString(R.string.thisWeek))
            }

            // Returns from the picker to the option list, takes selectedTime from the picker's
            // current date and writes the preview text into the custom tile.
            R.id.set_custom_time -> {
                reminderLayout.visibility = View.VISIBLE
                dateTimePickerView.visibility = View.GONE
                selectedTime = dateAndTimePicker.getDate().getTime()
                customDate.setText(presenter.getPreviewText(dateAndTimePicker.getDate().getTime())
                    .toString() + "")
            }

            // The time must be strictly later than TimeUtils' current time. Example: a
            // selectedTime equal to now, or 0 when nothing was chosen, shows the toast and the
            // sheet stays open.
            R.id.set_reminder -> {
                val currentTime: Long = TimeUtils(mContext).getActualTime()
                if (selectedTime > currentTime) {
                    // Snoozing needs a createdAt: it comes from the chat message's dateAdded when
                    // that message was supplied, otherwise from the reminder's meta.
                    if (isSnoozing) {
                        if (this::chatMessageJDO.isInitialized) {
                            if (fromBanner){
                                analyticsHelper.trackEvent(
                                    "Navigate Reminders - Android",
                                    "Snoozed reminder from banner (Android)",
                                    ""
                                )
                            }else{
                                analyticsHelper.trackEvent(
                                    "Navigate Reminders - Android",
                                    "Snoozed reminder from list (Android)",
                                    ""
                                )
                            }
                            // The sheet is not dismissed here; the progress dialog stays up until
                            // reminderHelper.reminderLiveData emits, and the observer then closes
                            // both.
                            dialog = DialogView.DialogViewHelper.showProgressDialog(this, "Snoozing reminder", mContext)
                            // reminder!! requires a reminder whenever a snooze is started with a
                            // chat message.
                            reminderHelper.snoozeReminder(
                                reminder!!,
                                selectedTime,
                                entity,
                                chatMessageJDO.dateAdded
                            )
                        }else {
                            // Without a reminder, or without a "data" key in its meta, the click
                            // does nothing: no progress dialog, no analytics and no snooze.
                            if (reminder != null) {
                                val meta = reminder!!.meta
                                if (meta != null && meta.containsKey("data")) {
                                    dialog = DialogView.DialogViewHelper.showProgressDialog(this, "Snoozing reminder", mContext)
                                    val reminderMeta: JSONObject
                                    // Stays 0 when "createdAt" is missing or the JSON step throws
                                    // JSONException; the snooze still goes ahead with 0.
                                    var createdAt: Long = 0
                                    try {
                                        // meta["data"] must be a Map; the JSONObject(Map)
                                        // constructor turns its entries into JSON fields.
                                        reminderMeta = JSONObject(meta["data"] as Map<*, *>)
                                        if (reminderMeta.has("createdAt")) {
                                            createdAt = reminderMeta.getLong("createdAt")
                                        }
                                    } catch (e: JSONException) {
                                        Log.d(logTag,"the exception is " + e.message)
                                        e.printStackTrace()
                                    }
                                    if (fromBanner) {
                                        analyticsHelper.trackEvent(
                                            "Navigate Reminders - Android",
                                            "Snoozed reminder from banner (Android)",
                                            ""
                                        )
                                    } else {
                                        analyticsHelper.trackEvent(
                                            "Navigate Reminders - Android",
                                            "Snoozed reminder from list (Android)",
                                            ""
                                        )
                                    }
                                    reminderHelper.snoozeReminder(
                                        reminder!!,
                                        selectedTime,
                                        entity,
                                        createdAt
                                    )
                                }
                            }
                        }
                    } else {
                        // The sheet is dismissed before the presenter call, so these save paths do
                        // not wait for a result the way the snooze paths do.
                        dismiss()
                        // INBOUND saves the interaction with the chosen time only; the note text
                        // is not sent.
                        if (reminderType == ReminderType.INBOUND) {
                            presenter.saveInteraction(interaction, selectedTime)
                        } else if (reminder != null) {
                            // Editing sends the note field's current text and the time under the
                            // keys "note" and "time", together with the existing reminder's id.
                            val data: JSONObject = JSONObject()
                            data.put("note", notesContent.getText().toString())
                            data.put(
                                "time",
                                selectedTime
                            )
                            analyticsHelper.trackEvent(
                                "Edit Reminder - Android",
                                "Edit reminder (Android)",
                                ""
                            )
                            presenter.sendMessage(
                                chatMessageJDO,
                                entity,
                                reminder!!.id,
                                data,
                                shouldNotify
                            )
                        } else {
                            // A new CHAT reminder picks one of four analytics labels from
                            // customMode and from whether chatMessageJDO.note has non-blank text.
                            // The note checked is the message's own note, not the field's text.
                            if (customMode) {
                                if (chatMessageJDO.note != null && chatMessageJDO.note.trim() != "") {
                                    analyticsHelper.trackEvent(
                                        "Set Reminder - Android",
                                        "Set reminder - Custom - With Notes (Android)",
                                        ""
                                    )
                                } else {
                                    analyticsHelper.trackEvent(
                                        "Set Reminder - Android",
                                        "Set reminder - Custom (Android)",
                                        ""
                                    )
                                }
                            } else {
                                if (chatMessageJDO.note != null && chatMessageJDO.note.trim() != "") {
                                    analyticsHelper.trackEvent(
                                        "Set Reminder - Android",
                                        "Set reminder - Default time options - With Notes (Android)",
                                        ""
                                    )
                                } else {
                                    analyticsHelper.trackEvent(
                                        "Set Reminder - Android",
                                        "Set reminder - Default time options (Android)",
                                        ""
                                    )
                                }
                            }
                            presenter.updateMessage(
                                chatMessageJDO,
                                selectedTime,
                                shouldNotify,
                                entity
                            )
                        }
                    }
                } else {
                    // Shown for any time not later than now; selectedTime and the sheet are left
                    // as they are.
                    CallDialogs.showToast(
                        mContext,
                        "Reminder time can't be lesser than current time"
                    )
                }
            }
        }
    }

    /**
     * Needs mContext from a secondary constructor, since TimeUtils, ReminderFragmentPresenter and
     * ReminderHelper are built from it. The presenter gets this fragment as its view.
     * ReminderHelper.getInstance is asserted non-null. The Set button starts disabled until an
     * option is chosen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReminderSheetBinding.inflate(inflater, container, false)
        val v = binding.root
        tomorrowLayout = v.findViewById<LinearLayout>(R.id.tomorrow_layout)
        thisWeekLayout = v.findViewById<LinearLayout>(R.id.this_week_layout)
        reminderLayout = v.findViewById<LinearLayout>(R.id.reminder_layout)
        parentLayout = v.findViewById<LinearLayout>(R.id.parent_layout)
        reminderNoteParent = v.findViewById<LinearLayout>(R.id.reminder_note_parent)
        customLayout = v.findViewById<LinearLayout>(R.id.custom_layout)
        notesContent = v.findViewById<LatoEditText>(R.id.notes_content)
        timePickerLayout = v.findViewById<LinearLayout>(R.id.timer_picker_parent)
        remindMeLayout  = v.findViewById<LinearLayout>(R.id.remind_me_layout)
        tomorrowTitle = v.findViewById<LatoTextView>(R.id.tomorrow_title)
        thisWeekTitle = v.findViewById<LatoTextView>(R.id.this_week_title)
        customTitle = v.findViewById<LatoTextView>(R.id.custom_layout_title)
        tomorrowDate = v.findViewById<LatoTextView>(R.id.tomorrow_date)
        thisWeekDate = v.findViewById<LatoTextView>(R.id.this_week_date)
        setReminder = v.findViewById<LatoTextView>(R.id.set_reminder)
        chooseTime = v.findViewById<LatoTextView>(R.id.set_time_btn)
        setReminderTitle = v.findViewById<LatoTextView>(R.id.reminder_title)
        setReminderTime = v.findViewById<LatoTextView>(R.id.reminder_time_title)
        customDate = v.findViewById<LatoTextView>(R.id.custom_layout_setDate)
        timePicker = v.findViewById<SingleDateAndTimePicker>(R.id.timerPicker)
        dateTimePickerView = v.findViewById<View>(R.id.datetimepickerview)
        selectedDateTV = v.findViewById<LatoTextView>(R.id.selected_date)
        setCustomTime = v.findViewById<LatoTextView>(R.id.set_custom_time)
        dateAndTimePicker = v.findViewById<SingleDateAndTimePicker>(R.id.date_time_picker)
        reminderHeadingTV = v.findViewById<LatoTextView>(R.id.reminder_heading)
        reminderHeadingForTimePicker = v.findViewById<LatoTextView>(R.id.heading_2)
        customTitleForTimePicker = v.findViewById<LatoTextView>(R.id.custom_layout_title_for_picker)
        // Kept for onPickerDateChanged, which compares the server time with the picked date.
        timeHelper = TimeUtils(mContext)
        PreferenceStore(mContext).getSharedPreference()
        presenter = ReminderFragmentPresenter(this, mContext)
        reminderHelper = ReminderHelper.getInstance(mContext)!!
        setSetButtonEnabled(false)
        return v
    }

    /**
     * Order matters: listeners are attached before the default or preselected option is clicked
     * through callOnClick. The existing-reminder block runs last, so its choice overrides the
     * thirty-minutes default.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.thirtyMinutesLayout.setOnClickListener(this)
        binding.oneHourLayout.setOnClickListener(this)
        binding.threeHoursLayout.setOnClickListener(this)
        tomorrowLayout.setOnClickListener(this)
        thisWeekLayout.setOnClickListener(this)
        thisWeekDate.setOnClickListener(this)
        customLayout.setOnClickListener(this)
        setCustomTime.setOnClickListener(this)
        setReminder.setOnClickListener(this)
        notesContent.setOnClickListener(this)
        parentLayout.setOnClickListener(this)
        // Both pickers open at the current time, and selectedDateText starts from the time
        // picker's formatted date.
        timePicker.setDefaultDate(Calendar.getInstance().getTime())
        dateAndTimePicker.setDefaultDate(Calendar.getInstance().getTime())
        selectedDateText = presenter.formatDate(timePicker.getDate().getTime())

        timePicker.addOnDateChangedListener(DateTimePickListener(this))

        // Any emission closes the progress dialog when one is stored and then closes the sheet;
        // the emitted value is not read.
        reminderHelper.reminderLiveData.observe(this) { result ->
            if(this.dialog!=null) this.dismissDialog(requireContext(),true)
            this.dismiss()
        }

        // A snooze retitles the sheet, hides the note and leaves every tile unselected, so Set
        // stays disabled until the user picks. Otherwise the thirty-minutes tile is clicked, which
        // fills selectedTime and enables Set.
        if (isSnoozing) {
            reminderHeadingTV.setText("Snooze Reminder")
            setReminderTitle.setText("Snooze until")
            reminderHeadingForTimePicker.setText("Snooze Reminder")
            customTitleForTimePicker.setText("Snooze until")
            val drawable = requireContext().resources.getDrawable(R.drawable.schedule_ic_black)
            reminderHeadingTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            reminderNoteParent.visibility = View.GONE
        } else {
            binding.thirtyMinutesLayout.callOnClick()
        }
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 22
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Switches from the time picker back to the option list and, for the tomorrow or this-week
        // option, prefixes that tile's label with selectedDateText.
        chooseTime.setOnClickListener {
            remindMeLayout.visibility = View.VISIBLE
            timePickerLayout.visibility = View.GONE
            if (selectedOption == resources.getString(R.string.tomorrow)) {
                tomorrowDate.setText(selectedDateText + "  " + presenter.getSessionToken())
            } else if (selectedOption == resources.getString(R.string.thisWeek)) {
                thisWeekDate.setText(selectedDateText + "  " + presenter.getChannelId())
            }
        }

        // The custom picker's changes reach onPickerDateChanged through DatePickedListener with
        // mode 1.
        dateAndTimePicker.addOnDateChangedListener(DatePickedListener(this, 1))

        // This local shadows the progress-dialog field and holds the fragment's own dialog; the !!
        // relies on the fragment being shown as a dialog.
        val dialog = getDialog()
        dialog!!.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            // Setting peek height to the sheet's full height and expanding makes it open fully;
            // each state change resets the peek height and hides the keyboard.
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior.peekHeight = bottomSheet.height
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)

            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    bottomSheetBehavior.peekHeight = bottomSheet.height
                    hideKeyboard()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

            })
        }

        // While the notes field has focus, the parent is asked not to intercept touches, so drags
        // scroll the text instead of moving the sheet. ACTION_SCROLL is consumed, and other events
        // return false so the field still handles them.
        notesContent.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (notesContent.hasFocus()) {
                    v!!.parent.requestDisallowInterceptTouchEvent(true)
                    if (event!!.action == MotionEvent.ACTION_SCROLL) {
                        return true
                    }
                }
                return false
            }

        })

        // Maps an existing reminder's time to a tile, checked in order: 30 minutes, 1 hour, 3
        // hours, tomorrow, this week, then custom. The first match wins, and each preset
        // re-applies the selectedTime that selectReminderOption just assigned.
        if (reminder != null) {
            if (isSnoozing.not()) {
                reminderHeadingTV.setText("Edit Reminder")
            }
            notesContent.setText(reminder!!.note)
            if (TimeUtils.isWithinDuration("30 minutes",reminder!!.time)) {
                customMode = false
                binding.thirtyMinutesLayout.callOnClick()
                selectedTime = presenter.getLastSyncTime()
            } else if (TimeUtils.isWithinDuration("1 hour",reminder!!.time)) {
                customMode = false
                binding.oneHourLayout.callOnClick()
                selectedTime = presenter.getUnreadCount()
            } else if (TimeUtils.isWithinDuration("3 hours",reminder!!.time)) {
                customMode = false
                binding.threeHoursLayout.callOnClick()
                selectedTime = presenter.getLastMessageId()
            } else {
                val reminderTime: Long = reminder!!.time
                // A non-positive reminder time throws, so such a reminder cannot open this sheet.
                if (reminderTime <= 0L) {
                    throw RuntimeException("Time should not be less than or equal to zero")
                }
                // Tomorrow spans from one day ahead up to the end of that day
                val tomorrowEnd = TimeUtils.getStartOfDay()
                // Example, with a start of day of 00:00 on the 10th: tomorrowStart is 00:00:00.000
                // on the 11th and tomorrowEnd is 23:59:59.059 on the 11th, since MILLISECOND is
                // set to 59.
                val tomorrowStart = TimeUtils.getStartOfDay()
                tomorrowStart.add(Calendar.DATE, 1)
                tomorrowEnd.add(Calendar.DATE, 1)
                tomorrowEnd.add(Calendar.HOUR, 23)
                tomorrowEnd.set(Calendar.MILLISECOND, 59)
                tomorrowEnd.set(Calendar.MINUTE, 59)
                tomorrowEnd.set(Calendar.SECOND, 59)
                if (reminderTime <= tomorrowEnd.timeInMillis && reminderTime >= tomorrowStart.timeInMillis) {
                    customMode = false
                    tomorrowLayout.callOnClick()
                    // Formats selectedTime, the value selectReminderOption just took from the
                    // presenter for the tomorrow option.
                    tomorrowDate.setText(TimeUtils.formatTimeOnly(selectedTime))
                } else {
                    val weekReminderTime: Long = reminder!!.time
                    if (weekReminderTime <= 0L) {
                        throw RuntimeException("Time should not be less than or equal to zero")
                    }
                    // End of the current week
                    val weekEnd = TimeUtils.getStartOfDay().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
                    weekEnd.add(Calendar.WEEK_OF_MONTH, 1)
                    weekEnd.add(Calendar.DAY_OF_WEEK, -1)
                    weekEnd.add(Calendar.HOUR, 23)
                    weekEnd.add(Calendar.MINUTE, 59)
                    weekEnd.add(Calendar.SECOND, 59)
                    weekEnd.add(Calendar.MILLISECOND, 59)
                    // Only the upper bound is checked, so any remaining time up to that end,
                    // earlier days included, selects the this-week tile.
                    if (weekReminderTime <= weekEnd.timeInMillis) {
                        customMode = false
                        thisWeekLayout.callOnClick()
                        thisWeekDate.setText(TimeUtils.formatDateTime(selectedTime))
                    } else {
                        // "" matches no option, so selectReminderOption takes its custom branch
                        // and selectedTime becomes reminder.time. The custom tile's date is then
                        // written back after resetOptionColors blanked it.
                        selectReminderOption("")
                        customDate.setText(presenter.getPreviewText(reminder!!.time).toString() + "")
                        customMode = true
                    }
                }
            }
        }
    }

    /**
     * Closes the progress dialog through DialogViewHelper; the flag argument is not forwarded, and
     * the helper gets false.
     */
    override fun dismissDialog(pContext: Context, flag: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(
            this,
            false,
            pContext
        )
    }

    /**
     * Responses are dropped when no listener was given to the constructor.
     */
    override fun showInviteCode(pResponse: String) {
        if (responseListener != null) {
            responseListener!!.onResponse(pResponse)
        }
    }

    /**
     * Delegates to DialogViewHelper with the argument order swapped.
     */
    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * Enabled and clickable are set together, so a disabled Set button also ignores taps.
     */
    private fun setSetButtonEnabled(enabled: Boolean){
        if (enabled){
            setReminder.setEnabled(true)
            setReminder.setClickable(true)
        }else{
            setReminder.setEnabled(false)
            setReminder.setClickable(false)
        }
    }
}
