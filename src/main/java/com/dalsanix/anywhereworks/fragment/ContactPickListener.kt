/*
 * Handles a pick from a caller list shown in a bottom sheet by closing the sheet and opening the
 * profile screen for the picked contact; the contacts list must line up with the adapter's rows,
 * because the position indexes it directly.
 */
package com.dalsanix.anywhereworks.fragment

import app.adapter.CallerAdapter
import android.content.Intent
import android.os.Bundle
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class ContactPickListener internal constructor(
    private val bottomSheetDialog: BottomSheetDialog,
    private val fragment: AllContactFragment,
    private val contacts: ArrayList<EntityJDO>
) : CallerAdapter.OnCallerClickListener {

    override fun onCallerSelected(position: Int) {
        bottomSheetDialog.dismiss()
        val intent = Intent(fragment.mContext, ViewProfileActivity::class.java)
        val bundle = Bundle()
        // The entity travels inside a nested bundle stored under bundle_detail, together with a
        // source_activity of ChatActivity; a position past the list end throws here.
        bundle.putParcelable("entity_jdo", contacts[position])
        bundle.putString("source_activity", "ChatActivity")
        intent.putExtra("bundle_detail", bundle)
        fragment.mContext.startActivity(intent)
    }
}
