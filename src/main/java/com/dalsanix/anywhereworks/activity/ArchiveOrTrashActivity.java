/*
 * Shows a paged, selectable list of interactions for one folder and keeps it in step with a
 * repository, local sync broadcasts and the detail screen. The folder comes from the launching
 * intent and picks the repository, the title and the trash heading. The repository is observed
 * through the InteractionView callbacks and asked for pages by offset: on start, on
 * pull-to-refresh, on scrolling to the end and after sync updates. Its results replace the shared
 * interactions list that the adapter renders. Long press or avatar tap enters selection mode,
 * capped at 20 items, and back leaves it. The receiver and observer registered in onCreate are
 * removed in onDestroy.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import app.adapter.InteractionAdapter;
import diff.InteractionDiffCallback;
import app.interactions.InteractionRepo;
import app.interactions.InteractionView;
import app.listeners.FragmentActivityClickListener;
import app.listeners.InteractionTimeComparator;
import app.common.AccountIdResolver;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SyncPointHelper;

public class ArchiveOrTrashActivity extends AppCompatActivity implements InteractionView {
    /**
     * This same instance is handed to the adapter and to each load call, so it is cleared and
     * refilled in place rather than reassigned.
     */
    ArrayList<Interaction> interactions = new ArrayList<>();

    InteractionRepo presenter;
    LinearLayout loadingLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    LatoTextView welcomeText;
    private LinearLayout emptyStateLayout;
    private LatoTextView trashTitle;
    private LatoTextView selectionActionText;
    private LatoTextView selectedCountText;
    private LatoTextView titleText;
    AppCompatImageView searchIcon;
    AppCompatImageView selectionActionIcon;
    /**
     * True while a scroll-triggered page load runs. It blocks further scroll loads and turns
     * pull-to-refresh into a no-op until onLoadComplete or a non-append onInteractionsLoaded
     * resets it.
     */
    private boolean loading = false;
    InteractionRepo.Folder inboxType;
    private InteractionAdapter adapter;
    /**
     * Gates scroll paging. It is set false after returning from the detail screen and set back to
     * true on every scroll event.
     */
    private boolean hasMore = true;
    private boolean selectionMode = false;
    /**
     * Raw list of selected Interaction objects. toggleSelection holds it to at most 20, and it is
     * reconciled against each freshly loaded list.
     */
    private ArrayList selectedItems = new ArrayList<>();
/**
 * Asset accounts from the launching bundle, passed on unchanged to the detail screen. It stays
 * null when that bundle is absent.
 */
private ArrayList<AssetAccount> assetAccounts = null;
    /**
     * Long press and avatar tap enter selection mode and toggle the row. A plain tap toggles while
     * in selection mode and otherwise opens the detail screen. Folder actions do nothing here.
     */
    InteractionAdapter.InteractionListener interactionListener = new InteractionAdapter.InteractionListener() {

        @Override
        public  void onItemLongClick(int position) {
            if(!selectionMode) {
                selectionMode = true;
            }
            toggleSelection(ArchiveOrTrashActivity.this, position);
        }

        @Override
        public  void onItemClick(int position) {

            if(selectionMode){
                toggleSelection(ArchiveOrTrashActivity.this, position);
            } else {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(ArchiveOrTrashActivity.this);
                tracker.trackEvent("Message Viewed", "Archive", "");
                tracker.trackEvent("Message View Mode", "By Tap", "");

                // The whole current list and the tapped index go to the detail screen, which can
                // page through it and return changes. Request code 110 is matched in
                // onActivityResult.
                Intent intent = new Intent(ArchiveOrTrashActivity.this, MessageDetailActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("interaction_list", interactions);
                bundle.putInt("current_interaction_position", position);
                bundle.putSerializable("inbox_type", presenter.getFolder());
                bundle.putParcelableArrayList("asset_account_list", assetAccounts);
                intent.putExtra("bundle_detail", bundle);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.stay, R.anim.left_out);
            }
        }

        @Override
        public void onAvatarClick(int position) {
            if(!selectionMode) {
                selectionMode = true;
            }
            toggleSelection(ArchiveOrTrashActivity.this, position);
        }
        @Override
        public void onFolderAction(InteractionRepo.Folder folder, int position) {

        }
    };
    /**
     * A resync clears the list and reloads it from offset 0. A sync update merges individually
     * changed interactions from the database, then tops up the list when it is short.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {


                String action = intent.getAction();

                switch (action) {
                    case "action_re_sync":


                        // Cleared first so the reload from offset 0 fills an empty list instead of
                        // adding to stale rows.
                        interactions.clear();
                        presenter.loadInteractions(0, interactions);

                        break;
                    case "action_sync_update":


                            // Senders can set this flag to skip the whole merge and top-up,
                            // including the final adapter refresh.
                            if(!intent.getBooleanExtra("ignore_locale_updates", false)) {

                                if (intent.hasExtra("updated_interaction_ids")) {

                                    List<String> updatedIds = intent.getStringArrayListExtra("updated_interaction_ids");
                                    if(updatedIds!=null&&!updatedIds.isEmpty()) {

                                        InteractionDao dao = new InteractionDao(ArchiveOrTrashActivity.this);
                                        boolean isSort = false;

                                        for (int i = 0; i < updatedIds.size(); i++) {
                                            String selectedInteractionId = updatedIds.get(i);
                                            // Some ids arrive wrapped in a one-id JSON array: its entry 0 is
                                            // the id (the outer index i was used).
                                            if (selectedInteractionId.contains("[") || selectedInteractionId.contains("]")) {
                                                JSONArray jArray = new JSONArray(updatedIds.get(i));
                                                selectedInteractionId = jArray.get(0).toString();
                                            }
                                            // The database copy is taken as the current state, and
                                            // ids not found there are skipped.
                                            Interaction updIdInteraction = dao.getInteractionById(selectedInteractionId);
                                            if (updIdInteraction == null) {
                                                continue;
                                            }

                                            // Membership and position are found through
                                            // Interaction's equality, so a fresh database object
                                            // matches the row it updates.
                                            if (interactions.contains(updIdInteraction)) {

                                                int index = interactions.indexOf(updIdInteraction);
                                                // An existing row whose label now equals this fixed
                                                // label id drops out of the list. Otherwise the
                                                // newer copy replaces it at the same index.
                                                if (updIdInteraction.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {

                                                    interactions.remove(updIdInteraction);
                                                } else{
                                                    interactions.set(index, updIdInteraction);
                                                }

                                            }

                                          else {
                                                // Rows not yet in the list are appended unless they
                                                // carry that same label id, and any append forces a
                                                // re-sort.
                                                if (interactions != null && !updIdInteraction.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {

                                                    interactions.add(updIdInteraction);
                                                    isSort = true;
                                                }
                                            }
                                        }
                                        if (isSort) {
                                            try {
                                                // Appended rows sit at the end, so the list is
                                                // reordered with the time comparator. A comparator
                                                // failure is only logged.
                                                Collections.sort(interactions, new InteractionTimeComparator());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                                // An empty list reloads from offset 0, and a list under 20 rows
                                // loads the next page from its current size. For example, 12 rows
                                // requests offset 12. A list of 20 or more just hides the empty
                                // state.
                                if (interactions != null && interactions.isEmpty()) {

                                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                                        loadingLayout.setVisibility(View.VISIBLE);

                                    }

                                    presenter.loadInteractions(0, interactions);
                                } else if (interactions != null && interactions.size() < 20) {

                                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                                        loadingLayout.setVisibility(View.VISIBLE);

                                    }
                                    showEmptyState(false);
                                    presenter.loadInteractions(interactions.size(), interactions);
                                } else {

                                    showEmptyState(false);
                                }
                                // A full refresh is used because the merge may have replaced,
                                // removed, appended and reordered rows.
                                adapter.notifyDataSetChanged();



                    };
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, unmarking every row. It closes the screen only when
        // selection mode is off.
        if (selectionMode) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Binds views, reads the folder and asset accounts from the intent and picks the folder's
     * repository. It then wires refresh, paging and the sync receiver, builds the adapter and
     * requests the first page from offset 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archive_trash_new);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh = findViewById(R.id.swipeRefresh);
        LatoTextView composeButton = findViewById(R.id.newMessageButton);
        welcomeText = findViewById(R.id.welcomeText);
        LatoTextView template = findViewById(R.id.template);
        loadingLayout = findViewById(R.id.loadingLayout);
        emptyStateLayout = findViewById(R.id.emptyStateLayout);
        trashTitle = findViewById(R.id.trash_title);
        selectionActionText = findViewById(R.id.select_action_text);
        selectionActionIcon = findViewById(R.id.select_action_icon);
        searchIcon = findViewById(R.id.ic_search);
        selectedCountText = findViewById(R.id.selected_count_text);
        titleText = findViewById(R.id.noline_title_text_5);


        SharedPreferences sharedPreferences = new PreferenceStore(this).getPreferences();
        new SyncPointHelper(this);


        // Missing name preferences become empty strings, so the greeting is still formed.
        welcomeText.setText("Welcome, " + sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "") + "!");


        selectionActionText.setOnClickListener(new FragmentActivityClickListener(this, 2));

        if (getIntent() != null) {
            Intent intent = getIntent();

            // The folder drives the repository, the title, the trash heading and the adapter. Its
            // label is read below without a null check, so the launching intent must supply it.
            inboxType =(InteractionRepo.Folder) intent.getSerializableExtra("inbox_type");

            if(intent.hasExtra("bundle_detail")&&intent.getBundleExtra("bundle_detail")!=null) {
                Bundle bundle = intent.getBundleExtra("bundle_detail");
                assetAccounts= bundle.getParcelableArrayList("asset_account_list");
            }


            if (inboxType == InteractionRepo.Folder.TRASH ) {

                trashTitle.setVisibility(View.VISIBLE);
            }
            else{

                trashTitle.setVisibility(View.GONE);
            }


            String accountNumber = intent.getStringExtra("account_number");



            // The repository comes from a factory keyed by folder. This activity registers as its
            // observer and receives the overridden InteractionView callbacks below.
            presenter =  InteractionRepo.RepoFactory.INSTANCE.forFolder(inboxType);
            presenter.addObserver(this);
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.noline_title_text_5);

        String inboxName = inboxType.getLabel();

        title.setText(inboxName);



        // Pull-to-refresh passes -1 instead of an offset. While a scroll load is running, it only
        // stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!loading) {

                    presenter.loadInteractions(-1, interactions);
                } else {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });

       // Loads the next page when a scroll moves forward onto the last row, unless a load is
       // running or paging is off. For example, with 20 rows, the last visible position moving
       // from 18 to 19 requests offset 20.
       recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

           int lastPosition = 0;
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager =  ((LinearLayoutManager)recyclerView.getLayoutManager());
                    int position = layoutManager.findLastVisibleItemPosition();

                    if(!interactions.isEmpty()) {

                        if (lastPosition < position && position == interactions.size() - 1) {
                            
                            if (!loading && hasMore) {

                                loadingLayout.setVisibility(View.VISIBLE);

                                loading = true;
                                presenter.loadInteractions(interactions.size(), interactions);


                            }
                        }
                    }





                // Remembered so the next event can tell a forward scroll from a backward or
                // stationary one.
                lastPosition = position;

                // Re-enables paging after onActivityResult turned it off, so that pause lasts only
                // until the next scroll event.
                hasMore = true;

            }
        });
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // syncReceiver. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();

        filter.addAction("interaction_added");
        filter.addAction("action_sync_update");
        filter.addAction("action_re_sync");
        LocalBroadcastManager.getInstance(ArchiveOrTrashActivity.this).registerReceiver(syncReceiver, filter);


        // The adapter must exist before the first load, because onInteractionsLoaded dispatches
        // its updates to it.
        setupAdapter();
        presenter.loadInteractions(0, interactions);

    }
    /**
     * Replaces the list with the loaded rows and restores the selection marks on rows still
     * present. It then updates the loading, refresh and empty-state views.
     */
    @Override
    public void onInteractionsLoaded(ArrayList interactions, boolean append, boolean hasMore) {

        // The diff compares the list as it stands, before being overwritten below, with the new
        // rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new InteractionDiffCallback(this.interactions, interactions));
        runOnUiThread(() -> diffResult.dispatchUpdatesTo(adapter));
        this.interactions.clear();
        this.interactions.addAll(interactions);
        // Selected items absent from the new data are dropped. Survivors are re-marked on the new
        // objects so their rows stay highlighted.
        ArrayList retainedSelection = new ArrayList();
        if (selectedItems != null) {
            for (Object item : selectedItems) {
                Interaction interactionObj = (Interaction) item;
                if (this.interactions.contains(interactionObj)) {
                    int indexOf = this.interactions.indexOf(interactionObj);
                    Interaction interaction = this.interactions.get(indexOf);
                    interaction.setSelected(true);
                    retainedSelection.add(interactionObj);
                }
            }
        }

        selectedItems.clear();
        selectedItems.addAll(retainedSelection);
        if (!this.interactions.isEmpty()) {
            showEmptyState(false);
            // Only a non-append result clears the loading indicators and the loading flag here;
            // otherwise onLoadComplete does that.
            if (!append) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                loading = false;
            }


            if (hasMore) {
                runOnUiThread(new MainThreadActionRunnable(this, 0));

            }
        } else {
            // An empty result hides the list behind the empty state.
            showEmptyState(true);
        }

    }
    /**
     * Hands every selected interaction to the repository for a move into INBOX, then unmarks them
     * and leaves selection mode. Like toggleSelection, it is static and takes the activity.
     */
    public static void moveSelectedToInbox(ArchiveOrTrashActivity activity) {
        // Move the selected interactions to the inbox
        String selected = activity.selectedItems.toString();
        activity.presenter.moveInteractions(InteractionRepo.Folder.INBOX, activity.selectedItems, false);

        // Then clear the selection
        activity.clearSelection();
    }
   /**
    * Swaps in the updated copy at the row equal to it and redraws that row. Updates for rows not
    * in the list are ignored.
    */
   @Override
    public void onInteractionUpdated(Object interaction) {
        Interaction updatedInteraction = (Interaction) interaction;
        int position = interactions.indexOf(updatedInteraction);
        if (position != -1) {
            interactions.set(position, updatedInteraction);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Ends any load: hides the loading row, stops the refresh spinner and clears the loading flag
     * so paging and pull-to-refresh can start again.
     */
    @Override
    public void onLoadComplete() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        loading = false;
    }
    /**
     * Applies changes from the detail screen opened with request code 110. Each returned
     * interaction found in the list is refreshed in place if its label id still matches this
     * folder's resolved id, and removed otherwise.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 110 && resultCode == RESULT_OK) {


            if (data.getExtras() != null) {
                if(data.getBundleExtra("bundle_interaction")!=null) {
                    Bundle b = data.getBundleExtra("bundle_interaction");

                    ArrayList<Interaction> interactionList = b.getParcelableArrayList("interaction_list");
                    int lastViewedPosition = b.getInt("current_interaction_position");

                    if (interactionList != null) {

                        for (Interaction interaction : interactionList) {
                            if (interaction != null) {

                                int position = interactions.indexOf(interaction);
                                if (position >= 0) {

                                    // The folder label is turned into a label id and compared
                                    // case-insensitively; a match keeps the item in this list.
                                    if (AccountIdResolver.resolve(inboxType.getLabel()).equalsIgnoreCase(interaction.getLabelId())) {
                                        interactions.set(position, interaction);
                                        try {
                                            if (adapter == null) {
                                                setupAdapter();
                                            } else {
                                                adapter.notifyItemChanged(position);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        // The position was taken before removal, so it is the
                                        // right index for notifyItemRemoved.
                                        interactions.remove(interaction);

                                        try {
                                            if (adapter == null) {
                                                setupAdapter();
                                            } else {

                                                adapter.notifyItemRemoved(position);

                                            }

                                            if (interactions.isEmpty()) {

                                                showEmptyState(true);
                                            } else {
                                                showEmptyState(false);

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }


                                }
                            }
                        }
                    }

                    // Paging pauses and the list returns to the last row viewed in the detail
                    // screen.
                    hasMore = false;
                    recyclerView.scrollToPosition(lastViewedPosition);
                }
            }
        }
    }
    /**
     * Unmarks and redraws each selected row still in the list, empties the selection, then
     * restores the normal header with title and search.
     */
    private void clearSelection() {
        selectionMode = false;

        if (selectedItems != null) {
            for (Object item : selectedItems) {
                Interaction interactionObj = (Interaction) item;

                int indexOf = interactions.indexOf(interactionObj);

                if (indexOf != -1) {
                    Interaction interaction = interactions.get(indexOf);
                    interaction.setSelected(false);

                    try {
                        if (adapter == null) {
                            setupAdapter();
                        } else {

                            adapter.notifyItemChanged(indexOf);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            selectedItems.clear();
            // The empty state is shown only when the list itself is also empty.
            if(selectedItems.isEmpty() && interactions.isEmpty()) {

                showEmptyState(true);
            }

        }

        selectedCountText.setText("");
        selectionActionText.setVisibility(View.GONE);
        selectionActionIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);




    }
    /**
     * Undoes both registrations from onCreate so neither the receiver nor the repository calls
     * into a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        LocalBroadcastManager.getInstance(ArchiveOrTrashActivity.this).unregisterReceiver(syncReceiver);
        presenter.removeObserver(this);
    }
    /**
     * Flips the row at position in or out of the selection and updates the header count. An
     * unselected row is added only while fewer than 20 are selected, so tapping a 21st shows a
     * toast and returns before any view changes. Removing the last selected row ends selection
     * mode.
     */
    static void toggleSelection(ArchiveOrTrashActivity activity, int position) {

        Interaction interaction = activity.interactions.get(position);
        if (!interaction.isSelected()) {
            if (!activity.selectedItems.contains(interaction) && activity.selectedItems.size() < 20) {
                activity.selectedItems.add(interaction);
                interaction.setSelected(true);
            }
            else  if(activity.selectedItems.size()>=20){
                CallDialogs.showToast(activity,"Reached maximum limit of 20 ");
                return;


            }
        } else {

            activity.selectedItems.remove(interaction);
            interaction.setSelected(false);
        }

        // Title and search hide while rows are selected. The branch below brings them back when
        // the selection becomes empty.
        activity.searchIcon.setVisibility(View.GONE);
        activity.titleText.setVisibility(View.GONE);
        activity.interactions.set(position, interaction);
        activity.adapter.notifyItemChanged(position);
        if (activity.selectedItems.isEmpty()) {


            activity.selectionMode = false;
            activity.selectionActionText.setVisibility(View.GONE);
            activity.selectionActionIcon.setVisibility(View.GONE);
            activity.titleText.setVisibility(View.VISIBLE);
            activity.searchIcon.setVisibility(View.VISIBLE);
            activity.selectedCountText.setText("");
        } else {
            activity.selectedCountText.setText(String.valueOf(activity.selectedItems.size()));
            activity.selectionActionText.setVisibility(View.VISIBLE);
            activity.selectionActionIcon.setVisibility(View.VISIBLE);
        }


    }
    /**
     * Binds a new adapter over the shared list with this screen's folder and the row callbacks.
     * Other methods also call it when the adapter is missing.
     */
    private void setupAdapter() {
        adapter = new InteractionAdapter(ArchiveOrTrashActivity.this, interactions, interactionListener,  false, inboxType); // this screen's folder (was always ARCHIVE, so Trash got Archive actions)


        recyclerView.setAdapter(adapter);
    }

    /**
     * The list and the empty-state layout are shown alternately, never both at once.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.GONE); // Hide swipe refresh when showing empty state
        } else {
            emptyStateLayout.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }
}
