package androidx.room

import com.dalsanix.anywhereworks.activity.CollabInfoActivity

/**
 * Runs one delayed action chosen by the tag b, casting j to the type that action needs.
 * 2: fills the member picker that CollabInfoActivity.showAddPeopleFragment has just added.
 */
class a_2(@JvmField val j: Any, @JvmField val b: Int) : Runnable {
    override fun run() {
        when (b) {
            2 -> CollabInfoActivity.updateFragmentData(j as CollabInfoActivity)
        }
    }
}
