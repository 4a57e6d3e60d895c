/*
 * Collects a new contact's name, any number of email addresses and any number of phone numbers,
 * and sends them to the server as one JSON object; the customer that comes back is stored locally.
 * onCreate wires up the first email row and the first phone row. Tapping a row's add icon
 * validates that row and inflates another one, and text watchers show the add icon only on the
 * last row that has text. saveContact reads values by fixed child positions in the layout and
 * validates them, then a main-thread coroutine runs postContact on the IO dispatcher and passes
 * its message to onContactCreated. A phone row's country code comes back from
 * ShowCountryCodeActivity through onActivityResult, which finds the row again by its position.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.loopj.android.http.AsyncHttpClient
import databinding.ActivityAddNewContactBinding
import databinding.AddNewEmailBinding
import databinding.AddNewPhoneNumberBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import app.interaction.CollabParser
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.CountryGeoInfo
import app.util2.PhoneNumberValidator
import app.util2.PreferenceStore
import app.util2.SentryReporting
import java.util.ArrayList

/**
 * Rows are found by position and by id, not kept in lists, so the view hierarchy is the only
 * record of what the user has typed.
 */
class AddNewContactActivity : AppCompatActivity() {

    private lateinit var context: AddNewContactActivity
    private lateinit var binding: ActivityAddNewContactBinding
    private lateinit var phoneBinding: AddNewPhoneNumberBinding
    private lateinit var emailBinding: AddNewEmailBinding
    private var contactHelper: ChatUtils? = null
    private var preferences: SharedPreferences? = null
    private lateinit var analyticsHelper: AnalyticsTracker
    private lateinit var phoneEditText: EditText
    private lateinit var countryDetector: CountryGeoInfo
    private lateinit var progressDialog: Dialog
    /**
     * Runs on the main dispatcher. onDestroy cancels it, which also stops a save that is still in
     * progress.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Each inflated row's id is a base resource id plus this counter, so every row gets its own
     * id. indexOfRow and onPhoneCountryClick find rows by comparing these ids, so two rows with
     * the same id would resolve to the wrong position.
     */
    private var nextPhoneRowId = 1
    private var nextEmailRowId = 2
    /**
     * Set only in postContact after a successful save, and put into the result intent from there.
     */
    lateinit var entity: EntityJDO
    /**
     * Reassigned for each phone row during saveContact, so after that loop it refers to the last
     * row's code view.
     */
    private var countryCodeTextView: LatoTextView? = null
    /**
     * Empty when the starting intent has no number; getCountryInfo then falls back to the SIM
     * country.
     */
    private lateinit var currentUserPhoneNumber: String

    companion object {
        /**
         * Position of the first phone row, which comes from the included layout rather than being
         * inflated.
         */
        const val DEFAULT_POSITION = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize Binding
        binding = ActivityAddNewContactBinding.inflate(layoutInflater)
        setContentView(binding.root)
        phoneBinding = AddNewPhoneNumberBinding.bind(binding.addNewPhoneNumberLayout.root)
        // The first email row and the first phone row come from included layouts, so they are
        // reached through their own bindings, while later rows are found with findViewById.
        emailBinding = AddNewEmailBinding.bind(binding.addNewEmailLayout.root)


        // Initialize Coroutine
        SupervisorJob()
        contactHelper = ChatUtils(this)
        context = this
        JSONArray()
        preferences = PreferenceStore(this).getPreferences()
        SupervisorJob()
        // Coroutines started here begin on the main thread, so they can touch views; saveContact
        // switches to IO only for the network call.
        scope = CoroutineScope(Dispatchers.Main)
        analyticsHelper = AnalyticsTracker.getInstance(this)
        phoneEditText = findViewById(R.id.edit_phone_number)
        // Country taken from the SIM. It stays in this field and is the default for every phone
        // row added later.
        countryDetector = CountryGeoInfo.getCountryFromSIM(context)

        // Retrieve current user phone number
        currentUserPhoneNumber = if (intent != null && intent.hasExtra("current_user_phone_no")) {
            intent.getStringExtra("current_user_phone_no")!!
        } else {
            ""
        }

        // Setup Listeners
        binding.phoneCountryLayout.setOnClickListener { openCountryPickerAtStart() }

        // Email field add button
        emailBinding.addEmailImageView.setOnClickListener {
            validateEmailField()
        }

        // Email field watcher
        emailBinding.emailEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                AsyncHttpClient.log.e("checking", p0.toString())
                // Empty text hides the add icon. Non-empty text shows it only while the first
                // email row is still the last row, so a row above others never offers to add
                // another.
                if (p0.toString() != "") {
                    val firstLayout = emailBinding.emailEditText.parent as RelativeLayout
                    val indexOfFirstLayout = indexOfRow(firstLayout, binding.emailParentLayout)
                    if (indexOfFirstLayout == binding.emailParentLayout.childCount - 1) {
                        emailBinding.addEmailImageView.visibility = View.VISIBLE
                    }
                } else {
                    emailBinding.addEmailImageView.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        // This local value hides the field. It may take the country from the user's number, while
        // the field keeps the SIM country for new rows.
        val countryDetector = getCountryInfo()

        // Set country code and flag in initial row
        phoneEditText.setText(
            currentUserPhoneNumber.replace(countryDetector.getDialCode(), "")
        )
        phoneBinding.countryCodeTextView.text = countryDetector.getDialCode()
        phoneBinding.countryFlagImageView.setImageResource(countryDetector.getFlagResource())
        phoneBinding.countryFlagImageView.setOnClickListener { openCountryPickerAtStart() }


        phoneBinding.phoneNoEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString() != "") {
                    val firstLayout = phoneBinding.phoneNoEditText.parent as RelativeLayout
                    val indexOfFirstLayout =
                        indexOfRow(firstLayout, binding.phoneNoParentLayout)
                    if (indexOfFirstLayout == binding.phoneNoParentLayout.childCount - 1) {
                        phoneBinding.addPhoneImageView.visibility = View.VISIBLE
                    }
                } else {
                    phoneBinding.addPhoneImageView.visibility = View.INVISIBLE
                }
            }
        })

        phoneBinding.addPhoneImageView.setOnClickListener {
            validatePhoneField()
        }
        binding.addContactButton.setOnClickListener {
            saveContact()
        }
    }


    /**
     * For a number that starts with "+", tries the prefixes of length 2, 3 and 4 in that order and
     * stops at the first one found in the country list by indexOf. For example, "+4412…" tests
     * "+4", then "+44", then "+441". Matching therefore depends on CountryGeoInfo's equals. With
     * no "+" or no match, the SIM country is kept.
     */
    private fun getCountryInfo(): CountryGeoInfo {
        var r: CountryGeoInfo = countryDetector

        if (currentUserPhoneNumber.length > 0) {
            val list = CountryGeoInfo.getCountries(context)
            if (currentUserPhoneNumber.startsWith("+")) {
                for (i in 2..4) {
                    val code: String = currentUserPhoneNumber.substring(0, i)
                    val tmp = CountryGeoInfo(code)
                    val countries = list as ArrayList<CountryGeoInfo>
                    val index = countries.indexOf(tmp)
                    if (index != -1) {
                        r = countries[index]
                        break
                    }
                }
            }
        }
        return r
    }

    /**
     * Finds the row's position in the phone list by comparing ids and opens the picker with that
     * position; onActivityResult later uses it to find the same row. If no child matches, the
     * position stays -1.
     */
    fun onPhoneCountryClick(view: View?) {
        val layOut = view as RelativeLayout
        val rl: LinearLayout = binding.phoneNoParentLayout
        var position: Int = -1

        for (i in 0 until rl.childCount) {
            if (rl.getChildAt(i).id == layOut.id) {
                position = i
            }
        }

        openCountryCodePicker(position)

    }

    /**
     * Checks the first phone row with its dial code in front, so "+1" and "5551234" are checked as
     * "+15551234". If valid, it hides that row's add icon, clears its error and appends a new row.
     */
    fun validatePhoneField() {
        val phone =
            phoneBinding.countryCodeTextView.text.toString() + phoneBinding.phoneNoEditText.text.toString()

        if (isValidPhoneNumber(phone)) {
            phoneBinding.addPhoneImageView.visibility = View.INVISIBLE
            clearFieldError(phoneBinding.phoneETView, phoneBinding.phoneNoErrorTV)
            addPhoneField()
        } else {
            showFieldError(phoneBinding.phoneETView, phoneBinding.phoneNoErrorTV,
                "please enter the valid phone number")
        }
    }

    /**
     * Checks run in this order: connection, first phone row, name, emails, then phones. The first
     * failure shows its error and stops the request from being sent.
     */
    fun saveContact() {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network at all.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
            CallDialogs.showToast(this, "There is no internet connection")
            return
        }

        val promo =
            phoneBinding.countryCodeTextView.text.toString() + phoneBinding.phoneNoEditText.text.toString()

        // Only the first phone row is checked here; if it is invalid, no other field is validated.
        if (isValidPhoneNumber(promo)) {
            var data: JSONObject?
            val contactMethods = JSONArray()

            // Depends on the layout's child order. Child 0 is the name row, with its edit text at
            // 1, error divider at 2 and error text at 3. Child 1 is the email list and child 2 is
            // the phone list. Reordering the layout makes these casts fail.
            val firstName =
                binding.contactDetailsLayout.getChildAt(0) as RelativeLayout
            val nameEdtTxt: LatoEditText =
                firstName.getChildAt(1) as LatoEditText
            val nameErrorImgView: View = firstName.getChildAt(2) as View
            val nameErrorTxtVw: LatoTextView = firstName.getChildAt(3) as LatoTextView

            if (!TextUtils.isEmpty(nameEdtTxt.text.toString())) {
                clearFieldError(nameErrorImgView, nameErrorTxtVw)
                data = JSONObject()
                val fullName: String = nameEdtTxt.text.toString().trim()
                // Splits at the first space, so "Ada King Lovelace" becomes firstName "Ada" and
                // lastName "King Lovelace". A single word sends no lastName.
                if (fullName.contains(" ")) {
                    val spaceIndex = fullName.indexOf(" ")
                    val firstName = fullName.substring(0, spaceIndex)
                    val lastName = fullName.substring((spaceIndex + 1), fullName.length)
                    data.put("firstName", firstName)
                    data.put("lastName", lastName)
                } else {
                    data.put("firstName", fullName)
                }

                data.put("brandId", preferences!!.getString("brand_id", ""))

            } else {
                showFieldError(nameErrorImgView, nameErrorTxtVw,
                    "please enter the valid name ")
                // A null data is the failure flag; every later step checks it before doing
                // anything.
                data = null
            }

            var error = false

            if (data != null) {
                val emailFields =
                    binding.contactDetailsLayout.getChildAt(1) as LinearLayout
                // Each email row keeps its edit text at child 2 and its error views at 3 and 4.
                // Empty rows are skipped. The first invalid or repeated address breaks out of the
                // loop and leaves data null.
                for (i in 0 until emailFields.childCount) {
                    val layOut = emailFields.getChildAt(i) as RelativeLayout
                    val emailEditText = layOut.getChildAt(2) as LatoEditText
                    val emailErrorImageView = layOut.getChildAt(3)
                    val emailErrorTextView = layOut.getChildAt(4) as LatoTextView
                    val contactEmail = emailEditText.text.toString().trim()
                    clearFieldError(emailErrorImageView, emailErrorTextView)
                    if (contactEmail.trim() != "") {
                        if (ChatUtils.isValidEmail(contactEmail)) {
                            // Compares against everything collected so far, so when two rows hold
                            // the same address, the second one gets the error.
                            if (!containsContactValue(contactEmail, contactMethods)) {
                                val email = JSONObject()
                                email.put("type", "email")
                                email.put("title", "")
                                email.put("value", contactEmail)
                                contactMethods.put(email)
                            } else {
                                showFieldError(emailErrorImageView, emailErrorTextView,
                                    "this email id is already exist")
                                error = true
                                data = null
                                break
                            }
                        } else {
                            error = true
                            showFieldError(emailErrorImageView, emailErrorTextView,
                                "please enter the valid email id")
                            data = null
                            break
                        }
                    }
                }
                // Phone rows are read only if every email passed.
                if (!error) {
                    val phoneFields = binding.contactDetailsLayout.getChildAt(2) as LinearLayout
                    // Each phone row has a nested layout at child 2, with the code text at 1 and
                    // the number at 2. The value is code plus number, each trimmed, so "+44" and
                    // "7700900" give "+447700900". A row with an empty number is skipped even
                    // though it still shows a code.
                    for (k in 0 until phoneFields.childCount) {
                        val layOut = phoneFields.getChildAt(k) as RelativeLayout
                        val phoneDetailsRl = layOut.getChildAt(2) as RelativeLayout
                        countryCodeTextView = phoneDetailsRl.getChildAt(1) as LatoTextView
                        val phoneField = phoneDetailsRl.getChildAt(2) as LatoEditText
                        val phoneErrorImageView = layOut.getChildAt(3)
                        val contactPhones = layOut.getChildAt(4) as LatoTextView
                        val contactPhone =
                            countryCodeTextView?.text.toString().trim() +
                                    phoneField.text.toString().trim()

                        clearFieldError(phoneErrorImageView, contactPhones)

                        if (phoneField.text.toString().trim() != "") {
                            if (isValidPhoneNumber(contactPhone)) {
                                // The duplicate check covers the emails and phones already
                                // collected, because both kinds go into the same array.
                                if (!containsContactValue(contactPhone, contactMethods)) {
                                    val phone = JSONObject()
                                    phone.put("type", "phone")
                                    phone.put("title", "")
                                    phone.put("value", contactPhone.trim())
                                    contactMethods.put(phone)
                                } else {
                                    error = true
                                    showFieldError(phoneErrorImageView, contactPhones,
                                        "this phone number is already exists")
                                    data = null
                                    break
                                }
                            } else {
                                error = true
                                showFieldError(phoneErrorImageView, contactPhones,
                                    "please enter the valid phone number ")
                                data = null
                                break
                            }
                        }
                    }
                }
                // Adds the fixed fields. Writing brandId again under the same key replaces the
                // earlier value, and isVerified is sent as the string "true", not as a boolean.
                if (!error) {
                    data!!.put("contactMethods", contactMethods)
                    data.put("category", "person")
                    data.put("type", "contact")
                    data.put("brandId", preferences?.getString("brand_id", ""))
                    data.put("source", "android")
                    data.put("verifiedSource", "client")
                    data.put("isVerified", "true")
                }
            }

            // data is non-null here only when every check passed.
            if (data != null) {
                scope.launch {
                    try {
                        showProgressDialog()
                        // Network and database work run on IO; the returned message is then
                        // handled back on the main thread.
                        val result = withContext(Dispatchers.IO) {
                            postContact(data.toString())
                        }
                        onContactCreated(result)
                    } catch (e: Exception) {
                        // Rethrown so that cancellation from onDestroy ends the coroutine quietly
                        // instead of being reported and shown as a toast.
                        if (e is CancellationException) throw e
                        SentryReporting.logException(e)
                        // The dialog field may never have been set if the failure came before
                        // showProgressDialog returned.
                        if (::progressDialog.isInitialized) progressDialog.cancel()
                        CallDialogs.showToast(context, "Something went wrong")
                    }
                }
            }
        } else {
            showFieldError(phoneBinding.phoneETView, phoneBinding.phoneNoErrorTV,
                "please enter the valid phone number")
        }
    }

    /**
     * Validates a row that addPhoneField inflated, looking up views by id inside that row. It
     * needs a non-empty number and a valid code-plus-number, and it clears the error only if one
     * is showing.
     */
    fun validatePhoneRow(view: View) {
        val phoneErrorTV: LatoTextView = view.findViewById(R.id.phone_error)
        val phoneDividerView = view.findViewById<View>(R.id.divider_view)
        val phoneNoEditText: LatoEditText = view.findViewById(R.id.edit_phone_number)
        val countryCodeTV: LatoTextView = view.findViewById(R.id.country_code_edit_text)
        val addPhoneIV = view.findViewById<AppCompatImageView>(R.id.add_image_view)

        val promo = countryCodeTV.text.toString() + phoneNoEditText.text.toString()

        if (!TextUtils.isEmpty(phoneNoEditText.text) && isValidPhoneNumber(promo)
        ) {
            addPhoneIV.visibility = View.INVISIBLE

            if (phoneErrorTV.visibility == View.VISIBLE) {
                clearFieldError(phoneDividerView, phoneErrorTV)
            }
            addPhoneField()
        } else {
            showFieldError(phoneDividerView, phoneErrorTV,
                "please enter the valid phone number")
        }
    }

    /**
     * Same flow as validatePhoneRow, for email rows that addEmailField inflated.
     */
    fun validateEmailRow(view: View) {
        val emailErrorTV: LatoTextView = view.findViewById(R.id.email_error)
        val emailEditText: LatoEditText = view.findViewById(R.id.email_type_et)
        val emailDividerView = view.findViewById<View>(R.id.divider_email)
        val addEmailIV = view.findViewById<AppCompatImageView>(R.id.add_mail_image)

        if (!TextUtils.isEmpty(emailEditText.text.toString()) &&
            ChatUtils.isValidEmail(emailEditText.text.toString())
        ) {
            addEmailIV.visibility = View.INVISIBLE
            clearFieldError(emailDividerView, emailErrorTV)
            addEmailField()
        } else {
            showFieldError(emailDividerView, emailErrorTV, "please enter the valid email id")
        }
    }

    /**
     * Passing an empty message to showFieldError keeps whatever error text the first row's layout
     * already holds.
     */
    fun validateEmailField() {
        val emailEditText = emailBinding.emailEditText
        if (emailEditText!!.text.toString() != "") {
            if (ChatUtils.isValidEmail(emailBinding.emailEditText?.text.toString())) {
                emailBinding.addEmailImageView.visibility = View.INVISIBLE
                clearFieldError(emailBinding.emailETView, emailBinding.emailErrorTextView)
                addEmailField()
            } else {
                showFieldError(emailBinding.emailETView, emailBinding.emailErrorTextView, "")
            }
        } else {
            showFieldError(emailBinding.emailETView, emailBinding.emailErrorTextView, "")
        }
    }

    /**
     * Used by the first row's country layout and its flag.
     */
    fun openCountryPickerAtStart() {
        val position = DEFAULT_POSITION
        openCountryCodePicker(position)
    }

    /**
     * The row position is used both as the request code and as the "selected_position" extra.
     * onActivityResult reads the extra, not the request code, to choose the row.
     */
    private fun openCountryCodePicker(requestCode: Int) {
        val intent = Intent(this, ShowCountryCodeActivity::class.java)
            .putExtra("selected_position", requestCode)
        startActivityForResult(intent, requestCode)
        super@AddNewContactActivity.overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_right
        )
    }

    /**
     * Only hands the call to the superclass.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(enterAnim, exitAnim)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Also called by onContactCreated to close the screen once a save finishes. The slide-left
     * animation plays as the activity leaves.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        super@AddNewContactActivity.overridePendingTransition(
            R.anim.slide_in_left,
            R.anim.slide_out_left
        )
    }

    /**
     * Returns the index of the child whose id matches. When none matches it returns 0, so an
     * unmatched row looks like the first one.
     */
    private fun indexOfRow(currentRow: RelativeLayout, mainLayout: LinearLayout): Int {
        var indexPos = 0
        for (j in 0 until mainLayout.childCount) {
            val layout = mainLayout.getChildAt(j)
            if (layout.id == currentRow.id) {
                indexPos = j
                break
            }
        }
        return indexPos
    }

    /**
     * Acts only on RESULT_OK with data. The row is found by "selected_position", which defaults to
     * 0; inside it, the country layout is child 2, with the code at 1 and the flag at 0. For
     * example, position 2 updates the third phone row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && data != null) {
            //required index to change the text
            val index = data.getIntExtra("selected_position", 0)

            val rowLayout: ViewGroup = binding.phoneNoParentLayout.getChildAt(index) as ViewGroup
            val phoneCountryLayout: ViewGroup = rowLayout.getChildAt(2) as ViewGroup
            val countryCodeView = phoneCountryLayout.getChildAt(1) as LatoTextView
            val countryCode = data.getStringExtra("country_code")
            countryCodeView.text = countryCode

            /**
             * After the selecting phone number's country in the selection
             * view the same succeeded to change the country flag
             */
            val view: ViewGroup =
                binding.phoneNoParentLayout.getChildAt((data.getIntExtra("selected_position", 0)))
                        as ViewGroup
            val countryLayout: ViewGroup = view.getChildAt(2) as ViewGroup
            val countryFlag: AppCompatImageView = countryLayout.getChildAt(0) as AppCompatImageView
            // Flag resource id from the picker; the default is 0 if the extra is missing.
            val countryImage: Int = data.getIntExtra("country_flag", 0)
            countryFlag.setImageResource(countryImage)
        }
    }

    /**
     * Kept in a field so that both onContactCreated and the error path in saveContact can cancel
     * it.
     */
    private fun showProgressDialog() {
        progressDialog = CallDialogs.showMessageDialog(context, "Adding Contact...")
    }

    /**
     * Add contact | Email Contact Item | Phone Contact Item
     */
    private fun showFieldError(position: View, errorPos: LatoTextView, errText: String) {
        position.setBackgroundColor(ContextCompat.getColor(this, R.color.red_cyp))
        errorPos.visibility = View.VISIBLE
        // an empty message keeps the text already shown
        if (errText != "") {
            errorPos.text = errText
        }
    }

    /**
     * Resets the divider colour and hides the error only while the error text is visible, so on a
     * row without an error it does nothing.
     */
    private fun clearFieldError(position: View, errorPos: LatoTextView) {
        if (errorPos.visibility == View.VISIBLE) {
            position.setBackgroundColor(
                resources.getColor(R.color.division_view_color)
            )
            errorPos.visibility = View.GONE
        }
    }

    /**
     * Scans the "value" of each collected entry in turn and returns true at the first equal
     * string.
     */
    private fun containsContactValue(value: String, contactMethods: JSONArray): Boolean {
        for (i in 0 until contactMethods.length()) {
            val jsonObject = contactMethods.get(i) as JSONObject
            if (jsonObject["value"] == value) {
                return true
            }
        }
        return false
    }

    /**
     * Gives the new email row its own id, its own watcher, and an add icon that validates that
     * row. It is appended at the end, so it becomes the last row, which is what the watchers
     * check.
     */
    private fun addEmailField() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val newEmailRow = inflater.inflate(
            R.layout.email_contact_item, binding.emailParentLayout,
            false
        ) as RelativeLayout

        newEmailRow.id = (R.id.add_mail_view + nextEmailRowId)
        nextEmailRowId += 1

        val emailEditText: LatoEditText? = newEmailRow.findViewById(R.id.email_type_et)

        emailEditText?.addTextChangedListener(EmailFieldWatcher(newEmailRow, this))

        val addEmailIV: AppCompatImageView? = newEmailRow.findViewById(R.id.add_mail_image)

        addEmailIV?.setOnClickListener {
            validateEmailRow(newEmailRow)
        }
        binding.emailParentLayout.addView(newEmailRow)
    }

    /**
     * New phone rows take their default code and flag from the SIM country field, not from the
     * user's number.
     */
    private fun addPhoneField() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val newPhoneRow = inflater.inflate(
            R.layout.phone_contact_item,
            binding.phoneNoParentLayout, false
        )

        newPhoneRow?.id = R.id.phone_detail_View + nextPhoneRowId
        nextPhoneRowId += 1

        val countryCodeTV = newPhoneRow!!.findViewById<LatoTextView>(R.id.country_code_edit_text)
        // Tapping the code text does nothing; only the flag opens the picker.
        countryCodeTV.setOnClickListener {
        }

        /**
         * country flag button when clicked, open a activity to
         * show the list of country flag & country code
         */
        val countryFlagBtn = newPhoneRow.findViewById<AppCompatImageView>(R.id.country_logo)
        countryFlagBtn.setOnClickListener {
            onPhoneCountryClick(newPhoneRow)
        }

        /**
         * used to add multiple phone number for that
         * need to create the new layout when click the add button,
         * which are present in that new created layout
         */
        val addPhoneIV = newPhoneRow.findViewById<AppCompatImageView>(R.id.add_image_view)
        addPhoneIV.setOnClickListener {
            validatePhoneRow(newPhoneRow)
        }

        /**
         * Set the default country code and flag.
         */
        val countryCodeEditText = newPhoneRow.findViewById<LatoTextView>(R.id.country_code_edit_text)
        countryCodeEditText.text = countryDetector.getDialCode()
        val countryFlagImageView = newPhoneRow.findViewById<AppCompatImageView>(R.id.country_logo)
        countryFlagImageView.setImageResource(countryDetector.getFlagResource())
        val phoneNumberEditText =
            newPhoneRow.findViewById<LatoEditText>(R.id.edit_phone_number)
        phoneNumberEditText.addTextChangedListener(PhoneFieldWatcher(newPhoneRow, this))

        /**
         * Add the newly added Layout or View into Main linear Layout.
         */
        binding.phoneNoParentLayout.addView(newPhoneRow)
    }

    /**
     * checkValidNumber returns a pair whose first element holds the verdict.
     */
    private fun isValidPhoneNumber(value: String): Boolean {
        PhoneNumberValidator.getInstance(this) // sets the context checkValidNumber reads
        val validatePhone = PhoneNumberValidator.checkValidNumber(value)
        return validatePhone.first as Boolean
    }

    /**
     * Shows a row's add icon while the row has text and is the last row, and hides it when the row
     * is empty.
     */
    class PhoneFieldWatcher(
        private val view: View,
        private val activity: AddNewContactActivity
    ) : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(p0: Editable?) {
            val addTV = view.findViewById<AppCompatImageView>(R.id.add_image_view)
            if (p0.toString().length > 0) {
                // The focused view is the number field, which sits inside the nested country and
                // number layout, so its grandparent is the row.
                val currentRow = view.findFocus().parent.parent as RelativeLayout
                val mainLayout = activity.binding.phoneNoParentLayout
                val index = activity.indexOfRow(currentRow, mainLayout)
                if (index == activity.binding.phoneNoParentLayout.childCount - 1) {
                    addTV.visibility = View.VISIBLE
                }
            } else {
                addTV.visibility = View.INVISIBLE
            }
        }
    }

    class EmailFieldWatcher(
        private val view: View,
        private val activity: AddNewContactActivity
    ) : TextWatcher {

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        override fun afterTextChanged(s: Editable?) {
            AsyncHttpClient.log.e("checking", s.toString())
            val addEmailIB = view.findViewById<AppCompatImageView>(R.id.add_mail_image)
            if (s.toString() != "") {
                // Unlike phone rows, an email field's direct parent is the row.
                val currentRow = view.findFocus().parent as RelativeLayout
                val mainLayout: LinearLayout = activity.binding.emailParentLayout
                val index: Int = activity.indexOfRow(currentRow, mainLayout)
                if (index == activity.binding.emailParentLayout.childCount - 1) {
                    addEmailIB.visibility = View.VISIBLE
                }
            } else {
                addEmailIB.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs on IO. Status 200, 201 or 409 all parse the body. When "ok" is true, the customer is
     * parsed and stored with its contact methods, an entity is built from the first contact, and
     * the activity result is set. Otherwise a true "isContactExists" gives the exists message;
     * getBoolean throws if that key is missing, and saveContact's catch handles the exception. Any
     * other status returns the generic message.
     */
    private fun postContact(data: String): String {
        val accountId = preferences!!.getString("account_id", "")
        val helper = ApiRequests.createCustomer(accountId, data,
            preferences!!.getString("fullAuth_accessToken", ""))
        if (helper.responseStatusCode == 200 || helper.responseStatusCode == 201 ||
            helper.responseStatusCode == 409) {
            val jsonObject = JSONObject(helper.responseData)
            val status: Boolean = jsonObject.getBoolean("ok")
            if (status) {
                val collabParser = CollabParser()

                val contactCollection = collabParser
                    .parseContacts(
                        jsonObject.getJSONObject("data").getJSONObject("customer").toString(),
                        EntityJDO.ContactType.CUSTOMER, false)
                VoiceStorage(context).insertContacts(contactCollection.contactList)
                ContactMethodDao(context).saveContactMethods(contactCollection.contactMethodList)
                val intent = Intent()
                entity = ChatUtils.contactToEntity(contactCollection.contactList[0]
                        as Contact)

                entity.type = EntityJDO.EntityType.CONTACT
                entity.userType = EntityJDO.ContactType.CUSTOMER

                intent.putExtra("entity", entity)
                intent.putExtra("is_profile_updated_successfully", true)
                // Setting the result before the activity finishes is what lets the caller receive
                // the new entity.
                setResult(RESULT_OK, intent)
                return "contact added successfully"
            } else {
                if (jsonObject.getBoolean("isContactExists")) {
                    return "contact already exist"
                }
            }
        }
        return "Something went wrong"

    }

    /**
     * Compares against the exact success string that postContact returns, so changing one literal
     * without the other would count every save as a failure. On success it broadcasts "CONTACTS",
     * and in every case it closes the screen after the toast.
     */
    private fun onContactCreated(result: String) {
        progressDialog.cancel()
        if(result =="contact added successfully"){
            analyticsHelper.trackEvent("Add Peer", "Success", "")
            sendBroadcast(Intent("CONTACTS"))
        }else{
            analyticsHelper.trackEvent("Add Peer", "Failure", "")
        }
        CallDialogs.showToast(context, result)
        onBackPressed()
    }
}
