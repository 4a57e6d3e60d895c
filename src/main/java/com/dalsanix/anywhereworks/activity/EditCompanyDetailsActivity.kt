/*
 * Shows a company's details and lets the user edit its working hours, its round-the-clock setting
 * and extra contact rows, then sends the hours to the presenter. onCreate reads a CompanyJDO from
 * the launching intent and fills the read-only fields. It also builds workingHours as an editable
 * copy of the loaded slots, kept next to the savedWorkingHours snapshot. The hours adapter, the
 * time-picker sheet and the 24/7 toggle all edit workingHours and roundTheClock, and three change
 * flags decide whether leaving asks to save. Saving turns the hours into JSON for
 * presenter.saveWorkingHours, and the showCompanyDetail callback finishes with RESULT_OK.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import app.adapter.WorkingHoursAdapter
import databinding.ActivityEditCompanyDetailsBinding
import databinding.WorkingHoursContainerBinding
import presenters.CompanyDetailsPresenter
import app.ui.contract.CompanyDetailView
import app.ui.contract.DialogView
import app.util2.ChatUtils
import app.util2.PhoneNumberValidator
import app.util2.PreferenceStore
import app.util2.CallDialogs
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Passes itself to CompanyDetailsPresenter as the CompanyDetailView, whose callbacks are the
 * overrides below.
 */
class EditCompanyDetailsActivity : AppCompatActivity(), CompanyDetailView {

    private lateinit var emailEditText: LatoEditText
    private lateinit var numberEditText: LatoEditText
    private lateinit var countryCodeView: LatoTextView
    private lateinit var countryCodeFlagView: AppCompatImageView
    private lateinit var companyEmailParent: LinearLayout
    private lateinit var companyNumberParent: LinearLayout
    private lateinit var companyEmailLayout: RelativeLayout
    private lateinit var companyNumberLayout: RelativeLayout
    private lateinit var doneView: LatoTextView
    private lateinit var work24bar7Toggle: SwitchCompat
    private lateinit var timePicker: TimePicker
    private lateinit var setTimeBottomSheet: BottomSheetDialog
    private lateinit var additionalFieldBottomSheet: BottomSheetDialog
    private lateinit var addEmailView:LatoTextView
    private lateinit var addNumberView:LatoTextView
    private lateinit var companyJdo: CompanyJDO
    private lateinit var hoursListView: NonScrollListView
    private lateinit var backView: AppCompatImageView
    lateinit var binding: ActivityEditCompanyDetailsBinding
    private lateinit var workingHoursBinding: WorkingHoursContainerBinding

    /**
     * Held only for the view contract: it is set through setDialog and returned by getDialog2.
     */
    private var currentDialog: Dialog? = null
    /**
     * Current 24/7 state, which starts from companyJdo.mIs24Bar7Enabled and changes only in
     * onRoundTheClockChanged. While it is true the hours list is hidden, but workingHours keeps
     * its slots.
     */
    private var roundTheClock = false

    /**
     * Last time reported by the picker's change listener.
     */
    private var selectedHour = 0
    private var selectedMinute = 0
    private val tag = "EditCompanyDetailsActivity"
    private var hoursAdapter: WorkingHoursAdapter? = null
    private var pendingTimeSlot: WorkingHoursAdapter.TimeCallback? = null

    /**
     * Holds copies of the loaded slots, each with its own day set, so edits here never change the
     * day sets in savedWorkingHours. The adapter and the save request both read this list.
     */
    private val workingHours = ArrayList<WorkingHourJDO>()   // live user edits
    private val savedWorkingHours = ArrayList<WorkingHourJDO>()   // snapshot of the original data


    private var emailAddress: String? = ""
    private var phoneNumber: String? = ""
    private var companyName: String? = ""
    private var address: String? = ""
    private var profileUrl: String? = ""
    /**
     * The loaded 24/7 value, compared with roundTheClock to set settingsChanged and the save
     * button's visibility.
     */
    private var originalRoundTheClock = false


    /**
     * Next id for an added email or number row. Both counters start at 1 and count separately, so
     * an email row and a number row can share an id. For example, the first added email row gets
     * id 1 and the counter becomes 2.
     */
    private var emailIdCounter = 1
    private var numberIdCounter = 1

    /**
     * If any of these three is true, onBackPressed asks whether to save. showCompanyDetail and
     * callBackOnclick reset all three.
     */
    private var nameChanged = false
    private var settingsChanged = false
    private var hoursChanged = false

    private var validator: ChatUtils? = null
    private val invalidEmailMessage = "Please enter a valid email"
    private val invalidNumberMessage  = "Please enter a valid number"
    private val duplicateEmailMessage = "This email id is already exist"
    private val duplicateNumberMessage = "This number is already exist"

    private lateinit var context: EditCompanyDetailsActivity
    private lateinit var selectionBottomSheet: BottomSheetDialog

    private lateinit var presenter: CompanyDetailsPresenter

    private val mapper = ObjectMapper()
    companion object {
        const val DEFAULT_INDEX = 0
    }


    /**
     * Dialog hooks of the view contract; creating, dismissing and toasting are delegated to
     * DialogView.DialogViewHelper.
     */
    override fun getDialog2(): Dialog? {
        return currentDialog
    }

    override fun createDialog(pContext: Context, s: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, s, pContext)
    }

    override fun setDialog(dialog: Dialog?) {
        currentDialog = dialog
    }

    override fun dismissDialog(pContext: Context, goBack: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(this, goBack, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * Copies only the working-hour fields of the received object into companyJdo, so name,
     * address, contacts and profile URL stay as loaded from the intent. The flags are cleared
     * first so that the onBackPressed call below finishes directly instead of prompting.
     */
    override fun showCompanyDetail(companyJDO: CompanyJDO) {
        nameChanged = false
        hoursChanged = false
        settingsChanged = false
        companyJdo.mWorkingHourList = companyJDO.mWorkingHourList
        companyJdo.mIs24Bar7Enabled = companyJDO.mIs24Bar7Enabled
        companyJdo.mTimeZone = companyJDO.mTimeZone
        companyJdo.mWorkingHoursSortedList = companyJDO.mWorkingHoursSortedList

        val bundle = Bundle()
        bundle.putSerializable("company_jdo_parcel", companyJdo)
        val intent = Intent()
        intent.putExtra("company_jdo", bundle)
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * With unsaved changes, dismissing the dialog without pressing a button counts as Yes and
     * attempts a save. No clears the flags through callBackOnclick and re-enters this method,
     * which then takes the finishing branch.
     */
    override fun onBackPressed() {
        if (nameChanged || hoursChanged || settingsChanged ) {

            val builder = AlertDialog.Builder(this)
            builder.setTitle("Alert message").setMessage("Do you want to save?")

            builder.setOnCancelListener { callSaveBtOnclick(binding.saveAccountTv) }

            builder.setPositiveButton("Yes") { _, _ -> callSaveBtOnclick(binding.saveAccountTv) }
                .setNegativeButton("No") { _, _ -> callBackOnclick() }
                .show()

        } else {
            // Finishing path: hides the keyboard and plays the slide-right transition.
            ChatUtils.hideKeyboard(this)
            finish()
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right)
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEditCompanyDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The included working-hours container gets its own binding so that its add button can be
        // reached.
        workingHoursBinding = WorkingHoursContainerBinding.bind(binding.workingHoursContainer.root)

        // View Registrations
        val viewLatoTextView: LatoTextView
        val titleLatoTextView: LatoTextView
        val selectionRecyclerView: RecyclerView
        val emptyTextView: LatoTextView



        // context is this activity itself; the presenter receives it both as a Context and as the
        // view.
        context = this
        PreferenceStore(this)
        validator = ChatUtils(this)
        presenter = CompanyDetailsPresenter(context, this)

        selectionBottomSheet = BottomSheetDialog(context, R.style.NewDialogTheme)
        selectionBottomSheet.setContentView(R.layout.bt_two_tab_selection)
        viewLatoTextView = selectionBottomSheet.findViewById<LatoTextView>(R.id.cancel_action_view)!!
        titleLatoTextView = selectionBottomSheet.findViewById<LatoTextView>(R.id.title_textview)!!
        selectionRecyclerView = selectionBottomSheet.findViewById<RecyclerView>(R.id.selection_recycler_view)!!
        emptyTextView = selectionBottomSheet.findViewById<LatoTextView>(R.id.empty_view_latotextview)!!

        // The time sheet is built once and reused; the listener in refreshHoursList seeds its
        // picker and shows it for each slot edit.
        setTimeBottomSheet = BottomSheetDialog(context, R.style.NewDialogTheme)
        setTimeBottomSheet.setContentView(R.layout.bt_set_time)

        companyEmailParent = findViewById<LinearLayout>(R.id.company_emails_parent)
        companyNumberParent = findViewById<LinearLayout>(R.id.company_number_parent)

        // The first child of each parent is the fixed row for the loaded email or number. Rows
        // added by callEmailOrNumberOnclick are appended after it, and validateContacts walks all
        // of them.
        companyEmailLayout = companyEmailParent.getChildAt(0) as RelativeLayout
        companyNumberLayout = companyNumberParent.getChildAt(0) as RelativeLayout

        emailEditText = companyEmailLayout.findViewById<LatoEditText>(R.id.email_input_edit_text)
        numberEditText = companyNumberLayout.findViewById<LatoEditText>(R.id.number_input_edit_text)

        countryCodeFlagView = companyNumberLayout.findViewById<AppCompatImageView>(R.id.country_code_flag_view)
        countryCodeView = companyNumberLayout.findViewById<LatoTextView>(R.id.country_code_view)

        // This sheet offers adding an email or number row, and tapping outside it dismisses it.
        additionalFieldBottomSheet = BottomSheetDialog(context, R.style.AdditionalFieldDialogTheme)
        additionalFieldBottomSheet.setContentView(R.layout.bt_additional_fields)
        addEmailView = additionalFieldBottomSheet.findViewById<LatoTextView>(R.id.add_email_latotextview)!!
        addNumberView = additionalFieldBottomSheet.findViewById<LatoTextView>(R.id.add_number_latotextview)!!


        val addLocationButton = findViewById<View>(R.id.add_location_button) as LatoTextView

        val addBranchView: LatoTextView = findViewById<LatoTextView>(R.id.add_a_branch_view)

        hoursListView = findViewById(R.id.hours_list_view)
        work24bar7Toggle = findViewById(R.id.work_24bar7_toggle)

        backView = findViewById<AppCompatImageView>(R.id.back_button)

        additionalFieldBottomSheet.setCanceledOnTouchOutside(true)
        findViewById<LinearLayout>(R.id.additional_info_layout).visibility = View.GONE

        timePicker = setTimeBottomSheet.findViewById<TimePicker>(R.id.set_time_picker)!!
        doneView = setTimeBottomSheet.findViewById<LatoTextView>(R.id.done_action_view)!!

        // Precondition: the launching intent carries a bundle under company_jdo that holds a
        // CompanyJDO under company_jdo_parcel. Without it, the non-null cast throws.
        val bundle = intent.getBundleExtra("company_jdo")
        companyJdo = bundle?.getSerializable("company_jdo_parcel") as CompanyJDO

        binding.companyDetailsContainer.visibility = View.VISIBLE

        companyName = companyJdo.mCompanyName
        address = companyJdo.mAddress

        // Only the first email and the first number are shown, and each list element must be a
        // String for the cast.
        if (companyJdo.mEmailList.size > 0) emailAddress = companyJdo.mEmailList[0] as String
        if (companyJdo.mPhoneNumberList.size > 0) phoneNumber = companyJdo.mPhoneNumberList[0] as String
        profileUrl = companyJdo.mProfileUrl

        // Empty or null values hide their rows instead of showing blanks. Filled email and number
        // inputs are disabled, so loaded contacts stay read-only.
        if (companyName != null && companyName != "") {
            binding.companyNameEt.setText(companyName)
            binding.companyNameTv.setText(companyName)
        } else {
            binding.companyNameLayout.visibility = View.GONE
            binding.companyNameTv.visibility = View.GONE
        }
        if (address != null && address != "") {
            binding.companyAddressEt.setText(address)
        } else {
            binding.companyAddressLayout.visibility = View.GONE
        }
        if (profileUrl != null && profileUrl != "") {
            binding.companyProfileUrlEt.setText(profileUrl)
        } else {
            binding.companyProfileUrlLayout.visibility = View.GONE
        }

        if (emailAddress != null && emailAddress != "") {
            emailEditText.setText(emailAddress)
            emailEditText.isEnabled = false
        } else {
            binding.emailLayout.visibility = View.GONE
        }
        if (phoneNumber != null && phoneNumber != "") {
            numberEditText.setText(phoneNumber)
            numberEditText.isEnabled = false
        } else {
            binding.numberLayout.visibility = View.GONE
        }
        countryCodeView.visibility = View.GONE

        //Set the flag icon
        var countryCode: String?
        try {
            // Parsing with no default region succeeds only for numbers written with a leading plus
            // sign and country code. An empty or local-format number throws here and falls back to
            // the device locale's country.
            countryCode = PhoneNumberUtil.getInstance()
                .getRegionCodeForNumber(PhoneNumberUtil.getInstance()
                    .parse(phoneNumber, null))
        } catch (e: NumberParseException) {
            e.printStackTrace()
            countryCode = null
        }
        // Example: a region of US, or a US device locale, gives the resource name flag_us, which
        // is looked up among the app's drawables.
        if (countryCode == null) countryCode = Locale.getDefault().country
        countryCode = countryCode.lowercase()
        val flagValue = "flag_$countryCode"
        countryCodeFlagView.setImageResource(resources.getIdentifier(flagValue, "drawable", applicationContext.packageName))

        roundTheClock = companyJdo.mIs24Bar7Enabled
        originalRoundTheClock = companyJdo.mIs24Bar7Enabled
        work24bar7Toggle.isChecked = roundTheClock

        // The cast requires mWorkingHourList to be an ArrayList of WorkingHourJDO. The snapshot
        // keeps the loaded objects themselves, while the loop gives each edited copy a fresh day
        // set and the same key.
        savedWorkingHours.addAll(companyJdo.mWorkingHourList as ArrayList<WorkingHourJDO>)

        for (h in savedWorkingHours) {
            val work = WorkingHourJDO(
                h.startTime,
                h.endTime,
                HashSet(h.days)
            )
            work.setKey(h.key)
            workingHours.add(work)
        }


        // With no saved slots and 24/7 off, a Monday-to-Friday slot from 480 to 1020 with key
        // 480:1020 is added to workingHours only. The snapshot stays empty, so hasHoursChanged
        // reports a change whenever it runs, but the flags stay false until an edit.
        if (workingHours.size == 0 && !roundTheClock ) {
            val days = HashSet<String>()
            days.add("MO"); days.add("TU"); days.add("WE")
            days.add("TH"); days.add("FR")

            val defaultSlot = WorkingHourJDO(480, 1020, days)
            defaultSlot.setKey(defaultSlot.startTime.toString() + ":" + defaultSlot.endTime)
            workingHours.add(defaultSlot)
        }

        // This first call creates the adapter.
        refreshHoursList()

        backView.setOnClickListener { onBackPressed() }

        // nameChanged follows whether the text differs from the loaded name, so typing the name
        // back clears the flag.
        binding.companyNameEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                nameChanged = companyName != s.toString()
            }
        })


        binding.companyAddressEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val oldAddress = address
                val newAddress = s.toString()
            }
        })

        binding.companyProfileUrlEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val oldUrl = profileUrl
                val newUrl = s.toString()
            }
        })

        // Opens or closes the additional-field sheet; its two entries validate the existing rows
        // before adding one.
        binding.addAdditionalFieldTv.setOnClickListener { setAdditionalFieldSheetShown(true) }

        addEmailView.setOnClickListener { callEmailOrNumberOnclick(true) }
        addNumberView.setOnClickListener { callEmailOrNumberOnclick(false) }

        // The picker listener only records the time; the Done handler reads the picker directly.
        timePicker.setOnTimeChangedListener { _, hourOfDay, minute -> storeSelectedTime(hourOfDay, minute) }
        doneView.setOnClickListener { callDoneActionOnclick() }

        workingHoursBinding.addWorkingHourTv.setOnClickListener { addWorkingHour() }

        // Attached after isChecked was set from the loaded value, so that first set does not run
        // the handler. Later programmatic changes, such as the one in addWorkingHour, do run it.
        work24bar7Toggle.setOnCheckedChangeListener { _, isChecked -> onRoundTheClockChanged(isChecked) }
    }

    /**
     * Shows the sheet only when asked and not already showing. Every other call dismisses it, so a
     * show request while the sheet is open closes it.
     */
    fun setAdditionalFieldSheetShown(show: Boolean) {
        if (show) {
            if (!additionalFieldBottomSheet.isShowing) {
                additionalFieldBottomSheet.show()
                return
            }
        }
        additionalFieldBottomSheet.dismiss()
    }

    /**
     * Returns true only when at least one row has text and every non-empty row is valid and unique
     * among the rows before it. Empty rows are skipped, so a container whose rows are all empty
     * yields false. It stops at the first bad row, colouring that row's error wrapper and showing
     * the matching message.
     */
    private fun validateContacts(emailMode: Boolean): Boolean {
        var result = false
        val container: LinearLayout = if (emailMode) companyEmailParent else companyNumberParent

        for (i in 0 until container.childCount) {
            val row = container.getChildAt(i) as RelativeLayout
            // Child indices 2, 4 and 5 are the input, error wrapper and error label in both row
            // layouts; the casts depend on that order.
            val input = row.getChildAt(2) as LatoEditText
            val errorWrapper = row.getChildAt(4)
            val errorLabel = row.getChildAt(5) as LatoTextView

            val value = input.text.toString()

            if (value != "") {

                val invalidMessage =
                    if (emailMode) invalidEmailMessage
                    else invalidNumberMessage

                val duplicateMessage =
                    if (emailMode) duplicateEmailMessage
                    else duplicateNumberMessage

                // Numbers are checked as phone numbers (they threw "mVoiceClientManager has not been
                // initialized" and would then have been checked as emails).
                val isValid = if (emailMode) ChatUtils.isValidEmail(value)
                    else PhoneNumberValidator.getInstance(this).let { PhoneNumberValidator.checkValidNumber(value).first as Boolean }

                // For numbers, PhoneNumberValidator.getInstance runs first, and the first element
                // of checkValidNumber's result is taken as the validity flag.
                if (!isValid) {
                    errorWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.fw_unread_tab_text_color))
                    errorLabel.visibility = View.VISIBLE
                    if (invalidMessage != "") {
                        errorLabel.text = invalidMessage
                    }
                    return false
                }

                // Check duplicates
                val siblings: LinearLayout =
                    if (emailMode) companyEmailParent
                    else companyNumberParent
                var duplicate = false
                for (j in 0 until i) {
                    val rowJ = siblings.getChildAt(j) as RelativeLayout
                    val inputJ = rowJ.getChildAt(2) as LatoEditText
                    val valueJ = inputJ.text.toString().trim()
                    if (valueJ != "" && valueJ == value.trim()) {
                        duplicate = true
                        break
                    }
                }

                if (duplicate) {
                    errorWrapper.setBackgroundColor(ContextCompat.getColor(this, R.color.fw_unread_tab_text_color))
                    errorLabel.visibility = View.VISIBLE
                    if (duplicateMessage != "") {
                        errorLabel.text = duplicateMessage
                    }
                    return false
                }
                result = true
            }
        }

        return result
    }

    /**
     * Inflating against the target parent with attachToRoot false gives the row that parent's
     * layout params without adding it; the caller adds the row after setting its id.
     */
    private fun inflateContactRow(emailMode: Boolean): RelativeLayout {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        return if (emailMode) {
            inflater.inflate(
                R.layout.additional_email_item_layout,
                companyEmailParent,
                false
            ) as RelativeLayout
        } else {
            inflater.inflate(
                R.layout.additional_number_item_layout,
                companyNumberParent,
                false
            ) as RelativeLayout
        }
    }

    /**
     * The first call creates the adapter over workingHours and registers the listener. Later calls
     * only call notifyDataSetChanged, after callers have changed workingHours.
     */
    private fun refreshHoursList() {
        if (hoursAdapter == null) {
            hoursAdapter = WorkingHoursAdapter(
                context,
                R.layout.item_working_hour,
                workingHours,
                true
            )
            hoursListView.setAdapter(hoursAdapter)

            hoursAdapter!!.setListener(object : WorkingHoursAdapter.TimePickerListener {
                // Keeps the slot's callback so callDoneActionOnclick can hand back the chosen
                // time, then seeds the picker with the slot's current time.
                override fun onTimePicked(callback: WorkingHoursAdapter.TimeCallback?, hour: Int, minute: Int) {
                    pendingTimeSlot = callback
                    timePicker.currentHour = hour
                    timePicker.currentMinute = minute
                    setTimeBottomSheet.show()
                }

                // Any adapter edit shows the save button, even if hasHoursChanged finds the hours
                // back at their saved values.
                override fun onChanged() {
                    hoursChanged = hasHoursChanged()
                    binding.saveAccountTv.visibility = View.VISIBLE
                }
            })
        }
        else hoursAdapter!!.notifyDataSetChanged()
    }

    /**
     * Any slot with an empty day set silently blocks a new one, and seven slots is the limit. The
     * new slot gets 480 to 1020 and key 480:1020 but leaves hoursChanged and the save button
     * untouched. While 24/7 is on, no slot is added; instead, unchecking the toggle runs
     * onRoundTheClockChanged(false), which shows the list and adds the default slot if the list is
     * empty.
     */
    fun addWorkingHour() {
        if (!roundTheClock) {
            var hasEmptySlot = false
            for (slot in workingHours) {
                if (slot.days.size == 0) {
                    hasEmptySlot = true
                    break
                }
            }
            if (!hasEmptySlot) {
                if (workingHours.size < 7) {
                    val newSlot = WorkingHourJDO()
                    newSlot.startTime = 480
                    newSlot.endTime = 1020
                    newSlot.setKey(newSlot.startTime.toString() + ":" + newSlot.endTime)
                    workingHours.add(newSlot)
                    refreshHoursList()
                } else {
                    CallDialogs.showToast(context, "Can't customize more than 7 working hours")
                }
            }
        }
        settingsChanged = roundTheClock != originalRoundTheClock
        if (roundTheClock) {
            work24bar7Toggle.isChecked = !roundTheClock
        }
    }

    /**
     * Enabling hides the list but keeps workingHours, so turning 24/7 off again shows the same
     * slots. Disabling with an empty list first adds the Monday-to-Friday default.
     */
    fun onRoundTheClockChanged(enabled: Boolean)
    {
        if (enabled) {
            hoursListView.setVisibility(View.GONE)
            roundTheClock = true
        } else {
            roundTheClock = false
            if (workingHours.size == 0) {
                val days = HashSet<String>()
                days.add("MO"); days.add("TU"); days.add("WE")
                days.add("TH"); days.add("FR")

                val defaultSlot = WorkingHourJDO(480, 1020, days)
                defaultSlot.setKey(defaultSlot.startTime.toString() + ":" + defaultSlot.endTime)
                workingHours.add(defaultSlot)

                refreshHoursList()
            }
            hoursListView.setVisibility(View.VISIBLE)
        }
        settingsChanged = originalRoundTheClock != roundTheClock
        // The save button's visibility follows whether the toggle differs from its loaded
        // value or the working hours changed.
        binding.saveAccountTv.visibility = if (originalRoundTheClock == roundTheClock && !hasHoursChanged()) (View.GONE) else (View.VISIBLE)
    }

    /**
     * Does nothing while the save button is hidden, and needs an active, connected network. A
     * request is sent when the toggle differs from its loaded value or any slot has at least one
     * day; otherwise nothing is sent and no message is shown.
     */
    fun callSaveBtOnclick(pView: View) {

        if (binding.saveAccountTv.visibility == View.VISIBLE) {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected) {
                var dirty = if (originalRoundTheClock != roundTheClock) true else false
                if (!dirty && workingHours.any { it.days.size > 0 }) {
                    dirty = true
                }
                if (dirty) {
                    val req = JSONObject()
                    try {
                        // Slots are left out while 24/7 is on. Each slot's single-entry hours
                        // object is shared under every day key the slot covers, and a later slot
                        // naming the same day replaces the earlier one. Example: one slot from 480
                        // to 1020 for MO and TU gives weekDayConfig
                        // {MO:{hours:[{start:480,end:1020}]}, TU: the same object}.
                        if (!roundTheClock && workingHours.size > 0) {
                            val root = JSONObject()
                            for (slot in workingHours) {
                                val hoursArr = JSONArray()
                                val hoursObj = JSONObject()
                                hoursObj.put("start", slot.startTime)
                                hoursObj.put("end", slot.endTime)
                                hoursArr.put(hoursObj)
                                val dayObj = JSONObject()
                                dayObj.put("hours", hoursArr)
                                for (key in slot.days) root.put(key, dayObj)
                            }
                            root.length()
                            req.put("weekDayConfig", root)
                        }
                        req.put(
                            "timezone",
                            companyJdo.mTimeZone.toString().trim()
                        )
                        req.put("type", "account")
                        req.put("roundTheClock", roundTheClock)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val requestBody = req.toString()
                    presenter.saveWorkingHours(requestBody)
                }
            } else {
                CallDialogs.showToast(context, "There is no internet connection")
            }
        }
    }

    /**
     * Hands the picker's current time to the slot that opened the sheet. selectedHour and
     * selectedMinute only change through the picker's time-changed listener.
     */
    fun callDoneActionOnclick() {
        // pendingTimeSlot is not cleared after use. Done without a pending slot just closes the
        // sheet.
        if (pendingTimeSlot != null) {
            pendingTimeSlot!!.onTimeSet(timePicker.currentHour, timePicker.currentMinute)
            binding.saveAccountTv.visibility = View.VISIBLE
        }

        setTimeBottomSheet.dismiss()
    }

    /**
     * Closes the additional-field sheet, then adds an empty row only if validateContacts passes
     * for the chosen kind. When every existing row of that kind is empty, nothing is added.
     */
    fun callEmailOrNumberOnclick(emailMode: Boolean) {
        setAdditionalFieldSheetShown(false)
        if (validateContacts(emailMode)) {
            val newRow = inflateContactRow(emailMode)
            newRow.id = if (emailMode)  emailIdCounter++  else numberIdCounter++
            if (emailMode) companyEmailParent.addView(newRow)  else  companyNumberParent.addView(newRow)
        }
    }

    /**
     * Clearing the flags makes the following onBackPressed finish without asking again, so the
     * edits are discarded.
     */
    fun callBackOnclick() {
        nameChanged = false
        hoursChanged = false
        settingsChanged = false

        onBackPressed()
    }

    /**
     * Changed if the slot counts differ, if a saved slot has no equal entry in workingHours
     * (indexOf uses equals), or if any matched pair's times or day sets differ. Days are compared as sets,
     * so order does not matter.
     */
    private fun hasHoursChanged(): Boolean {
        if (savedWorkingHours.size != workingHours.size) return true

        for (saved in savedWorkingHours) {
            val idx = workingHours.indexOf(saved)

            if (idx == -1) return true

            val edited = workingHours[idx]
            if (saved.startTime != edited.startTime || saved.endTime != edited.endTime) return true
            if (saved.days.size != edited.days.size) return true

            // Equal sizes plus containment amount to set equality. Example: saved {MO, TU} and
            // edited {MO, WE} have the same size, but TU is missing, so the hours count as
            // changed.
            var daysChanged = false
            for (day in saved.days) {
                if (!edited.days.contains(day)) {
                    daysChanged = true
                    break
                }
            }

            if (daysChanged) return true
        }
        return false
    }

    /**
     * Called by the picker's time-changed listener registered in onCreate, on every hour or minute
     * change.
     */
    fun storeSelectedTime(hour: Int, minute: Int) {
        selectedHour = hour
        selectedMinute = minute
    }
}
