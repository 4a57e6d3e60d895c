package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.z_2

/**
 * Forwards clicks to onSearchTeamClicked, passing the activity and both stored references.
 */
class SettingsFirstClickListener(
    val activity: SettingsActivity,
    val liveAnswerRef: z_2,
    val facebookFlagsRef: z_2
) : View.OnClickListener {
    override fun onClick(v: View) {
        SettingsActivity.onSearchTeamClicked(activity, liveAnswerRef, facebookFlagsRef)
    }
}
