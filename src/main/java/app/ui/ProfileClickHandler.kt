/*
 * Handles a tap on a contact in the team bottom sheet. It closes the sheet and opens that
 * contact's profile, using the fragment's host context.
 */
package app.ui

import android.content.Intent
import android.os.Bundle
import app.adapter.CallerAdapter
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.ArrayList

class ProfileClickHandler internal constructor(private val dialog: BottomSheetDialog, private val teamsFragment: CollabTeamsFragment, private val profiles: ArrayList<EntityJDO>) : CallerAdapter.OnCallerClickListener {

    /**
     * position indexes profiles, the same list that CallerAdapter displays.
     */
    override fun onCallerSelected(position: Int) {
        dialog.dismiss()
        val intent = Intent(teamsFragment.hostContext, ViewProfileActivity::class.java)
        val bundle = Bundle()
        // The entity is nested in a Bundle under "entity_jdo", and that Bundle is passed under
        // "bundle_detail".
        bundle.putParcelable("entity_jdo", this@ProfileClickHandler.profiles[position])
        intent.putExtra("bundle_detail", bundle)
        teamsFragment.hostContext.startActivity(intent)
    }
}
