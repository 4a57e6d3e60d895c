/*
 * Forwards a click to SettingsActivity.onSearchContactsClicked with the activity and two
 * Ref.ObjectRef boxes, so the handler reads and replaces values held by whoever created those
 * boxes.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

class SettingsSecondClickListener(
    val activity: SettingsActivity,
    val liveAnswerRef: Ref.ObjectRef<Any?>,
    val facebookFlagsRef: Ref.ObjectRef<Any?>
) : View.OnClickListener {
    override fun onClick(v: View) {
        SettingsActivity.onSearchContactsClicked(activity, liveAnswerRef, facebookFlagsRef)
    }
}
