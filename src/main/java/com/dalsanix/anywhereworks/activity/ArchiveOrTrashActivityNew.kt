/*
 * Shows a paged list of interactions for one folder, archive or trash, chosen by the "inbox_type"
 * extra, and lets the user select up to 20 of them for bulk moves or open one in a detail screen.
 * Data arrives from InteractionListPresenter in onInteractionsLoaded, which diffs it against the
 * shared interactions list and pushes the changes to the adapter. Local broadcasts patch that same
 * list from the database, and the detail screen's result patches it again. Companion helpers let
 * listeners read and write the activity's private state. Selection lives both in
 * selectedInteractions and in each item's isSelected flag, and clearSelection resets both
 * together.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.InteractionAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.contract.StatusCallback
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import app.interactions.InteractionRepo
import app.interactions.InteractionView
import databinding.ActivityArchiveOrTrashBinding
import diff.InteractionDiffCallback
import presenters.InteractionListPresenter
import app.common.AccountIdResolver
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.PreferenceStore
import app.util2.SyncPointHelper
import org.json.JSONArray
import java.util.Collections

class ArchiveOrTrashActivityNew : AppCompatActivity(), InteractionView<Interaction>, StatusCallback {

    private val logTag = "ArchiveOrTrashActivityNew"
    /**
     * Set in onCreate before any other view work; the companion helpers reach every view through
     * this reference.
     */
    lateinit var binding : ActivityArchiveOrTrashBinding
    /**
     * Built in onCreate only when the launching intent is present, yet the first load in onCreate
     * and the cleanup in onDestroy use it unconditionally.
     */
    private lateinit var presenter : InteractionListPresenter
    /**
     * Read from the "inbox_type" extra; it decides which label id counts as belonging here, which
     * bulk buttons appear and which empty-state text is shown.
     */
    private var inboxType : InteractionRepo.Folder? = null
    /**
     * Null until setupAdapter runs; several call sites dereference it with !!, so they must not
     * run before onCreate finishes.
     */
    private var adapter: InteractionAdapter? = null
    /**
     * The one backing list handed to the adapter in setupAdapter and mutated in place everywhere,
     * so every change must be followed by a matching notify call.
     */
    private val interactions = ArrayList<Interaction>()
    /**
     * Set true when a scroll starts a page load and cleared by onLoadComplete or by a full (non
     * load-more) result; while true, pull-to-refresh and further paging are refused.
     */
    private var isLoading = false
    /**
     * Cleared after returning from the detail screen and set again at the end of every scroll
     * callback, so it blocks paging for exactly one scroll event.
     */
    private var canLoadMore = true
    /**
     * Only passed on to the detail screen; may stay null when the launching intent has no
     * "bundle_detail".
     */
    private var assetAccounts: ArrayList<AssetAccount>? = null
    /**
     * Capped at 20 by toggleSelection; on each new load it is cut down to the items still present
     * in the new list.
     */
    private val selectedInteractions = ArrayList<Interaction>()
    private var isSelectionMode = false

    companion object {
        /**
         * Offset 0 passed to updateInteractions to request a reload from the first item.
         */
        val DEFAULT_INDEX = 0

        @JvmStatic
        private fun markLoadingMore(activity: ArchiveOrTrashActivityNew) {
            activity.isLoading = true
        }

        @JvmStatic
        private fun isSelectionMode(activity: ArchiveOrTrashActivityNew) : Boolean {
            return activity.isSelectionMode
        }

        @JvmStatic
        private fun enterSelectionMode(activity: ArchiveOrTrashActivityNew) {
            activity.isSelectionMode = true
        }

        /**
         * Touches visibility only when the loader is not already shown, so repeated calls cost
         * nothing.
         */
        @JvmStatic
        private fun showLoadingIndicator(activity: ArchiveOrTrashActivityNew) {
            if (activity.binding.paginationLoader.visibility != View.VISIBLE) {
                activity.binding.paginationLoader.visibility = View.VISIBLE
            }
        }

        /**
         * True when the item does not carry the label id belonging to the current folder. Example:
         * in ARCHIVE with the archive label id the first clause is false, so the result is false
         * and the item stays; in TRASH with the archive label id both clauses are true, so it is
         * removed. With a null folder, every item counts as a mismatch.
         */
        @JvmStatic
        private fun isLabelMismatch(activity: ArchiveOrTrashActivityNew, iteratedInteraction: Interaction) : Boolean {
            return ((activity.inboxType != InteractionRepo.Folder.ARCHIVE
                    || iteratedInteraction.labelId != "dd32ec02-3383-4945-a1e8-b1238bdd80ab")
                    && (activity.inboxType != InteractionRepo.Folder.TRASH
                    || iteratedInteraction.labelId != "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec"))
        }

        @JvmStatic
        private fun scrollListToTop(activity: ArchiveOrTrashActivityNew) {
            activity.binding.interactionRecycler.scrollToPosition(0)
        }

        @JvmStatic
        private fun enableLoadMore(activity: ArchiveOrTrashActivityNew) {
            activity.canLoadMore = true
        }

        @JvmStatic
        private fun canLoadMore(activity: ArchiveOrTrashActivityNew) : Boolean {
            return activity.canLoadMore
        }

        @JvmStatic
        private fun getAssetAccounts(activity: ArchiveOrTrashActivityNew) : ArrayList<AssetAccount>? {
            return activity.assetAccounts
        }

        /**
         * Needs a non-null adapter, so it must not be reached before setupAdapter has run.
         */
        @JvmStatic
        private fun dispatchDiffUpdates(
            diffResult: DiffUtil.DiffResult,
            activity: ArchiveOrTrashActivityNew
        ) {
            diffResult.dispatchUpdatesTo(activity.adapter!!)
        }

        @JvmStatic
        private fun isLoading(activity: ArchiveOrTrashActivityNew) : Boolean {
            return activity.isLoading
        }

        @JvmStatic
        private fun showList(activity: ArchiveOrTrashActivityNew) {
            activity.showEmptyState(false)
        }

        @JvmStatic
        private fun getAdapter(activity: ArchiveOrTrashActivityNew) : InteractionAdapter? {
            return activity.adapter
        }

        /**
         * Bound to the trash button; passes the current selection to the presenter with the flag
         * false, then clears selection and its UI.
         */
        @JvmStatic
        fun resetSelectionState(activity: ArchiveOrTrashActivityNew) {
            activity.apply {
                selectedInteractions.toString()
                presenter.moveToTrashOrInbox(selectedInteractions, false)
                clearSelection()
            }
        }

        @JvmStatic
        private fun getPresenter(activity: ArchiveOrTrashActivityNew) : InteractionListPresenter {
            return activity.presenter
        }

        @JvmStatic
        private fun logSyncEvent(activity: ArchiveOrTrashActivityNew) {
            activity.logTag
        }

        @JvmStatic
        private fun getBinding(activity: ArchiveOrTrashActivityNew): ActivityArchiveOrTrashBinding {
            return activity.binding
        }

        /**
         * Bound to the primary archive button; makes the same presenter call as the trash button,
         * then clears selection.
         */
        @JvmStatic
        private fun deselectFromPresenter(activity: ArchiveOrTrashActivityNew) {
            activity.apply {
                presenter.moveToTrashOrInbox(selectedInteractions, false)
                clearSelection()
            }
        }

        /**
         * Runs on every animation frame; requestLayout is needed because changing
         * layoutParams.height alone does not remeasure the view.
         */
        @JvmStatic
        private fun applyAnimatedHeight(
            activity: ArchiveOrTrashActivityNew,
            animation: ValueAnimator
        ) {
            val value = animation.animatedValue as Int
            activity.binding.updateInfoText.layoutParams.height = value
            activity.binding.updateInfoText.requestLayout()
        }

        /**
         * Bound to the secondary archive button; same as the other bulk actions but passes true to
         * the presenter.
         */
        @JvmStatic
        fun selectFromPresenter(activity: ArchiveOrTrashActivityNew) {
            activity.apply {
                presenter.moveToTrashOrInbox(selectedInteractions, true)
                clearSelection()
            }
        }

        /**
         * Flips selection of the item at position. Once 20 items are selected, tapping an
         * unselected item only shows a toast and returns before any UI change. An unselected item
         * already in the list is not added again. After a change the row is redrawn and swipe
         * state reset. An empty selection leaves selection mode and restores the title. Otherwise
         * the count is shown and drag is disabled. ARCHIVE shows both archive buttons; any other
         * folder shows the trash button.
         */
        @JvmStatic
        private fun toggleSelection(activity: ArchiveOrTrashActivityNew, position: Int) {
            activity.apply {
                val interaction = interactions[position]
                if (!interaction.isSelected) {
                    if (!selectedInteractions.contains(interaction) && selectedInteractions.size < 20) {
                        selectedInteractions.add(interaction)
                        interaction.isSelected = true
                    } else if (selectedInteractions.size >= 20) {
                        CallDialogs.showToast(activity, "Reached maximum limit of 20 ")
                        return
                    }
                } else {
                    selectedInteractions.remove(interaction)
                    interaction.isSelected = false
                }
                binding.headerActionView.visibility = View.GONE
                binding.titleText.visibility = View.GONE
                interactions[position] = interaction
                adapter!!.notifyItemChanged(position)
                adapter?.restoreSwipeState()
                if (selectedInteractions.isEmpty()) {
                    adapter?.setDragEnabled(true)
                    isSelectionMode = false
                    binding.archivePrimaryButton.visibility = View.GONE
                    binding.trashActionButton.visibility = View.GONE
                    binding.archiveSecondaryButton.visibility = View.GONE
                    binding.titleText.visibility = View.VISIBLE
                    binding.headerActionView.visibility = View.GONE
                    binding.selectedCountText.text = ""
                }
                else  {
                    adapter?.setDragEnabled(false)
                    binding.selectedCountText.text = "" + selectedInteractions.size
                    if (inboxType == InteractionRepo.Folder.ARCHIVE) {
                        binding.archivePrimaryButton.visibility = View.VISIBLE
                        binding.archiveSecondaryButton.visibility = View.VISIBLE
                    } else {
                        binding.trashActionButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Undoes selection without moving anything: clears each selected item's flag and redraws its
     * row, rebuilding the adapter if it is null. It then empties the selection, shows the empty
     * state if the list itself is empty, and hides the bulk-action buttons.
     */
    fun clearSelection() {
        isSelectionMode = false
        adapter?.setDragEnabled(true)
        for (interaction in selectedInteractions) {
            val index = interactions.indexOf(interaction)
            if (index != -1) {
                val deselectedInteraction = interactions[index]
                deselectedInteraction.isSelected = false
                try {
                    adapter?.notifyItemChanged(index) ?: setupAdapter()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        selectedInteractions.clear()
        if (selectedInteractions.isEmpty() && interactions.isEmpty()) {
            showEmptyState(true)
        }
        binding.selectedCountText.text = ""
        binding.archivePrimaryButton.visibility = View.GONE
        binding.trashActionButton.visibility = View.GONE
        binding.archiveSecondaryButton.visibility = View.GONE
        binding.headerActionView.visibility = View.GONE
        binding.titleText.visibility = View.VISIBLE
    }

    /**
     * A tap or an avatar tap enters selection mode and toggles the item; a long press opens the
     * detail screen unless selection mode is already on.
     */
    private val itemClickListener = object : InteractionAdapter.InteractionListener {
        override fun onItemClick(position: Int) {
            if (!isSelectionMode(this@ArchiveOrTrashActivityNew)) {
                getAdapter(this@ArchiveOrTrashActivityNew)?.setDragEnabled(false)
                enterSelectionMode(this@ArchiveOrTrashActivityNew)
            }
            toggleSelection(this@ArchiveOrTrashActivityNew, position)
        }

        // Sends the whole list, the position, the folder and the accounts to the detail screen;
        // request code 110 is the one onActivityResult checks.
        override fun onItemLongClick(position: Int) {
            if (isSelectionMode(this@ArchiveOrTrashActivityNew)) {
                toggleSelection(this@ArchiveOrTrashActivityNew, position)
            } else {
                AnalyticsTracker.getInstance(this@ArchiveOrTrashActivityNew).apply {
                    trackEvent("Message Viewed", "Archive", "")
                    trackEvent("Message View Mode", "By Tap", "")
                }
                val intent = Intent(this@ArchiveOrTrashActivityNew, MessageDetailActivityNew::class.java)
                val bundle = Bundle()
                bundle.putParcelableArrayList("interaction_list", getInteractions())
                bundle.putInt("current_interaction_position", position)
                bundle.putSerializable("inbox_type", getPresenter(this@ArchiveOrTrashActivityNew).getCurrentFolder())
                bundle.putParcelableArrayList("asset_account_list", getAssetAccounts(this@ArchiveOrTrashActivityNew))
                intent.putExtra("bundle_detail", bundle)
                startActivityForResult(intent, 110)
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
            }
        }

        override fun onAvatarClick(position: Int) {
            // Same as item click → toggle selection for archive/trash
            if (!isSelectionMode(this@ArchiveOrTrashActivityNew)) {
                getAdapter(this@ArchiveOrTrashActivityNew)?.setDragEnabled(false)
                enterSelectionMode(this@ArchiveOrTrashActivityNew)
            }
            toggleSelection(this@ArchiveOrTrashActivityNew, position)
        }

        // Needs an active connection; otherwise only a toast is shown and nothing moves. The item
        // is read before removal so the presenter gets it, and the row is removed locally at the
        // same position without waiting for a reload.
        override fun onFolderAction(inboxType: InteractionRepo.Folder, position: Int) {
            val activeNetworkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                val interaction = interactions[position]
                getAdapter(this@ArchiveOrTrashActivityNew)?.restoreSwipeState()
                getPresenter(this@ArchiveOrTrashActivityNew).moveToInbox(inboxType, interaction)
                if (interactions.contains(interaction)) {
                    interactions.remove(interaction)
                    getAdapter(this@ArchiveOrTrashActivityNew)?.notifyItemRemoved(position)
                }
            } else {
                CallDialogs.showToast(this@ArchiveOrTrashActivityNew, "There is no internet connection")
            }
        }
    }

    /**
     * Patches the list from local broadcasts; any exception in a handler is caught and printed, so
     * a malformed broadcast is dropped instead of crashing the screen.
     */
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            try {
                when (action) {
                    "action_sync_update" -> {
                        logSyncEvent(this@ArchiveOrTrashActivityNew);
                        // When this flag is true the whole update is skipped, including the final
                        // adapter refresh.
                        if (!intent.getBooleanExtra("ignore_locale_updates", false)) {
                            // Check if the intent contains updated interaction IDs
                            if (intent.hasExtra("updated_interaction_ids")) {
                                val updatedInteractionIds = intent.getStringArrayListExtra("updated_interaction_ids")
                                if (!updatedInteractionIds.isNullOrEmpty()) {
                                    var refreshRequired: Boolean = false
                                    // A fresh DAO per broadcast; each id is looked up in the local
                                    // database by id.
                                    val dao: InteractionDao = InteractionDao(this@ArchiveOrTrashActivityNew)
                                    // Loop through the updated interaction IDs and update the corresponding interactions
                                    for (i in 0 until updatedInteractionIds.size) {
                                        // Each entry holds a JSON array of interaction IDs, or a plain id
                                        // (parsing a plain id as an array threw and dropped the batch)
                                        val individualIds = if (updatedInteractionIds[i].trim().startsWith("[")) JSONArray(updatedInteractionIds[i]) else JSONArray().put(updatedInteractionIds[i])
                                        for (j in 0 until individualIds.length()) {
                                            var individualId = individualIds.getString(j)
                                            // An element that still contains a bracket is replaced
                                            // by element j of the whole entry parsed again as an
                                            // array.
                                            if (individualId.contains("[") || individualId.contains("]")) {
                                                val concatenatedIds = JSONArray(
                                                    updatedInteractionIds[i]
                                                )
                                                // j, the entry being read (the outer index i was used).
                                                val id = concatenatedIds.get(j)
                                                individualId = id.toString()
                                            }
                                            // Ids with no database row give null and are skipped.
                                            val updatedInteraction = dao.getInteractionById(individualId)

                                            val index: Int
                                            if (updatedInteraction != null) {
                                                // Matching uses Interaction's equals, so the fresh
                                                // database copy replaces or removes the stale list
                                                // entry that equals it.
                                                if (getInteractions().contains(updatedInteraction)) {
                                                    index = getInteractions().indexOf(updatedInteraction)
                                                    // check if the same interaction is kept in the trash or archive
                                                    if (isLabelMismatch(this@ArchiveOrTrashActivityNew, updatedInteraction)) {
                                                        getInteractions().remove(updatedInteraction)
                                                    } else {
                                                        getInteractions().set(index, updatedInteraction)
                                                    }
                                                } else {
                                                    // Items not yet listed are appended only when their
                                                    // label id belongs to the current folder; appends
                                                    // mark the list for re-sorting.
                                                    if (getInboxType() == InteractionRepo.Folder.ARCHIVE) {
                                                        if (getInteractions() != null && updatedInteraction.labelId == "dd32ec02-3383-4945-a1e8-b1238bdd80ab") {
                                                            getInteractions().add(updatedInteraction)
                                                            refreshRequired = true
                                                        }
                                                    } else if (inboxType == InteractionRepo.Folder.TRASH) {
                                                        if (getInteractions() != null && updatedInteraction.labelId == "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec") {
                                                            getInteractions().add(updatedInteraction)
                                                            refreshRequired = true
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (refreshRequired) {
                                        logSyncEvent(this@ArchiveOrTrashActivityNew);
                                        try {
                                            // Sorts newest first, since compareValues(second,
                                            // first) orders by time descending: 5, 9, 7
                                            // becomes 9, 7, 5. This only runs when items were
                                            // appended, because appends land at the end. If
                                            // sorting fails, the error is logged and the list
                                            // keeps its order.
                                            Collections.sort(interactions) { first, second ->
                                                compareValues(second.time, first.time)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                            // Tops up the list after patching: an empty list reloads from offset
                            // 0; fewer than 20 items loads more from the current size (12 items
                            // gives updateInteractions(12, list)); 20 or more only makes sure the
                            // list is visible.
                            if (getInteractions().isEmpty()) {
                                showLoadingIndicator(this@ArchiveOrTrashActivityNew)
                                getPresenter(this@ArchiveOrTrashActivityNew).updateInteractions(DEFAULT_INDEX, interactions)
                            } else if (getInteractions().size < 20) {
                                showLoadingIndicator(this@ArchiveOrTrashActivityNew)
                                showList(this@ArchiveOrTrashActivityNew)
                                getPresenter(this@ArchiveOrTrashActivityNew).updateInteractions(getInteractions().size, getInteractions())
                            } else {
                                showList(this@ArchiveOrTrashActivityNew)
                            }
                            // A null adapter throws here; the outer catch absorbs it.
                            getAdapter(this@ArchiveOrTrashActivityNew)!!.notifyDataSetChanged()
                        }
                    }

                    "interaction_sync_needed" -> {
                        // The id from the extras is matched against interactionId; only the first
                        // match is flagged, searched for and redrawn. A broadcast without extras
                        // throws on !! and is caught below.
                        val sendingTime = intent.extras!!.getString("interactionID")
                        for (iteratingInteraction in interactions) {
                            if (iteratingInteraction.interactionId == sendingTime) {
                                iteratingInteraction.setHasAgentFeedback(true)
                                sendingTime?.let { getPresenter(this@ArchiveOrTrashActivityNew).search(it) }
                                getAdapter(this@ArchiveOrTrashActivityNew)?.notifyDataSetChanged()
                                break
                            }
                        }
                    }

                    "action_re_sync" -> {
                        // Empties the list and reloads from offset 0; the next
                        // onInteractionsLoaded diffs the new data against this emptied list.
                        logSyncEvent(this@ArchiveOrTrashActivityNew);
                        interactions.clear()
                        getPresenter(this@ArchiveOrTrashActivityNew).updateInteractions(DEFAULT_INDEX, interactions)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Order matters: the binding and the layout manager come first, then the folder and the
     * presenter from the intent, then the listeners and the receiver. setupAdapter runs before the
     * first load so the diff from the presenter has an adapter to dispatch to.
     */
    public override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityArchiveOrTrashBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        val layoutManager = LinearLayoutManager(this)
        binding.interactionRecycler.let { it.layoutManager = layoutManager }
        val store = PreferenceStore(this)
        val globalPrefs = store.getPreferences()
        SyncPointHelper(this)
        // getString with default "" means missing names still yield a string; the two are joined
        // with a single space.
        val userName : String = globalPrefs.getString("first_name", "") + " " + globalPrefs.getString("last_name", "")
        binding.welcomeText.text = "Welcome, " + userName + "!"
        binding.archivePrimaryButton.setOnClickListener { deselectFromPresenter(this) }
        binding.archiveSecondaryButton.setOnClickListener { selectFromPresenter(this) }
        binding.trashActionButton.setOnClickListener { resetSelectionState(this) }
        if (intent != null) {
            val intent = intent
            // The extra must be present; a missing one makes this cast throw and the screen never
            // opens.
            inboxType = intent.getSerializableExtra("inbox_type") as InteractionRepo.Folder
            if (intent.hasExtra("bundle_detail") && intent.getBundleExtra("bundle_detail") != null) {
                val bundle = intent.getBundleExtra("bundle_detail")
                assetAccounts = bundle?.getParcelableArrayList("asset_account_list")
            }
            // The trash folder hides the header action view and shows the trash info view; every
            // other folder hides the info view.
            if (inboxType == InteractionRepo.Folder.TRASH) {
                binding.headerActionView.visibility = View.GONE
                binding.trashInfoView.visibility = View.VISIBLE
            } else {
                binding.trashInfoView.visibility = View.GONE
            }
            intent.getStringExtra("account_number")
            // forFolder must return a repo for this folder; a null result throws on !!.
            presenter = InteractionListPresenter(InteractionRepo.RepoFactory.forFolder(inboxType!!)!!, this)
            presenter.observeInteractions(this)
        }

        binding.backButton.setOnClickListener { finish() }
        binding.titleText.text = inboxType?.label
        // Pull-to-refresh asks the presenter for updateInteractions(-1, list) only when no page
        // load is running; otherwise it just stops the spinner so it does not spin forever.
        binding.swipeRefreshLayout.setOnRefreshListener {
            if (!isLoading(this)) {
                getPresenter(this@ArchiveOrTrashActivityNew).updateInteractions(-1, interactions)
            } else if (getBinding(this@ArchiveOrTrashActivityNew).swipeRefreshLayout.isRefreshing()) {
                getBinding(this@ArchiveOrTrashActivityNew).swipeRefreshLayout.setRefreshing(false)
            }
        }
        // Loads the next page when the last item first comes into view while moving forward.
        // Example: with 20 items, a previous last-visible 17 and a new one of 19 trigger
        // updateInteractions(20, list) and show the loader. The inner lastVisiblePosition field
        // keeps the previous callback's value for that comparison.
        binding.interactionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastVisiblePosition = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = getBinding(this@ArchiveOrTrashActivityNew).interactionRecycler.layoutManager as LinearLayoutManager
                val lastVisiblePosition = lm.findLastVisibleItemPosition()

                // Scrolling downward
                if (!interactions.isEmpty()
                    && this.lastVisiblePosition < lastVisiblePosition
                    && lastVisiblePosition == interactions.size - 1
                    && !isLoading(this@ArchiveOrTrashActivityNew)
                    && canLoadMore (this@ArchiveOrTrashActivityNew)) {
                    getBinding(this@ArchiveOrTrashActivityNew).paginationLoader.visibility = View.VISIBLE
                    markLoadingMore(this@ArchiveOrTrashActivityNew)
                    getPresenter(this@ArchiveOrTrashActivityNew).updateInteractions(getInteractions().size, getInteractions())
                }
                this.lastVisiblePosition = lastVisiblePosition
                // Runs after the check, so a cleared canLoadMore suppresses only this one
                // callback.
                enableLoadMore(this@ArchiveOrTrashActivityNew)
            }
        })

        val filter = IntentFilter()
        filter.addAction("interaction_added")
        filter.addAction("action_sync_update")
        filter.addAction("interaction_sync_needed")
        filter.addAction("action_re_sync")
        // Registered with the local broadcast manager and removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter)
        setupAdapter()
        presenter.updateInteractions(DEFAULT_INDEX, interactions)
    }

    /**
     * In selection mode, back clears the selection instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (isSelectionMode) {
            clearSelection();
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Animates the update banner's height from the old value to the new one over 300 ms, one
     * applyAnimatedHeight call per frame.
     */
    override fun onProgress(previousHeight : Int, currentHeight : Int) {
        val heightAnimator = ValueAnimator.ofInt(previousHeight, currentHeight)
        heightAnimator.duration = 300
        heightAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> applyAnimatedHeight(this@ArchiveOrTrashActivityNew, animation) })
        heightAnimator.start()
        heightAnimator.addListener(ArchiveAnimatorListener(this))
    }

    /**
     * Makes the update banner visible before setting its text, so the text shows even if the
     * banner was hidden.
     */
    override fun showMessage(message : String) {
        binding.updateInfoText.let {
            it.visibility = View.VISIBLE
            it.text = message
        }
    }

    /**
     * Pairs with the registrations in onCreate so the receiver and the presenter observer do not
     * outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
        presenter.removeObserver(this)
    }

    /**
     * The diff is computed against the old list and dispatched on the UI thread; the list is then
     * replaced in place with the new contents. Selected items missing from the new data are
     * dropped from the selection, and kept ones have isSelected set again on the new object. A
     * full load hides both loaders and clears isLoading; a load-more leaves that to
     * onLoadComplete.
     */
    override fun onInteractionsLoaded(pInteractionList : ArrayList<Interaction>, isLoadMore : Boolean, scrollTop : Boolean) {
        val diffResult = DiffUtil.calculateDiff(InteractionDiffCallback(interactions, pInteractionList))
        runOnUiThread { dispatchDiffUpdates(diffResult, this) }

        interactions.clear()
        interactions.addAll(pInteractionList)
        val updatedSelecteds = ArrayList<Interaction>()
        for (selectedInteraction in selectedInteractions) {
            if (interactions.contains(selectedInteraction)) {
                interactions[interactions.indexOf(selectedInteraction)].isSelected = true
                updatedSelecteds.add(selectedInteraction)
            }
        }
        selectedInteractions.clear()
        selectedInteractions.addAll(updatedSelecteds)
        if (!interactions.isEmpty()) {
            showEmptyState(false)
            if (!isLoadMore) {
                if (binding.paginationLoader.visibility == View.VISIBLE) binding.paginationLoader.visibility = View.GONE
                if (binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = false
                isLoading = false
            }
            if (scrollTop) {
                runOnUiThread { scrollListToTop(this) }
            }
        } else {
            showEmptyState(true)
        }
    }

    /**
     * Returns the live list itself, so the receiver's edits go straight to the adapter's data.
     */
    fun getInteractions() : ArrayList<Interaction> {
        return interactions
    }

    fun getInboxType(): InteractionRepo.Folder? {
        return inboxType
    }

    /**
     * Builds a new adapter over the shared list and replaces any earlier one; also used to recover
     * when the adapter is null.
     */
    fun setupAdapter() {
        adapter = InteractionAdapter(this, interactions, itemClickListener, true, inboxType)
        binding.interactionRecycler.let { it.adapter = adapter }
    }

    /**
     * Swaps the empty-state layout and the swipe-refresh layout; any folder other than ARCHIVE
     * gets the Trash text.
     */
    private fun showEmptyState(isEmpty : Boolean) {
        if (isEmpty) {
            binding.emptyStateLayout.visibility = View.VISIBLE
            if (inboxType == InteractionRepo.Folder.ARCHIVE) {
                binding.emptyStateText.text = "There are no messages in your Archive."
            } else {
                binding.emptyStateText.text = "There are no messages in your Trash."
            }
            binding.swipeRefreshLayout.visibility = View.GONE
        } else {
            binding.emptyStateLayout.visibility = View.GONE
            binding.swipeRefreshLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true when a connection is active; otherwise it shows a toast and returns false.
     */
    override fun isCancelled(): Boolean {
        val activeNetworkInfo = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            return true
        } else Toast.makeText(this, "There is no internet connection", Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * Replaces the equal item in place and redraws its row; an item not in the list is ignored.
     */
    override fun onInteractionUpdated(interaction: Interaction) {
        val interaction = interaction as Interaction
        val index = interactions.indexOf(interaction)
        if (index != -1) {
            interactions[index] = interaction
            adapter!!.notifyItemChanged(index)
        }
    }

    /**
     * Applies changes from the detail screen (request 110, RESULT_OK). Each returned item still in
     * the list is replaced if its label id matches the folder's resolved label, ignoring case;
     * otherwise it is removed. The index is taken before removal, so notifyItemRemoved gets the
     * right row. Items not in the list are skipped.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (intent != null && requestCode == 110 && resultCode == RESULT_OK) {
            if (intent.extras != null && intent.getBundleExtra("bundle_interaction") != null) {
                val interactionBundle = intent.getBundleExtra("bundle_interaction")
                val returnList = interactionBundle?.getParcelableArrayList<Interaction>("interaction_list") as ArrayList<Interaction>
                val currentPosition = interactionBundle?.getInt("current_interaction_position")
                for (interaction in returnList) {
                    if (interaction == null) continue
                    val iteratedIndex = getInteractions().indexOf(interaction)
                    if (iteratedIndex < 0) continue
                    // check if the same interaction is kept in the trash or archive
                    if (AccountIdResolver.resolveLabelId(inboxType!!.label).equals(interaction.labelId, ignoreCase = true)) {
                        interactions[iteratedIndex] = interaction
                        try {
                            if (adapter == null) {
                                setupAdapter()
                            } else {
                                adapter!!.notifyItemChanged(iteratedIndex)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        interactions.remove(interaction)
                        try {
                            if (adapter == null) {
                                setupAdapter()
                            } else {
                                adapter!!.notifyItemRemoved(iteratedIndex)
                            }
                            if (interactions.isEmpty()) showEmptyState(true) else showEmptyState(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Blocks paging for the next scroll event, so the jump back to the viewed item
                // does not trigger a page load.
                canLoadMore = false
                binding.interactionRecycler.scrollToPosition(currentPosition!!)
            }
        }
    }

    /**
     * Ends a load started by scrolling or refresh: hides both loaders and clears isLoading so
     * paging and pull-to-refresh work again.
     */
    override fun onLoadComplete() {
        if (binding.paginationLoader.visibility == View.VISIBLE) binding.paginationLoader.visibility = View.GONE // hide pagination loader
        if (binding.swipeRefreshLayout.isRefreshing) binding.swipeRefreshLayout.isRefreshing = false
        isLoading = false
    }
}
