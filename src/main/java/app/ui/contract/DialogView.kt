/*
 * Defines how screens hold, show and dismiss a progress dialog and show toasts, with static
 * helpers that implementations can delegate to. showProgressDialog stores the new dialog through
 * setDialog and then reads it back with getDialog2, so both methods must share one stored dialog.
 */
package app.ui.contract

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.util2.CallDialogs

interface DialogView {
    fun setDialog(dialog: Dialog?)
    fun createDialog(context: Context, progressString: String): Dialog
    fun getDialog2(): Dialog?
    fun dismissDialog(context: Context, goBack: Boolean)
    fun showToast(activity: Context, message: String)

    object DialogViewHelper{
        @JvmStatic
        fun showToast(message: String, activity: Context) {
            CallDialogs.showToast(activity, message)
        }
        @JvmStatic
        fun dismissDialog(view: DialogView, goBack: Boolean, activity: Context) {
            if (view.getDialog2() != null) {
                view.getDialog2()!!.dismiss()
            }
            // goBack finishes the screen only when the context is an Activity. For any other
            // context, the failed cast is caught and its stack trace is printed.
            if (goBack) {
                try {
                    (activity as Activity).finish()
                } catch (eg: Exception) {
                    eg.printStackTrace()
                }
            }
        }
        @JvmStatic
        fun showProgressDialog(view: DialogView, progressString: String, activity: Context): Dialog {
            view.setDialog(CallDialogs.showMessageDialog(activity, progressString))
            return view.getDialog2()!!
        }

    }
}
