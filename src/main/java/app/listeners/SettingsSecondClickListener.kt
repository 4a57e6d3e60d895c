package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.z_2

/**
 * Forwards clicks to onSearchContactsClicked, passing the activity and both stored references
 * unchanged.
 */
class SettingsSecondClickListener(
    val activity: SettingsActivity,
    val liveAnswerRef: z_2,
    val facebookFlagsRef: z_2
) : View.OnClickListener {
    override fun onClick(v: View) {
        SettingsActivity.onSearchContactsClicked(activity, liveAnswerRef, facebookFlagsRef)
    }
}
