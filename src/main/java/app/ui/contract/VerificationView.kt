package app.ui.contract

import android.app.Dialog
import android.content.Context

/**
 * View side of the phone-number verification screen. It is a DialogView so that the shared
 * DialogView.DialogViewHelper can show and dismiss its progress dialog; the DialogView members
 * map onto this contract's own dialog members.
 */
interface VerificationView : DialogView {
    fun currentDialog(): Dialog?
    fun showDialog(pContext: Context, pText: String?): Dialog?
    fun assignDialog(dialog: Dialog?)
    fun hideProgress(pContext: Context, pExit: Boolean)

    /**
     * The code was sent. pFirst is the full number it was sent to (country code and number),
     * pSecond the verification id that the code must be checked against.
     */
    fun onVerificationSent(pFirst: String?, pSecond: String?, pMobileNo: String, pCountryCode: String)

    override fun setDialog(dialog: Dialog?) = assignDialog(dialog)
    override fun getDialog2(): Dialog? = currentDialog()
    override fun createDialog(context: Context, progressString: String): Dialog =
        DialogView.DialogViewHelper.showProgressDialog(this, progressString, context)
    override fun dismissDialog(context: Context, goBack: Boolean) = hideProgress(context, goBack)
}
