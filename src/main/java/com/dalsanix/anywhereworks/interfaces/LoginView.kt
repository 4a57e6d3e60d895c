package com.dalsanix.anywhereworks.interfaces

import android.app.Dialog
import android.content.Context

/**
 * View side of the older login and forgot-password screens: the dialog they hold, a progress
 * dialog, and toasts.
 */
interface LoginView {
    fun getDialog(): Dialog?
    fun setDialog(dialog: Dialog?)
    fun toggleProgress(show: Boolean, pContext: Context)
    fun showProgressDialog(pProgressString: String, pContext: Context): Dialog
    fun showToast(pToastValue: String, pContext: Context)
}
