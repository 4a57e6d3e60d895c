/*
 * Switches the agent typing row on the chat screen. When typing is true, run shows the row and
 * loads the stored agent photo and the typing animation into it with Glide. When typing is false,
 * it hides the row.
 */
package com.nordevio.chat_support_sdk.activities

import android.util.Log
import android.view.View
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R

/**
 * Shows the agent's typing indicator while the agent is typing and hides it otherwise.
 */
class HandleTypingResponseCoroutine(
    private val activity: SupportChatActivity,
    private val isTyping: Boolean
) {

    fun run() {
        val tag = "Chat Support SDK : " + activity.activityName
        if (isTyping) {
            Log.i(tag, isTyping.toString() + "")

            activity.typingLayout.visibility = View.VISIBLE
            // With no stored photo URL this loads an empty string, and the placeholder drawable is
            // shown while the image loads.
            Glide.with(activity).load(activity.preferences.getString("agentPhotoURL", ""))
                .centerCrop().circleCrop().placeholder(R.drawable.ic_place_holder)
                .into(activity.typingUserIv)
            Glide.with(activity).load(R.drawable.typing).into(activity.typingAnimationView)


        } else {
            Log.i(tag, isTyping.toString() + "")
            // GONE also frees the row's space in the layout, which INVISIBLE would not.
            activity.typingLayout.visibility = View.GONE
        }
    }
}
