package com.dalsanix.anywhereworks.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.dalsanix.anywhereworks.interfaces.LoginView
import views.BrandingView

/**
 * Lets the current presenters (BrandingLoginPresenterImpl, BrandingForgotPasswordPresenter) drive
 * an older LoginView screen: their dialog and toast calls go to the screen's own.
 */
internal class LoginViewBridge(private val activity: Activity, private val view: LoginView) : BrandingView {
    override fun setDialog(dialog: Dialog?) = view.setDialog(dialog)

    override fun createDialog(context: Context, progressString: String): Dialog =
        view.showProgressDialog(progressString, context)

    override fun getDialog2(): Dialog? = view.getDialog()

    override fun dismissDialog(context: Context, goBack: Boolean) {
        view.toggleProgress(false, context)
        view.getDialog()?.takeIf { it.isShowing }?.dismiss()
        if (goBack) activity.finish()
    }

    override fun showToast(activity: Context, message: String) = view.showToast(message, activity)
}
