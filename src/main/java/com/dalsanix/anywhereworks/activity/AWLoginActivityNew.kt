/*
 * Runs the login screen. onCreate wires the layout's fields, links and buttons to a
 * BrandingPresenter (a LoginPresenterImpl built with this activity twice), and each handler reads
 * the current username and password text when it fires and passes it to the presenter. The
 * presenter reports back through the LoginView methods below, which store a dialog or delegate
 * progress, dialogs and toasts to ScreenHelpers. Activity results and onStart are also forwarded
 * to the presenter. Focus listeners give each input field an active look the first time it gains
 * or loses focus.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.adobe.internal.xmp.ScreenHelpers
import com.answerconnect.mobile.R
import com.answerconnect.mobile.R.id as ViewIds
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.interfaces.BrandingPresenter
import com.dalsanix.anywhereworks.interfaces.LoginView
import com.dalsanix.anywhereworks.presenter.LoginPresenterImpl

class AWLoginActivityNew : AppCompatActivity(), View.OnClickListener, LoginView {

    private val tag = AWLoginActivityNew::class.java.simpleName
    /**
     * Assigned in onCreate. onStart, onActivityResult and every click handler dereference it, so
     * it must be set before any of them runs, or lateinit access throws.
     */
    private lateinit var mAWBrandingPresenterImpl: BrandingPresenter
    /**
     * Holds whatever dialog the presenter hands over through setDialog so it can read it back with
     * getDialog; it is null until then.
     */
    private var dialog: Dialog? = null
    override fun getDialog(): Dialog? {
        return dialog
    }

    override fun toggleProgress(show: Boolean, pContext: Context) {
        ScreenHelpers.showProgress(this, show, pContext)
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    override fun showProgressDialog(pProgressString: String, pContext: Context) = ScreenHelpers.showProgressDialog(
        this,
        pProgressString,
        pContext
    )


    /**
     * Forwards every result, data and both codes, without checking the request code, so the
     * presenter decides which requests it handles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mAWBrandingPresenterImpl.handleActivityResult(data, requestCode, resultCode)
    }

    /**
     * Both help links send the username field's current text to contactSupport, both terms links
     * open terms and privacy, and any other clicked id is ignored.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.need_help, R.id.call_us -> {
                val email = findViewById<LatoEditText>(ViewIds.username)
                mAWBrandingPresenterImpl.contactSupport(email.text.toString())
            }
            R.id.terms_and_privacy, R.id.agreedment_tv -> {
                mAWBrandingPresenterImpl.openTermsAndPrivacy()


            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_login)

        mAWBrandingPresenterImpl = LoginPresenterImpl(this, this)
        findViewById<LatoTextView>(ViewIds.call_us).setOnClickListener(this)
        findViewById<LatoTextView>(ViewIds.need_help).setOnClickListener(this)
        findViewById<LatoTextView>(ViewIds.terms_and_privacy).setOnClickListener(this)
        findViewById<LatoTextView>(ViewIds.agreedment_tv).setOnClickListener(this)
        // Only IME_ACTION_DONE submits and returns true to consume the action; any other action
        // returns false so the editor's default handling still runs.
        findViewById<LatoEditText>(ViewIds.password).setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {

                    // Same call as the sign-in button, so submitting from the keyboard and tapping
                    // sign in behave the same; the false and "" arguments are fixed here.
                    mAWBrandingPresenterImpl.login(
                        findViewById<LatoEditText>(ViewIds.username).text.toString(),
                        findViewById<LatoEditText>(ViewIds.password).text.toString(),
                        false,
                        ""
                    )
                    true
                }
                else -> false
            }
        }

        // Each field gets its own listener instance, and the field type constant decides which
        // field and indicator that listener updates.
        findViewById<LatoEditText>(ViewIds.username).onFocusChangeListener =
            EmailPasswordFocusListener(EmailPasswordFocusListener.EMAIL, this)
        findViewById<LatoEditText>(ViewIds.password).onFocusChangeListener =
            EmailPasswordFocusListener(EmailPasswordFocusListener.PASSWORD, this)
        // Passes the username text as typed, untrimmed, so the presenter receives any surrounding
        // spaces.
        findViewById<LatoTextView>(ViewIds.forgot_password).setOnClickListener {
            val email = findViewById<LatoEditText>(ViewIds.username)
            mAWBrandingPresenterImpl.forgotPassword(email.text.toString())

        }
        // Both values are read at click time, so edits made just before the tap are included.
        findViewById<LatoTextView>(ViewIds.sigin_btn).setOnClickListener {
            mAWBrandingPresenterImpl.login(
                findViewById<LatoEditText>(ViewIds.username).text.toString(),
                findViewById<LatoEditText>(ViewIds.password).text.toString(),
                false,
                ""
            )
        }

        findViewById<LinearLayout>(ViewIds.google_sign_in).setOnClickListener {
            mAWBrandingPresenterImpl.signInWithGoogle()

        }

        findViewById<LatoTextView>(ViewIds.signup).setOnClickListener {
            mAWBrandingPresenterImpl.openSignUp()
        }

    }

    /**
     * Runs on every start of the activity, not only after creation, so the presenter is told each
     * time the screen becomes visible again.
     */
    override fun onStart() {
        super.onStart()
        mAWBrandingPresenterImpl.onStart()
    }

    override fun showToast(pToastValue: String, pContext: Context) = ScreenHelpers.showToast(pToastValue, pContext)

    /**
     * Keeps a reference to the activity only to look up its views; fieldType is expected to be
     * EMAIL or PASSWORD.
     */
    private class EmailPasswordFocusListener constructor(
        var fieldType: Int,
        var owner: AWLoginActivityNew
    ) : View.OnFocusChangeListener {
        companion object {
            const val EMAIL = 0
            const val PASSWORD = 1
        }

        // hasFocus is not checked, so gaining or losing focus both activate the field. The
        // visibility test makes the change happen once: for example, the first focus on username
        // swaps the background, clears the hint and shows email_indicator, and later focus changes
        // find it visible and do nothing.
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            when (fieldType) {
                EMAIL -> {
                    owner.tag
                    val emailIndicator = owner.findViewById<LatoTextView>(ViewIds.email_indicator)
                    if (emailIndicator.visibility != View.VISIBLE) {
                        val username = owner.findViewById<LatoEditText>(ViewIds.username)
                            .apply {
                                background = owner.getDrawable(R.drawable.aw_email_pwd_active_bg)
                                hint = ""
                            }
                        emailIndicator.visibility = View.VISIBLE
                    }
                }
                PASSWORD -> {
                    owner.tag
                    val passwordIndicator =
                        owner.findViewById<LatoTextView>(ViewIds.password_indicator)
                    if (passwordIndicator.visibility != View.VISIBLE) {
                        val pwd = owner.findViewById<LatoEditText>(ViewIds.password)
                            .apply {
                                background = owner.getDrawable(R.drawable.aw_email_pwd_active_bg)
                                hint = ""
                            }
                        passwordIndicator.visibility = View.VISIBLE
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

}
