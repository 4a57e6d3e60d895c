/*
 * Runs the forgot-password screen. onCreate builds a ForgotPasswordPresenterImpl with this
 * activity, sends the trimmed email text to resetPassword when reset is tapped, and asks the
 * presenter to return to login from the login link. The presenter calls back through
 * ForgotPasswordView, whose methods store a dialog or delegate progress, dialogs and toasts to
 * ScreenHelpers. The email field gets an active look on its first focus change.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.adobe.internal.xmp.ScreenHelpers
import com.answerconnect.mobile.R
import com.answerconnect.mobile.R.id as ViewIds
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.interfaces.ForgotPasswordPresenter
import com.dalsanix.anywhereworks.interfaces.ForgotPasswordView
import com.dalsanix.anywhereworks.presenter.ForgotPasswordPresenterImpl

class AwForgotPasswordActivityNew : AppCompatActivity(), ForgotPasswordView {
    private val tag = AwForgotPasswordActivityNew::class.java.simpleName
    private lateinit var mAWForgotPasswordPresenter: ForgotPasswordPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aw_forgot_password)
        mAWForgotPasswordPresenter = ForgotPasswordPresenterImpl(this, this)
        // hasFocus is ignored, so gaining or losing focus both count. The indicator check makes
        // the background swap and hint clearing happen only once.
        findViewById<LatoEditText>(ViewIds.email).setOnFocusChangeListener { v, hasFocus ->
            tag
            val emailIndicator = findViewById<LatoTextView>(ViewIds.email_indicator_aw)
            if (emailIndicator.visibility != View.VISIBLE) {
                val username = findViewById<LatoEditText>(ViewIds.email).apply {
                    background = getDrawable(R.drawable.aw_email_pwd_active_bg)
                    hint = ""
                }
                emailIndicator.visibility = View.VISIBLE
            }
        }
        findViewById<LatoTextView>(ViewIds.reset_password).setOnClickListener {
            mAWForgotPasswordPresenter.resetPassword(
                findViewById<LatoEditText>(ViewIds.email).text.toString().trim()
            )
        }

        findViewById<LinearLayout>(ViewIds.login).setOnClickListener {
            mAWForgotPasswordPresenter.goToLogin()
        }

    }

    /**
     * Holds the dialog the presenter passes to setDialog, for reading back through getDialog; it
     * is null until set.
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


    override fun showToast(pToastValue: String, pContext: Context) = ScreenHelpers.showToast(pToastValue, pContext)

}
