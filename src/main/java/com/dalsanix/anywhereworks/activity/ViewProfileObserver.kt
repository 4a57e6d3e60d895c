package com.dalsanix.anywhereworks.activity

import android.view.View
import androidx.lifecycle.Observer

/**
 * Follows a customer's block state after a block or unblock request succeeds: the profile's more
 * sheet then offers only the reverse action.
 */
class ViewProfileObserver(private val activity: ViewProfileActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        activity.blockProfileTv.visibility = if (value) View.GONE else View.VISIBLE
        activity.unBlockProfileTv.visibility = if (value) View.VISIBLE else View.GONE
    }
}
