package com.dalsanix.anywhereworks.activity

import android.os.AsyncTask
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * One listener shared by many screens. Each branch casts, so actionId must match the activity it
 * is attached to.
 */
class ClickActionDispatcher(
    private val activity: FragmentActivity,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any id outside 0 to 12 falls through to the WebviewActivity cast.
        when (actionId) {
            0 -> (activity as AddNewContactActivity).validatePhoneField()
            1 -> (activity as AddNotesActivity).insertMentionTrigger()
            // Runs on the thread pool executor, so it does not wait behind other tasks on the
            // serial default.
            2 -> (activity as ChatActivity).BackgroundTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            3 -> (activity as ContactChooserActivity).handleClick()
            4 -> (activity as ContactInfoActivity).openCommonCollab()
            5 -> (activity as EditCollabActivity).saveCollab()
            6 -> (activity as EditWorkingWorkActivity).addWorkingHour()
            7 -> (activity as InvitePeopleByEmailActivity).onBackPressed()
            8 -> (activity as ManageContactActivity).openAddContact()
            9 -> (activity as NoteToReceptionistActivity).enterEditMode()
            10 -> (activity as PostFeedActivity).loadGalleryImages()
            11 -> (activity as TwoFactorAuthActivity).resendOtpIfOnline()
            12 -> (activity as VideoPlayerActivity).onBackPressed()
            else -> (activity as WebviewActivity).startImageDownload()
        }
    }
}
