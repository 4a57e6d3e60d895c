/*
 * Runs one UI update chosen by kind: kind 0 resets the two-factor resend label, kind 1 rebuilds
 * the archive adapter, and any other kind sets up the directory view pager.
 */
package app.listeners

import androidx.fragment.app.FragmentActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity

class ActivityUiRunnable(private val activity: FragmentActivity, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> (activity as TwoFactorAuthActivity).resendOtpText.setText("Resend code")
            1 -> (activity as ArchiveOrTrashActivityNew).setupAdapter()

            else -> with(DirectoryActivity) { (activity as DirectoryActivity).setupViewPager() }
        }
    }
}
