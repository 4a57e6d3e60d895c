/*
 * Forwards a click to SettingsActivity.onManagePeopleClicked with the shared preference, map and
 * listPreference holders, passing the activity third as the helper expects.
 */
package app.listeners

import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

class SettingsActionClickListener(
    private val preference: Ref.ObjectRef<Any?>,
    private val map: Ref.ObjectRef<Any?>,
    private val settingsActivity: SettingsActivity,
    private val listPreference: Ref.ObjectRef<Any?>,
) : View.OnClickListener {

    override fun onClick(v: View) {
        SettingsActivity.onManagePeopleClicked(preference, map, settingsActivity, listPreference)
    }
}
