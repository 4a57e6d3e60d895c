package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.FeedDatabase;
import com.dalsanix.anywhereworks.database.PreviewDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapter.FeedAdapter2;
import app.adapter.NotificationAdapter;
import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import app.auth.HalftoneHelpers;
import app.cache.EntityCache;
import app.chat.share.FragmentClickListener;
import app.feedtype.FeedTypeChecker;
import com.bumptech.glide.request.RequestOptions;
import app.listener.OnItemClickListener;
import app.interaction.CollabParser;
import app.util2.AnalyticsHelper;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.EncryptedPrefsProvider;
import app.media.NetworkUtils;
import app.util2.PermissionHelper;
import app.util2.PresenceStatusPublisher;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;
import app.util2.TransportOptions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment combining status management, feed browsing, and notification handling.
 */
public class StatusFragment extends Fragment {

    /**
     * Static, so every instance and the receiver share one toolbar reference; each onCreateView
     * replaces it with the toolbar of the newest view.
     */
    public static NavigationToolbar notificationToolbar;
    /**
     * Replaced wholesale by EntityLoadTask and returned as the same list by getEntityList.
     */
    private static ArrayList<EntityJDO> entityList = new ArrayList<>();
    /**
     * Replaced wholesale by GalleryImagesTask and returned as the same list by getGalleryImages.
     */
    private static ArrayList<String> galleryImages = new ArrayList<>();
    /**
     * Written only by updatePresenceView for an "online" presence, so it keeps the last online
     * text while other statuses are shown.
     */
    private static String currentStatusText = "";

    LatoEditText statusInput;
    LatoTextView positiveButton;
    LatoTextView negativeButton;
    LatoTextView feedFilterCancel;
    LatoTextView feedTitleText;
    LatoTextView holdCallsLabel;
    LatoTextView untilFurtherNoticeLabel;
    LatoTextView nextHourLabel;
    LatoTextView nextTwoHoursLabel;
    LatoTextView customExpiryLabel;
    LatoTextView setExpiryButton;
    LatoTextView statusButton;
    LatoTextView markAllReadButton;
    LatoTextView viewAllButton;
    /**
     * Analytics label that saveStatus sends after publishing; set by the preset setters on the
     * status sheet.
     */
    private String pendingStatusName;
    /**
     * Drawable last applied to the status dot; passed to PostFeedActivity so the composer shows
     * the same dot.
     */
    private int statusIndicatorRes;
    /**
     * 1 after showNotificationPanel, 2 after NotificationPanelToggle; PanelAnimationEndListener
     * reads it to pick the final visibility.
     */
    int panelState;
    private VoiceStorage entityDatabase;
    private OnItemClickListener notificationListener;
    SharedPreferences settingsPrefs;
    LinearLayout loadMoreLayout;
    LinearLayout expiryPickerLayout;
    SwipeRefreshLayout swipeRefresh;
    Context context;
    Activity activity;
    SharedPreferences userPrefs;
    ObjectMapper jsonMapper;
    View rootView;
    PresenceStatusPublisher presenceRepository;
    FeedAdapter2 feedAdapter;
    NotificationAdapter notificationAdapter;
    RecyclerView feedList;
    RecyclerView notificationList;
    BottomSheetDialog statusBottomSheetDialog;
    BottomSheetDialog expiryBottomSheetDialog;
    BottomSheetDialog filterBottomSheetDialog;
    ImageView profileImage;
    TimePicker timePicker;
    TextView statusText;
    SingleDateAndTimePicker datePicker;
    TextView nameText;
    TimeUtils clock;
    RelativeLayout loadingLayout;
    Resources resources;
    RelativeLayout availableOption;
    AnalyticsTracker analyticsTracker;
    RelativeLayout meetingOption;
    FrameLayout notificationPanel;
    RelativeLayout offlineOption;
    LatoTextView emptyNotificationText;
    RelativeLayout lunchOption;
    FeedDatabase feedDatabase;
    RelativeLayout vacationOption;
    String currentUserId;
    AppCompatImageView lunchIcon;
    private TransportOptions filePickerHelper;
    AppCompatImageView customIcon;
    private PermissionHelper permissionHelper;
    AppCompatImageView availableIcon;
    private CallDialogs dialogHelper;
    AppCompatImageView meetingIcon;
    /**
     * Last presence received through updateStatusFromIntent; showStatusSheetIfNotOnCall restores
     * the sheet selection from it.
     */
    private PresenceJDO currentPresence;
    AppCompatImageView moreButton;
    private NetworkUtils connectivityHelper;
    AppCompatImageView expandButton;
    /**
     * User status that saveStatus publishes; every setter shown assigns "meeting".
     */
    private String pendingStatusType;
    View statusIndicator;
    /**
     * End time for the status being edited; starts at server time, not device time.
     */
    private Calendar expiryCalendar;
    View selectedIndicator;
    ArrayList<FeedJDO> feeds = new ArrayList<>();
    ArrayList<FeedJDO> allUpdates = new ArrayList<>();
    ArrayList<FeedJDO> myUpdates = new ArrayList<>();
    ArrayList<FeedJDO> myConnections = new ArrayList<>();
    ArrayList<NotificationJDO> notifications = new ArrayList<>();
    /**
     * Preview objects keyed by the first URL found in a feed; filled by loadUrlPreviews, read by
     * the feed adapter and passed to CommentsActivity.
     */
    HashMap urlPreviews = new HashMap<>();
    /**
     * With expiryInMinutes, remembers the last relative option so saveStatus can recount it from
     * now when the calendar has already passed.
     */
    private Integer expiryAmount = 0;
    private Boolean expiryInMinutes = Boolean.FALSE;
    private String cameraImagePath = "";
    /**
     * True from FeedsLoadTask construction until its onPostExecute; stops the scroll listener from
     * starting a second page load meanwhile.
     */
    private boolean loadingMore;
    /**
     * Set by updatePresenceView for call messages; while true the status sheet does not open.
     */
    private boolean onCall;
    /**
     * Badge count; changed by the receiver, UnreadCountTask,
     * MarkAllReadTask and decrementUnreadCount.
     */
    private int unreadCount;
    // Feed mode: 1 = all updates, 2 = my updates, 3 = my connections
    private int feedMode;

    // Socket and connectivity events
    BroadcastReceiver socketEventReceiver = new BroadcastReceiver() {
        // Maps the action string to a code, then dispatches on the code; an action not listed
        // leaves -1 and does nothing.
        @Override
        public final void onReceive(Context _ctx, Intent _intent) {
            String actionName = _intent.getAction();
            int resolvedAction = -1;
            switch (actionName) {
                case "notification_all_read_socket":
                    resolvedAction = 0;
                    break;
                case "socket_reconnected":
                    resolvedAction = 1;
                    break;
                case "notification_read_socket":
                    resolvedAction = 2;
                    break;
                case "network_change_listenet":
                    resolvedAction = 3;
                    break;
                case "notification_socket":
                    resolvedAction = 4;
                    break;
                case "user_name_updated":
                    resolvedAction = 5;
                    break;
            }
            switch (resolvedAction) {
                case 5:
                    loadProfileHeader();
                    break;
                case 4:
                    // Notifications whose user id equals their source user id are ignored. A known
                    // one (by equals) is removed and re-added at the end; a new one always raises
                    // the count by one.
                    NotificationJDO notification = (NotificationJDO) _intent.getSerializableExtra("notification");
                    if (!notification.getUserId().equals(notification.getSrcUserId())) {
                        if (notifications.contains(notification)) {
                            notifications.remove(notifications.indexOf(notification));
                            if (notification.getRead()) {
                                unreadCount++;
                            }
                        } else {
                            unreadCount++;
                        }
                        notificationToolbar.setUnreadCount(unreadCount);
                        notifications.add(notification);
                        refreshNotificationList(StatusFragment.this);
                    }
                    break;
                case 2:
                    // Every entry with the matching id is flagged read, but the count drops by
                    // exactly one whether or not any entry matched.
                    String notifId = _intent.getExtras().getString("notification_id");
                    for (NotificationJDO notif : notifications) {
                        if (notif.getId().equals(notifId)) {
                            notifications.get(notifications.indexOf(notif)).setRead(true);
                        }
                    }
                    unreadCount--;
                    notificationToolbar.setUnreadCount(unreadCount);
                    refreshNotificationList(StatusFragment.this);
                    break;
                case 1:
                case 3:
                    // Reconnects and network changes refetch the unread count, but only while
                    // connected.
                    if (connectivityHelper.isNetworkConnected(context)) {
                        new UnreadCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    break;
                case 0:
                    // Local mirror of a mark-all-read done elsewhere: flags every entry read and
                    // zeroes the badge without a server call.
                    for (NotificationJDO n : notifications) {
                        if (!n.getRead()) {
                            n.setRead(true);
                        }
                    }
                    unreadCount = 0;
                    notificationToolbar.setUnreadCount(unreadCount);
                    refreshNotificationList(StatusFragment.this);
                    break;
            }
        }
    };

    public StatusFragment() {
        // The constructor only sets defaults; feedMode 3 means the first network load uses the
        // personal feed URL.
        new Bundle();
        loadingMore = false;
        onCall = false;
        unreadCount = 0;
        feedMode = 3;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; attaching to any other context
        // throws ClassCastException.
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Inflates the layout, builds helpers and three bottom sheets, wires listeners, registers the
     * socket receiver, then starts the initial loads.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_status, container, false);

        // The toolbar is configured in this order: background, size, views, then listeners.
        notificationToolbar = rootView.findViewById(R.id.notification_toolbar);
        notificationToolbar.setToggleBackroudImage(R.drawable.notification_toggle_bg);
        notificationToolbar.setWidthAndHeight();
        notificationToolbar.initViews();
        notificationToolbar.initListeners();

        profileImage = rootView.findViewById(R.id.profile_image);
        statusText = rootView.findViewById(R.id.profile_status_text);
        nameText = rootView.findViewById(R.id.profile_name_text);
        statusIndicator = rootView.findViewById(R.id.status_indicator);

        RelativeLayout searchBar = rootView.findViewById(R.id.search_bar);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        feedList = rootView.findViewById(R.id.feed_list);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        TextView composerText = rootView.findViewById(R.id.composer_text);
        AppCompatImageView closeCompose = rootView.findViewById(R.id.close_compose);
        AppCompatImageView submitFeed = rootView.findViewById(R.id.submit_feed);
        statusButton = rootView.findViewById(R.id.status_button);
        RecyclerView presenceList = rootView.findViewById(R.id.presence_list);
        RecyclerView statusGrid = rootView.findViewById(R.id.item_grid);
        LatoTextView meetingButton = rootView.findViewById(R.id.meeting_button);
        LatoTextView clipboardButton = rootView.findViewById(R.id.clipboard_button);
        AppCompatImageView composeOverlay = rootView.findViewById(R.id.compose_overlay);
        moreButton = rootView.findViewById(R.id.more_button);
        feedTitleText = rootView.findViewById(R.id.feed_title_text);
        expandButton = rootView.findViewById(R.id.expand_button);
        markAllReadButton = rootView.findViewById(R.id.mark_all_read_button);
        viewAllButton = rootView.findViewById(R.id.view_all_button);
        emptyNotificationText = rootView.findViewById(R.id.empty_notification_text);

        // Helpers are built before the listeners below, which use them when clicked.
        clock = new TimeUtils(context);
        presenceRepository = new PresenceStatusPublisher(context);
        jsonMapper = new ObjectMapper();
        feedDatabase = new FeedDatabase(getContext());
        userPrefs = new PreferenceStore(context).getPreferences();
        permissionHelper = new PermissionHelper(this.getActivity());
        dialogHelper = new CallDialogs();
        connectivityHelper = new NetworkUtils();
        filePickerHelper = new TransportOptions(this.getActivity());
        analyticsTracker = AnalyticsTracker.getInstance(context);
        getFragmentManager();
        expiryCalendar = Calendar.getInstance();
        // Expiry times are measured against the server clock throughout, never the device clock.
        expiryCalendar.setTimeInMillis(clock.getServerTime());
        resources = context.getResources();
        // Empty when no id is stored; used to decide whether the user has already cheered a feed.
        currentUserId = userPrefs.getString("id", "");
        // All three sheets use the same theme and close on an outside touch.
        expiryBottomSheetDialog = new BottomSheetDialog(context, R.style.StatusBottomSheetDialogTheme);
        expiryBottomSheetDialog.setCanceledOnTouchOutside(true);
        filterBottomSheetDialog = new BottomSheetDialog(context, R.style.StatusBottomSheetDialogTheme);
        filterBottomSheetDialog.setCanceledOnTouchOutside(true);
        // Content must be set before findViewById on the dialog, or the lookups return null.
        filterBottomSheetDialog.setContentView(R.layout.bottom_sheet_feed_filter);
        positiveButton = filterBottomSheetDialog.findViewById(R.id.positive_button);
        negativeButton = filterBottomSheetDialog.findViewById(R.id.negative_button);
        feedFilterCancel = filterBottomSheetDialog.findViewById(R.id.feed_filter_cancel);
        statusBottomSheetDialog = new BottomSheetDialog(context, R.style.StatusBottomSheetDialogTheme);
        statusBottomSheetDialog.setCanceledOnTouchOutside(true);
        notificationPanel = rootView.findViewById(R.id.notification_panel);
        notificationList = rootView.findViewById(R.id.notification_list);
        entityDatabase = new VoiceStorage(context);
        settingsPrefs = new EncryptedPrefsProvider(context).getEncryptedPreferences();

        notificationToolbar.setOnOptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectivityHelper.isNetworkConnected(context)) {
                    showNotificationPanel(StatusFragment.this);
                } else {
                    dialogHelper.showToast(context, "There is no internet connection");
                }
            }
        });
        // The tapped item is always opened; the read call only goes out when online and the item
        // is still unread.
        notificationListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                JSONObject requestBody = new JSONObject();
                if (connectivityHelper.isNetworkConnected(context)) {
                    try {
                        requestBody.put("markAll", false);
                        requestBody.put("read", true);
                        requestBody.put("notificationId", notifications.get(index).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new VoiceStorage(context).getContactEntity(userPrefs.getString("id", ""));
                    if (!notifications.get(index).getRead()) {
                        new MarkNotificationReadTask(notifications.get(index).getId())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else {
                    dialogHelper.showToast(context, "There is no internet connection");
                }
                openNotificationItem(StatusFragment.this, "EXPAND_NOTIFICATION", index);
            }
        };
        // Collapses the panel; visibility is settled when the animation ends.
        expandButton.setOnClickListener(new NotificationPanelToggle(this));
        markAllReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MarkAllReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationItem(StatusFragment.this, "ALL_NOTIFICATION", 0);
            }
        });

        // Must list exactly the actions handled in socketEventReceiver; the receiver is
        // unregistered in onDestroy.
        IntentFilter eventFilter = new IntentFilter();
        eventFilter.addAction("user_name_updated");
        eventFilter.addAction("notification_socket");
        eventFilter.addAction("notification_read_socket");
        eventFilter.addAction("notification_all_read_socket");
        eventFilter.addAction("network_change_listenet");
        eventFilter.addAction("socket_reconnected");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(socketEventReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(socketEventReceiver, eventFilter);

        // A dialog keeps one cancel listener, so the one set further down replaces this one.
        expiryBottomSheetDialog.setOnCancelListener(new DialogCancelListener(this));

        statusButton.setOnClickListener(new TripleActionClickListener(this, 1));

        moreButton.setOnClickListener(new MultiActionClickListener(this, 2));

        // Content is set here, after the earlier listeners, but before any lookup on this sheet.
        expiryBottomSheetDialog.setContentView(R.layout.bottom_sheet_status_expiry);
        untilFurtherNoticeLabel = expiryBottomSheetDialog.findViewById(R.id.until_further_notice_label);
        nextHourLabel = expiryBottomSheetDialog.findViewById(R.id.next_hour_label);
        nextTwoHoursLabel = expiryBottomSheetDialog.findViewById(R.id.next_two_hours_label);
        customExpiryLabel = expiryBottomSheetDialog.findViewById(R.id.custom_expiry_label);
        expiryPickerLayout = expiryBottomSheetDialog.findViewById(R.id.expiry_picker_layout);
        selectedIndicator = expiryBottomSheetDialog.findViewById(R.id.selected_indicator);
        statusInput = expiryBottomSheetDialog.findViewById(R.id.status_input);

        InputFilter[] filterArray = new InputFilter[1];
        // Status text is capped at 30 characters.
        filterArray[0] = new InputFilter.LengthFilter(30);
        statusInput.setFilters(filterArray);

        holdCallsLabel = expiryBottomSheetDialog.findViewById(R.id.hold_calls_label);
        timePicker = expiryBottomSheetDialog.findViewById(R.id.time_picker);
        datePicker = expiryBottomSheetDialog.findViewById(R.id.date_picker);
        setExpiryButton = expiryBottomSheetDialog.findViewById(R.id.set_expiry_button);

        // "Until Further Notice" is the default hold option when the sheet first opens.
        untilFurtherNoticeLabel.setSelected(true);
        statusBottomSheetDialog.setContentView(R.layout.bottom_sheet_status);
        availableOption = statusBottomSheetDialog.findViewById(R.id.available_option);
        meetingOption = statusBottomSheetDialog.findViewById(R.id.meeting_option);
        lunchOption = statusBottomSheetDialog.findViewById(R.id.lunch_option);
        vacationOption = statusBottomSheetDialog.findViewById(R.id.vacation_option);
        offlineOption = statusBottomSheetDialog.findViewById(R.id.offline_option);
        availableIcon = statusBottomSheetDialog.findViewById(R.id.available_icon);
        meetingIcon = statusBottomSheetDialog.findViewById(R.id.meeting_icon);
        lunchIcon = statusBottomSheetDialog.findViewById(R.id.lunch_icon);
        customIcon = statusBottomSheetDialog.findViewById(R.id.custom_icon);
        selectedIndicator.setBackgroundResource(R.drawable.selected_indicator_bg);
        holdCallsLabel.setText("Hold my calls for ");
        availableOption.setOnClickListener(new MultiActionClickListener(this, 0));
        meetingOption.setOnClickListener(new ContactMenuClickListener(this, 1));
        lunchOption.setOnClickListener(new ContactToolbarClickListener(this, 2));
        vacationOption.setOnClickListener(new ContactFilterClickListener(this, 2));
        offlineOption.setOnClickListener(new ContactSortClickListener(this, 2));
        customIcon.setOnClickListener(new TripleActionClickListener(this, 2));
        availableIcon.setOnClickListener(new IndexedClickListener(this, 1));
        meetingIcon.setOnClickListener(new ContactActionClickListener(this, 2));
        lunchIcon.setOnClickListener(new TripleActionClickListener(this, 0));
        untilFurtherNoticeLabel.setOnClickListener(new ContactMenuClickListener(this, 0));
        nextHourLabel.setOnClickListener(new ContactToolbarClickListener(this, 0));
        nextTwoHoursLabel.setOnClickListener(new ContactFilterClickListener(this, 0));
        customExpiryLabel.setOnClickListener(new ContactSortClickListener(this, 0));
        setExpiryButton.setOnClickListener(new ContactActionClickListener(this, 0));
        timePicker.setOnTimeChangedListener(new TimeChangeListener(this));
        datePicker.addOnDateChangedListener(new DateChangeListener(this));

        statusText.setOnClickListener(new MultiActionClickListener(this, 1));
        swipeRefresh.setOnRefreshListener(new ListItemRefreshListener(this, 1));
        expiryBottomSheetDialog.setOnShowListener(new BottomSheetShowListener());
        // Paging: once the last feed row is visible, the next page is fetched using the last
        // feed's creation time as endTime.
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisible = ((LinearLayoutManager) feedList.getLayoutManager()).findLastVisibleItemPosition();

                // Load the next page once the last item is reached
                if (connectivityHelper.isNetworkConnected(getContext())
                        && lastVisible > 0
                        && !loadingMore
                        && !feeds.isEmpty()
                        && lastVisible == feeds.size() - 1) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    new FeedsLoadTask("on_scroll", feeds.get(feeds.size() - 1).getCreatedAt())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rootView.findViewById(R.id.status_toolbar_action).setOnClickListener(new ContactToolbarClickListener(this, 1));
        rootView.findViewById(R.id.close_compose).setOnClickListener(new ContactFilterClickListener(this, 1));
        rootView.findViewById(R.id.compose_overlay).setOnClickListener(new ContactSortClickListener(this, 1));
        negativeButton.setOnClickListener(new ContactActionClickListener(this, 1));
        positiveButton.setOnClickListener(new IndexedClickListener(this, 0));
        feedFilterCancel.setOnClickListener(new FragmentClickListener(this, 6));

        // Replaces the cancel listener set above; cancelling toggles the soft keyboard.
        expiryBottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        // Startup order: profile header, cached feeds (which then fetch from the network when
        // online), contacts, unread count.
        loadProfileHeader();
        new CachedFeedLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        new EntityLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        new UnreadCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        // Preloads gallery images only when permission is already held. On API 33+ without
        // READ_MEDIA_IMAGES the storage permission is still checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            // true only caches the images; false also opens PostFeedActivity when done.
            new GalleryImagesTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new GalleryImagesTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(socketEventReceiver);
    }

    // Clear all status selection highlights
    private void clearSelectedStatusOptions() {
        availableOption.setSelected(false);
        meetingOption.setSelected(false);
        lunchOption.setSelected(false);
        vacationOption.setSelected(false);
        offlineOption.setSelected(false);
    }

    /**
     * Does nothing while detached. The first call builds the adapter and layout manager; later
     * calls refresh the whole list, so any change to feeds must be followed by this.
     */
    private void refreshFeedAdapter() {
        if (activity == null || context == null) return;
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter2(activity, feeds, urlPreviews, settingsPrefs);
            feedList.setLayoutManager(new LinearLayoutManager(context));
            feedList.setItemAnimator(new DefaultItemAnimator());
            feedList.setAdapter(feedAdapter);
        } else {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 3002; onActivityResult inserts the posted feed at the top.
     */
    private void openPostFeedActivity(boolean showMentions, boolean showAttachment) {
        Intent intent = new Intent(getActivity(), PostFeedActivity.class);
        intent.putExtra("user_status", statusText.getText().toString().trim());
        intent.putExtra("status_indicator", statusIndicatorRes);
        intent.putExtra("show_mention_layout", showMentions);
        intent.putExtra("show_attachments", showAttachment);
        startActivityForResult(intent, 3002);
        getActivity().overridePendingTransition(2130772035, 2130771982);
    }

    // Publish a presence status update
    private void publishPresence(
            String userStatus, String statusMessage,
            long startTime, boolean onCall, long endTime) {

        PresenceJDO presence = new PresenceJDO();
        presence.setUserStatus(userStatus);
        presence.setMessage(statusMessage);
        presence.setStatusStartsAt(startTime);
        presence.setStatusEndsAt(endTime);
        presence.setStatusDuration(endTime > startTime ? (endTime - startTime) : 0L);
        presence.setUpdatedTime(startTime);
        presence.setDevice("android");
        presence.setTakingCall(onCall);
        presence.setEventTime(clock.getServerTime());

        presenceRepository.publishStatus(presence, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3003:
                boolean hasStoragePermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult == -1 /* PERMISSION_DENIED */) {
                        hasStoragePermission = false;
                        break;
                    }
                }
                if (hasStoragePermission) {
                    new GalleryImagesTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    permissionHelper.showSettingsDialog(permissions[0]);
                }
                break;
            case 3004:
                boolean hasCameraPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult == -1) {
                        hasCameraPermission = false;
                        break;
                    }
                }
                if (hasCameraPermission) {
                    // The capture comes back to onActivityResult as 3006.
                    filePickerHelper.launchCamera(3006);
                } else {
                    permissionHelper.showSettingsDialog(permissions[0]);
                }
                break;
            case 3005:
                boolean hasFilePermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult == -1) {
                        hasFilePermission = false;
                        break;
                    }
                }
                if (hasFilePermission) {
                    Intent filePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    filePickerIntent.setType("*/*");
                    filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        // 3008 is the code onActivityResult handles as the file picker result (was 3007, never handled).
                        startActivityForResult(Intent.createChooser(filePickerIntent, "Select a File to Upload"), 3008);
                    } catch (ActivityNotFoundException e) {
                        CallDialogs.showToast(context, "Unable to upload");
                    }
                }
                break;
        }
    }

    // Called when this feed item's attachments are clicked.
    public final void openAttachmentImages(View view) {
        if (context != null) {
            FeedJDO feedObject = feeds.get(feedList.getChildAdapterPosition((View) view.getParent().getParent().getParent()));
            Intent intent = new Intent(context, DisplayImagesActivity.class);
            intent.putExtra("attachment_list", feedObject.getAttachmentLinksList());
            startActivity(intent);
            getActivity().overridePendingTransition(2130772021, 2130772026);
        }
    }

    // Called when the cheer button is clicked.
    public final void cheerFeed(View view) {
        if (context != null) {
            if (connectivityHelper.isNetworkConnected(context)) {
                int position = feedList.getChildAdapterPosition((View) view.getParent().getParent().getParent().getParent());
                FeedJDO feedObject = feeds.get(position);
                String userId = feedObject.getUserJdo().getId();
                if (feedObject.getCheeredList().contains(currentUserId)) {
                    // execute() uses AsyncTask's serial executor, unlike the thread pool used by
                    // the other tasks here.
                    new CheerFeedTask(feedObject.getID(), userId, ApiEndpoints.unCheerPath, HttpMethod.PUT, false, position).execute(new Void[0]);
                } else {
                    new CheerFeedTask(feedObject.getID(), userId, ApiEndpoints.cheerPath, HttpMethod.POST, true, position).execute(new Void[0]);
                }
            } else {
                CallDialogs.showToast(context, "Please check your internet connection");
            }
        }
    }

    // Called when the comment button is clicked.
    public final void openComments(View view) {
        if (context != null) {
            FeedJDO feedObject = feeds.get(feedList.getChildAdapterPosition((View) view.getParent().getParent().getParent().getParent()));
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("feed_jdo", feedObject);
            intent.putExtra("preview_jdo", (Serializable) urlPreviews.get(feedObject.getUrlPreview()));
            intent.putExtra("comment_feed", true);
            startActivity(intent);
            getActivity().overridePendingTransition(2130772021, 2130772026);
        }
    }

    // Called when the quote button is clicked.
    public final void openQuoteComments(View view) {
        if (context != null) {
            FeedJDO feedObject = feeds.get(feedList.getChildAdapterPosition((View) view.getParent().getParent().getParent().getParent()));
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("feed_jdo", feedObject);
            intent.putExtra("preview_jdo", (Serializable) urlPreviews.get(feedObject.getUrlPreview()));
            intent.putExtra("quote_feed", true);
            startActivity(intent);
            getActivity().overridePendingTransition(2130772021, 2130772026);
        }
    }

    /**
     * Position is bounds-checked; the in-memory entity cache is tried before the database, and
     * nothing opens if neither has the user.
     */
    public void onProfileClicked(View view) {
        ViewParent parent = view.getParent().getParent().getParent().getParent();
        if (parent != null) {
            int position = feedList.getChildAdapterPosition((View) parent);
            if (position >= 0 && position < feeds.size()) {
                String userId = feeds.get(position).getUserJdo().getId();
                EntityJDO entity = EntityCache.entityMap.get(userId);
                if (entity == null) {
                    entity = new VoiceStorage(context).getContactEntity(userId);
                }
                if (entity != null) {
                    analyticsTracker.trackEvent("View Profile", "Feed Profile", "");
                    Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entity);
                    bundle.putString("source_activity", "StatusFragment");
                    intent.putExtra("bundle_detail", bundle);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Saves the presence as JSON with commit(), which writes synchronously, before updating the
     * view. A serialization error is printed and the view is left unchanged.
     */
    public final void updateStatusFromIntent(Intent intent) {
        if (intent != null) {
            try {
                PresenceJDO presence = (PresenceJDO) intent.getParcelableExtra("status_update");
                currentPresence = presence;
                userPrefs.edit().putString("presence_jdo", new ObjectMapper().writeValueAsString(presence)).commit();
                new ObjectMapper().writeValueAsString(presence);
                updatePresenceView(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Extracts the first link of every feed and loads its preview
    final void loadUrlPreviews(List<FeedJDO> feedItems) {
        CollabParser previewLoader = new CollabParser();
        ArrayList<String> previewUrls = new ArrayList<>();
        if (context != null) {
            for (FeedJDO feed : feedItems) {
                ArrayList urls = CollabParser.extractUrls(feed.getContent());
                if (urls.size() > 0) {
                    feed.setUrlPreview((String) urls.get(0));
                    previewLoader.loadPreviews(context, urls);
                    previewUrls.add((String) urls.get(0));
                }
            }
            urlPreviews.putAll(new PreviewDao(context).getPreviewsByUrls(previewUrls));
        }
    }

    /**
     * Returns the shared static list itself, not a copy.
     */
    public static ArrayList<EntityJDO> getEntityList() {
        return entityList;
    }

    public static ArrayList<String> getGalleryImages() {
        return galleryImages;
    }

    /**
     * Returns the current status text ("Available", "On Call", etc.).
     */
    public static String getCurrentStatusText() {
        return currentStatusText;
    }

    /**
     * Starts and ends at the same server time, so the published duration is 0 (no expiry).
     * takingCall is true only for this status. The sheet closes even if the option was already
     * selected.
     */
    public static void setAvailableStatus(StatusFragment fragment) {
        if (!fragment.availableOption.isSelected()) {
            fragment.clearSelectedStatusOptions();
            fragment.availableOption.setSelected(true);
            fragment.statusText.setText(R.string.status_available);
            fragment.analyticsTracker.trackEvent("Status Status Change", "Available", "");
            Long now = fragment.clock.getServerTime();
            fragment.publishPresence("online",
                    fragment.resources.getString(R.string.status_available),
                    now, true, now);
        }
        fragment.statusBottomSheetDialog.dismiss();
    }

    /**
     * Meeting, lunch and vacation all publish user status "meeting" and differ only in the message
     * resource; takingCall is false.
     */
    public static void setMeetingStatus(StatusFragment fragment) {
        if (!fragment.meetingOption.isSelected()) {
            fragment.clearSelectedStatusOptions();
            fragment.meetingOption.setSelected(true);
            fragment.statusText.setText(R.string.in_a_meeting);
            fragment.analyticsTracker.trackEvent("Status Status Change", "Meeting Without Expiry", "");
            Long now = fragment.clock.getServerTime();
            fragment.publishPresence("meeting",
                    fragment.resources.getString(R.string.status_meeting),
                    now, false, now);
        }
        fragment.statusBottomSheetDialog.dismiss();
    }

    public static void setLunchStatus(StatusFragment fragment) {
        if (!fragment.lunchOption.isSelected()) {
            fragment.clearSelectedStatusOptions();
            fragment.lunchOption.setSelected(true);
            fragment.statusText.setText(R.string.status_lunch);
            fragment.analyticsTracker.trackEvent("Status Status Change", "Lunch Without Expiry", "");
            Long now = fragment.clock.getServerTime();
            fragment.publishPresence("meeting",
                    fragment.resources.getString(R.string.status_lunch_message),
                    now, false, now);
        }
        fragment.statusBottomSheetDialog.dismiss();
    }

    public static void setVacationStatus(StatusFragment fragment) {
        if (!fragment.vacationOption.isSelected()) {
            fragment.clearSelectedStatusOptions();
            fragment.vacationOption.setSelected(true);
            fragment.statusText.setText(R.string.status_vacation);
            fragment.statusText.setText(R.string.status_vacation);
            fragment.analyticsTracker.trackEvent("Status Status Change", "Vacation Without Expiry", "");
            Long now = fragment.clock.getServerTime();
            fragment.publishPresence("meeting",
                    fragment.resources.getString(R.string.status_vacation_message),
                    now, false, now);
        }
        fragment.statusBottomSheetDialog.dismiss();
    }

    /**
     * While on a call the sheet does not open. The current presence re-selects the matching row
     * after the selection is cleared.
     */
    public static void showStatusSheetIfNotOnCall(StatusFragment fragment) {
        if (!fragment.onCall) {
            fragment.statusBottomSheetDialog.show();
            fragment.clearSelectedStatusOptions();
            fragment.updatePresenceView(fragment.currentPresence);
            fragment.expiryPickerLayout.setVisibility(View.VISIBLE);
            fragment.timePicker.setVisibility(View.GONE);
        }
    }

    /**
     * The date picker is shown for the day-based preset (the one setStatusPreset labels in days);
     * otherwise the time picker starts at the current server hour and minute.
     */
    public static void showExpiryPicker(StatusFragment fragment) {
        fragment.expiryPickerLayout.setVisibility(View.GONE);
        fragment.clearSelectedHoldOptions();
        fragment.customExpiryLabel.setSelected(true);
        if (fragment.statusInput.getText().toString().equals(
                fragment.resources.getString(R.string.status_vacation_message))) {
            fragment.datePicker.setVisibility(View.VISIBLE);
            fragment.datePicker.setDefaultDate(new Date(fragment.clock.getServerTime().longValue()));
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(fragment.clock.getServerTime());
            fragment.timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            fragment.timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            fragment.timePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status type is set before the preset so saveStatus publishes "meeting".
     */
    public static void showCustomStatusSheet(StatusFragment fragment) {
        fragment.pendingStatusType = "meeting";
        fragment.clearSelectedHoldOptions();
        fragment.setStatusPreset(R.string.status_custom);
        fragment.expiryBottomSheetDialog.show();
        fragment.statusBottomSheetDialog.dismiss();
    }

    public static void setMeetingWithExpiry(StatusFragment fragment) {
        // prepareCustomStatus disables the input, so the preset text cannot be edited.
        fragment.prepareCustomStatus();
        fragment.setStatusPreset(R.string.status_meeting);
        fragment.untilFurtherNoticeLabel.setSelected(true);
        fragment.pendingStatusName = "Meeting With Expiry";
        fragment.pendingStatusType = "meeting";
    }

    public static void setLunchWithExpiry(StatusFragment fragment) {
        fragment.prepareCustomStatus();
        fragment.setStatusPreset(R.string.status_lunch_message);
        fragment.pendingStatusName = "Lunch With Expiry";
        fragment.pendingStatusType = "meeting";
    }

    public static void setVacationWithExpiry(StatusFragment fragment) {
        fragment.prepareCustomStatus();
        fragment.setStatusPreset(R.string.status_vacation_message);
        fragment.pendingStatusName = "Vacation With Expiry";
        fragment.pendingStatusType = "meeting";
    }

    /**
     * The preset resource used here clears and enables the input (see setStatusPreset).
     */
    public static void setCustomStatus(StatusFragment fragment) {
        fragment.datePicker.setVisibility(View.GONE);
        fragment.timePicker.setVisibility(View.GONE);
        fragment.customExpiryLabel.setSelected(false);
        fragment.statusBottomSheetDialog.dismiss();
        fragment.expiryBottomSheetDialog.show();
        fragment.setStatusPreset(R.string.status_custom);
        fragment.pendingStatusName = "Custom With Expiry";
        fragment.pendingStatusType = "meeting";
    }

    /**
     * Keeps today's date and the current seconds. E.g. at 14:20:37, picking 09:05 gives today
     * 09:05:37, which saveStatus rejects unless "Until Further Notice" is selected.
     */
    public static void setExpiryTime(StatusFragment fragment, int hour, int minute) {
        fragment.expiryCalendar.setTimeInMillis(fragment.clock.getServerTime());
        fragment.expiryCalendar.set(Calendar.HOUR_OF_DAY, hour);
        fragment.expiryCalendar.set(Calendar.MINUTE, minute);
    }

    public static void setExpiryDate(StatusFragment fragment, Date date) {
        // The picker supplies the full date and time.
        fragment.expiryCalendar.setTimeInMillis(date.getTime());
    }

    /**
     * First hold option: 15 minutes for the two minute-based texts, 1 day for the day-based one;
     * for any other text the calendar is left as it is.
     */
    public static void applyExpiryFromInput(StatusFragment fragment) {
        fragment.clearSelectedHoldOptions();
        String inputText = fragment.statusInput.getText().toString().trim();
        if (inputText.equals(fragment.resources.getString(R.string.status_lunch_message))
                || inputText.equals(fragment.resources.getString(R.string.status_busy))) {
            fragment.setExpiryInMinutes(15);
        } else if (inputText.equals(fragment.resources.getString(R.string.status_vacation_message))) {
            fragment.setExpiryInDays(1);
        }
        fragment.untilFurtherNoticeLabel.setSelected(true);
    }

    /**
     * Second option: 30 minutes, 2 days, or 60 minutes for any other text.
     */
    public static void applyNextHourOption(StatusFragment fragment) {
        fragment.clearSelectedHoldOptions();
        fragment.nextHourLabel.setSelected(true);
        String inputText = fragment.statusInput.getText().toString().trim();
        if (inputText.equals(fragment.resources.getString(R.string.status_lunch_message))
                || inputText.equals(fragment.resources.getString(R.string.status_busy))) {
            fragment.setExpiryInMinutes(30);
        } else if (inputText.equals(fragment.resources.getString(R.string.status_vacation_message))) {
            fragment.setExpiryInDays(2);
        } else {
            fragment.setExpiryInMinutes(60);
        }
    }

    /**
     * Third option: 60 minutes, 7 days, or 120 minutes for any other text.
     */
    public static void applyNextTwoHours(StatusFragment fragment) {
        fragment.clearSelectedHoldOptions();
        fragment.nextTwoHoursLabel.setSelected(true);
        String inputText = fragment.statusInput.getText().toString().trim();
        if (inputText.equals(fragment.resources.getString(R.string.status_lunch_message))
                || inputText.equals(fragment.resources.getString(R.string.status_busy))) {
            fragment.setExpiryInMinutes(60);
        } else if (inputText.equals(fragment.resources.getString(R.string.status_vacation_message))) {
            fragment.setExpiryInDays(7);
        } else {
            fragment.setExpiryInMinutes(120);
        }
    }

    /**
     * The past end time is checked first, and only when a hold option other than "Until Further
     * Notice" is chosen; then empty text. Under "Until Further Notice" only two preset texts keep
     * the calendar end; others publish start == end, i.e. no expiry.
     */
    public static void saveStatus(StatusFragment fragment) {
        String newStatus = fragment.statusInput.getText().toString().trim();
        if (!fragment.untilFurtherNoticeLabel.isSelected()
                && fragment.clock.getServerTime() > fragment.expiryCalendar.getTimeInMillis()) {
            CallDialogs.showToast(fragment.context, "End time can't be lesser than current time");
        } else if (fragment.statusInput.getText().toString().trim().equals("")) {
            CallDialogs.showToast(fragment.context, "Status field can't be empty can you please set your status");
        } else {
            Long currentTime = fragment.clock.getServerTime();
            Long expiryTime;
            if (fragment.untilFurtherNoticeLabel.isSelected()) {
                if (newStatus.equals(fragment.getString(R.string.status_lunch_message))
                        || newStatus.equals(fragment.getString(R.string.status_vacation_message))) {
                    expiryTime = fragment.expiryCalendar.getTimeInMillis();
                } else {
                    expiryTime = currentTime;
                }
            } else {
                expiryTime = fragment.expiryCalendar.getTimeInMillis();
            }
            // A preset that has already run out is counted again from now
            if (currentTime > expiryTime) {
                fragment.expiryCalendar.clear();
                fragment.expiryCalendar.setTimeInMillis(fragment.clock.getServerTime());
                if (fragment.expiryInMinutes) {
                    fragment.expiryCalendar.add(Calendar.MINUTE, fragment.expiryAmount);
                } else {
                    fragment.expiryCalendar.add(Calendar.DATE, fragment.expiryAmount);
                }
                fragment.expiryCalendar.getTimeInMillis();
                expiryTime = fragment.expiryCalendar.getTimeInMillis();
            }
            fragment.publishPresence(fragment.pendingStatusType, newStatus,
                    currentTime, false, expiryTime);
            fragment.expiryBottomSheetDialog.dismiss();
            fragment.resetStatusInput();
            String statusName = fragment.pendingStatusName;
            fragment.analyticsTracker.trackEvent("Status Status Change", statusName, "");
        }
    }

    public static void resetStatusInputStatic(StatusFragment fragment) {
        fragment.resetStatusInput();
    }

    /**
     * Each mode keeps its own last result. An empty mode 1 reloads through the cache task; modes 2
     * and 3 fetch the first page directly.
     */
    public static void showAllUpdates(StatusFragment fragment) {
        fragment.feedMode = 1;
        fragment.filterBottomSheetDialog.dismiss();
        fragment.feedTitleText.setText("All Updates");
        if (fragment.allUpdates != null && fragment.allUpdates.size() > 0) {
            fragment.feedList.smoothScrollToPosition(0);
            fragment.feeds.clear();
            fragment.feeds.addAll(fragment.allUpdates);
            fragment.refreshFeedAdapter();
        } else {
            fragment.new CachedFeedLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static void showMyUpdates(StatusFragment fragment) {
        fragment.feedMode = 2;
        fragment.filterBottomSheetDialog.dismiss();
        fragment.feedTitleText.setText("My Updates");
        if (fragment.myUpdates != null && fragment.myUpdates.size() > 0) {
            fragment.feedList.smoothScrollToPosition(0);
            fragment.feeds.clear();
            fragment.feeds.addAll(fragment.myUpdates);
            fragment.refreshFeedAdapter();
        } else {
            // endTime 0 with "on_launch" requests the newest page and replaces the list.
            fragment.new FeedsLoadTask("on_launch", 0L)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static void showMyConnections(StatusFragment fragment) {
        fragment.feedMode = 3;
        fragment.filterBottomSheetDialog.dismiss();
        fragment.feedTitleText.setText("My Connections");
        if (fragment.myConnections != null && fragment.myConnections.size() > 0) {
            fragment.feedList.smoothScrollToPosition(0);
            fragment.feeds.clear();
            fragment.feeds.addAll(fragment.myConnections);
            fragment.refreshFeedAdapter();
        } else {
            fragment.new FeedsLoadTask("on_launch", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Offline, the spinner is stopped here; online, FeedsLoadTask stops it when it finishes.
     */
    public static void refreshFeeds(StatusFragment fragment) {
        if (fragment.connectivityHelper.isNetworkConnected(fragment.getContext())) {
            fragment.new FeedsLoadTask("re_load", 0L)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            CallDialogs.showToast(fragment.getContext(),
                    "Please check your internet connection");
            fragment.swipeRefresh.setRefreshing(false);
        }
    }

    public static void openPostFeedPlain(StatusFragment fragment) {
        fragment.openPostFeedActivity(false, false);
    }

    public static void openPostFeedWithMention(StatusFragment fragment) {
        fragment.openPostFeedActivity(true, false);
    }

    /**
     * Same launch as openPostFeedActivity, but without the mention and attachment extras.
     */
    public static void openPostFeedWithStatus(StatusFragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), PostFeedActivity.class);
        intent.putExtra("user_status", fragment.statusText.getText().toString().trim());
        intent.putExtra("status_indicator", fragment.statusIndicatorRes);
        fragment.startActivityForResult(intent, 3002);
        fragment.getActivity().overridePendingTransition(2130772035, 2130771982);
    }

    /**
     * Opens the composer only when requestPermissionIfNeeded returns true; otherwise the 3003
     * result runs GalleryImagesTask(false), which opens it after loading images.
     */
    public static void openAttachmentPicker(StatusFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (fragment.permissionHelper.ensurePermission(
                    3003, Manifest.permission.READ_MEDIA_IMAGES)) {
                fragment.openPostFeedActivity(false, true);
            }
        } else if (fragment.permissionHelper.ensurePermission(
                3003, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            fragment.openPostFeedActivity(false, true);
        }
    }

    /**
     * The panel is reloaded from the server on every open.
     */
    static void showNotificationPanel(StatusFragment fragment) {
        fragment.panelState = 1;
        fragment.notificationPanel.animate().translationY(0.0F);
        fragment.notificationPanel.setVisibility(View.VISIBLE);
        fragment.new NotificationsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The panel is hidden first, even when offline. "EXPAND_NOTIFICATION" opens the feed named by
     * the notification's type id; any other action shows AllNotificationFragment in the child
     * container.
     */
    static void openNotificationItem(StatusFragment fragment,
                                     String actionType, int position) {
        fragment.notificationPanel.animate().translationY(-fragment.notificationPanel.getHeight());
        fragment.notificationPanel.setVisibility(View.GONE);
        if (fragment.connectivityHelper.isNetworkConnected(fragment.context)) {
            if (actionType.equals("EXPAND_NOTIFICATION")) {
                NotificationJDO selectedNotification = fragment.notifications.get(position);
                fragment.new SingleFeedTask(selectedNotification.getTypeId())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.notification_fragment_container,
                        new AllNotificationFragment(fragment.context, actionType));
                transaction.commit();
            }
        } else {
            CallDialogs.showToast(fragment.context, "There is no internet connection");
        }
    }

    private void clearSelectedHoldOptions() {
        untilFurtherNoticeLabel.setSelected(false);
        nextHourLabel.setSelected(false);
        nextTwoHoursLabel.setSelected(false);
        customExpiryLabel.setSelected(false);
    }

    // Fills the expiry sheet for the chosen status text resource
    private void setStatusPreset(int stringRes) {
        statusInput.setText(stringRes);
        switch (stringRes) {
            case R.string.status_custom:
                statusInput.setText("");
                statusInput.setEnabled(true);
                statusInput.requestFocus();
            case R.string.status_busy:
            case R.string.status_meeting:
                // This branch does not touch expiryCalendar, so the end time stays as before.
                untilFurtherNoticeLabel.setSelected(true);
                untilFurtherNoticeLabel.setText("Until Further Notice");
                nextHourLabel.setText("Next Hour");
                nextTwoHoursLabel.setText("Next 2 Hours");
                break;
            case R.string.status_lunch_message:
                untilFurtherNoticeLabel.setText("15 Minutes");
                nextHourLabel.setText("30 Minutes");
                nextTwoHoursLabel.setText("Next Hour");
                untilFurtherNoticeLabel.setSelected(true);
                setExpiryInMinutes(15);
                break;
            case R.string.status_vacation_message:
                untilFurtherNoticeLabel.setSelected(true);
                untilFurtherNoticeLabel.setText("1 Day");
                nextHourLabel.setText("2 Day");
                nextTwoHoursLabel.setText("Week");
                setExpiryInDays(1);
                break;
            default:
                break;
        }
    }

    /**
     * Switches from the status sheet to the expiry sheet.
     */
    private void prepareCustomStatus() {
        statusInput.setEnabled(false);
        datePicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        customExpiryLabel.setSelected(false);
        statusBottomSheetDialog.dismiss();
        expiryBottomSheetDialog.show();
    }

    /**
     * E.g. at 10:00 with 15 minutes the end becomes 10:15; the amount is kept for saveStatus.
     */
    private void setExpiryInMinutes(int minutes) {
        expiryAmount = minutes;
        expiryInMinutes = Boolean.TRUE;
        expiryCalendar.setTimeInMillis(clock.getServerTime());
        expiryCalendar.add(Calendar.MINUTE, minutes);
    }

    /**
     * E.g. 1 day gives the same time tomorrow; Calendar.DATE rolls over month and year ends.
     */
    private void setExpiryInDays(int days) {
        expiryCalendar.clear();
        expiryCalendar.setTimeInMillis(clock.getServerTime());
        expiryAmount = days;
        expiryInMinutes = Boolean.FALSE;
        expiryCalendar.add(Calendar.DATE, days);
    }

    /**
     * Resets the expiry bottom sheet to its default state.
     */
    private void resetStatusInput() {
        // expiryAmount and expiryInMinutes are left as they were; only the calendar returns to
        // now.
        statusInput.setText("");
        statusInput.setEnabled(false);
        clearSelectedHoldOptions();
        datePicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        expiryPickerLayout.setVisibility(View.VISIBLE);
        expiryCalendar.setTimeInMillis(clock.getServerTime());
        selectedIndicator.setBackgroundResource(R.drawable.selected_indicator_bg);
    }

    /**
     * Loads the user's profile header (name and avatar).
     */
    private void loadProfileHeader() {
        // Missing names come out as blanks; with neither stored the header shows a single space.
        nameText.setText(userPrefs.getString("first_name", "") + " " + userPrefs.getString("last_name", ""));
        RequestOptions glideOptions = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_avatar_placeholder)
                .error(R.drawable.ic_avatar_placeholder);
        Glide.with(context)
                .load(app.media.NetworkUtils.buildAuthUrl(context, userPrefs.getString("photo_id", ""), 2))
                .apply(glideOptions)
                .into(profileImage);
    }

    /**
     * Refreshes or creates the notification list adapter.
     */
    static void refreshNotificationList(StatusFragment fragment) {
        if (fragment.notificationAdapter == null) {
            fragment.notificationAdapter = new NotificationAdapter(fragment.context, fragment.notifications, fragment.notificationListener);
            fragment.notificationList.setLayoutManager(new LinearLayoutManager(fragment.context));
            fragment.notificationList.setAdapter(fragment.notificationAdapter);
        } else {
            fragment.notificationAdapter.notifyDataSetChanged();
        }
    }

    public final void decrementUnreadCount() {
        int count = --unreadCount;
        notificationToolbar.setUnreadCount(count);
    }

    /**
     * Updates the header presence display based on the PresenceJDO data.
     *
     * @param presence current user's presence data
     */
    private void updatePresenceView(PresenceJDO presence) {
        if (presence == null) return;
        String userStatus = presence.getUserStatus();
        String statusMsg = presence.getMessage();
        if (userStatus == null) userStatus = statusText.getText().toString().trim();
        clearSelectedStatusOptions();
        onCall = false;
        String displayText;
        int statusDotResId = R.drawable.presence_dot_busy;
        if (userStatus.equals("online")) {
            displayText = resources.getString(R.string.status_available);
            if (statusMsg.equals("call")) {
                onCall = true;
                displayText = "On Call";
            } else if (!statusMsg.equals("audioCall")) {
                availableOption.setSelected(true);
                statusText.setText(R.string.status_available);
                statusDotResId = R.drawable.presence_dot_available;
            } else {
                onCall = true;
                displayText = "On Call";
            }
            currentStatusText = displayText;
        } else {
            // "meeting" and "busy" keep the default dot; other non-online statuses get another
            // one, and "offline" a third one below.
            if (!userStatus.equals("meeting") && !userStatus.equals("busy")) {
                statusDotResId = R.drawable.presence_dot_away;
            }
            displayText = userStatus;
        }

        // The message is matched case-insensitively against the preset resources to select the row
        // and replace the message with its display form.
        if (statusMsg.equalsIgnoreCase(resources.getString(R.string.status_busy))) {
            offlineOption.setSelected(true);
        } else if (statusMsg.equalsIgnoreCase(resources.getString(R.string.status_meeting))) {
            statusMsg = resources.getString(R.string.in_a_meeting);
            meetingOption.setSelected(true);
            statusText.setText(R.string.in_a_meeting);
        } else if (statusMsg.equalsIgnoreCase(resources.getString(R.string.status_lunch_message))) {
            statusMsg = resources.getString(R.string.status_at_lunch);
            lunchOption.setSelected(true);
            statusText.setText(R.string.status_lunch);
        } else if (statusMsg.equalsIgnoreCase(resources.getString(R.string.status_vacation_message))) {
            statusMsg = resources.getString(R.string.status_vacation);
            vacationOption.setSelected(true);
            statusText.setText(R.string.status_vacation);
        } else if (!userStatus.equals("online")) {
            if (userStatus.trim().equals("offline")) {
                statusMsg = resources.getString(R.string.status_offline);
                statusDotResId = R.drawable.presence_staff_offline;
            }
            offlineOption.setSelected(true);
        } else {
            statusMsg = displayText;
        }
        statusIndicatorRes = statusDotResId;
        statusIndicator.setBackgroundResource(statusDotResId);
        StringBuilder statusBuilder = HalftoneHelpers.newBuilderOf(statusMsg, " ");
        String timeRange = "";
        try {
            // Same day-of-year gives "time - time". If the status starts today it gives "start
            // time - end date"; otherwise "date - date". Equal or non-positive bounds show no
            // range.
            if (presence.getStatusStartsAt() != presence.getStatusEndsAt()
                    && presence.getStatusStartsAt() > 0L && presence.getStatusEndsAt() > 0L) {
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(new Date(clock.getServerTime().longValue()));
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(new Date(presence.getStatusStartsAt()));
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(new Date(presence.getStatusEndsAt()));
                if (startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR)) {
                    timeRange = clock.formatTime(startCal.getTimeInMillis()) + " - " + clock.formatTime(endCal.getTimeInMillis());
                } else if (todayCal.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR)) {
                    timeRange = clock.formatTime(startCal.getTimeInMillis()) + " - " + clock.formatDate(endCal.getTimeInMillis());
                } else {
                    timeRange = clock.formatDate(startCal.getTimeInMillis()) + " - " + clock.formatDate(endCal.getTimeInMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            timeRange = "";
        }
        statusText.setText(statusBuilder.append(timeRange).toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) is handled.
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 3002:
                // New feed posted from PostFeedActivity
                FeedJDO newFeed = data.getParcelableExtra("new_feed_details");
                // Inserted at index 0 so the new post appears first.
                feeds.add(0, newFeed);
                refreshFeedAdapter();
                break;
            case 3006:
                // Camera capture
                File imageFile = new File(cameraImagePath);
                new ArrayList<Uri>().add(Uri.fromFile(imageFile));
                // Asks the media scanner to index the captured file so it shows up in the gallery.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(new File(cameraImagePath)));
                context.sendBroadcast(scanIntent);
                break;
            case 3008:
                // File picker result
                try {
                    // URIs are gathered from data, clip data and EXTRA_STREAM without removing
                    // duplicates; a bad clip item is skipped.
                    ArrayList<Uri> selectedUris = new ArrayList<>();
                    if (data.getData() != null) {
                        selectedUris.add(data.getData());
                    }
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            try {
                                selectedUris.add(data.getClipData().getItemAt(i).getUri());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ArrayList<Uri> streamUris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                    if (streamUris != null) {
                        selectedUris.addAll(streamUris);
                    }
                    ArrayList<String> uriStrings = new ArrayList<>();
                    for (Uri uri : selectedUris) {
                        uriStrings.add(uri.toString());
                    }
                    HashMap properties = new AnalyticsHelper(context).getDefaultProperties();
                    new AnalyticsHelper(context).logEvent("File Picker In Chat", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallDialogs.showToast(context, "Unsupported File");
                }
                break;
        }
    }

    /**
     * Shows the loading layout, reads cached feeds and previews off the main thread, appends them,
     * then fetches from the network when online.
     */
    final class CachedFeedLoadTask extends AsyncTask {
        ArrayList cachedFeeds;

        @Override
        protected final Object doInBackground(Object[] _objs) {
            cachedFeeds = feedDatabase.getAll();
            loadUrlPreviews(cachedFeeds);
            return null;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            super.onPostExecute((Void) _result);
            if (cachedFeeds != null) {
                // Replaces the list: "All Updates" reloads the stored feeds into a list that may already show them.
                feeds.clear();
                feeds.addAll(cachedFeeds);
            }
            // With an empty cache the loading layout stays up until FeedsLoadTask hides it.
            if (!feeds.isEmpty()) {
                loadingLayout.setVisibility(View.GONE);
                refreshFeedAdapter();
            }
            if (connectivityHelper.isNetworkConnected(context)) {
                new FeedsLoadTask("on_launch", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the shared static contact list off the main thread.
     */
    public final class EntityLoadTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] _objs) {
            StatusFragment.entityList = new VoiceStorage(context).getActiveNonCustomers();
            return null;
        }
    }

    /**
     * On any failure the previous count is kept, so the badge keeps its value.
     */
    final class UnreadCountTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] _objs) {
            try {
                HttpHelper response = ApiRequests.fetchSettings(
                        userPrefs.getString("fullAuth_accessToken", ""));
                JSONObject json = new JSONObject(response.getResponseData());
                if (response.getResponseStatusCode() == 200 && json.getBoolean("ok")) {
                    return json.getJSONObject("data").getInt("count");
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            Integer unread = (Integer) _result;
            super.onPostExecute(unread);
            if (unread != null) {
                unreadCount = unread.intValue();
            }
            notificationToolbar.setUnreadCount(unreadCount);
        }
    }

    /**
     * Loads recent gallery images into the static list; with openComposer false it then opens
     * PostFeedActivity with attachments shown.
     */
    private final class GalleryImagesTask extends AsyncTask {
        boolean openComposer;

        public GalleryImagesTask(boolean _launched) {
            openComposer = _launched;
        }

        @Override
        protected final Object doInBackground(Object[] _objs) {
            galleryImages = RecentImagesFromGallery.getInstance().getImageList(StatusFragment.this.context);
            return null;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            super.onPostExecute((Void) _result);
            if (!openComposer) {
                Intent intent = new Intent(StatusFragment.this.getActivity(), PostFeedActivity.class);
                intent.putExtra("user_status", statusText.getText().toString().trim());
                intent.putExtra("status_indicator", statusIndicatorRes);
                intent.putExtra("show_attachments", true);
                StatusFragment.this.startActivityForResult(intent, 3002);
            }
        }
    }

    /**
     * Uses device time as the "before" bound. The list is loaded on the background thread and
     * replaces the shown one afterwards, and each source user's non-blank photo id from the local
     * database is copied in.
     */
    final class NotificationsLoadTask extends AsyncTask {
        Dialog loadingDialog;
        ArrayList<NotificationJDO> loadedNotifications = new ArrayList<>();

        @Override
        protected final Object doInBackground(Object[] _objs) {
            try {
                HttpHelper response = ApiRequests.getMessagesBefore(userPrefs.getString("fullAuth_accessToken", ""), String.valueOf(Calendar.getInstance().getTimeInMillis()));
                if (response.getResponseStatusCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    loadedNotifications.addAll(jsonMapper.readValue(json.getJSONObject("data").get("notifications").toString(), new NotificationListTypeReference()));
                    for (NotificationJDO notification : loadedNotifications) {
                        EntityJDO entity = entityDatabase.getEntity(notification.getSrcUserId());
                        if (entity != null && entity.getPhotoID() != null && !entity.getPhotoID().trim().equalsIgnoreCase("")) {
                            notification.setPhotoId(entity.getPhotoID());
                        }
                    }
                    Objects.toString(loadedNotifications);
                    return Boolean.TRUE;
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            Boolean success = (Boolean) _result;
            super.onPostExecute(success);
            loadingDialog.dismiss();
            if (success.booleanValue()) {
                notifications.clear();
                notifications.addAll(loadedNotifications);
                if (notifications.size() == 0) {
                    viewAllButton.setVisibility(View.GONE);
                    markAllReadButton.setVisibility(View.GONE);
                    emptyNotificationText.setVisibility(View.VISIBLE);
                    notificationList.setVisibility(View.GONE);
                } else {
                    viewAllButton.setVisibility(View.VISIBLE);
                    markAllReadButton.setVisibility(View.VISIBLE);
                    emptyNotificationText.setVisibility(View.GONE);
                    notificationList.setVisibility(View.VISIBLE);
                }
                refreshNotificationList(StatusFragment.this);
            } else {
                dialogHelper.showToast(context, "Something went wrong");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed in onPostExecute whatever the outcome.
            loadingDialog = dialogHelper.showMessageDialog(context, "Loading content..");
        }
    }

    /**
     * Loads one feed and opens it in CommentsActivity.
     */
    final class SingleFeedTask extends AsyncTask {
        FeedJDO feed;
        String feedId;

        SingleFeedTask(String _feedId) {
            this.feedId = _feedId;
        }

        @Override
        protected final Object doInBackground(Object[] _objs) {
            try {
                if (feedId.contains("/")) {
                    // Only the part before the first "/" is kept; e.g. "abc/xyz" becomes "abc",
                    // which is also passed as "show_feed_action".
                    feedId = feedId.split("/")[0];
                }
                HttpHelper response = ApiRequests.getUserById(StatusFragment.this.userPrefs
                        .getString("fullAuth_accessToken", ""), feedId);
                if (response.getResponseStatusCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    feed = new ObjectMapper().readValue(json.getJSONObject("data")
                            .getJSONObject("feed").toString(), new FeedTypeReference());
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            super.onPostExecute((Void) _result);
            if (feed != null) {
                Intent intent = new Intent(StatusFragment.this.getContext(), CommentsActivity.class);
                intent.putExtra("feed_jdo", feed);
                intent.putExtra("show_feed_action", feedId);
                StatusFragment.this.startActivity(intent);
                StatusFragment.this.getActivity().overridePendingTransition(2130772021, 2130772026);
            } else {
                CallDialogs.showToast(StatusFragment.this.context, "Something went wrong");
            }
        }
    }

    /**
     * Cheers or uncheers one feed. The local cheer list changes only on HTTP 200 with "ok" true;
     * position is the row captured at click time.
     */
    final class CheerFeedTask extends AsyncTask {
        HttpHelper response;
        Dialog progressDialog;
        String feedId;
        String endpoint;
        String userId;
        HttpMethod httpMethod;
        boolean hasCheered;
        int position;

        public CheerFeedTask(String _feedId, String _userId, String _endpoint, HttpMethod _method, boolean _hasCheered, int _position) {
            this.feedId = _feedId;
            this.endpoint = _endpoint;
            this.userId = _userId;
            this.httpMethod = _method;
            this.hasCheered = _hasCheered;
            this.position = _position;
        }

        @Override
        protected final Object doInBackground(Object[] _objs) {
            HashMap body = new HashMap<>();
            try {
                body.put("srcUserId", userId);
                response = ApiRequests.sendUserRequest(endpoint, userPrefs
                        .getString("fullAuth_accessToken", ""),
                        httpMethod, feedId, jsonMapper.writeValueAsString(body));
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            HttpHelper result = (HttpHelper) _result;
            super.onPostExecute(result);
            int responseCode = result != null ? result.getResponseStatusCode() : 0;
            try {
                if (responseCode == 200 && new JSONObject(result.getResponseData()).getBoolean("ok")) {
                    ArrayList<String> cheers = feeds.get(position).getCheeredList();
                    if (hasCheered) {
                        cheers.add(currentUserId);
                    } else {
                        cheers.remove(currentUserId);
                    }
                    feedAdapter.notifyItemChanged(position);
                } else if (context != null) {
                    dialogHelper.showToast(context, "Went Wrong");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (JSONException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (context != null) {
                if (hasCheered) {
                    progressDialog = dialogHelper.showMessageDialog(context, "Cheering feed");
                } else {
                    progressDialog = dialogHelper.showMessageDialog(context, "Uncheering feed ..");
                }
            }
        }
    }

    /**
     * Loads one page of 10 feeds for the current feedMode, read when the task runs.
     */
    final class FeedsLoadTask extends AsyncTask {
        ArrayList loadedFeeds;
        private String source;
        long endTime;

        FeedsLoadTask(String _tag, long _lastTime) {
            this.source = _tag;
            this.endTime = _lastTime;
            // Set in the constructor, on the calling thread, so a second scroll event cannot start
            // another load before this one executes.
            StatusFragment.this.loadingMore = true;
        }

        @Override
        protected final Object doInBackground(Object[] _objs) {
            String feedUrl;
            try {
                if (FeedTypeChecker.isType(feedMode, 1)) {
                    feedUrl = ApiEndpoints.accountFeedUrl + "?type=UPDATE&fetchAsc=false&limit=10&endTime=" + endTime;
                } else if (FeedTypeChecker.isType(feedMode, 2)) {
                    feedUrl = ApiEndpoints.userFeedUrl + "/"
                            + StatusFragment.this.userPrefs.getString("id", "")
                            + "?type=UPDATE&fetchAsc=false&fetchCmnt=false&limit=10";
                    // Mode 2 sends endTime only when paging; modes 1 and 3 always send it, 0 for
                    // the first page.
                    if ("on_scroll".equalsIgnoreCase(source)) {
                        feedUrl = feedUrl + "&endTime=" + endTime;
                    }
                } else {
                    feedUrl = ApiEndpoints.personalFeedUrl + "?type=UPDATE&fetchAsc=false&limit=10&endTime=" + endTime;
                }
                String token = StatusFragment.this.userPrefs.getString("fullAuth_accessToken", "");
                HttpHelper request = new HttpHelper();
                HashMap headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);
                request.setURL(feedUrl);
                request.setRequestMethod(HttpMethod.GET);
                request.setHeaders(headers);
                HttpHelper httpResponse = HttpSender.execute(request);
                if (httpResponse.getResponseStatusCode() == 200) {
                    JSONObject json = new JSONObject(httpResponse.getResponseData());
                    if (json.getBoolean("ok")) {
                        ArrayList fetchedFeeds = jsonMapper.readValue(json.getJSONObject("data").get("feeds").toString(), new FeedListTypeReference());
                        // A non-empty first page replaces the database cache; paging appends, and
                        // an empty result keeps the existing cache.
                        if (!fetchedFeeds.isEmpty() && !source.equals("on_scroll")) {
                            feedDatabase.clear();
                        }
                        loadedFeeds = fetchedFeeds;
                        feedDatabase.saveAll(fetchedFeeds);
                        if (loadedFeeds != null) {
                            loadUrlPreviews(loadedFeeds);
                        }
                        return "success";
                    }
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return "Something went wrong";
        }

        @Override
        protected final void onPostExecute(Object _result) {
            String result = (String) _result;
            super.onPostExecute(result);
            if (loadedFeeds != null) {
                // Same rule in memory: a non-empty non-paging result replaces feeds; paging
                // appends.
                if (!loadedFeeds.isEmpty() && !source.equals("on_scroll")) {
                    feeds.clear();
                }
                feeds.addAll(loadedFeeds);
                // The mode's stored list becomes a copy of the full visible list.
                if (FeedTypeChecker.isType(feedMode, 1)) {
                    allUpdates.clear();
                    allUpdates.addAll(feeds);
                } else if (FeedTypeChecker.isType(feedMode, 2)) {
                    myUpdates.clear();
                    myUpdates.addAll(feeds);
                } else {
                    myConnections.clear();
                    myConnections.addAll(feeds);
                }
            }
            if (result.equals("success")) {
                if (source.equals("on_launch") && feedAdapter != null) {
                    feedList.smoothScrollToPosition(0);
                }
                refreshFeedAdapter();
            }
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            loadMoreLayout.setVisibility(View.GONE);
            loadingMore = false;
        }
    }

    /**
     * Marks everything up to the current device time as read, then mirrors that locally.
     */
    final class MarkAllReadTask extends AsyncTask {
        Dialog loadingDialog;

        @Override
        protected final Object doInBackground(Object[] _objs) {
            try {
                JSONObject json = new JSONObject();
                json.put("maxDate", Calendar.getInstance().getTimeInMillis());
                HttpHelper response = ApiRequests.updateResource(
                        StatusFragment.this.userPrefs.getString("fullAuth_accessToken", ""), json.toString());
                if (response.getResponseStatusCode() == 200) {
                    if (new JSONObject(response.getResponseData()).get("ok").equals(Boolean.TRUE)) {
                        return Boolean.TRUE;
                    }
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            Boolean success = (Boolean) _result;
            super.onPostExecute(success);
            loadingDialog.dismiss();
            if (success.booleanValue()) {
                unreadCount = 0;
                notificationToolbar.setUnreadCount(unreadCount);
                for (int i = 0; i < notifications.size(); ++i) {
                    if (!notifications.get(i).getRead()) {
                        notifications.get(i).setRead(true);
                    }
                }
                dialogHelper.showToast(context, "Updated successfully");
                refreshNotificationList(StatusFragment.this);
            } else {
                dialogHelper.showToast(context, "Something went wrong");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingDialog = dialogHelper.showMessageDialog(context, "Loading content..");
        }
    }

    /**
     * Marks one notification read on the server and copies the returned read flag onto the local
     * entry that equals it.
     */
    final class MarkNotificationReadTask extends AsyncTask {
        String notificationId;

        NotificationJDO markedNotif;

        MarkNotificationReadTask(String _notificationId) {
            this.notificationId = _notificationId;
        }

        @Override
        protected final Object doInBackground(Object[] _objs) {
            try {
                HttpHelper response = ApiRequests.markRead(
                        StatusFragment.this.userPrefs.getString("fullAuth_accessToken", ""), notificationId);
                if (response.getResponseStatusCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    if (json.get("ok").equals(Boolean.TRUE)) {
                        markedNotif = jsonMapper.readValue(
                                json.getJSONObject("data").getJSONObject("notification").toString(), new NotificationTypeReference());
                        return Boolean.TRUE;
                    }
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return Boolean.FALSE;
        }

        @Override
        protected final void onPostExecute(Object _result) {
            Boolean success = (Boolean) _result;
            super.onPostExecute(success);
            if (success.booleanValue()) {
                if (notifications.contains(markedNotif)) {
                    int idx = notifications.indexOf(markedNotif);
                    notifications.get(idx).setRead(markedNotif.getRead());
                }
                refreshNotificationList(StatusFragment.this);
                // The badge drops by one only after a confirmed server update.
                decrementUnreadCount();
            } else {
                dialogHelper.showToast(context, "Something went wrong");
            }
        }
    }
}
