/*
 * Sets the message box hint and the empty-chat panel for the chat screen from two inputs. An empty
 * chat gets the generic hint and shows the panel. A chat with messages hides the panel and names
 * the recipient in the hint, unless the name is an empty string. The swipe refresh layout is made
 * visible in every case.
 */
package com.nordevio.chat_support_sdk.activities

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalsanix.anywhereworks.R

/**
 * Updates the message hint and the empty chat view depending on whether the chat
 * is empty and who the message will be sent to.
 */
class UpdatePlaceHolderCoroutine(
    private val activity: SupportChatActivity,
    private val isChatEmpty: Boolean,
    private val recipientName: String
) {

    fun run() {
        if (isChatEmpty) {
            (activity.findCachedViewById(R.id.message_edt) as EditText).hint = "Send your message"
            (activity.findCachedViewById(R.id.empty_chat_layout) as LinearLayout).visibility = View.VISIBLE
            (activity.findCachedViewById(R.id.chat_swipe_refresh_layout) as SwipeRefreshLayout).visibility = View.VISIBLE
        } else if (!isChatEmpty && recipientName != "") {
            (activity.findCachedViewById(R.id.message_edt) as EditText).hint = "Send your message to $recipientName"
            (activity.findCachedViewById(R.id.empty_chat_layout) as LinearLayout).visibility = View.GONE
            (activity.findCachedViewById(R.id.chat_swipe_refresh_layout) as SwipeRefreshLayout).visibility = View.VISIBLE
        } else {
            (activity.findCachedViewById(R.id.message_edt) as EditText).hint = "Send your message"
            (activity.findCachedViewById(R.id.empty_chat_layout) as LinearLayout).visibility = View.GONE
            (activity.findCachedViewById(R.id.chat_swipe_refresh_layout) as SwipeRefreshLayout).visibility = View.VISIBLE
        }
    }
}
