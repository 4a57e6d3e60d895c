/*
 * Shows the note and expiry time stored for one asset account, and lets the user write a new note
 * or edit that one. The user picks the expiry date in a DatePickerDialog and the time in a
 * bottom-sheet TimePicker. The date-picker and time-picker steps, and submitNote, all read and
 * write the one Calendar, calendarCurrentDate. Every displayed time uses the account's time zone.
 * The save button appears only when the input is worth sending; submitting builds a JSON body and
 * hands it to a coroutine. The companion's static functions expose the activity's state and
 * actions to outside code. They depend on onCreate having run first, because it sets the lateinit
 * fields.
 */
package com.dalsanix.anywhereworks.activity

import android.app.DatePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.NoteActivityBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2
import app.listeners.ActivityFinishClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.ContextMenuClickListener
import app.listeners.EditCompanyTimeChangeListener
import app.listeners.FragmentActivityClickListener
import app.listeners.NavigationClickListener
import app.listeners.NoteDateSetListener
import org.json.JSONObject
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.TimeUtils
import viewmodel.AssetAccountViewModel

class NoteToReceptionistActivity : AppCompatActivity() {
    /**
     * Twelve-hour clock with an AM/PM marker; onCreate replaces its default device zone with the
     * account's zone.
     */
    private var timeFormat: SimpleDateFormat = SimpleDateFormat("h:mm a")
    private var dateTimeFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy h:mm a")
    var preferences: SharedPreferences? = null
    private var assetAccount: AssetAccount? = null
    var accountNo: String = ""
    /**
     * Epoch millis of the expiry of an existing note, written through setSelectedTimeMillis and
     * read only by enterEditMode; it stays 0 until something sets it.
     */
    var selectedTimeMillis: Long = 0
    var viewModel: AssetAccountViewModel? = null
    var saveButton: LatoTextView? = null
    var activityBinding: NoteActivityBinding? = null
    public var dateFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy")
    /**
     * Switches both updateSaveButtonVisibility and showDatePicker between new-note and edit
     * behaviour.
     */
    var isEditing: Boolean = false
    var context: NoteToReceptionistActivity? = null;
    /**
     * Baseline captured by enterEditMode; in edit mode the save button shows only when the input
     * differs from these two values.
     */
    private var originalNote: String = ""
    private var originalExpiryText: String = ""
    /**
     * Zero-based like Calendar.MONTH, so January is 0, because it is copied straight from and into
     * the Calendar.
     */
    var selectedMonth: Int = 0
    var selectedDay: Int = 0
    private var selectedHour: Int = 0
    private var selectedMinute = 0
    private lateinit var chooseTimeTextView: LatoTextView

    private lateinit var expiryTimeBottomSheet: BottomSheetDialog
    /**
     * The single working copy of the chosen expiry: the date and time steps each set fields on it,
     * and submitNote sends its millis.
     */
    lateinit var calendarCurrentDate: Calendar
    private lateinit var timeHelper: TimeUtils

    private lateinit var timePicker: TimePicker
    private var timeZoneId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBinding = DataBindingUtil.setContentView(
            this,
            R.layout.note_activity
        )
        viewModel = ViewModelProvider(this).get(AssetAccountViewModel::class.java)

        val accountName: LatoTextView =
            activityBinding!!.root.findViewById(R.id.account_name)
        val back: AppCompatImageView =
            activityBinding!!.root.findViewById(R.id.back)
        saveButton = activityBinding!!.root.findViewById(R.id.save)
        // Hidden until updateSaveButtonVisibility decides the current input can be sent.
        saveButton!!.setVisibility(View.GONE)
        preferences = (PreferenceStore(this).getSharedPreference())
        // The launching intent must carry an "asset_account" parcelable, or onCreate throws at
        // once.
        assetAccount = intent
            .getParcelableExtra<AssetAccount?>("asset_account")!!
        context = this

        timeHelper = TimeUtils(this)

        // The edit layout stays hidden until enterEditMode swaps it in for the read-only note
        // layout.
        activityBinding!!.editLayout.setVisibility(View.GONE)

        accountNo = assetAccount!!.getAccountNo()!!

        // The "All Accounts" entry is matched with surrounding spaces and case ignored, and it is
        // never shortened.
        if (!accountNo.trim()
                .equals("All Accounts", ignoreCase = true)
        ) {
            if (accountNo.length > 10) {
                if (assetAccount!!.getType().equals("ivr", ignoreCase = true)) {
                    // For ivr accounts longer than ten characters this drops the first length % 10
                    // characters: a 12-character number loses its first 2, and any length from 11
                    // to 19 leaves the last ten.
                    accountNo = accountNo.substring(accountNo.length % 10)
                }
            }
        }

        // Shows the title when it is non-blank, otherwise the possibly shortened account number.
        accountName.setText(
            if (assetAccount!!.getTitle() != null && !assetAccount!!.getTitle().trim()
                    .equals("", ignoreCase = true)
            ) assetAccount!!.getTitle() else accountNo
        )




        activityBinding!!.editButton.setOnClickListener(ClickActionDispatcher(this, 9))
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including programmatic setText calls such as the one in
                // enterEditMode.
                updateSaveButtonVisibility()
            }
        }

        activityBinding!!.noteInput.addTextChangedListener(watcher)
        assetAccount!!.getTimeZone()
        var timeZoneId: String? = assetAccount!!.getTimeZone()
        // The account's own zone wins; the zone stored under "time_zone" in preferences is used
        // only when the account has none.
        if (timeZoneId == null) timeZoneId = preferences!!.getString("time_zone", "").toString()
        this.timeZoneId = timeZoneId!!
        // SimpleDateFormat uses the device zone by default, so all three formatters are switched
        // to the same zone to keep the date and time parts consistent with the calendar below.
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId!!))
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId!!))
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId!!))

        calendarCurrentDate =
            Calendar.getInstance(TimeZone.getTimeZone(timeZoneId!!))
        // Starts from the time TimeUtils reports rather than the system clock; this same source is
        // the "now" that submitNote compares against.
        calendarCurrentDate.setTimeInMillis(timeHelper.getActualTime())
        val calendarYear = calendarCurrentDate.get(Calendar.YEAR)
        // Seeding these fields from now makes the time picker open at the current time the first
        // time it is shown.
        selectedMonth = calendarCurrentDate.get(Calendar.MONTH)
        selectedDay = calendarCurrentDate.get(Calendar.DATE)
        selectedHour = calendarCurrentDate.get(Calendar.HOUR_OF_DAY)
        selectedMinute = calendarCurrentDate.get(Calendar.MINUTE)

        // Append capitalized AM/PM for time format
        val formattedDate: String =
            (dateFormat.format(calendarCurrentDate.getTimeInMillis())
                .replace("am", "AM")
                .replace("pm", "PM") + " at " + timeFormat.format(
                calendarCurrentDate.getTimeInMillis()
            )
                .replace("am", "AM")
                .replace("pm", "PM"))

        // Pre-filling the expiry text means hasDate in updateSaveButtonVisibility is already true
        // for a new note.
        activityBinding!!.expiryDateText.setText(formattedDate)
        back.setOnClickListener(
            ActivityFinishClickListener(
                this,
                7
            )
        )

        activityBinding!!.calendarButton.setOnClickListener(
            ActivityClickListener2(
                this,
                8
            )
        )
        activityBinding!!.expiryDateText.setOnClickListener(
            NavigationClickListener(
                this,
                5
            )
        )
        // The sheet is built once here and reused on every show; the !! lookups require its layout
        // to contain time_picker, tv_choose_time and back.
        expiryTimeBottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
        expiryTimeBottomSheet.setContentView(R.layout.layout_bottom_sheet_expiry_time_picker)

        timePicker = expiryTimeBottomSheet.findViewById(R.id.time_picker)!!
        chooseTimeTextView = expiryTimeBottomSheet.findViewById(R.id.tv_choose_time)!!
        val cancelTextView: LatoTextView =
            expiryTimeBottomSheet.findViewById(R.id.back)!!


        cancelTextView.setOnClickListener(
            ActivityNavigationClickListener(
                this,
                10
            )
        )


        timePicker.setOnTimeChangedListener(
            EditCompanyTimeChangeListener(
                this,
                1
            )
        )

        chooseTimeTextView.setOnClickListener(
            ActivityClickListener(
                this,
                8
            )
        )

        saveButton!!.setOnClickListener(
            FragmentActivityClickListener(
                this,
                12
            )
        )

        activityBinding!!.deleteButton.setOnClickListener(
            ContextMenuClickListener(
                this,
                12
            )
        )

        // The fetch is given the possibly shortened accountNo and the stored account id (the
        // zone id stood in the account-id slot before).
        CoroutineScope(Dispatchers.Main).launch {
            AssetAccountFetchCoroutine(this@NoteToReceptionistActivity, accountNo!!, preferences!!.getString("account_id", "")!!).run()
        }
    }

    /**
     * Accessor for the private time formatter; it returns the shared instance, so changing its
     * zone affects every display in this activity.
     */
    fun getTimeFormat(): SimpleDateFormat {
        return timeFormat
    }

    fun getDateTimeFormat(): SimpleDateFormat {
        return dateTimeFormat
    }

    /**
     * Precondition: selectedTimeMillis should already hold the note's expiry, or the fields show
     * the epoch.
     */
    private fun enterEditMode() {
        saveButton!!.setText("Update")
        // isEditing is set before noteInput.setText, so the watcher fired by that call takes the
        // editing branch and, with the note unchanged, keeps save hidden.
        isEditing = true
        activityBinding!!.editLayout
            .setVisibility(View.VISIBLE)

        activityBinding!!.noteLayout.setVisibility(
            View.GONE
        )
        // The baseline is taken from the displayed text before it is overwritten, so
        // originalExpiryText is what was on screen, not the reformatted value.
        originalNote = activityBinding!!.noteText.text.toString().trim()
        originalExpiryText = activityBinding!!.expiryDateText.text.toString().trim()


        activityBinding!!.noteInput.setText(originalNote)
        val formattedDate: String =
            (dateFormat.format(selectedTimeMillis)
                .replace("am", "AM")
                .replace("pm", "PM") + " at " + timeFormat.format(selectedTimeMillis)
                .replace("am", "AM")
                .replace("pm", "PM"))
        activityBinding!!.expiryDateText.setText(formattedDate)
        // Loading the stored expiry into the working calendar lets the date dialog and time sheet
        // open at the note's current expiry.
        calendarCurrentDate.setTimeInMillis(selectedTimeMillis)
        val calendarYear = calendarCurrentDate.get(Calendar.YEAR)
        selectedMonth = calendarCurrentDate.get(Calendar.MONTH)
        selectedDay = calendarCurrentDate.get(Calendar.DATE)
        selectedHour = calendarCurrentDate.get(Calendar.HOUR_OF_DAY)
        selectedMinute = calendarCurrentDate.get(Calendar.MINUTE)
    }

    /**
     * Hides the keyboard before the dialog opens; the picked date is delivered to
     * NoteDateSetListener, which receives this activity.
     */
    private fun showDatePicker() {
        ChatUtils.hideKeyboard(this)
        val c: Calendar
        if (isEditing) {
            // In edit mode the dialog opens at the chosen expiry; for a new note it opens at today
            // in the account zone, even if a date was already picked.
            c = calendarCurrentDate // Use already selected date
        } else {
            c =
                Calendar.getInstance(TimeZone.getTimeZone(timeZoneId))
        }
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DATE)


        val datePickerDialog = DatePickerDialog(
            context!!,
            NoteDateSetListener(this),
            year,
            month,
            day
        )



        // Only days before today are blocked, so today stays selectable; submitNote then rejects a
        // time that has already passed.
        datePickerDialog.datePicker
            .setMinDate(
                Calendar
                    .getInstance(TimeZone.getTimeZone(timeZoneId))
                    .getTimeInMillis()
            ) // Disable past dates
        datePickerDialog.show()
    }

    /**
     * Decides save visibility from the current input; it runs from the text watcher, onNoteChanged
     * and onExpiryTimeChanged, not after the date step alone.
     */
    private fun updateSaveButtonVisibility() {
        val currentNote = activityBinding!!.noteInput.text.toString().trim()
        // Editing needs a non-blank trimmed note plus a change: "Call back" retyped as "Call back
        // " trims to the same text and keeps save hidden unless the expiry text also changed.
        if (isEditing) {
            // Show save only if: note/date changed, not empty
            val changed: Boolean =
                !currentNote.isEmpty() && (currentNote != originalNote ||
                        (originalExpiryText != activityBinding!!.expiryDateText.text.toString().trim()))


            saveButton!!.setVisibility(if (changed) View.VISIBLE else View.GONE)
        } else {
            // Show save only if note and date are set
            val hasNote =
                activityBinding!!.noteInput.text.toString().length > 0
            // This branch compares untrimmed lengths, so a note of only spaces counts as present.
            val hasDate =
                activityBinding!!.expiryDateText.text.toString().length > 0
            saveButton!!.setVisibility(if (hasNote && hasDate) View.VISIBLE else View.GONE)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        public fun getContext(activity: NoteToReceptionistActivity): NoteToReceptionistActivity? {
            return activity.context
        }

        @JvmStatic
        public fun isEditing(activity: NoteToReceptionistActivity): Boolean {
            return activity.isEditing
        }

        @JvmStatic
        public fun getPreferences(activity: NoteToReceptionistActivity): SharedPreferences? {
            return activity.preferences
        }

        @JvmStatic
        public fun resetOriginalNote(activity: NoteToReceptionistActivity) {
            activity.originalNote = ""
        }

        @JvmStatic
        public fun setSelectedDay(activity: NoteToReceptionistActivity, selectedDay: Int) {
            activity.selectedDay = selectedDay
        }

        @JvmStatic
        public fun getCalendarCurrentDate(activity: NoteToReceptionistActivity): Calendar {
            return activity.calendarCurrentDate
        }

        @JvmStatic
        public fun setSelectedTimeMillis(
            activity: NoteToReceptionistActivity,
            selectedTimeMillis: Long
        ) {
            activity.selectedTimeMillis = selectedTimeMillis
        }

        @JvmStatic
        public fun setEditing(activity: NoteToReceptionistActivity, isEditing: Boolean) {
            activity.isEditing = isEditing
        }

        @JvmStatic
        public fun getActivityBinding(activity: NoteToReceptionistActivity): NoteActivityBinding? {
            return activity.activityBinding
        }

        @JvmStatic
        public fun getSaveButton(activity: NoteToReceptionistActivity): LatoTextView? {
            return activity.saveButton
        }

        @JvmStatic
        public fun setSelectedMonth(activity: NoteToReceptionistActivity, selectedMonth: Int) {
            activity.selectedMonth = selectedMonth
        }

        @JvmStatic
        public fun getAccountNo(activity: NoteToReceptionistActivity): String? {
            return activity.accountNo
        }

        @JvmStatic
        public fun getViewModel(activity: NoteToReceptionistActivity): AssetAccountViewModel? {
            return activity.viewModel
        }

        /**
         * Opens the date dialog and then closes the time sheet if it is showing.
         */
        @JvmStatic
        public fun onExpiryDoneClicked(activity: NoteToReceptionistActivity) {
            activity.showDatePicker()
            activity.expiryTimeBottomSheet.dismiss()
        }

        @JvmStatic
        public fun onNoteChanged(activity: NoteToReceptionistActivity) {
            activity.updateSaveButtonVisibility()
        }

        @JvmStatic
        public fun enterEditMode(activity: NoteToReceptionistActivity) {
            activity.enterEditMode()
        }

        @JvmStatic
        public fun loadNoteForAccount(activity: NoteToReceptionistActivity) {
            // Launches the activity's deleteNoteCoroutine for the current, possibly shortened,
            // account number on a main-thread scope.
            CoroutineScope(Dispatchers.Main).launch { activity.deleteNoteCoroutine(activity.accountNo) }
        }

        @JvmStatic
        public fun onExpiryTimeChanged(
            activity: NoteToReceptionistActivity,
            hour: Int,
            minute: Int
        ) {
            // Stores the new hour and minute so the next showExpiryTimePicker preloads them, then
            // applies them to the working calendar.
            activity.selectedHour = hour
            activity.selectedMinute = minute
            activity.calendarCurrentDate[Calendar.HOUR_OF_DAY] = hour
            activity.calendarCurrentDate[Calendar.MINUTE] = activity.selectedMinute
            // Seconds are zeroed but milliseconds are left as they were. For example, hour 14 and
            // minute 5 display as "2:05 PM" after the date.
            activity.calendarCurrentDate[Calendar.SECOND] = DEFAULT_VALUE
            val formattedDate: String =
                (activity.dateFormat.format(activity.calendarCurrentDate.getTimeInMillis())
                    .replace("am", "AM")
                    .replace("pm", "PM") + " at " + activity.timeFormat.format(
                    activity.calendarCurrentDate.getTimeInMillis()
                )
                    .replace("am", "AM")
                    .replace("pm", "PM"))
            activity.activityBinding!!.expiryDateText.setText(formattedDate)
            // Re-checks save visibility, because in edit mode a changed expiry text alone can
            // reveal the button.
            activity.updateSaveButtonVisibility()
        }

        @JvmStatic
        public fun showExpiryTimePicker(
            activity: NoteToReceptionistActivity,
            year: Int,
            month: Int,
            day: Int
        ) {
            // Stores the date from the dialog; month arrives zero-based and goes straight into
            // Calendar.MONTH.
            activity.selectedMonth = month
            activity.selectedDay = day
            activity.calendarCurrentDate[Calendar.YEAR] = year
            activity.calendarCurrentDate[Calendar.MONTH] = activity.selectedMonth
            activity.calendarCurrentDate[Calendar.DATE] = activity.selectedDay
            // AM_PM is no longer forced to PM here: that moved a morning hour 12 h later when the
            // time sheet was confirmed untouched.
            // The time picker is preloaded with the last chosen hour and minute, so reopening it
            // does not reset to the current time.
            activity.timePicker.currentHour = activity.selectedHour
            activity.timePicker.currentMinute = activity.selectedMinute
            // The sheet opens with the calendar already moved to the picked date but the time
            // fields untouched until the picker reports a change.
            activity.expiryTimeBottomSheet.show()
        }

        /**
         * Reformats whatever calendarCurrentDate holds, without reading the picker, so a time only
         * appears here if onExpiryTimeChanged already applied it.
         */
        @JvmStatic
        public fun confirmExpiryTime(activity: NoteToReceptionistActivity) {
            val formattedDate: String =
                (activity.dateFormat.format(activity.calendarCurrentDate.getTimeInMillis())
                    .replace("am", "AM")
                    .replace("pm", "PM") + " at " + activity.timeFormat.format(
                    activity.calendarCurrentDate.getTimeInMillis()
                )
                    .replace("am", "AM")
                    .replace("pm", "PM"))
            activity.activityBinding!!.expiryDateText.setText(formattedDate)
            activity.expiryTimeBottomSheet.dismiss()
        }

        @JvmStatic
        public fun onChooseDateClicked(activity: NoteToReceptionistActivity) {
            activity.showDatePicker()
        }

        @JvmStatic
        public fun onEditDateClicked(activity: NoteToReceptionistActivity) {
            activity.showDatePicker()
        }

        /**
         * The note is sent untrimmed, unlike the trimmed comparisons in
         * updateSaveButtonVisibility.
         */
        @JvmStatic
        public fun submitNote(activity: NoteToReceptionistActivity) {
            val selectedNote: String = activity.activityBinding!!.noteInput.text.toString()

            val calendar: Calendar =
                Calendar.getInstance(TimeZone.getTimeZone(activity.timeZoneId))
            // Only the millis are compared below, so the zone given to this calendar does not
            // affect the check.
            calendar.setTimeInMillis(activity.timeHelper.getActualTime())

            // The check is strictly greater, so an expiry equal to now is rejected. A time picked
            // for the current minute has zero seconds and is usually already past.
            if (activity.calendarCurrentDate.getTimeInMillis() > calendar.getTimeInMillis()) {
                val selectedTime: Long =
                    activity.calendarCurrentDate.getTimeInMillis()
                val jsonObject: JSONObject = JSONObject()
                // endTime is sent as a decimal string of epoch millis. login and uniquePin come
                // from the stored "user_login" and "account_id", defaulting to empty strings.
                jsonObject.put("endTime", selectedTime.toString())
                jsonObject.put("note", selectedNote)
                jsonObject.put(
                    "login",
                    activity.preferences!!.getString("user_login", "")
                )
                jsonObject.put(
                    "uniquePin",
                    activity.preferences!!.getString("account_id", "")
                )
                // The coroutine receives the note and time separately as well as inside the JSON
                // body.
                CoroutineScope(Dispatchers.Main).launch {
                    activity.addOrUpdateNoteCoroutine(selectedNote, selectedTime, jsonObject)
                }
            } else {
                // No request is made in this branch; the user only sees the toast.
                CallDialogs.showToast(
                    activity.context!!,
                    "Selected time should be greater than the current time"
                )
            }
        }
    }
}
