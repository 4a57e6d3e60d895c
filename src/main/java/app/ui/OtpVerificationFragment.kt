/*
 * Collects a six-digit one-time code in six single-character fields, runs a 40-second resend
 * countdown, and hands complete codes to OtpVerificationPresenter for checking. The host calls
 * setVerificationParams before the view is built. onAttach then creates the presenter with this
 * fragment as its view, and onCreateView wires text watchers and key listeners that move focus
 * from field to field. Those listeners share the backFocused and deleteHandled flags, so one key's
 * press and release are handled as a single step even though focus changes between them. A Handler
 * ticks the countdown once a second. When loadPreference runs, the phone details are saved and
 * control returns to PhoneNumberVerificationActivity.
 */
package app.ui

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import app.chat.share.ActivityClickListener
import app.chat.share.MessagesClickListener
import app.ui.contract.DialogView.DialogViewHelper
import app.ui.contract.PreferencesView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import presenters.OtpVerificationPresenter
import app.util2.ChatUtils

/**
 * Implements PreferencesView so the presenter built in onAttach can use this fragment for the
 * progress dialog, toasts, focus updates and the final save.
 */
class OtpVerificationFragment : Fragment(), PreferencesView {


    /**
     * Sent with every verifyOtp call. It is set by setVerificationParams and can later be replaced
     * through showSetting.
     */
    private var requestId: String? = null
    private lateinit var presenter: OtpVerificationPresenter
    /**
     * Holds whatever dialog DialogViewHelper hands over through setDialog. It stays null until
     * then.
     */
    private var progressDialog: Dialog? = null
    /**
     * Shadows the Fragment's own context lookup and is only assigned in onAttach. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var verificationText: LatoTextView
    private lateinit var otpField1: LatoEditText
    private lateinit var otpField2: LatoEditText
    private lateinit var otpField3: LatoEditText
    private lateinit var otpField4: LatoEditText
    private lateinit var otpField5: LatoEditText
    private lateinit var otpField6: LatoEditText
    private lateinit var timerText: LatoTextView
    private lateinit var resendCodeText: LatoTextView
    private lateinit var backButton: AppCompatImageView
    private lateinit var divider1: View
    private lateinit var divider2: View
    private lateinit var divider3: View
    private lateinit var divider4: View
    private lateinit var  divider5: View
    private lateinit var  divider6: View
    /**
     * Assigned only in setVerificationParams. onResendClick and loadPreference read it unguarded,
     * so that call must come first; onCreateView checks it with isInitialized.
     */
    private lateinit var phoneNo: String
    /**
     * Starts as the raw value passed to setVerificationParams, and onCreateView replaces it with
     * the label shown on the resend text.
     */
    private var otpSendInfo: String? = null
    private lateinit var countryCode: String
    private lateinit var handler: Handler
    private var mainView: View? = null
    /**
     * Seconds left before resending is allowed. It is set to 40 in onCreateView and onResendClick
     * and decremented by resendRunnable.
     */
    private var countdown = 0
    /**
     * Set when a key press has already written a digit and moved focus on. The next field's
     * key-release branch then sees it and does not write the same key a second time.
     */
    private var backFocused = false
    /**
     * Set when a delete press has already cleared a field and moved focus back. The release, which
     * now reaches the previous field, only resets the flag instead of clearing that field too.
     */
    private var deleteHandled = false

    companion object {
        /**
         * Compared against the second field's length to detect that it was emptied.
         */
        const val ZERO_VALUE = 0
    }


    /**
     * Each tick shows the current value, then decrements it and reposts itself one second later
     * while the value is still zero or more. Starting from 40, this shows 40 down to 0 across 41
     * ticks; after showing 0 the count becomes -1 and the loop stops.
     */
    private val resendRunnable = object : Runnable {
        override fun run() {
            updateTimer(countdown)
            countdown--
            if (countdown >= 0) {
                // The runnable reposts itself (this), so removeCallbacks(resendRunnable) in
                // onDestroy stops the whole chain.
                handler.postDelayed(this, 1000)
            }

        }
    }

    /**
     * At zero it hides the timer and makes the resend text look like a link again. onResendClick
     * depends on that hidden state to allow another request.
     */
    private fun updateTimer(countDown: Int) {
        if (countDown == 0 ){
            handler.removeCallbacksAndMessages(handler)
            timerText.visibility = View.GONE
            resendCodeText.setTextColor(context.resources.getColor(R.color.link_text_color))
            resendCodeText.gravity = Gravity.CENTER
        }
        // Pads single digits: 7 shows as "0:07" and 40 shows as "0:40". The field and the argument
        // hold the same value here, because the runnable calls this before decrementing.
        if(countdown <= 9){
            timerText.text =  "0:0$countDown"
        }
        else {
            timerText.text = "0:$countDown"
        }
    }

    /**
     * Empties all six fields and greys the dividers of fields 2 to 6. Divider1 keeps its highlight
     * because the first field is where input restarts.
     */
    private fun clearOtpFields(){
        otpField1.setText("")
        otpField2.setText("")
        otpField3.setText("")
        otpField4.setText("")
        otpField5.setText("")
        otpField6.setText("")
        resetDivider(divider6)
        resetDivider(divider5)
        resetDivider(divider4)
        resetDivider(divider3)
        resetDivider(divider2)
    }

    /**
     * Teal marks the divider under a field that focus has reached.
     */
    private fun highlightDivider(view: View){
        view.setBackgroundColor(context.resources.getColor(R.color.color_5de2e2))
    }

    /**
     * Grey marks the divider under a field that has not been reached or was emptied.
     */
    private fun resetDivider(view:View){
        view.setBackgroundColor(context.resources.getColor(R.color.color_ccd5e2))
    }

    /**
     * Restarts the countdown at 40, clears the entry and asks the presenter for a new code for the
     * stored number.
     */
    fun onResendClick(){
        // The timer is only hidden once updateTimer has shown zero, so clicks during the countdown
        // do nothing.
        if(timerText.visibility==View.GONE) {
            countdown = 40
            otpField1.requestFocus()
            // Clearing after focusing means field 2 is empty when its watcher fires, which pulls
            // focus back to field 1 as well.
            clearOtpFields()
            resendCodeText.setTextColor(context.resources.getColor(R.color.disabled_button_color))
            timerText.visibility = View.VISIBLE
            handler.post(resendRunnable)
            // Both phoneNo and countryCode are lateinit, so this throws if setVerificationParams
            // was never called.
            presenter.requestOtp(phoneNo,countryCode)
        }
    }


    /**
     * If the field already holds its one character, the cursor is put after it so a new key
     * replaces nothing unexpectedly. Otherwise the field is only focused.
     */
    private fun focusAndMoveCursor(text: LatoEditText){
        if(text.text.toString().length == 1) {
            text.requestFocus()
            text.setSelection(text.text.toString().length)
        }
        else{
            text.requestFocus()
        }
    }
    /**
     * Saves the country code and the full number, then toggles the soft keyboard and passes the
     * preferences and extra arguments to the host activity to finish.
     */
    override fun loadPreference(preferences: SharedPreferences, additionalArgs: String) {
        // The stored number is the code and number joined, with spaces removed: "+91" and "98 76"
        // give "+919876".
        preferences!!.edit().putString("country_code",countryCode).putString(
            "phone_number",(countryCode + phoneNo).replace(" ","").trim()).apply()
        try {
            val inputManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's visibility. With the keyboard open since
            // onResume, this closes it before the activity takes over.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        } catch (e: Exception) {
            // A failure here is only printed, so completeVerification still runs.
            e.printStackTrace()
        }
        (activity as PhoneNumberVerificationActivity).completeVerification(preferences, additionalArgs)
    }

    // Called when the back key is pressed: clears the inputs, hides the keyboard and returns to the previous screen
    fun exitVerification()
    {
        clearOtpFields()
        // Both casts assume the host is PhoneNumberVerificationActivity, which onAttach already
        // requires.
        ChatUtils.hideKeyboard(context as PhoneNumberVerificationActivity)
        (context as PhoneNumberVerificationActivity).supportFragmentManager.popBackStack()
    }

    /**
     * Must run before onCreateView for the number and send-method text to appear. The first
     * argument is the raw send method that onCreateView maps to a label.
     */
    fun setVerificationParams(t: String?, pContryCode: String, pPhoneNo: String, requestId: String?) {
        this.phoneNo     = pPhoneNo
        this.countryCode = pContryCode
        otpSendInfo      = t
        this.requestId   = requestId

    }

    /**
     * Spreads a code across the six fields, one character each. Each setText fires that field's
     * watcher, which moves focus on, and the sixth watcher submits the code. A code shorter than
     * six characters throws StringIndexOutOfBoundsException, and characters past the sixth are
     * ignored.
     */
    fun fillOtpDigits(code: String) {
        otpField1.setText(code.substring(0, 1))
        otpField2.setText(code.substring(1, 2))
        otpField3.setText(code.substring(2, 3))
        otpField4.setText(code.substring(3, 4))
        otpField5.setText(code.substring(4, 5))
        otpField6.setText(code.substring(5, 6))

    }

    /**
     * Focuses the first field that does not hold exactly one character, highlights its divider and
     * puts the cursor at its end. With all six filled, nothing happens.
     */
    override fun onSettingsSaved() {
        // Field 1 has no divider change here because divider1 stays highlighted from onCreateView.
        if (otpField1.text.toString().length != 1) {
            otpField1.requestFocus()
            otpField1.setSelection(otpField1.text.toString().length)
        }
        else if (otpField2.text.toString().length != 1) {
            otpField2.requestFocus()
            highlightDivider(divider2)
            otpField2.setSelection(otpField2.text.toString().length)
        }
        else if (otpField3.text.toString().length != 1) {
            highlightDivider(divider3)
            otpField3.requestFocus()
            otpField3.setSelection(otpField3.text.toString().length)
        }
        else if (otpField4.text.toString().length != 1) {
            highlightDivider(divider4)
            otpField4.requestFocus()
            otpField4.setSelection(otpField4.text.toString().length)
        }
        else if (otpField5.text.toString().length != 1) {
            highlightDivider(divider5)
            otpField5.requestFocus()
            otpField5.setSelection(otpField5.text.toString().length)
        }
        else if (otpField6.text.toString().length != 1) {
            highlightDivider(divider6)
            otpField6.requestFocus()
            otpField6.setSelection(otpField6.text.toString().length)
        }
    }


    /**
     * Returns the dialog stored by setDialog, or null before one is set.
     */
    override fun getDialog2(): Dialog? {
        return progressDialog
    }

    /**
     * DialogViewHelper builds and shows the progress dialog. Storing it is left to setDialog.
     */
    override fun createDialog(pContext: Context, dialogTitle: String): Dialog {
        return DialogViewHelper.showProgressDialog(this, dialogTitle, pContext)
    }

    /**
     * Keeps the dialog so getDialog2 can return it later for dismissal.
     */
    override fun setDialog(dialog: Dialog?) {
        progressDialog =  dialog
    }

    /**
     * Replaces the id that later verifyOtp calls send.
     */
    override fun showSetting(requestId: String) {
        this.requestId = requestId
    }


    /**
     * The dismiss argument is not used; false is always passed to DialogViewHelper.
     */
    override fun dismissDialog(pContext: Context, dismiss: Boolean) {
        DialogViewHelper.dismissDialog(this, false, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * Keeps the context before any view work, because every colour and string lookup in this class
     * goes through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        // Throws ClassCastException if the fragment is attached to any other activity.
        presenter = OtpVerificationPresenter(context as PhoneNumberVerificationActivity, this)

    }

    /**
     * Binds the views, starts the countdown, sets the header text, and installs a watcher and a
     * key listener on every field. Text watchers cover soft-keyboard input, and key listeners
     * cover hardware keys.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_otp_view,container,false)
        backButton = mainView!!.findViewById(R.id.containerguestUser)
        verificationText = mainView!!.findViewById(R.id.verification_text_view)
        timerText  = mainView!!.findViewById(R.id.timerTextView)
        resendCodeText  = mainView!!.findViewById(R.id.resend_code_text)
        otpField1 = mainView!!.findViewById(R.id.otp_field1)
        otpField2 = mainView!!.findViewById(R.id.otp_field2)
        otpField3 = mainView!!.findViewById(R.id.otp_field3)
        otpField4 = mainView!!.findViewById(R.id.otp_field4)
        otpField5 = mainView!!.findViewById(R.id.otp_field5)
        otpField6 = mainView!!.findViewById(R.id.otp_field6)
        divider1 = mainView!!.findViewById(R.id.divider1)
        divider2 = mainView!!.findViewById(R.id.divider2)
        divider3 = mainView!!.findViewById(R.id.divider3)
        divider4 = mainView!!.findViewById(R.id.divider4)
        divider5 = mainView!!.findViewById(R.id.divider5)
        divider6 = mainView!!.findViewById(R.id.divider6)
        // The Handler binds to the calling thread's looper, here the main thread, so timer ticks
        // can update views directly.
        handler = Handler()
        // The countdown restarts at 40 each time the view is created.
        countdown = 40
        val clipManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The first field starts out marked as the active one.
        divider1.setBackgroundColor(context.resources.getColor(R.color.color_5de2e2))
        // Maps the raw send method to a display label: a value equal to the missed-call label
        // becomes the via-call text, and anything else becomes the via-SMS text. Null stays null.
        if (otpSendInfo != null) otpSendInfo = if (otpSendInfo == context.resources.getString(R.string.missed_call_label)) context.resources.getString(R.string.otp_via_call) else context.resources.getString(R.string.otp_via_sms)
        // The countdown starts immediately, so resending is locked for the first 40 seconds.
        handler.post(resendRunnable)
        if (otpField1.text.toString() == "") {
            otpField1.requestFocus()
        }
        // The header and send-method text are only set if setVerificationParams ran before the
        // view was created.
        if(::phoneNo.isInitialized) {
            verificationText.text = """$countryCode ${this.phoneNo}"""
            resendCodeText.text = otpSendInfo
        }
        // Field 1 also accepts a whole pasted code. Six characters are submitted at once, and one
        // character moves focus on.
        otpField1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //To change colour of TextEditText Number when user is adding OTP
                if(otpField1.text.toString().length<6) {
                    // One character shows in black. An empty field or two to five characters show
                    // in white. At six or more the colour is left as it was.
                    if (otpField1.text.toString().length == 1) otpField1.setTextColor(Color.BLACK) else otpField1.setTextColor(Color.WHITE)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // The pasted code is submitted with spaces removed, for example "123 456" is sent
                // as "123456" along with requestId.
                if (otpField1.text.toString().length == 6) {
                    presenter.verifyOtp(
                        otpField1.text.toString().replace(" ", "").trim(), requestId
                    )
                }
                // One character means a single digit was typed, so input continues in field 2.
                if (otpField1.text.toString().length == 1) {
                    otpField2.requestFocus()
                }
            }
        })
        otpField2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // A digit highlights field 2's divider and moves on. Emptying the field sends
                // focus back to field 1, so deleting walks backwards.
                if (otpField2.text.toString().length == 1) {
                    highlightDivider(divider2)
                    otpField3.requestFocus()
                } else if (otpField2.text.toString().length == ZERO_VALUE) {
                    otpField1.requestFocus()
                }
            }
        })
        // Fields 3 to 5 only move forward. Backward focus on delete is handled by their key
        // listeners.
        otpField3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (otpField3.text.toString().length == 1) {
                    highlightDivider(divider3)
                    otpField4.requestFocus()
                }
            }


        })
        otpField4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (otpField4.text.toString().length == 1) {
                    highlightDivider(divider4)
                    otpField5.requestFocus()
                }
            }


        })
        otpField5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (otpField5.text.toString().length == 1) {
                    highlightDivider(divider5)
                    otpField6.requestFocus()
                }
            }
        })
        otpField6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // The last digit highlights divider6 and tries to submit straight away, with no
                // separate confirm step.
                if (otpField6.text.toString().length == 1) {
                    highlightDivider(divider6)
                    // validateOtp receives only the six lengths, never the digits themselves.
                    if (presenter.validateOtp(
                            otpField1.text.toString().length,
                            otpField2.text.toString().length,
                            otpField3.text.toString().length,
                            otpField4.text.toString().length,
                            otpField5.text.toString().length,
                            otpField6.text.toString().length
                        )
                    ) {
                        // The replace and trim calls bind to the sixth field's text alone, because
                        // a method call binds tighter than +.
                        presenter.verifyOtp(
                            otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                    + otpField4.text.toString() + otpField5.text.toString()
                                    + otpField6.text.toString().replace(" ", "").trim(), requestId
                        )
                    }
                }

            }
        })
        // The keyboard's Done action on the last field submits, and the event is reported as
        // handled. Other editor actions fall through by returning false.
        otpField6.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (presenter.validateOtp(
                            otpField1.text.toString().length,
                            otpField2.text.toString().length,
                            otpField3.text.toString().length,
                            otpField4.text.toString().length,
                            otpField5.text.toString().length,
                            otpField6.text.toString().length
                        )
                    ) {
                        presenter.verifyOtp(
                            otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                    + otpField4.text.toString() + otpField5.text.toString()
                                    + otpField6.text.toString().replace(" ", "").trim(), requestId
                        )
                    }
                    return true
                }
                return false
            }
        })
        // On a key press: delete clears the field, back leaves the screen, enter submits, and any
        // other key writes presenter.digitForKey into the field and moves to field 2. Returning
        // true stops the EditText's own key handling, so the field only changes through these
        // calls.
        otpField1.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // deleteHandled tells the matching key release not to clear a second time.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        otpField1.setText("")
                        deleteHandled = true
                        otpField1.requestFocus()
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (presenter.validateOtp(
                                otpField1.text.toString().length,
                                otpField2.text.toString().length,
                                otpField3.text.toString().length,
                                otpField4.text.toString().length,
                                otpField5.text.toString().length,
                                otpField6.text.toString().length
                            )
                        ) {
                            presenter.verifyOtp(
                                otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                        + otpField4.text.toString() + otpField5.text.toString()
                                        + otpField6.text.toString().replace(" ", "").trim(), requestId
                            )
                        }
                        return true
                    } else if (keyCode == KeyEvent.KEYCODE_BACK){
                        exitVerification()
                        return true
                    }
                    else if(otpField1.text.toString().length==1){
                        // The field already holds a digit, so this key only moves focus on and
                        // does not overwrite it.
                        backFocused = false
                        focusAndMoveCursor(otpField2)
                        highlightDivider(divider2)
                        return true
                    }
                    // backFocused is set so the release of this same key, now delivered to field
                    // 2, does not write there as well.
                    otpField1.setText(presenter.digitForKey(keyCode))
                    backFocused = true
                    focusAndMoveCursor(otpField2)
                    highlightDivider(divider2)
                    return true
                }
                else if (event.action == KeyEvent.ACTION_UP) {

                    // If the press was never seen, the release does the clearing. Otherwise it
                    // resets the flag, so each delete clears exactly once.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if(!deleteHandled) {
                            otpField1.setText("")
                            deleteHandled = true
                            otpField1.setSelection(otpField1.text.toString().length)
                            otpField1.requestFocus()
                            return true
                        }
                        // After a delete completes, the flag is reset for the next press.
                        deleteHandled = false
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER){
                        return true
                    }
                    else {
                        // On release, an empty first field takes the key's digit without checking
                        // backFocused. A filled one only moves focus on.
                        if(otpField1.text.toString() == ""){
                            backFocused = true;
                            otpField1.setText(presenter.digitForKey(keyCode))
                            focusAndMoveCursor(otpField2)
                            return true
                        }
                        else {
                            backFocused = false
                            focusAndMoveCursor(otpField2)
                            return true
                        }
                    }

                }
                return false
            }
        })

        // Works like field 1's listener, but its press and release branches also grey divider2 on
        // delete and send focus back to field 1.
        otpField2.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        otpField2.setText("")
                        deleteHandled = true
                        otpField1.requestFocus()
                        resetDivider(divider2)
                        otpField1.setSelection(otpField1.text.toString().length)

                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exitVerification()
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (presenter.validateOtp(
                                otpField1.text.toString().length,
                                otpField2.text.toString().length,
                                otpField3.text.toString().length,
                                otpField4.text.toString().length,
                                otpField5.text.toString().length,
                                otpField6.text.toString().length
                            )
                        ) {
                            presenter.verifyOtp(
                                otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                        + otpField4.text.toString() + otpField5.text.toString()
                                        + otpField6.text.toString().replace(" ", "").trim(), requestId
                            )
                        }
                        return true
                    }
                    else if (otpField2.text.toString().length == 1) {
                        backFocused = false
                        focusAndMoveCursor(otpField3)
                        highlightDivider(divider3)

                        return true
                    }
                    otpField2.setText(presenter.digitForKey(keyCode))
                    highlightDivider(divider3)
                    backFocused = true
                    focusAndMoveCursor(otpField3)
                    return true
                } else if (event.action == KeyEvent.ACTION_UP) {
                    // A delete press that reached this field has already cleared it and set the
                    // flag, so only the reset below runs.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if(!deleteHandled) {

                            otpField2.setText("")
                            resetDivider(divider2)
                            deleteHandled = true
                            otpField1.requestFocus()
                            otpField1.setSelection(otpField1.text.toString().length)
                            return true
                        }
                        deleteHandled = false
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER){
                        return true
                    }
                    else {
                        if(otpField2.text.toString() != ""){
                            backFocused = true
                            highlightDivider(divider3)
                            focusAndMoveCursor(otpField3)
                            return true
                        }
                        else if(!backFocused){
                            // Only fills on release when the press of this key did not already
                            // write into an earlier field.
                            otpField2.setText(presenter.digitForKey(keyCode))
                            highlightDivider(divider3)
                            backFocused = true
                            focusAndMoveCursor(otpField3)
                            return true
                        }
                    }

                }
                return false
            }

        })
        // Same pattern for field 3, moving forward to field 4 and back to field 2.
        otpField3.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                // startTracking marks the event for key tracking, which the framework needs to
                // report long presses and tracked releases.
                event.startTracking()
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        otpField3.setText("")
                        deleteHandled = true
                        otpField2.requestFocus()
                        resetDivider(divider3)
                        otpField2.setSelection(otpField2.text.toString().length)
                        return true

                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK){
                        exitVerification()
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (presenter.validateOtp(
                                otpField1.text.toString().length,
                                otpField2.text.toString().length,
                                otpField3.text.toString().length,
                                otpField4.text.toString().length,
                                otpField5.text.toString().length,
                                otpField6.text.toString().length
                            )
                        ) {
                            presenter.verifyOtp(
                                otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                        + otpField4.text.toString() + otpField5.text.toString()
                                        + otpField6.text.toString().replace(" ", "").trim(), requestId
                            )
                        }
                        return true
                    }
                    else if(otpField3.text.toString().length==1) {
                        backFocused = false
                        highlightDivider(divider4)
                        focusAndMoveCursor(otpField4)
                        return true
                    }
                    otpField3.setText(presenter.digitForKey(keyCode))
                    backFocused = true
                    highlightDivider(divider4)
                    focusAndMoveCursor(otpField4)
                    return true
                } else if (event.action == KeyEvent.ACTION_UP) {
                    // The enter release is consumed because the press already handled the
                    // submission.
                    if (keyCode == KeyEvent.KEYCODE_ENTER){
                        return true
                    }
                    else {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if(!deleteHandled) {
                                otpField3.setText("")
                                resetDivider(divider3)
                                deleteHandled = true
                                focusAndMoveCursor(otpField2)
                                return true
                            }
                            // This release followed a handled delete press, so the previous field
                            // keeps its digit. For example, if field 4 holds "7", pressing delete
                            // clears it and focuses field 3, and the release then lands here and
                            // only resets the flag.
                            deleteHandled = false
                        }
                        else{
                            if (otpField3.text.toString() != "") {
                                backFocused = false
                                highlightDivider(divider4)
                                focusAndMoveCursor(otpField4)
                                return true
                            }
                            else if (!backFocused){
                                backFocused = true
                                otpField3.setText(presenter.digitForKey(keyCode))
                                highlightDivider(divider4)
                                focusAndMoveCursor(otpField4)
                                return true
                            }
                        }
                }

            }
            return false
        }

    })
        // Same pattern for field 4, moving forward to field 5 and back to field 3.
        otpField4.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent) : Boolean {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        otpField4.setText("")
                        deleteHandled = true
                        resetDivider(divider4)
                        otpField3.requestFocus()
                        otpField3.setSelection(otpField3.text.toString().length)
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK){
                        exitVerification()
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (presenter.validateOtp(
                                otpField1.text.toString().length,
                                otpField2.text.toString().length,
                                otpField3.text.toString().length,
                                otpField4.text.toString().length,
                                otpField5.text.toString().length,
                                otpField6.text.toString().length
                            )
                        ) {
                            presenter.verifyOtp(
                                otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                        + otpField4.text.toString() + otpField5.text.toString()
                                        + otpField6.text.toString().replace(" ", ""), requestId
                            )
                        }
                        return true
                    }
                    else if(otpField4.text.toString().length==1) {
                        backFocused = false
                        focusAndMoveCursor(otpField5)
                        highlightDivider(divider5)
                        return true
                    }
                    otpField4.setText(presenter.digitForKey(keyCode))
                    backFocused = true
                    focusAndMoveCursor(otpField5)
                    highlightDivider(divider5)
                    return true

                } else if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER){
                        return true
                    }
                    else {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Clears on release only when no delete press was seen, then moves to
                            // field 3 with the cursor after its digit.
                            if(!deleteHandled){
                                otpField4.setText("")
                                resetDivider(divider4)
                                deleteHandled = true
                                otpField3.requestFocus()
                                otpField3.setSelection(otpField3.text.toString().length)
                                return true
                            }
                            deleteHandled = false
                        }
                        else {
                            if(otpField4.text.toString() != ""){
                                backFocused = false
                                focusAndMoveCursor(otpField5)
                                highlightDivider(divider5)
                                return true
                            }
                            else if (!backFocused) {
                                otpField4.setText(presenter.digitForKey(keyCode))
                                highlightDivider(divider5)
                                backFocused = true
                                focusAndMoveCursor(otpField5)
                                return true
                            }
                        }

                    }

                }
                return false
            }

        })
        // Same pattern for field 5, moving forward to field 6 and back to field 4.
        otpField5.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent) : Boolean {

                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        otpField5.setText("")
                        deleteHandled = true
                        resetDivider(divider5)
                        otpField4.requestFocus()
                        otpField4.setSelection(otpField4.text.toString().length)

                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK){
                        exitVerification()
                        return true
                    }
                    else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (presenter.validateOtp(
                                otpField1.text.toString().length,
                                otpField2.text.toString().length,
                                otpField3.text.toString().length,
                                otpField4.text.toString().length,
                                otpField5.text.toString().length,
                                otpField6.text.toString().length
                            )
                        ) {
                            presenter.verifyOtp(
                                otpField1.text.toString() + otpField2.text.toString() + otpField3.text.toString()
                                        + otpField4.text.toString() + otpField5.text.toString()
                                        + otpField6.text.toString().replace(" ", "").trim(), requestId
                            )
                        }
                        return true
                    }
                    else if(otpField5.text.toString().length==1) {
                        backFocused = false
                        focusAndMoveCursor(otpField6)
                        highlightDivider(divider6)
                        return true
                    }
                    otpField5.setText(presenter.digitForKey(keyCode))
                    backFocused = true
                    focusAndMoveCursor(otpField6)
                    highlightDivider(divider6)
                    return true
                } else if (event.action == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER){
                        return true
                    }
                    else {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            if (!deleteHandled) {
                                otpField5.setText("")
                                resetDivider(divider5)
                                deleteHandled = true
                                otpField4.requestFocus()
                                otpField4.setSelection(otpField4.text.toString().length)
                                return true
                            }
                            deleteHandled = false
                        }
                        else {
                            if(otpField5.text.toString() != ""){
                                backFocused=false
                                focusAndMoveCursor(otpField6)
                                highlightDivider(divider6)
                                return true
                            }
                            // The second fill is reached only when the field is still empty and
                            // the last key press did not already write a digit.
                            if (!backFocused) {
                                otpField5.setText(presenter.digitForKey(keyCode))
                                backFocused = true
                                focusAndMoveCursor(otpField6)
                                highlightDivider(divider6)
                                return true
                            }

                        }

                    }

                }
                return false
            }

        })
        // The last field never moves forward. Writing a digit here fires its watcher, which
        // submits the code.
        otpField6.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent) : Boolean {
                // As in field 3, this marks the event for key tracking.
                event.startTracking()
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        deleteHandled = true
                        otpField6.setText("")
                        resetDivider(divider6)
                        otpField5.requestFocus()
                        otpField5.setSelection(otpField5.text.toString().length)
                    }
                    // Back leaves the screen. Every other key goes to the branch below.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        exitVerification()
                    }
                    else{
                        // Writes only into an empty field, so a filled last digit is never
                        // overwritten by a press.
                        if(otpField6.text.toString() == "") {
                            otpField6.setText(presenter.digitForKey(keyCode))
                            otpField6.setSelection(otpField6.text.toString().length)
                            backFocused = true
                        }
                    }
                } else if (event.action == KeyEvent.ACTION_UP) {
                    // A release fills the field only if it is still empty and no press has already
                    // written a digit.
                    if(otpField6.text.toString()=="" && !backFocused) {
                        otpField6.setText(presenter.digitForKey(keyCode))
                        otpField6.requestFocus()
                        otpField6.setSelection(otpField6.text.toString().length)
                    }
                }
                // Every key event is consumed, including ones not matched above, so the EditText
                // never handles keys on its own here.
                return true
            }

        })
        resendCodeText.setOnClickListener(ActivityClickListener(this,8))
        backButton.setOnClickListener(MessagesClickListener(this,7))
        return mainView
    }

    override fun onDestroy() {
        super.onDestroy()
        //removing callbacks while fragment destroy
        handler.removeCallbacks(resendRunnable)
        // Only the first four fields have their focus cleared.
        otpField1.clearFocus()
        otpField2.clearFocus()
        otpField3.clearFocus()
        otpField4.clearFocus()
    }

    override fun onResume() {
        super.onResume()
        //showing keyboard for the otp
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, and the call toggles
        // it into view each time the fragment resumes.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
