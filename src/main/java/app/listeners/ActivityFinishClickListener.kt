/*
 * Carries out the back, permission, email-row or camera action of one of nine activities, chosen
 * by kind and applied to the activity passed in. The activity must be the class its kind names, or
 * the cast throws ClassCastException. Kinds 0, 2, 5, 6 and 7 close the screen, and 0, 5 and 6 hide
 * the keyboard first. The rest call a method on the activity's class, passing the instance.
 */
package app.listeners

import android.app.Activity
import android.view.View
import app.util2.ChatUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ManageContactActivity
import com.dalsanix.anywhereworks.activity.NativeShareActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity

/**
 * Handles click for [Activity]
 */
class ActivityFinishClickListener(private val activity: Activity, val kind: Int) : View.OnClickListener {
    /**
     * Any kind other than 0 to 7, negatives included, opens the camera on PostFeedActivity.
     */
    override fun onClick(v: View) = when (kind) {
        0 -> {
            val activity = activity as AddNewContactActivity
            with(activity) {
                // The keyboard is hidden while this activity is still the current screen, before
                // onBackPressed starts leaving it.
                ChatUtils.hideKeyboard(this)
                onBackPressed()
            }
        }

        1 -> AddNotesActivity.requestImagePermission(activity as AddNotesActivity)
        2 -> {
            val activity = activity as EditCompanyDetailsActivity
            with(activity) {
                onBackPressed()
            }
        }

        3 -> EditProfileActivity.onGalleryPermissionAllowed(activity as EditProfileActivity)
        4 -> InvitePeopleByEmailActivity.addEmailLayoutIfValid(activity as InvitePeopleByEmailActivity)
        5 -> {
            val activity = activity as ManageContactActivity
            with(activity) {
                ChatUtils.hideKeyboard(this)
                onBackPressed()
            }
        }

        6 -> {
            val compositeType = NativeShareActivity.emptyIndex

            val activity = activity as NativeShareActivity
            with(activity) {
                ChatUtils.hideKeyboard(this)
                // finishAndRemoveTask ends the activity and also removes its task from the
                // recent-apps list, so the share flow leaves no entry there.
                finishAndRemoveTask()
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit)
            }
        }

        7 -> {
            val activity = activity as NoteToReceptionistActivity
            with(activity) {
                // The close animation is set immediately after finish so that it applies to this
                // transition.
                finish()
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit)
            }
        }

        else -> PostFeedActivity.startCameraCapture(activity as PostFeedActivity)
    }
}
