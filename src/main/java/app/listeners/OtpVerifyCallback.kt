/*
 * Finishes two-factor sign-in once the setup callback reports, sending the user to the next screen
 * and closing the activity stack. The progress dialog is dismissed first, then one of three
 * destinations is chosen: the tour if tour_shown was never set, phone verification when setup
 * succeeded, and the sync screen otherwise. Fetching the support contact and creating the chat
 * contact run for every outcome, and finishAffinity then closes this activity and those below it
 * in its task.
 */
package app.listeners

import android.app.Dialog
import android.content.Intent
import app.feedtype.ChatSession
import app.util2.ChatSupportClient
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.dalsanix.voiceclientsdk.AppConfig

class OtpVerifyCallback(
    private val progressDialog: Dialog,
    private val activity: TwoFactorAuthActivity,
) : AppConfig.SetupCallback {

    override fun onComplete2(isSuccess: Boolean) {
        progressDialog.dismiss()

        // tour_shown defaults to false, so a missing key counts as not shown and the tour branch
        // wins even when isSuccess is false.
        if (!activity.preferenceHelper.foreverPreferences.getBoolean(
                "tour_shown",
                false
            )
        ) {
            activity.context.startActivity(
                Intent(
                    activity.context,
                    TourActivity::class.java
                ).putExtra("fromSettings", false)
            )
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)

            // The tour and phone-verification paths start InitialSyncService here; the sync path
            // instead passes should_start_service to SyncActivity.
            activity.context.startService(
                Intent(
                    activity.context,
                    InitialSyncService::class.java
                )
            )
        } else if (isSuccess) {
            activity.context.startActivity(
                Intent(
                    activity.context,
                    PhoneNumberVerificationActivity::class.java
                ).putExtra("is_sync_need", true)
            )
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)

            activity.context.startService(
                Intent(
                    activity.context,
                    InitialSyncService::class.java
                )
            )
        } else {
            activity.context.startActivity(
                Intent(
                    activity.context,
                    SyncActivity::class.java
                ).putExtra("should_start_service", true)
            )
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)
        }

        // Runs after the destination is started and before the activity closes, so the user loaded
        // by loadSavedUser is still read from this activity.
        ChatSupportClient(activity.context).fetchChatSupportContact()
        ChatSession.get(activity.context)
            .createContact(TwoFactorAuthActivity.loadSavedUser(activity))

        activity.finishAffinity()
        // The transition is overridden again after finishAffinity so the close uses the same pair
        // as the screen just started.
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.hold)
    }
}
