/*
 * A single click listener serves many activities: actionId picks the method to run, and the
 * activity is cast to the type that id expects.
 */
package com.dalsanix.anywhereworks.activity

import android.os.AsyncTask
import android.view.View
import androidx.fragment.app.FragmentActivity

class ClickActionDispatcher(
    private val activity: FragmentActivity,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each id must come with its matching activity, or the cast throws ClassCastException; ids
        // above 12 and negative ids fall to the WebviewActivity branch.
        when (actionId) {
            0 -> (activity as AddNewContactActivity).validatePhoneField()
            1 -> AddNotesActivity.insertAtMention(activity as AddNotesActivity)
            // Every click starts a new BackgroundTask on the shared thread pool, so tasks from
            // repeated clicks can overlap.
            2 -> (activity as ChatActivity).BackgroundTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            3 -> ContactChooserActivity.sendOrFinish(activity as ContactChooserActivity)
            4 -> ContactInfoActivity.openCommonCollab(activity as ContactInfoActivity)
            5 -> with(EditCollabActivity) { (activity as EditCollabActivity).saveCollab() }
            6 -> EditWorkingWorkActivity.addWorkingHour(activity as EditWorkingWorkActivity)
            7 -> (activity as InvitePeopleByEmailActivity).onBackPressed()
            8 -> ManageContactActivity.openAddContact(activity as ManageContactActivity)
            9 -> NoteToReceptionistActivity.enterEditMode(activity as NoteToReceptionistActivity)
            10 -> PostFeedActivity.loadGalleryImages(activity as PostFeedActivity)
            // This triggers the resend view's own click handler.
            11 -> (activity as TwoFactorAuthActivity).resendOtpText.performClick()
            12 -> (activity as VideoPlayerActivity).onBackPressed()
            else -> WebviewActivity.downloadImage(activity as WebviewActivity)
        }
    }
}
