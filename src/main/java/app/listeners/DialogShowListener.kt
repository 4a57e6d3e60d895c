/*
 * Styles an AlertDialog's buttons in onShow, because by then the dialog has been created and
 * getButton can return them. The dialog must be an androidx AlertDialog, or the cast throws.
 */
package app.listeners

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew

/**
 * [DialogInterface.OnShowListener] that colors the positive and neutral buttons once the dialog is shown
 */
class DialogShowListener(private val activity: MessageDetailActivityNew) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val pending = MessageDetailActivityNew.ZERO
        val positive = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        val neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        // Colors are resolved against the activity as Context. The positive button gets white
        // text, and the neutral button gets a colorBackground fill behind it.
        positive.setTextColor(ContextCompat.getColor(activity, R.color.white))
        neutral.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackground))
    }
}
