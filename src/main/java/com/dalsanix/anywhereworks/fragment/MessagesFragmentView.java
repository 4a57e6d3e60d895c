/*
 * Drives the inbox screen through MessageFragmentPresenter, which owns the interaction list that
 * this class indexes by row and reports back through the MessagesView methods. onCreateView binds
 * the views, hands listener objects this fragment and builds both status sheets once. It then
 * creates the presenter and an adapter that shares the presenter's list, and requests page 0. The
 * applied filter and the static filterApplied decide whether paging and refreshes call
 * fetchHistory or fetchPage. Status choices either go straight to the presenter or through the
 * expiry sheet, whose end time is kept in the presenter's Calendar until Set publishes it.
 */
package com.dalsanix.anywhereworks.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivityNew;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.adapter.InteractionAdapter;
import app.interactions.InteractionRepo;
import app.media.NetworkUtils;
import app.ui.DatePickedListener;
import app.ui.HeightAnimationListener;
import app.ui.MessagesActionClickListener;
import app.ui.MessagesCancelListener;
import app.ui.MessagesClickListener;
import app.ui.MessagesClickListener2;
import app.ui.MessagesDismissListener;
import app.ui.StatusSheetDismissListener;
import app.ui.MessagesItemClickListener;
import app.ui.MessagesMenuClickListener;
import app.ui.MessagesNavClickListener;
import app.ui.MessagesSecondaryClickListener;
import app.ui.MessagesSimpleClickListener;
import app.ui.MessagesTimeChangeListener;
import app.ui.MessagesToggleClickListener;
import app.ui.MessagesTouchListener;
import app.ui.contract.MessagesView;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PresenceStatusPublisher;
import app.util2.TimeUtils;
import presenters.MessageFragmentPresenter;

/**
 * The messages tab of NavigationActivity: the inbox of call and message interactions
 * (MessageFragmentPresenter over InteractionRepo), with the user's status in the header.
 *
 * Header: status dot (refreshStatusView), status text (opens the status sheet, with a short
 * ripple: onStatusTapCounted, ViewAnimatorListener, then DeferredAction 1 = onStatusTapped),
 * account line (account chooser: MessagesItemClickListener -> onOptionChanged), "Unread" chip
 * (onFilterUnread clears the filter), search (InboundSearchActivity), filter (toggles the panel).
 * Filter panel (animatedView, HeightAnimationListener): all / unread, then Apply (applyFilters);
 * Archive and Trash open ArchiveOrTrashActivityNew. While the panel is open NavigationActivity
 * shows its overlay (StateListener). A long press starts selection: read/unread, archive, trash.
 *
 * Status sheet (dialog_messages_status): available, available with a message, in a meeting,
 * meeting until, out for lunch, lunch, on vacation, vacation until, custom. The "until" choices
 * open the expiry sheet (dialog_messages_status_expiry): text, until further notice, two presets
 * (minutes for lunch, days for vacation, hours otherwise), custom date/time, Set.
 */
public class MessagesFragmentView extends Fragment implements MessagesView {

    /**
     * appliedFilter is the filter the list is loaded with; pendingFilter is only what the open
     * panel highlights until Apply.
     */
    public enum MessageFilter {ALL, UNREAD}

    /**
     * toggleFilterContainer reports STATE_VISIBLE when it starts opening the panel and
     * STATE_HIDDEN when it starts closing it.
     */
    public enum VisibilityState {STATE_VISIBLE, STATE_HIDDEN}

    /**
     * Only toggleFilterContainer calls this listener; it is set from outside through
     * setStateListener.
     */
    public interface StateListener {
        void onStateChanged(VisibilityState state);
    }

    /** Unread filter of the fragment shown; the presenter reads it through isFilterApplied. */
    private static boolean filterApplied = false;

    /**
     * Because the field is static, its value is shared by every instance, and whichever instance
     * last ran onCreateView or applyFilter decides it.
     */
    public static boolean isFilterApplied() {
        return filterApplied;
    }

    private Context context;
    private SharedPreferences appPrefs;
    private MessageFragmentPresenter presenter;
    private StateListener stateListener;
    private AnalyticsTracker analyticsTracker;
    /**
     * Every "now" in the status code comes from clock.getActualTime(), never from the device clock
     * directly.
     */
    private TimeUtils clock;

    private RecyclerView messagesList;
    private SwipeRefreshLayout swipeRefresh;
    private InteractionAdapter messagesAdapter;
    private View emptyView, loadMoreView, selectionBar, statusRipple, statusIndicator, unreadChip;
    private TextView statusText, accountText, selectionCount, selectionRead, filterAllRow, filterUnreadRow;

    /** The expanding filter panel; HeightAnimationListener sets its height. */
    public View animatedView;
    /**
     * Read and written from outside, and cleared by handleBackPress and collapseFilterContainer.
     * It does not decide the animation direction.
     */
    private boolean viewExpanded = false;
    /**
     * The panel's natural height from the measure in onCreateView; it stays 0 before that.
     */
    private int expandedHeight = 0;
    private MessageFilter appliedFilter = MessageFilter.ALL;
    /**
     * Reset to appliedFilter each time the panel opens, so a choice left without Apply is dropped.
     */
    private MessageFilter pendingFilter = MessageFilter.ALL;

    /**
     * Selection mode. While true, a row tap toggles selection instead of opening the row, and
     * adapter dragging is off.
     */
    private boolean editing = false;
    /**
     * Holds the same Interaction objects as the presenter's list, each with its selected flag set.
     * exitEditing clears both the flags and this list.
     */
    private final ArrayList<Interaction> selectedItems = new ArrayList<>();
    /**
     * A copy refreshed by showAccounts; the chooser builds its rows from it.
     */
    private final ArrayList<AssetAccount> accounts = new ArrayList<>();
    /**
     * Kept so that onOptionChanged can dismiss the chooser after a row is picked.
     */
    private AlertDialog accountDialog;

    private BottomSheetDialog statusSheet;
    private BottomSheetDialog expirySheet;
    private EditText statusInput;
    private View expiryPickers, expiryNone, expiryFirst, expirySecond, expiryCustom;
    private SingleDateAndTimePicker datePicker;
    private TimePicker timePicker;
    /** What the expiry sheet publishes: status type ("online"/"meeting"), analytics name, preset unit. */
    private String pendingStatusType = "meeting";
    /**
     * Analytics name passed to presenter.sendStatusChange once Set succeeds.
     */
    private String pendingStatusName = "";
    /**
     * A Calendar field constant (MINUTE, DATE or HOUR_OF_DAY). It picks the preset labels, the
     * preset amounts in setPreset, and whether the date or the time picker is shown.
     */
    private int presetUnit = Calendar.HOUR_OF_DAY;
    /**
     * False means Set publishes with end = now, which publishStatus turns into a duration of 0. A
     * preset or a custom end sets it to true.
     */
    private boolean hasExpiry = false;
    /**
     * Counts taps for the lifetime of this instance; the running count is sent as the analytics
     * label.
     */
    private int statusTapCount = 0;

    /**
     * Registered for "action_sync_update" at the end of onCreateView and unregistered in
     * onDestroyView.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Intents carrying ignore_locale_updates = true are dropped without reaching the
            // presenter.
            if (presenter != null && !intent.getBooleanExtra("ignore_locale_updates", false)) {
                presenter.handleUpdateIntent(intent);
            }
        }
    };

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public boolean isViewExpanded() {
        return viewExpanded;
    }

    public void setViewExpanded(boolean expanded) {
        this.viewExpanded = expanded;
    }

    /**
     * Null until onCreateView has created the adapter.
     */
    public RecyclerView.Adapter getMessagesAdapter() {
        return messagesAdapter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Taken first because everything below, including buildStatusSheets and the presenter,
        // uses it; requireContext throws when the fragment is detached.
        context = requireContext();
        // The static may still hold the value from an earlier instance or view, so it is re-synced
        // with this instance's appliedFilter.
        filterApplied = appliedFilter == MessageFilter.UNREAD;
        View root = inflater.inflate(R.layout.fragment_messages_view, container, false);
        // A private preferences file named after the package; refreshStatusView reads the
        // "presence_jdo" key from it.
        appPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        analyticsTracker = AnalyticsTracker.getInstance(context);
        clock = new TimeUtils(context);

        statusRipple = root.findViewById(R.id.msgs_status_ripple);
        statusIndicator = root.findViewById(R.id.msgs_status_indicator);
        statusText = root.findViewById(R.id.msgs_status_text);
        accountText = root.findViewById(R.id.msgs_account_text);
        unreadChip = root.findViewById(R.id.msgs_unread_chip);
        selectionBar = root.findViewById(R.id.msgs_selection_bar);
        selectionCount = root.findViewById(R.id.msgs_selection_count);
        selectionRead = root.findViewById(R.id.msgs_selection_read);
        animatedView = root.findViewById(R.id.msgs_filter_container);
        filterAllRow = root.findViewById(R.id.msgs_filter_all);
        filterUnreadRow = root.findViewById(R.id.msgs_filter_unread);
        messagesList = root.findViewById(R.id.msgs_list);
        swipeRefresh = root.findViewById(R.id.msgs_swipe_refresh);
        emptyView = root.findViewById(R.id.msgs_empty);
        loadMoreView = root.findViewById(R.id.msgs_load_more);

        // Most controls get a listener class holding this fragment. The lambdas that call
        // presenter are safe even though presenter is only assigned further down, because they run
        // only on a later tap or refresh.
        statusIndicator.setOnClickListener(new MessagesClickListener2(this, 0));
        statusText.setOnClickListener(new MessagesSimpleClickListener(this, 1));
        statusRipple.setOnClickListener(new MessagesActionClickListener(this, 3));
        accountText.setOnClickListener(v -> showAccountChooser());
        unreadChip.setOnClickListener(new MessagesActionClickListener(this, 0));
        root.findViewById(R.id.msgs_search).setOnClickListener(new MessagesClickListener(this, 0));
        root.findViewById(R.id.msgs_filter).setOnClickListener(new MessagesClickListener2(this, 3));
        filterAllRow.setOnClickListener(new MessagesClickListener(this, 4));
        filterUnreadRow.setOnClickListener(new MessagesActionClickListener(this, 4));
        root.findViewById(R.id.msgs_folder_archive).setOnClickListener(new MessagesClickListener(this, 1));
        root.findViewById(R.id.msgs_folder_trash).setOnClickListener(new MessagesClickListener(this, 2));
        root.findViewById(R.id.msgs_filter_apply).setOnClickListener(new MessagesSecondaryClickListener(this, 0));
        root.findViewById(R.id.msgs_empty_refresh).setOnClickListener(new MessagesSecondaryClickListener(this, 3));
        animatedView.setOnTouchListener(new MessagesTouchListener());
        selectionRead.setOnClickListener(new MessagesClickListener(this, 3));
        root.findViewById(R.id.msgs_selection_close).setOnClickListener(v -> exitEditing());
        // false moves the selection to Archive and true to Trash, as the Trash button below shows.
        root.findViewById(R.id.msgs_selection_archive).setOnClickListener(v -> presenter.moveToTrashOrArchive(false));
        root.findViewById(R.id.msgs_selection_trash).setOnClickListener(v -> presenter.moveToTrashOrArchive(true));
        swipeRefresh.setOnRefreshListener(() -> refreshMessages(this));

        // The panel is measured once while collapsed; the animation runs between 0 and that height.
        animatedView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // UNSPECIFIED specs return the content's natural height; if the rows add up to 480 px,
        // each opening animates 0 to 480.
        expandedHeight = animatedView.getMeasuredHeight();

        // The sheets are built once per view and reused; the handlers in them that use presenter
        // run only after it exists.
        buildStatusSheets();

        // The presenter has to exist before the adapter, which is handed
        // presenter.getInteractions(): the list the presenter changes and every position callback
        // indexes.
        presenter = new MessageFragmentPresenter(context, this);
        presenter.initDependencies();
        presenter.loadAccountAccess();
        presenter.attachPresenter();
        presenter.observeAccounts();

        messagesList.setLayoutManager(new LinearLayoutManager(context));
        messagesAdapter = new InteractionAdapter(context, presenter.getInteractions(), interactionListener, true, InteractionRepo.Folder.INBOX);
        messagesList.setAdapter(messagesAdapter);
        // Infinite scroll: the offset of the next request is the number of rows already held.
        messagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int size = presenter.getInteractions().size();
                // The next page is asked for when the last row comes into view.
                if (dy > 0 && size > 0 && loadMoreView.getVisibility() != View.VISIBLE
                        && manager.findLastVisibleItemPosition() >= size - 1) {
                    // loadMoreView's visibility doubles as an in-flight guard. showLoadMore makes
                    // it VISIBLE and showLoading hides it, so scrolling during a fetch sends no
                    // second request. With 20 rows and row 19 visible while scrolling down, offset
                    // 20 is requested.
                    showLoadMore();
                    // Under the unread filter, pages come from fetchHistory at the same offset,
                    // and the selection state is passed along.
                    if (filterApplied) {
                        presenter.fetchHistory(size, appliedFilter == MessageFilter.UNREAD, editing);
                    } else {
                        presenter.fetchPage(size);
                    }
                }
            }
        });

        // The first draw: filter rows and chip, the saved status, then the spinner stays on until
        // the presenter reports through showLoading or setRefreshing.
        refreshFilterRows();
        refreshStatusView();
        swipeRefresh.setRefreshing(true);
        presenter.fetchPage(0);

        // Registered last and undone in onDestroyView, so each view lifetime registers the
        // receiver exactly once.
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver, new IntentFilter("action_sync_update"));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the context saved in onCreateView, the same one the receiver was registered with.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
        // Detaches the presenter from getSelectedPresenter() so it gets no updates after the view
        // is gone.
        presenter.getSelectedPresenter().removeObserver(presenter);
    }

    /**
     * Request code 110 (MessageDetailActivityNew, forwarded by NavigationActivity): the returned
     * interactions replace their rows; those no longer in the inbox leave the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a missing intent or a missing bundle leave the list as it is.
        if (requestCode != 110 || data == null || data.getBundleExtra("bundle_interaction") == null) return;
        ArrayList<Interaction> returned = data.getBundleExtra("bundle_interaction").getParcelableArrayList("interaction_list");
        if (returned == null) return;
        ArrayList<Interaction> list = presenter.getInteractions();
        for (Interaction interaction : returned) {
            // Matching relies on Interaction.equals, because the returned objects are parcelled
            // copies; rows that are not found are skipped.
            int index = list.indexOf(interaction);
            if (index < 0) continue;
            // A returned label id that differs from the listed one means the message left the
            // inbox. A null returned label id counts as unchanged and only replaces the row.
            if (interaction.getLabelId() != null && !interaction.getLabelId().equals(list.get(index).getLabelId())) {
                // The row is removed before the notify so that the indexes stay in step. indexOf
                // runs again on the shortened list for each later returned item, so their indexes
                // are still correct.
                list.remove(index);
                messagesAdapter.notifyItemRemoved(index);
            } else {
                presenter.replaceInteraction(interaction);
                messagesAdapter.notifyItemChanged(index);
            }
        }
        // Stops the spinners and shows the empty text if the removals left no rows.
        showLoading();
    }

    /** Back closes the filter panel, then the selection; returns false when nothing was open. */
    public boolean handleBackPress() {
        // An open panel takes priority over the selection, so one back press closes only one of
        // them.
        if (animatedView != null && isPanelOpen()) {
            toggleFilterContainer();
            viewExpanded = false;
            return true;
        }
        if (editing) {
            exitEditing();
            return true;
        }
        return false;
    }

    /** "user_current_status" broadcast: shows the status it carries (extra status_update). */
    public void handleStatusUpdate(Intent intent) {
        // Before onCreateView statusText is null, and the broadcast is ignored.
        PresenceJDO presence = intent.getParcelableExtra("status_update");
        if (presence != null && statusText != null) showPresence(presence);
    }

    // ---- filter panel ----

    /**
     * Expands the panel when it is closed and closes it otherwise. The direction comes from the
     * panel's own height, since NavigationActivity's overlay calls this without flipping
     * isViewExpanded (MessagesClickListener2 flips it 300 ms after its own call).
     */
    public void toggleFilterContainer() {
        if (animatedView == null) return;
        // Decided from the height, so a toggle during a closing animation (height still above 0)
        // counts as open and closes it.
        boolean open = isPanelOpen();
        // Starting from the current height lets a toggle in mid-animation turn back from where the
        // panel is.
        int from = animatedView.getLayoutParams().height;
        int to = open ? 0 : expandedHeight;
        // Only opening resets the highlighted choice to the applied one.
        if (!open) pendingFilter = appliedFilter;
        refreshFilterRows();
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new HeightAnimationListener(this));
        animator.start();
        if (stateListener != null) {
            // The listener is told when the animation starts, not when it ends.
            stateListener.onStateChanged(open ? VisibilityState.STATE_HIDDEN : VisibilityState.STATE_VISIBLE);
        }
    }

    private boolean isPanelOpen() {
        // Any height above 0 counts as open, including frames of an animation in progress.
        return animatedView.getLayoutParams().height > 0;
    }

    private void collapseFilterContainer() {
        // The guard keeps a call on a closed panel from opening it.
        if (isPanelOpen()) {
            toggleFilterContainer();
            viewExpanded = false;
        }
    }

    private void refreshFilterRows() {
        int selected = ContextCompat.getColor(context, R.color.link_blue);
        int normal = ContextCompat.getColor(context, R.color.black);
        filterAllRow.setTextColor(pendingFilter == MessageFilter.ALL ? selected : normal);
        filterUnreadRow.setTextColor(pendingFilter == MessageFilter.UNREAD ? selected : normal);
        // The chip follows the static flag, so it shows only while the unread filter is in effect.
        unreadChip.setVisibility(filterApplied ? View.VISIBLE : View.GONE);
    }

    private void applyFilter(MessageFilter filter) {
        // All three filter values are set together so that the panel rows, the chip and the paging
        // branch agree.
        appliedFilter = filter;
        pendingFilter = filter;
        filterApplied = filter == MessageFilter.UNREAD;
        refreshFilterRows();
        swipeRefresh.setRefreshing(true);
        // Unread reloads from offset 0 through fetchHistory; all messages reload page 0 through
        // fetchPage. The chip, Apply and an account change all reload through here.
        if (filterApplied) {
            presenter.fetchHistory(0, true, editing);
        } else {
            presenter.fetchPage(0);
        }
    }

    // ---- list ----

    private final InteractionAdapter.InteractionListener interactionListener = new InteractionAdapter.InteractionListener() {
        @Override
        public void onItemClick(int position) {
            // Positions come from the adapter and index presenter.getInteractions(); selection
            // mode decides whether a tap selects or opens the row.
            if (editing) {
                toggleSelection(position);
            } else {
                openInteraction(position);
            }
        }

        @Override
        public void onAvatarClick(int position) {
            // An avatar tap and a long press both enter selection mode if needed, then toggle that
            // row.
            if (!editing) startEditing();
            toggleSelection(position);
        }

        @Override
        public void onItemLongClick(int position) {
            if (!editing) startEditing();
            toggleSelection(position);
        }

        @Override
        public void onFolderAction(InteractionRepo.Folder folder, int position) {
            // Stale positions outside the list are ignored.
            if (position < 0 || position >= presenter.getInteractions().size()) return;
            messagesAdapter.restoreSwipeState();
            presenter.moveInteraction(folder, presenter.getInteractions().get(position));
        }
    };

    private void openInteraction(int position) {
        // The list, the position and the accounts are sent to the detail screen; its changes come
        // back through onActivityResult.
        if (position < 0 || position >= presenter.getInteractions().size()) return;
        analyticsTracker.trackEvent("Message Viewed", "Inbox", "");
        Intent intent = new Intent(context, MessageDetailActivityNew.class);
        Bundle bundle = new Bundle();
        // The presenter's own list is put in the Bundle and is parcelled when the activity starts.
        bundle.putParcelableArrayList("interaction_list", presenter.getInteractions());
        bundle.putInt("current_interaction_position", position);
        bundle.putSerializable("inbox_type", InteractionRepo.Folder.INBOX);
        bundle.putParcelableArrayList("asset_account_list", presenter.getAccounts());
        intent.putExtra("bundle_detail", bundle);
        // Started from the activity so that NavigationActivity forwards request code 110 here.
        requireActivity().startActivityForResult(intent, 110);
    }

    /**
     * Dragging is turned off so that swipes don't act while rows are being selected.
     */
    private void startEditing() {
        editing = true;
        messagesAdapter.setDragEnabled(false);
        selectionBar.setVisibility(View.VISIBLE);
    }

    private void exitEditing() {
        editing = false;
        // Flags are cleared before the list, because selected rows can be anywhere, and
        // notifyDataSetChanged below redraws them all.
        for (Interaction interaction : selectedItems) interaction.setSelected(false);
        selectedItems.clear();
        selectionBar.setVisibility(View.GONE);
        messagesAdapter.setDragEnabled(true);
        messagesAdapter.notifyDataSetChanged();
    }

    private void toggleSelection(int position) {
        // With rows 2 and 5 both read, selecting both shows count "2" and mark-unread. Deselecting
        // 5 shows "1". Deselecting 2 empties the list and ends selection mode.
        if (position < 0 || position >= presenter.getInteractions().size()) return;
        Interaction interaction = presenter.getInteractions().get(position);
        interaction.setSelected(!interaction.isSelected());
        if (interaction.isSelected()) {
            selectedItems.add(interaction);
        } else {
            selectedItems.remove(interaction);
        }
        messagesAdapter.notifyItemChanged(position);
        if (selectedItems.isEmpty()) {
            exitEditing();
            return;
        }
        selectionCount.setText(String.valueOf(selectedItems.size()));
        boolean allRead = true;
        // One unread row among the selection makes the button read "mark read".
        for (Interaction item : selectedItems) allRead &= item.isRead();
        selectionRead.setText(allRead ? R.string.msgs_mark_unread : R.string.msgs_mark_read);
    }

    // ---- accounts ----

    private void showAccountChooser() {
        // With fewer than two accounts there is nothing to choose, and no dialog opens.
        if (accounts.size() < 2) return;
        ArrayList<String> names = new ArrayList<>();
        for (AssetAccount account : accounts) {
            String title = account.getTitle();
            // A usable title is shown before the trimmed number with two spaces; for title "Sales"
            // and number " 123 " the row reads "Sales  123". A blank or "N/A" title shows the
            // number alone.
            names.add(title != null && !title.trim().isEmpty() && !title.trim().equalsIgnoreCase("N/A")
                    ? title + "  " + account.getAccountNo().trim() : account.getAccountNo().trim());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The row position is later checked against presenter.getAccounts() in onOptionChanged.
        listView.setOnItemClickListener(new MessagesItemClickListener(this));
        // Stored so that onOptionChanged can close it; a new dialog is built on each open.
        accountDialog = new AlertDialog.Builder(context).setView(listView).create();
        accountDialog.setOnCancelListener(new MessagesCancelListener(this));
        accountDialog.show();
    }

    // ---- status ----

    private void buildStatusSheets() {
        statusSheet = new BottomSheetDialog(context);
        statusSheet.setContentView(R.layout.dialog_messages_status);
        statusSheet.findViewById(R.id.msgs_status_close).setOnClickListener(new MessagesClickListener2(this, 2));
        statusSheet.findViewById(R.id.msgs_status_available).setOnClickListener(new MessagesToggleClickListener(this, 0));
        statusSheet.findViewById(R.id.msgs_status_available_message).setOnClickListener(new MessagesNavClickListener(this, 1));
        statusSheet.findViewById(R.id.msgs_status_meeting).setOnClickListener(new MessagesNavClickListener(this, 0));
        statusSheet.findViewById(R.id.msgs_status_meeting_until).setOnClickListener(new MessagesToggleClickListener(this, 1));
        statusSheet.findViewById(R.id.msgs_status_lunch).setOnClickListener(new MessagesToggleClickListener(this, 2));
        statusSheet.findViewById(R.id.msgs_status_lunch_short).setOnClickListener(new MessagesMenuClickListener(this, 1));
        statusSheet.findViewById(R.id.msgs_status_vacation).setOnClickListener(new MessagesActionClickListener(this, 1));
        statusSheet.findViewById(R.id.msgs_status_vacation_until).setOnClickListener(new MessagesNavClickListener(this, 2));
        statusSheet.findViewById(R.id.msgs_status_custom).setOnClickListener(new MessagesMenuClickListener(this, 0));
        statusSheet.setOnDismissListener(new StatusSheetDismissListener(this));

        expirySheet = new BottomSheetDialog(context);
        expirySheet.setContentView(R.layout.dialog_messages_status_expiry);
        statusInput = expirySheet.findViewById(R.id.msgs_expiry_input);
        expiryPickers = expirySheet.findViewById(R.id.msgs_expiry_pickers);
        expiryNone = expirySheet.findViewById(R.id.msgs_expiry_none);
        expiryFirst = expirySheet.findViewById(R.id.msgs_expiry_first);
        expirySecond = expirySheet.findViewById(R.id.msgs_expiry_second);
        expiryCustom = expirySheet.findViewById(R.id.msgs_expiry_custom);
        datePicker = expirySheet.findViewById(R.id.msgs_expiry_date);
        timePicker = expirySheet.findViewById(R.id.msgs_expiry_time);
        expirySheet.findViewById(R.id.msgs_expiry_back).setOnClickListener(new MessagesSecondaryClickListener(this, 2));
        expirySheet.findViewById(R.id.msgs_expiry_clear).setOnClickListener(new app.chat.share.MessagesClickListener(this, 5));
        // Done on the keyboard acts like Set; any other action is left to the default handling.
        statusInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyInputStatus();
                return true;
            }
            return false;
        });
        expiryNone.setOnClickListener(new MessagesMenuClickListener(this, 3));
        expiryFirst.setOnClickListener(new MessagesActionClickListener(this, 2));
        expirySecond.setOnClickListener(new MessagesSecondaryClickListener(this, 1));
        expiryCustom.setOnClickListener(new MessagesSimpleClickListener(this, 0));
        expirySheet.findViewById(R.id.msgs_expiry_set).setOnClickListener(new MessagesMenuClickListener(this, 2));
        timePicker.setOnTimeChangedListener(new MessagesTimeChangeListener(this));
        datePicker.addOnDateChangedListener(new DatePickedListener(this, 0));
        expirySheet.setOnDismissListener(new MessagesDismissListener(this));
    }

    /** Reads the last published status (presence_jdo) and shows it in the header. */
    public void refreshStatusView() {
        // Null when nothing was saved under presence_jdo; the header then keeps what the layout
        // shows.
        String json = appPrefs.getString("presence_jdo", null);
        if (json == null) return;
        try {
            showPresence(new ObjectMapper().readValue(json, PresenceJDO.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPresence(PresenceJDO presence) {
        // A null status becomes "", which matches neither "online" nor "offline", so it gets the
        // busy text and the coral red dot, like "meeting".
        String status = presence.getUserStatus() == null ? "" : presence.getUserStatus();
        String message = presence.getMessage();
        if (message == null || message.trim().isEmpty()) {
            message = getString("online".equalsIgnoreCase(status) ? R.string.status_available
                    : "offline".equalsIgnoreCase(status) ? R.string.status_offline : R.string.status_busy);
        }
        statusText.setText(message);
        // online is green, offline dark grey, and every other status coral red.
        int color = "online".equalsIgnoreCase(status) ? R.color.answerConnectGreen2
                : "offline".equalsIgnoreCase(status) ? R.color.dark_grey : R.color.coral_red;
        statusIndicator.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /** Publishes a status lasting from now to endTime (equal to now: no expiry). */
    private void publishStatus(String type, String message, boolean takingCall, long endTime) {
        long now = clock.getActualTime();
        PresenceJDO presence = new PresenceJDO();
        presence.setUserStatus(type);
        presence.setMessage(message);
        presence.setStatusStartsAt(now);
        presence.setStatusEndsAt(endTime);
        // With now = 1,000,000 and end = 1,900,000, the duration is 900,000 ms (15 min); an end at
        // or before now gives 0.
        presence.setStatusDuration(endTime > now ? endTime - now : 0L);
        presence.setUpdatedTime(now);
        presence.setDevice("android");
        presence.setTakingCall(takingCall);
        // The event time reads the clock a second time, so it can be slightly later than the start
        // and update times.
        presence.setEventTime(clock.getActualTime());
        new PresenceStatusPublisher(context).publishStatus(presence, true);
        // The header is updated at once from the object just built.
        showPresence(presence);
    }

    /** A status without expiry: published at once (MessageFragmentPresenter.updatePresence). */
    private void setStatusNow(String type, int messageRes, boolean takingCall, String analyticsName) {
        // Only the presenter publishes here, and the status sheet is closed afterwards.
        presenter.updatePresence(type, getString(messageRes), takingCall);
        presenter.sendStatusChange(analyticsName);
        statusSheet.dismiss();
    }

    /**
     * Opens the expiry sheet for a status. unit picks the presets: MINUTE (15/30 min), DATE
     * (1/2 days) or HOUR_OF_DAY (1/2 hours). keep leaves the text and end time chosen before.
     */
    private void openExpirySheet(String type, String text, boolean editable, int unit, String analyticsName, boolean keep) {
        pendingStatusType = type;
        pendingStatusName = analyticsName;
        presetUnit = unit;
        // The reset runs unless keep is set and there is still text. It selects "until further
        // notice", hides the pickers and clears hasExpiry, so Set would publish with no end.
        if (!keep || statusInput.getText().toString().trim().isEmpty()) {
            statusInput.setText(text);
            hasExpiry = false;
            presenter.addMinutes(0);
            selectExpiryRow(expiryNone);
            expiryPickers.setVisibility(View.GONE);
        }
        // Fixed texts such as the meeting status are locked; the custom and available-with-message
        // choices stay editable.
        statusInput.setEnabled(editable);
        ((TextView) expiryFirst).setText(unit == Calendar.MINUTE ? "15 Minutes" : unit == Calendar.DATE ? "1 Day" : "1 Hour");
        ((TextView) expirySecond).setText(unit == Calendar.MINUTE ? "30 Minutes" : unit == Calendar.DATE ? "2 Days" : "2 Hours");
        // The status sheet closes before the expiry sheet opens, so only one sheet shows at a
        // time.
        statusSheet.dismiss();
        expirySheet.show();
        if (editable) statusInput.requestFocus();
    }

    private void selectExpiryRow(View row) {
        int selected = ContextCompat.getColor(context, R.color.link_blue);
        int normal = ContextCompat.getColor(context, R.color.black);
        // Only the chosen row is coloured link_blue; the other three go black.
        for (View v : new View[]{expiryNone, expiryFirst, expirySecond, expiryCustom}) {
            ((TextView) v).setTextColor(v == row ? selected : normal);
        }
    }

    private void setPreset(int amount) {
        hasExpiry = true;
        // amount is 1 or 2. Minutes give 15 or 30, days give 1 or 2, and hours give 60 or 120
        // minutes.
        if (presetUnit == Calendar.MINUTE) {
            presenter.addMinutes(amount == 1 ? 15 : 30);
        } else if (presetUnit == Calendar.DATE) {
            presenter.addDays(amount);
        } else {
            presenter.addMinutes(amount * 60);
        }
        expiryPickers.setVisibility(View.GONE);
    }

    /** Enter key of the status text: the same as Set. */
    public void applyInputStatus() {
        submitStatus(this, statusInput);
    }

    /** Clear button of the status text: empties it for a text of one's own. */
    public void applyInputStatusAlt() {
        // Re-enables the field even for statuses whose text was locked.
        statusInput.setEnabled(true);
        statusInput.setText("");
        statusInput.requestFocus();
    }

    /** Closes the status sheet. */
    public void hideStatusOptions() {
        statusSheet.dismiss();
    }

    private void showRipple() {
        statusRipple.setVisibility(View.VISIBLE);
        // The ripple starts invisible and fades to full opacity over 300 ms; the listener runs
        // when the fade ends.
        statusRipple.setAlpha(0f);
        statusRipple.animate().alpha(1f).setDuration(300).setListener(new ViewAnimatorListener(this)).start();
    }

    // ---- MessagesView ----

    @Override
    public void showAccounts(ArrayList<AssetAccount> list) {
        // The first account that matches the presenter's selected number wins. When the selection
        // is "All Accounts", an account whose trimmed number is empty matches instead. With no
        // match, the header falls back to the all-accounts text.
        accounts.clear();
        accounts.addAll(list);
        for (AssetAccount account : accounts) {
            if (account.getAccountNo() != null && (account.getAccountNo().equals(presenter.getSelectedAccountNo())
                    || (account.getAccountNo().trim().isEmpty() && "All Accounts".equals(presenter.getSelectedAccountNo())))) {
                showAccount(account);
                return;
            }
        }
        accountText.setText(R.string.msgs_all_accounts);
        accountText.setVisibility(accounts.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String message) {
        CallDialogs.showToast(context, message);
    }

    /** Called when a load is over: spinners off, empty text when there is nothing to show. */
    @Override
    public void showLoading() {
        swipeRefresh.setRefreshing(false);
        loadMoreView.setVisibility(View.GONE);
        // The empty text depends on the presenter's list after the load, not on what the load
        // returned.
        emptyView.setVisibility(presenter.getInteractions().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Moves need the network: false (with a toast) when offline. */
    @Override
    public boolean hasMore() {
        // Used as an online check before moves and read changes.
        if (NetworkUtils.isNetworkConnected(context)) return true;
        CallDialogs.showToast(context, "There is no internet connection");
        return false;
    }

    @Override
    public void setUnreadCount(int count) {
        // For count 3 the row reads the unread label followed by " (3)"; 0 or less shows the label
        // alone.
        filterUnreadRow.setText(count > 0 ? getString(R.string.msgs_unread) + " (" + count + ")" : getString(R.string.msgs_unread));
    }

    /** After a move: the selection ends and the rows from start (count of them) are redrawn. */
    @Override
    public void notifyRangeInserted(int start, int count) {
        if (editing) exitEditing();
        int size = presenter.getInteractions().size();
        // Clamped to the list: with size 10, start 8 and count 5, only rows 8 and 9 are redrawn; a
        // start at or past the end redraws nothing.
        if (start < size) messagesAdapter.notifyItemRangeChanged(start, Math.min(count, size - start));
    }

    @Override
    public void refreshList() {
        messagesAdapter.notifyDataSetChanged();
        showLoading();
    }

    /** After a send: the selection is dropped. */
    @Override
    public void clearInput() {
        if (editing) exitEditing();
    }

    @Override
    public void applyDiff(DiffUtil.DiffResult result) {
        // DiffUtil expects the presenter's list to hold the new data already when the updates are
        // dispatched.
        result.dispatchUpdatesTo(messagesAdapter);
    }

    @Override
    public ArrayList<Interaction> getSelectedItems() {
        // Returns the live list, not a copy, so the presenter sees the current selection.
        return selectedItems;
    }

    /** An updated interaction at this row: the row is redrawn. */
    @Override
    public void scrollToPosition(int position) {
        messagesAdapter.notifyItemChanged(position);
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null) ChatUtils.hideKeyboard(activity);
    }

    @Override
    public void showEmpty() {
        // Unlike showLoading, this leaves the spinners running.
        emptyView.setVisibility(View.VISIBLE);
    }

    /** true: the list has rows to show; the pull-to-refresh spinner stops either way. */
    @Override
    public void setRefreshing(boolean hasItems) {
        swipeRefresh.setRefreshing(false);
        // The spinner stops in both cases; only the empty text depends on the argument.
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    @Override
    public MessageFilter getMessageFilter() {
        return appliedFilter;
    }

    /** The account shown in the header; the inbox is reloaded for it. */
    @Override
    public void showAccount(AssetAccount account) {
        String title = account.getTitle();
        String number = account.getAccountNo() == null ? "" : account.getAccountNo().trim();
        // An empty or null number shows the all-accounts text. Otherwise the title and number are
        // joined with two spaces, unless the title is blank or "N/A".
        accountText.setText(number.isEmpty() ? getString(R.string.msgs_all_accounts)
                : (title != null && !title.trim().isEmpty() && !title.trim().equalsIgnoreCase("N/A") ? title + "  " + number : number));
        accountText.setVisibility(accounts.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void observeAccounts(LiveData accountList) {
        // Raw type: the Kotlin contract's List<AssetAccount> argument is seen from Java with a
        // wildcard; the erasure overrides it either way.
        accountList.observe(getViewLifecycleOwner(), list -> {
            // Each emission stores the list on the presenter and then asks it to fetch accounts.
            // The observer is tied to the view lifecycle, so it goes away with the view.
            presenter.setAccounts((List<AssetAccount>) list);
            presenter.fetchAccounts();
        });
    }

    @Override
    public void showLoadMore() {
        loadMoreView.setVisibility(View.VISIBLE);
    }

    // ---- handlers of the listener classes ----

    /** Header "Unread" chip: the unread filter is cleared. */
    public static void onFilterUnread(MessagesFragmentView f) {
        f.applyFilter(MessageFilter.ALL);
    }

    /** Filter panel "Unread" row (applied by applyFilters). */
    public static void onUnreadFilterSelected(MessagesFragmentView f) {
        // Only the highlight changes; the list reloads when Apply is tapped.
        f.pendingFilter = MessageFilter.UNREAD;
        f.refreshFilterRows();
    }

    /** Filter panel Apply. */
    public static void applyFilters(MessagesFragmentView f) {
        f.collapseFilterContainer();
        // The panel closes first, then applyFilter makes pendingFilter equal to the chosen filter,
        // which the analytics event then reports.
        f.applyFilter(f.pendingFilter);
        f.analyticsTracker.trackEvent("Inbox Filter", f.pendingFilter.name(), "");
    }

    /** Search. */
    public static void onFirstActionClick(MessagesFragmentView f) {
        f.startActivity(new Intent(f.context, InboundSearchActivity.class));
    }

    /** Archive folder. */
    public static void onSecondActionClick(MessagesFragmentView f) {
        f.openFolder(InteractionRepo.Folder.ARCHIVE);
    }

    /** Trash folder. */
    public static void onThirdActionClick(MessagesFragmentView f) {
        f.openFolder(InteractionRepo.Folder.TRASH);
    }

    /** Selection bar read/unread: all read -> unread, otherwise read. */
    public static void onFourthActionClick(MessagesFragmentView f) {
        // Nothing happens offline or with an empty selection.
        if (!f.hasMore() || f.selectedItems.isEmpty()) return;
        boolean allRead = true;
        for (Interaction item : f.selectedItems) allRead &= item.isRead();
        // If all three selected rows are read, all become unread. If one of them is unread, all
        // three are marked read.
        if (allRead) f.presenter.markAsUnread(); else f.presenter.markAsRead();
        for (Interaction item : f.selectedItems) f.presenter.setInteractionRead(item, !allRead);
        f.exitEditing();
    }

    /** Filter panel "All messages" row (applied by applyFilters). */
    public static void onDefaultActionClick(MessagesFragmentView f) {
        f.pendingFilter = MessageFilter.ALL;
        f.refreshFilterRows();
    }

    private void openFolder(InteractionRepo.Folder folder) {
        // The panel is closed so that it is not left open on return; the folder screen gets the
        // current account number.
        collapseFilterContainer();
        Intent intent = new Intent(context, ArchiveOrTrashActivityNew.class);
        intent.putExtra("inbox_type", folder);
        intent.putExtra("account_number", presenter.getSelectedAccountNo());
        startActivity(intent);
    }

    /**
     * Pull to refresh, empty-list Refresh, account chooser cancelled: the server is asked for the
     * messages newer than those listed (position -1 of InteractionRepo.loadInteractions).
     */
    public static void refreshMessages(MessagesFragmentView f) {
        f.swipeRefresh.setRefreshing(true);
        // With the unread filter, a refresh reloads from offset 0. Without it, -1 asks only for
        // newer messages, so rows already listed stay.
        if (filterApplied) {
            f.presenter.fetchHistory(0, f.appliedFilter == MessageFilter.UNREAD, f.editing);
        } else {
            f.presenter.fetchPage(-1);
        }
    }

    /** Account chooser row: the chosen account's messages from page 0. */
    public static void onOptionChanged(MessagesFragmentView f, int position) {
        // The dialog is closed even when the position is out of range.
        if (f.accountDialog != null) f.accountDialog.dismiss();
        if (position < 0 || position >= f.presenter.getAccounts().size()) return;
        f.presenter.selectAccount(position);
        // The filter stays the same; reapplying it reloads the list for the new account.
        f.applyFilter(f.appliedFilter);
    }

    /** Status text tapped: the ripple plays and the status sheet opens. */
    public static void onStatusTapCounted(MessagesFragmentView f) {
        // The tap is counted before the analytics event, so the first tap sends "1".
        f.statusTapCount++;
        f.analyticsTracker.trackEvent("Inbound Status", "Status Tapped", String.valueOf(f.statusTapCount));
        f.showRipple();
        f.statusSheet.show();
    }

    /** One second after the ripple animation (ViewAnimatorListener, DeferredAction 1). */
    public static void onStatusTapped(MessagesFragmentView f) {
        hideRipple(f);
    }

    public static void hideRipple(MessagesFragmentView f) {
        // The listener is cleared before cancel so that cancelling does not call back into
        // ViewAnimatorListener.
        f.statusRipple.animate().setListener(null).cancel();
        f.statusRipple.setAlpha(0f);
        f.statusRipple.setVisibility(View.GONE);
    }

    public static void hideRippleAndRefresh(MessagesFragmentView f) {
        // The ripple goes first, then the list reloads as on pull to refresh.
        hideRipple(f);
        refreshMessages(f);
    }

    public static void selectAvailable(MessagesFragmentView f) {
        // Of the three statuses set without an expiry, only available sets takingCall to true.
        f.setStatusNow("online", R.string.status_available, true, "Available");
    }

    /** Available with a message of one's own and an expiry. */
    public static void selectAvailableStatus(MessagesFragmentView f) {
        // The text is editable and the presets are hours.
        f.openExpirySheet("online", f.getString(R.string.status_available), true, Calendar.HOUR_OF_DAY, "Available With Expiry", false);
    }

    public static void selectMeetingWithoutExpiry(MessagesFragmentView f) {
        f.setStatusNow("meeting", R.string.status_meeting, false, "Meeting Without Expiry");
    }

    public static void selectMeetingWithExpiry(MessagesFragmentView f) {
        f.openExpirySheet("meeting", f.getString(R.string.status_meeting), false, Calendar.HOUR_OF_DAY, "Meeting With Expiry", false);
    }

    public static void selectLunchWithExpiry(MessagesFragmentView f) {
        // Both lunch choices use minute presets and differ only in the text shown.
        f.openExpirySheet("meeting", f.getString(R.string.status_lunch_message), false, Calendar.MINUTE, "Lunch With Expiry", false);
    }

    public static void selectLunchWithExpiry2(MessagesFragmentView f) {
        f.openExpirySheet("meeting", f.getString(R.string.status_lunch), false, Calendar.MINUTE, "Lunch With Expiry", false);
    }

    public static void selectVacationWithoutExpiry(MessagesFragmentView f) {
        f.setStatusNow("meeting", R.string.status_vacation_message, false, "Vacation Without Expiry");
    }

    /** Vacation with an expiry; a date chosen before is kept. */
    public static void selectVacationWithExpiryNoReset(MessagesFragmentView f) {
        // keep is true only while the field still holds the vacation text, so the end chosen
        // before survives reopening. Any other text resets the sheet.
        boolean keep = f.getString(R.string.status_vacation_message).equals(f.statusInput.getText().toString().trim());
        f.openExpirySheet("meeting", f.getString(R.string.status_vacation_message), false, Calendar.DATE, "Vacation With Expiry", keep);
    }

    /** Custom status: a text of one's own. */
    public static void selectMeetingStatus(MessagesFragmentView f) {
        f.openExpirySheet("meeting", "", true, Calendar.HOUR_OF_DAY, "Custom With Expiry", false);
    }

    public static void selectFurtherNotice(MessagesFragmentView f) {
        // Clearing hasExpiry makes Set publish with end = now, which means a duration of 0.
        f.hasExpiry = false;
        f.presenter.addMinutes(0);
        f.selectExpiryRow(f.expiryNone);
        f.expiryPickers.setVisibility(View.GONE);
    }

    /** First preset (15 minutes, 1 day or 1 hour). */
    public static void selectDuration(MessagesFragmentView f) {
        f.selectExpiryRow(f.expiryFirst);
        f.setPreset(1);
    }

    /** Second preset (30 minutes, 2 days or 2 hours). */
    public static void applyStatusDuration(MessagesFragmentView f) {
        f.selectExpiryRow(f.expirySecond);
        f.setPreset(2);
    }

    /** Custom end: the date picker for day statuses, the time picker otherwise. */
    public static void showDurationOptions(MessagesFragmentView f) {
        f.selectExpiryRow(f.expiryCustom);
        // Choosing custom already counts as an expiry, even if the pickers are left untouched.
        f.hasExpiry = true;
        f.expiryPickers.setVisibility(View.VISIBLE);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(f.clock.getActualTime());
        // The presenter's Calendar starts at now, so Set without touching a picker gets end = now,
        // and submitStatus rejects it.
        f.presenter.getCalendar().setTimeInMillis(now.getTimeInMillis());
        if (f.presetUnit == Calendar.DATE) {
            f.datePicker.setVisibility(View.VISIBLE);
            f.timePicker.setVisibility(View.GONE);
            f.datePicker.setDefaultDate(now.getTime());
        } else {
            f.datePicker.setVisibility(View.GONE);
            f.timePicker.setVisibility(View.VISIBLE);
            // The time picker starts at the current hour and minute.
            f.timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
            f.timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        }
    }

    public static void onTimeSelected(MessagesFragmentView f, int hour, int minute) {
        f.presenter.setTimeOfDay(hour, minute);
    }

    public static void onDateSelected(MessagesFragmentView f, Date date) {
        // A picked date replaces the whole Calendar value, time of day included.
        f.presenter.getCalendar().setTime(date);
    }

    /** Expiry sheet back arrow: back to the status choices. */
    public static void returnToStatusOptions(MessagesFragmentView f) {
        f.expirySheet.dismiss();
        // The expiry sheet closes before the status sheet shows again.
        f.statusSheet.show();
    }

    /** Set: publishes the text until the chosen end (none: until further notice). */
    public static void submitStatus(MessagesFragmentView f, View view) {
        String text = f.statusInput.getText().toString().trim();
        long now = f.clock.getActualTime();
        // With the 1-hour preset chosen at now = T, end is T + 3,600,000 ms; with no expiry, end
        // equals now.
        long end = f.hasExpiry ? f.presenter.getCalendar().getTimeInMillis() : now;
        // The end time is checked before the text, so an expired end is reported even when the
        // text is empty.
        if (f.hasExpiry && end <= now) {
            CallDialogs.showToast(f.context, "End time can't be lesser than current time");
            return;
        }
        // The text is trimmed, so a text of spaces alone is refused.
        if (text.isEmpty()) {
            CallDialogs.showToast(f.context, "Status field can't be empty can you please set your status");
            return;
        }
        // takingCall is true only for the "online" type, that is the available-with-message
        // choice.
        f.publishStatus(f.pendingStatusType, text, "online".equals(f.pendingStatusType), end);
        f.presenter.sendStatusChange(f.pendingStatusName);
        f.expirySheet.dismiss();
    }

    /** Expiry sheet closed: keyboard away, sheet back to its start state. */
    public static void onDialogDismiss(MessagesFragmentView f) {
        // The text and the chosen end are kept when the sheet closes;
        // selectVacationWithExpiryNoReset relies on the kept text.
        f.hideKeyboard();
        f.expiryPickers.setVisibility(View.GONE);
        f.statusInput.clearFocus();
    }

    /** Status sheet closed: the ripple goes. */
    public static void dismissStatusDialog(MessagesFragmentView f) {
        hideRipple(f);
    }
}
