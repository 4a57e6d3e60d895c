/*
 * Sends a click to one of five handlers chosen by the action code. Action 0 opens the detail
 * screen for a chat message's inbound interaction, action 2 passes an activity row to
 * ActivityAdapter, action 3 replays the phone number row's own text tap, and any other code asks
 * ReminderAdapter to handle a pending reminder at the holder's current position.
 */
package app.adapter

import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO

class DispatchClickListener(private val action: Int, private val target: Any, private val dataHolder: Any) :
    OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> (target as ChatMessageAdapter.TextMessageHolder).getAdapter().let {
                val intent = Intent(it.activity, MessageDetailActivityNew::class.java)
                // The message's inboundMessageID is what the detail screen receives as
                // interactionID.
                val inbox_id = (dataHolder as ChatMessageJDO).inboundMessageID
                intent.putExtra("interactionID", inbox_id)
                intent.putExtra("source_activity", "ChatActivity")
                it.activity.startActivity(intent)
                it.activity.overridePendingTransition(
                    com.dalsanix.anywhereworks.R.anim.slide_from_bottom, com.dalsanix.anywhereworks.R.anim.no_change_animation
                )
            }
            // WorkingHoursAdapter gives this listener to the Tuesday box (it toggled Wednesday: slip).
            1 -> WorkingHoursAdapter.toggleTuesday(
                target as WorkingHoursAdapter, dataHolder as WorkingHoursAdapter.HourRowHolder
            )
            // ActivityAdapter decides what a tap on this row does from the holder it is given.
            2 -> (target as ActivityAdapter).onItemClicked(dataHolder as ActivityAdapter.ActivityViewHolder)
            // The row's own tap handler (PhoneNumberAdapter3 has no toggleSelection).
            3 -> (target as PhoneNumberAdapter3.PhoneNumberViewHolder).textView.performClick()
            else -> (target as ReminderAdapter).onPendingReminderClick(
                (dataHolder as ReminderAdapter.ReminderViewHolder).adapterPosition
            )
        }
    }
}
