/*
 * Supplies one MessageDetailFragment page per interaction to a ViewPager2 and keeps each created
 * fragment in a map keyed by interaction id. The hosting screen uses that map to forward playback
 * commands, refreshes and flags to one page by id. Item ids come from interaction hash codes and
 * are rebuilt each time getItemCount runs, so getItemId and containsItem depend on the pager
 * having asked for the count first. Each page also receives the number of days left before its
 * recording expires.
 */
package app.adapter

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.interactions.InteractionRepo
import app.listeners.ScrollListener
import app.ui.MessageDetailFragment
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import java.util.Date

class RecordingPagerAdapter(
        fragmentActivity: FragmentActivity,
        pInteractionList: ArrayList<Interaction>,
        private val recordingListener: InteractionRepo.Folder?,
        private val accounts: ArrayList<AssetAccount>?,
        private val phoneNumberListener: InteractionListAdapter.InteractionListener,
        private val scrollListener: ScrollListener) : FragmentStateAdapter(fragmentActivity) {

    /**
     * ViewPager2 uses this to decide whether a saved fragment still belongs to the data. It reads
     * interactionIds, which is uninitialized until getItemCount has run.
     */
    override fun containsItem(itemId: Long): Boolean {
        return interactionIds.contains(itemId)
    }

    lateinit var interactionIds: List<Long>

    private var interactions: List<Interaction>? = pInteractionList

    private val preferences: SharedPreferences = PreferenceStore(fragmentActivity).getPreferences()

    private val fragments: HashMap<String, MessageDetailFragment> = HashMap()

    override fun getItemCount(): Int {
        // Stable item ids are derived from each interaction's hash code
        val ids = ArrayList<Long>(interactions!!.size)
        for (interaction in interactions!!) {
            // Two interactions with equal hash codes get the same item id.
            ids.add(interaction.hashCode().toLong())
        }
        interactionIds = ids.toList()
        return interactions?.size ?: 0
    }


    override fun getItemId(position: Int): Long {
        // position indexes the id list built by the latest getItemCount call, in the same order as
        // interactions.
        return interactionIds[position]
    }

    fun setFragmentActive(id: String, isActive: Boolean) {
        fragments[id]?.scrollToSection(isActive)
    }

    override fun createFragment(position: Int): Fragment {

        val interaction = interactions!![position]

        // Takes the first account whose accountNo matches; the result is null when accounts is
        // null or nothing matches.
        val account = (accounts?.firstOrNull { it.accountNo == interaction.accountNumber })

        // The last argument is the stored expiry (default 90) minus the whole days since
        // interaction.time in milliseconds. For example, an interaction 10.5 days old gives 90 -
        // 10 = 80, and very old ones give a negative value.
        val fragment = MessageDetailFragment(interaction,
                this.recordingListener,
                account,
                this.phoneNumberListener,
                this.scrollListener,
                this.preferences.getInt("call_recorder_expiry_days", 90) - ((Date().time - interaction.time.toLong()) / (24 * 60 * 60 * 1000)).toInt())
        // The id-based methods below reach this page through this entry. A later fragment for the
        // same id replaces the earlier one, and a null interactionId throws.
        fragments[interaction.interactionId!!] = fragment
        return fragment
    }

    /**
     * This and the following helpers do nothing when no fragment has been created for the id.
     */
    fun playFragment(id: String) {
        fragments[id]?.handleRecordingAction("play")
    }

    fun stopFragment(id: String) {
        fragments[id]?.handleRecordingAction("stop")
    }

    fun pauseFragment(id: String) {
        fragments[id]?.handleRecordingAction("pause")
    }

    fun seekBackward(id:String) {
        fragments[id]?.handleRecordingAction("backward")
    }

    fun seekForward(id:String) {
        fragments[id]?.handleRecordingAction("forward")
    }

    fun releaseFragment(id: String) {
        fragments[id]?.updateInteractionState()
    }

    fun setFragmentFlag(id: String, flagged: Boolean) {
        fragments[id]?.setContactVerified(flagged)
    }

    fun markPlaying(id: String) {
        fragments[id]?.handleRecordingAction("playing")
    }

    fun markPaused(id: String) {
        fragments[id]?.handleRecordingAction("paused")
    }

    fun markPrepared(id:String) {
        fragments[id]?.handleRecordingAction("prepared")
    }

    fun resetFragment(id:String) {
        fragments[id]?.showMoreOptions()
    }

    fun refreshFragment(id: String) {
        fragments[id]?.refreshPresenter()
    }

}
