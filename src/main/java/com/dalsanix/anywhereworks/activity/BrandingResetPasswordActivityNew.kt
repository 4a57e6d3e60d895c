/*
 * Shows the reset-password screen, tints the status bar, and passes the submitted email to
 * BrandingForgotPasswordPresenter. It implements DialogView so that the presenter can show
 * progress dialogs and toasts through DialogViewHelper. onResetSubmit and onBackClicked are public
 * entry points that forward to submitForgotPassword and closeWithSuccess.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.R
import app.ui.contract.DialogView
import databinding.ActivityBrandingResetPasswordBinding
import app.listeners.ActionClickListener
import app.listeners.ContextMenuClickListener
import presenters.BrandingForgotPasswordPresenter as ForgotPasswordPresenter

class   BrandingResetPasswordActivityNew : AppCompatActivity(), DialogView {
    private var dialog: Dialog? = null
    /**
     * Stores the dialog handed in through DialogView; getDialog2 returns it as stored, and it is
     * null until set.
     */
    override fun setDialog(dialog: Dialog?) { this.dialog = dialog }
    override fun getDialog2(): Dialog? = dialog
    private lateinit var presenter: ForgotPasswordPresenter

    override fun createDialog(pContext: Context, message: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun dismissDialog(pContext: Context, pShouldAllowBackPress: Boolean) {
        // Passes pShouldAllowBackPress through to the helper unchanged.
        DialogView.DialogViewHelper.dismissDialog(this, pShouldAllowBackPress, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityBrandingResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = ContextCompat.getColor(this, R.color.background_forgot_password)
        presenter = ForgotPasswordPresenter(this, this)
        binding.submitButton.setOnClickListener(ActionClickListener(binding, 0, this@BrandingResetPasswordActivityNew))
        binding.backButton.setOnClickListener(ContextMenuClickListener(this, 1))
    }
    /**
     * Takes the binding as a parameter because the activity keeps no binding field. The email is
     * trimmed before submission, so surrounding spaces never reach the presenter.
     */
    fun onResetSubmit(binding: ActivityBrandingResetPasswordBinding) {
        presenter.submitForgotPassword(binding.emailInput.text.toString().trim())
    }
    fun onBackClicked() {
        presenter.closeWithSuccess()
    }
}
