/*
 * Confirms a reminder from a dialog: any button routed to this listener marks the current reminder
 * done for the current interaction when online, and shows a toast otherwise.
 */
package com.dalsanix.anywhereworks.activity

import android.content.DialogInterface
import android.view.View
import app.util2.CallDialogs

class ReminderConfirmListener(private val activity: MessageDetailActivityNew) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if(MessageDetailActivityNew.getMobileHelper(activity).isOnline(activity)){
            // Progress is shown before the request is made. Both the reminder and the interaction
            // are asserted non-null, so a missing one throws NullPointerException.
            MessageDetailActivityNew.getReminderProgress(activity).visibility = View.VISIBLE
            MessageDetailActivityNew.getReminderHelper(activity).markReminderDone(
                MessageDetailActivityNew.getCurrentReminder(activity)!!.id,
                MessageDetailActivityNew.getInteraction(activity)!!.interactionId
            )
        } else {
            CallDialogs.showToast(activity, "There is no internet connection")
            return
        }
    }
}
