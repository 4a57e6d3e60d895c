/*
 * Runs logout for the Yes button by calling SettingsActivity.onLogoutClicked with the activity and
 * the map and listPreference holders; the dialog and button index are ignored.
 */
package app.listeners

import android.content.DialogInterface
import com.dalsanix.anywhereworks.activity.SettingsActivity
import kotlin.jvm.internal.Ref

class SettingsConfirmYesListener(
    private val settingsActivity: SettingsActivity,
    private val map: Ref.ObjectRef<Any?>,
    private val listPreference: Ref.ObjectRef<Any?>,
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        SettingsActivity.onLogoutClicked(settingsActivity, map, listPreference)
    }
}
