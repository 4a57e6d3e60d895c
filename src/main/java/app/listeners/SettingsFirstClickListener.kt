/*
 * Forwards a click to SettingsActivity.onSearchTeamClicked with the activity and two Ref.ObjectRef
 * boxes, so the handler reads and replaces values held by whoever created those boxes.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

class SettingsFirstClickListener(
    val activity: SettingsActivity,
    val liveAnswerRef: Ref.ObjectRef<Any?>,
    val facebookFlagsRef: Ref.ObjectRef<Any?>
) : View.OnClickListener {
    override fun onClick(v: View) {
        SettingsActivity.onSearchTeamClicked(activity, liveAnswerRef, facebookFlagsRef)
    }
}
