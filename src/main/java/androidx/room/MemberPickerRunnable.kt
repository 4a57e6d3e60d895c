package androidx.room

import com.dalsanix.anywhereworks.activity.CollabInfoActivity

/**
 * Runs one delayed action chosen by kind, casting target to the type that action needs.
 * 2: fills the member picker that CollabInfoActivity.showAddPeopleFragment has just added.
 */
class MemberPickerRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> CollabInfoActivity.updateFragmentData(target as CollabInfoActivity)
        }
    }
}
