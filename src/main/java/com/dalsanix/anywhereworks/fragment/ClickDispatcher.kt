package com.dalsanix.anywhereworks.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.AllNotificationFragment
import app.ui.CreateCollabFragment
import app.ui.MessageDetailFragment

// Shared click listener; kind selects which fragment handles the click
class ClickDispatcher(val fragment: Fragment, val kind: Int) : View.OnClickListener {

    /**
     * kind must match the fragment's class or the cast throws ClassCastException; any kind outside
     * 0–3 goes to UserActivityFragment.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (fragment as AllNotificationFragment).markAllReadClicked()
            1 -> CreateCollabFragment.goBack(fragment as CreateCollabFragment)
            2 -> (fragment as MessageDetailFragment).copyPendingNumber(fragment)
            3 -> {
                val moreFragment = fragment as MoreFragment
                // The support-contact update runs on IO, and lifecycleScope cancels it when the
                // fragment is destroyed.
                moreFragment.lifecycleScope.launch(Dispatchers.IO) {
                    chatSupportContactUpdate(moreFragment, moreFragment.entityJDO)
                }
            }
            else -> (fragment as UserActivityFragment).onActionClick()
        }
    }
}
