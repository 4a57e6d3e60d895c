/*
 * Hosts the signed-in main screen: a bottom navigation bar drives a paging container of tab
 * fragments, and onCreate picks which tabs exist from module settings, voice-device registration
 * and the login email's domain. onCreate also routes notification intents to a chat or message,
 * starts sync services, and launches AsyncTasks that fetch tokens, settings and profile data into
 * SharedPreferences. It registers a local broadcast receiver that updates badges, the call banner
 * and dialogs. The order of the fragments list sets the pager indices, so tab selection and
 * notification routing look pages up with indexOf. In-app updates flow through checkInAppUpdate,
 * handleAppUpdateStatus, handleInstallState and onActivityResult, which share appUpdateManager,
 * installListener and two update flags.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.NavigationPagerAdapter;
import app.api.ApiRequests;
import app.api.ApiRequests2;
import app.api.constant.ApiEndpoints;
import app.api.constant.BrandResolver;
import app.cache.WebSocketManager;
import com.dalsanix.voiceclientsdk.events.CallEvents;
import app.feedtype.ChatSession;
import app.interaction.MuteResponseHandler;
import app.interactions.InteractionRepo;
import app.listeners.CallbackAdapter;
import app.listeners.NavigationExitDialogListener;
import app.listeners.NavigationInstallStateListener;
import app.listeners.TaskCallbackAdapter;
import app.ui.BusinessCallFragment;
import app.ui.CallsTabFragment;
import app.ui.EarlyAccessFragment;
import app.ui.StatusFragment;
import app.util2.AnalyticsHelper;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatSupportClient;
import app.util2.ChatUtils;
import app.util2.GoogleLinkFetcher;
import app.util2.ModuleStore;
import app.media.NetworkUtils;
import app.util2.PermissionHelper;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import com.dalsanix.anywhereworks.service.BrandingSyncService;
import com.dalsanix.anywhereworks.service.RetryHttpRequestService;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.install.InstallState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationActivity extends FragmentActivity {

    public static final int DEFAULT_CODE = 0;
    NavigationActivity activityContext;
    MessagesFragmentView messagesFragment;
    MoreFragment moreFragment;
    StatusFragment feedFragment;
    BottomNavigationView bottomNav;
    CustomViewPager viewPager;
    ConnectFragmentNew connectFragment;
    Dialog welcomeDialog;
    NetworkUtils connectivityHelper;
    TimeUtils timeUtil;
    AnalyticsTracker eventTracker;
    CallsTabFragment inboundCallFragment;
    EarlyAccessFragment earlyAccessFragment;
    /**
     * Pages in pager order. A fragment's position in this list is its pager index, so each tab
     * switch finds its page with indexOf rather than a fixed number. It holds at most five
     * entries: messages, connect, calls or early access, status, and more.
     */
    ArrayList fragments;
    List<String> sdkAccounts;
    ChatUtils sessionHelper;
    private RelativeLayout callBanner;
    private TextView callTimer;
    private BadgeDrawable tabBadge;
    public String logTag = NavigationActivity.class.getSimpleName();
    /**
     * Set once a downloaded update has raised the restart dialog. Both handleAppUpdateStatus and
     * handleInstallState check it, so repeated status reports show the dialog only once per
     * activity instance.
     */
    private boolean updateDownloaded = false;
    /**
     * True only when the voice SDK returned a non-empty device id in onCreate. It chooses between
     * the calls fragment and the early-access fragment, and it is reported as
     * deviceRegForInboundCall in the tracking payload.
     */
    private boolean hasVoiceDevice = false;
    private View overlayView;
    /**
     * One request code serves both the immediate and the flexible update flows started in
     * checkInAppUpdate; onActivityResult tells them apart through flexibleUpdateInProgress.
     */
    public static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 1022;
    /**
     * Set to true only just before the flexible flow starts. It stays false for an immediate flow,
     * and in that case a cancelled result closes the app in onActivityResult.
     */
    private boolean flexibleUpdateInProgress = false;
    com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    /**
     * Last count delivered by the "message_updated" broadcast. Only whether it is above zero
     * matters, because updateConnectBadge shows a number-less dot.
     */
    private int unreadInteractionCount;
    private PermissionHelper permissionRequester;
    CallDialogs alertHelper = new CallDialogs();
    private AnalyticsHelper analyticsTracker;
    ModuleJDO moduleConfig;
    SharedPreferences prefs;
    /**
     * The same instance is registered before a flexible update and unregistered in
     * handleInstallState and onDestroy; the unregister calls rely on getting this exact object
     * back.
     */
    NavigationInstallStateListener installListener = new NavigationInstallStateListener(this);


    /**
     * Forwards to the status fragment. That fragment is created only for internal users, and the
     * same holds for onProfileClicked, cheerFeedClickEvent, quoteFeedClickEvent and
     * showImageClickEvent.
     */
    public void commentClickEvent(View view) {
        feedFragment.openComments(view);
    }

    /**
     * Switches pages when a tab is tapped. Tapping the tab that is already shown returns false and
     * does nothing. A new tab hides the soft keyboard, logs analytics, and refreshes both badges:
     * the selected tab's own badge is hidden, while the other badge shows a dot if it has unread
     * items. The pager then jumps to the page without animation.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            int index = 0;
            Log.d(logTag, "The item checked : " + menuItem.isChecked() + "  :   " + menuItem.getTitle());
            // At this point isChecked still reflects the old selection, so true means the user
            // tapped the page already on screen.
            if (!menuItem.isChecked()) {
                HashMap tracking = new AnalyticsHelper(NavigationActivity.this).getTrackingParams();

                try {
                    // Hiding the keyboard through the decor view's window token stops a field that
                    // was focused on the old page from keeping the keyboard over the new page; any
                    // failure is only logged.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getWindow().getDecorView();
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (menuItem.getItemId()) {
                    case R.id.action_updates:
                        index = fragments.indexOf(feedFragment);
                        analyticsTracker.trackEvent("Status Tab", tracking);
                        eventTracker.trackScreen("Status Screen");
                        // The status and more tabs pass true for both badges, so both dots stay
                        // visible while those pages are shown.
                        updateConnectBadge(NavigationActivity.this, true);
                        updateMessageBadge(NavigationActivity.this, true);
                        eventTracker.trackEvent("Tab Used", "Updates", "");
                        break;
                    case R.id.action_chat:
                        index = fragments.indexOf(connectFragment);
                        analyticsTracker.trackEvent("Chat Tab", tracking);
                        eventTracker.trackScreen("Chat Screen");
                        updateMessageBadge(NavigationActivity.this, true);
                        updateConnectBadge(NavigationActivity.this, false);
                        eventTracker.trackEvent("Tab Used", "Connect", "");
                        break;
                    case R.id.action_call_history:

                        // This tab maps to whichever call-related fragment onCreate added, as
                        // chosen by hasVoiceDevice.
                        if (hasVoiceDevice) {
                            index = fragments.indexOf(inboundCallFragment);
                        } else {
                            index = fragments.indexOf(earlyAccessFragment);
                        }
                        updateMessageBadge(NavigationActivity.this, true);
                        eventTracker.trackEvent("Tab Used", "Calls", "");
                        analyticsTracker.trackEvent("Contact Tab", tracking);
                        eventTracker.trackScreen("Directory Screen");
                        updateConnectBadge(NavigationActivity.this, true);
                        break;
                    case R.id.action_messages:
                        index = fragments.indexOf(messagesFragment);
                        analyticsTracker.trackEvent("Inbox Tab", tracking);
                        eventTracker.trackScreen("Message Screen");
                        updateConnectBadge(NavigationActivity.this, true);
                        updateMessageBadge(NavigationActivity.this, false);
                        eventTracker.trackEvent("Tab Used", "Inbox", "");
                        break;
                    case R.id.action_more:
                        index = fragments.indexOf(moreFragment);
                        analyticsTracker.trackEvent("More Tab", tracking);
                        eventTracker.trackScreen("More Screen");
                        updateConnectBadge(NavigationActivity.this, true);
                        updateMessageBadge(NavigationActivity.this, true);
                        eventTracker.trackEvent("Tab Used", "More", "");
                        break;
                }
                // Passing false turns off the scroll animation, so the jump to a distant page is
                // immediate.
                viewPager.setCurrentItem(index, false);
                return true;
            }
            return false;
        }
    };

    /**
     * Reopens the support chat from JSON stored under "support_recent_user". The JSON is read into
     * an EntityJDO, then the shared ChatSession starts a chat with the support client's user info
     * plus the contact's photo id and first name. An empty preference does nothing, and
     * unparseable JSON is only logged.
     */
    private void openSupportChat() {
        if (!prefs.getString("support_recent_user", "").isEmpty()) {
            try {
                EntityJDO contact = new ObjectMapper().readValue(prefs.getString("support_recent_user", ""), new EntityTypeReference());
                ChatSession chatSession = ChatSession.SessionHolder.get(activityContext);
                chatSession.startChat(new ChatSupportClient(NavigationActivity.this).getUserInfo(), contact.getPhotoID(), contact.getFirstName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Listens only for "session_expired" and shows the chat error dialog. actionReceiver also
     * receives that action and records a breadcrumb, so one broadcast triggers both receivers.
     */
    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatUtils.showErrorDialog(NavigationActivity.this);
        }
    };
    /**
     * Central handler for the local broadcasts registered in onCreate. It compares the action
     * against each known name in turn and acts on the first match only.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("ACTION_USER_VAL_COMPLETED")) {

            } else if (intent.getAction().equals("ACTION_CALL_TIMER")) {
                // -1 marks a broadcast with no timer value and hides the timer text.
                long duration = intent.getLongExtra("call_timer", -1);
                if (duration != -1) {
                    callTimer.setVisibility(View.VISIBLE);
                    Long hours = TimeUnit.MILLISECONDS.toHours(duration);
                    Long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                    Long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                    // The two subtractions turn running totals into remainders. Seconds must be
                    // reduced with the total minutes before minutes are reduced by hours. For
                    // 3,725,000 ms: hours 1, minutes 62, seconds 3725, so seconds become 3725 -
                    // 3720 = 5 and minutes 62 - 60 = 2, shown as "01 : 02 : 05". For 125,000 ms:
                    // hours 0, so the short form "02 : 05" is used.
                    seconds = seconds - (minutes * 60);
                    minutes = minutes - (hours * 60);
                    if (hours == 0) {
                        callTimer.setText(String.format("%02d : %02d", minutes, seconds));
                    } else {
                        callTimer.setText(String.format("%02d : %02d : %02d", hours, minutes, seconds));
                    }
                } else {
                    callTimer.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("ACTION_CALL_STATE_CHANGED")) {
                CallEvents.CallStateType callState = (CallEvents.CallStateType)
                        intent.getSerializableExtra("call_state");

                // The banner shows only for the STARTED state; any other state, including a
                // missing extra, hides it.
                if (callState == CallEvents.CallStateType.STARTED) {
                    callBanner.setVisibility(View.VISIBLE);
                } else {
                    callBanner.setVisibility(View.GONE);
                }

            } else if (intent.getAction().equals("user_current_status")) {
                // The messages fragment exists only when the inbox module is on, and the status
                // fragment only for internal users. Each update is therefore sent under the same
                // condition onCreate used to create that fragment.
                if (moduleConfig != null && moduleConfig.isInboxModuleEnabled())
                    messagesFragment.handleStatusUpdate(intent);
                if (isInternalUser()) {
                    feedFragment.updateStatusFromIntent(intent);
                }
            } else if (intent.getAction().equals("admin_access_changed") || intent.getAction().equals("force_logout_enabled")) {
                // Admin-access changes and forced logouts share one dialog. It is built with empty
                // title, message and button text and a true flag, and CallDialogs decides what is
                // shown.
                AlertDialogContent content = new AlertDialogContent("", "", "", true);
                alertHelper.showAlertDialog(NavigationActivity.this, content);
            } else if (intent.getAction().equals("message_updated")) {
                // A missing extra counts as 0, which hides the connect dot.
                unreadInteractionCount = intent.getIntExtra("recent_chat_list_size", 0);
                updateConnectBadge(NavigationActivity.this, true);
            } else if (intent.getAction().equals("interaction_updated")) {
                updateMessageBadge(NavigationActivity.this, true);
            } else if (intent.getAction().equalsIgnoreCase("network_change_listenet")) {
                // When the network changes, the app re-checks for updates. It fetches a new
                // meeting link when none is stored, or when TimeUtils says the stored timestamp is
                // older than five days. A missing timestamp defaults to the current server time
                // and so counts as fresh; in that case only an empty link triggers a fetch.
                requestAppUpdateInfo(NavigationActivity.this);
                String googleMeetLink = prefs.getString("google_meet_link", "");
                if (googleMeetLink.isEmpty() || timeUtil.isOlderThan5Days(prefs.getLong("google_link_generated_time", timeUtil.getServerTime()))) {
                    GoogleLinkFetcher googleLinkFetcher = new GoogleLinkFetcher();
                    googleLinkFetcher.fetchAndPersistGoogleLink(activityContext);
                }
            } else if (intent.getAction().equalsIgnoreCase("mfa_enabled")) {
                alertHelper.showTwoStepAuthDialog(NavigationActivity.this);

            } else if (intent.getAction().equalsIgnoreCase("track_user_info")) {
                // Passing this broadcast's intent lets buildTrackingJson add its optional extras,
                // such as early access, notification update time or notification registration.
                new TrackUserInfoTask(intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (intent.getAction().equalsIgnoreCase("action_re_sync")) {
                startActivity(new Intent(NavigationActivity.this, SyncActivity.class).putExtra("should_start_service", true));
            } else if (intent.getAction().equalsIgnoreCase("session_expired")) {
                // Only records a breadcrumb here; sessionExpiredReceiver shows the dialog for the
                // same action.
                SentryReporting.sendBreadcrumbEvent(SentryReporting.createForceLogoutBreadcrumb("session_expired", "Token Expired Force Logout"));

            } else if(intent.getAction().equalsIgnoreCase("role_sync")){
                runOnUiThread(new ShowAlertDialogTask(activityContext));
            } else if(intent.getAction().equalsIgnoreCase("password_reset_sync")){
                runOnUiThread(new PasswordChangedDialogTask(activityContext));
            }
        }
    };
    private boolean isInternalUser() {
        String email = prefs.getString("user_login", "");
        String domain = email.substring(email.indexOf("@") + 1);
        if (domain.equals("corp.example")) {
            return true;
        }
        return false;
    }

    /**
     * Connect tab dot. It is visible only when unreadInteractionCount is above zero and showBadge
     * is true. clearNumber leaves a plain coloured dot without a count. The chat tab's selection
     * passes false, which hides the dot while the user is on that page.
     */
    static void updateConnectBadge(NavigationActivity activity, boolean showBadge) {
        BadgeDrawable badge = activity.getTabBadge("Connect");
        if (activity.unreadInteractionCount > 0) {
            if (showBadge) {
                badge.setVisible(true);
                badge.clearNumber();
                badge.setBackgroundColor(activity.getResources().getColor(R.color.coral_red));
            } else {
                badge.setVisible(false);
            }
        } else {
            badge.setVisible(false);
        }
    }

    /**
     * Message tab dot. Unlike the connect badge, it recounts unread interactions from
     * InteractionDao on the calling thread at every call. It is visible only when showBadge is
     * true and at least one unread interaction exists.
     */
    static void updateMessageBadge(NavigationActivity activity, boolean showBadge) {

        BadgeDrawable badge = activity.getTabBadge("Message");
        InteractionDao interactionDao = new InteractionDao(activity.activityContext);
        ArrayList<Interaction> unreadInteractions = interactionDao.getUnreadInteractions();
        int count = unreadInteractions.size();
        if (showBadge) {
            if (unreadInteractions.size() > 0) {
                badge.setVisible(true);
                badge.clearNumber();
                badge.setBackgroundColor(activity.getResources().getColor(R.color.coral_red));
            } else {
                badge.setVisible(false);
            }
        } else {
            badge.setVisible(false);
        }


    }

    /**
     * Any type other than "Message" returns the chat tab's badge. getOrCreateBadge returns the
     * existing badge when there is one, so repeated calls reuse the same drawable; the field only
     * keeps the most recent one.
     */
    private BadgeDrawable getTabBadge(String type) {
        if (type.equals("Message")) {
            tabBadge = bottomNav.getOrCreateBadge(R.id.action_messages);
        } else {
            tabBadge = bottomNav.getOrCreateBadge(R.id.action_chat);

        }
        return tabBadge;
    }

    /**
     * Opens the chat named by a reminder notification, and only for the "single_user" type. With a
     * contact id extra, it searches cached recent users and passes remainder_id along. Otherwise
     * it takes the id from the "reaminder_notification_stream_id" extra, searches cached streams
     * and uses an empty reminder id. The chat tab is selected first, then OpenChatTask resolves
     * the entity and launches the chat.
     */
    private void handleReminderIntent(Intent remainderNotificationIntent) {
        String remainderType = "", entityArray, idKey = "", userId = "", remainder_id;
        if (remainderNotificationIntent.hasExtra("remainder_notification_type") && remainderNotificationIntent.getStringExtra("remainder_notification_type").equalsIgnoreCase("single_user")) {
            if (remainderNotificationIntent.hasExtra("remainder_notification_contact_id")) {
                idKey = "remainder_notification_contact_id";
                remainderType = "recentUser";
                entityArray = prefs.getString("recent_users", "");
                remainder_id = remainderNotificationIntent.getExtras().getString("remainder_id");
            } else {
                idKey = "reaminder_notification_stream_id";
                entityArray = prefs.getString("recent_streams", "");
                remainderType = "streamUser";
                remainder_id = "";
            }
            userId = remainderNotificationIntent.getStringExtra(idKey);
            //update the selected tab
            int index = fragments.indexOf(connectFragment);
            // Both the pager and the navigation selection are updated; setSelectedItemId behaves
            // like a tap, so navListener also runs and refreshes the badges.
            viewPager.setCurrentItem(index);
            bottomNav.setSelectedItemId(R.id.action_chat);

            new OpenChatTask(entityArray, userId, remainderType, remainder_id).execute();
        }
    }

    /**
     * Order matters in onCreate. Views and helpers are set up first, module settings are read
     * before the fragment list is built, and the pager gets its adapter only once the list is
     * complete. The sync gate further down can finish the activity and return early, which skips
     * the services, tasks, receivers and permission requests that follow it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Asks for dark status bar icons and lets the layout extend behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        connectivityHelper = new NetworkUtils();
        WebSocketManager.getInstance(this).refreshConnection(true);
        activityContext = NavigationActivity.this;
        this.sessionHelper = new ChatUtils(this);
        permissionRequester = new PermissionHelper(this);
        analyticsTracker = new AnalyticsHelper(activityContext);
        timeUtil = new TimeUtils(activityContext);
        bottomNav = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.view_pager);
        callBanner = findViewById(R.id.call_in_progress_banner);
        TextView callBannerTitle = findViewById(R.id.title);
        callTimer = findViewById(R.id.call_timer);
        overlayView = findViewById(R.id.view_overlay);
        try {
            // If the voice SDK is not set up or the user is not valid, the error is logged and
            // sdkAccounts stays null.
            sdkAccounts = BusinessLineManager.getInstance().getSdkAccounts(this);

        } catch (SetupNotDoneException e) {
            e.printStackTrace();
        } catch (NotAValidUserException e) {
            e.printStackTrace();

        }
        // Tapping the dimmed overlay collapses the messages filter panel; the state listener below
        // shows and hides the overlay.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messagesFragment != null) {
                    messagesFragment.toggleFilterContainer();
                }
            }
        });

        callBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (BusinessLineManager.getInstance().isEnabled(NavigationActivity.this)) {
                        BusinessLineManager.getInstance().activate(NavigationActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBanner.setVisibility(View.GONE);
                    callTimer.setVisibility(View.GONE);
                }
            }
        });
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        eventTracker = AnalyticsTracker.getInstance(this.activityContext);
        prefs = new PreferenceStore(NavigationActivity.this).getPreferences();
        moduleConfig = new ModuleStore(NavigationActivity.this).getModules();

        fragments = new ArrayList();

        // With the inbox module on, messages is the first page and the selected tab; otherwise
        // chat is selected. An accessibility announcement names the starting screen either way.
        if (moduleConfig.isInboxModuleEnabled()) {
            messagesFragment = new MessagesFragmentView();
            messagesFragment.setStateListener(new MessagesFragmentView.StateListener() {
                @Override
                public void onStateChanged(MessagesFragmentView.VisibilityState state) {
                    // The overlay fades in when the filter opens. On close, the fade-out starts
                    // but the view is set to GONE right after.
                    if (state == MessagesFragmentView.VisibilityState.STATE_VISIBLE) {
                        overlayView.setVisibility(View.VISIBLE);
                        overlayView.animate().alpha(1.0f);
                    } else {
                        overlayView.animate().alpha(0.0f);
                        overlayView.setVisibility(View.GONE);
                    }
                }
            });
            fragments.add(messagesFragment);
            bottomNav.setSelectedItemId(R.id.action_messages);
            ChatUtils.announceForAccessibility(NavigationActivity.this, "Messages");
        } else {
            bottomNav.setSelectedItemId(R.id.action_chat);
            ChatUtils.announceForAccessibility(NavigationActivity.this, "Chats");
        }

        if (moduleConfig.isChatModuleEnabled()) {
            connectFragment = new ConnectFragmentNew();
            fragments.add(connectFragment);
        }

        try {
            // Any SDK exception leaves hasVoiceDevice false, which means the early-access page is
            // added instead of the calls page.
            String voiceDeviceId = BusinessLineManager.getInstance().getVoiceDeviceId(this);
            hasVoiceDevice = voiceDeviceId != null && !voiceDeviceId.isEmpty();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (hasVoiceDevice) {
            inboundCallFragment = new CallsTabFragment();
            fragments.add(inboundCallFragment);

            BusinessCallFragment outboundCallFragment = new BusinessCallFragment();

        } else {
            earlyAccessFragment = new EarlyAccessFragment();
            fragments.add(earlyAccessFragment);
        }


        // Non-internal users get the status menu item hidden and no status fragment. Internal
        // users get the item shown and the fragment added before the more page.
        if (!isInternalUser()) {
            MenuItem connectTab = bottomNav.getMenu().findItem(R.id.action_updates);
            if (connectTab != null)
                connectTab.setVisible(false);
        } else {
            MenuItem connectTab = bottomNav.getMenu().findItem(R.id.action_updates);
            if (connectTab != null)
                connectTab.setVisible(true);
            feedFragment = new StatusFragment();
            fragments.add(feedFragment);
        }

        // More is always added, and added last, which makes it the final pager page.
        moreFragment = new MoreFragment();
        fragments.add(moreFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        // Menu item views are removed by position. Position 1 is removed before position 0,
        // because removing 0 first would shift the item at 1 down to 0, and the later call would
        // then remove the wrong view.
        if (!moduleConfig.isChatModuleEnabled()) {
            menuView.removeViewAt(1);
        }
        if (!moduleConfig.isInboxModuleEnabled()) {
            menuView.removeViewAt(0);
        }

        // Adding pagers using pager adapter
        NavigationPagerAdapter pagerAdapter = new NavigationPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 matches the largest possible list, so every page stays alive and keeps its
        // state while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);
        try {

            prefs = new PreferenceStore(NavigationActivity.this).getPreferences();
            // A null value removes the key, so the three cached notification payloads are cleared
            // on every launch.
            prefs.edit().putString("branding_notifications_json", null).commit();
            prefs.edit().putString("chat_notifications_json", null).commit();
            prefs.edit().putString("chat_support_notification", null).commit();
            Intent intent = getIntent();
            // Gate: unless sync has completed and the stored "logged_in_verison" is at least 3659,
            // the task closes and SplashActivity opens; the return then skips the rest of
            // onCreate. A missing value reads as 0 and fails the gate. Further down, the stored
            // value is raised to 3659 when no forced change is pending, so later launches pass.
            if (!prefs.getBoolean("sync_completed", false) || prefs.getInt("logged_in_verison", 0) < 3659) {
                finishAndRemoveTask();
                startActivity(new Intent(NavigationActivity.this, SplashActivity.class));
                return;
            } else {

                if (moduleConfig.isInboxModuleEnabled()) {
                    Interaction interaction;
                    // A single-message notification carries "size" equal to 1 and an interaction
                    // id. The interaction is loaded and opened with request code 110, and
                    // onActivityResult hands that result back to the messages fragment. An id not
                    // found in the database opens nothing.
                    if (intent.hasExtra("size") && intent.getExtras().getInt("size") == 1 && intent.hasExtra("interactionID")) {
                        InteractionDao dbHelper = new InteractionDao(this);
                        interaction = dbHelper.getInteractionById(intent.getExtras().getString("interactionID"));
                        if (interaction != null) {

                            AnalyticsTracker.getInstance(this).trackEvent("Message Viewed", "Notification", "");
                            Intent messagesIntent = new Intent(NavigationActivity.this, MessageDetailActivityNew.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("message_detail_intent", interaction);
                            messagesIntent.putExtra("bundle_detail", bundle);
                            messagesIntent.putExtra("show_single_interaction", true);
                            bundle.putSerializable("inbox_type", InteractionRepo.Folder.INBOX);
                            startActivityForResult(messagesIntent, 110);
                        }
                    }
                }
                // Chat routing checks extras in priority order: a direct entity, then
                // "aw_notification_type", then a support notification, then a reminder type. Only
                // the first match is handled.
                if (moduleConfig.isChatModuleEnabled()) {
                    if (intent.hasExtra("entity")) {
                        // A reminder tap clears the stored reminder before the chat opens.
                        if (intent.hasExtra("is_remainder_notification") && intent.getBooleanExtra("is_remainder_notification", false)) {
                            prefs.edit().putString("remainder_notification", null).commit();
                        }
                        Intent chatIntent = new Intent(NavigationActivity.this, ChatActivity.class);
                        EntityJDO entity = intent.getParcelableExtra("entity");
                        chatIntent.putExtra("entity", entity);
                        startActivity(chatIntent);
                    } else if (intent.hasExtra("aw_notification_type")) {
                        int index = fragments.indexOf(connectFragment);
                        viewPager.setCurrentItem(index);
                        bottomNav.setSelectedItemId(R.id.action_chat);
                        if (intent.getStringExtra("aw_notification_type").equalsIgnoreCase("single_user")) {
                            String entityArray, idKey, userId, type, remainderId = "";
                            // The key "aw_notification_contacT_id" is used exactly as spelled.
                            // When it is present, the id is looked up among recent users;
                            // otherwise it is looked up among recent streams.
                            if (intent.hasExtra("aw_notification_contacT_id")) {
                                idKey = "aw_notification_contacT_id";
                                type = "recentUser";
                                entityArray = prefs.getString("recent_users", "");
                                remainderId = intent.getExtras().getString("remainder_id");
                            } else {
                                idKey = "aw_notification_stream_id";
                                entityArray = prefs.getString("recent_streams", "");
                                type = "streamUser";
                            }
                            userId = intent.getStringExtra(idKey);
                            new OpenChatTask(entityArray, userId, type, remainderId).execute();
                        } else {
                            // The connect fragment directly follows the messages fragment in the
                            // list, so its index is 1 with the inbox module and 0 without it, the
                            // same value indexOf would give.
                            int index1 = moduleConfig.isInboxModuleEnabled() ? 1 : 0;
                            viewPager.setCurrentItem(index1);
                        }
                    } else if (intent.hasExtra("support_notification")) {
                        int index = fragments.indexOf(connectFragment);
                        viewPager.setCurrentItem(index);
                        bottomNav.setSelectedItemId(R.id.action_chat);
                        openSupportChat();
                    } else if (intent.hasExtra("remainder_notification_type")) {
                        handleReminderIntent(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // This block is skipped when the launch intent carries "is_it_from_sync_activity".
            // Otherwise, while online, branding sync is queued with WorkManager from a Timer
            // thread after one second, and the chat API sync service is started.
            if (!getIntent().hasExtra("is_it_from_sync_activity")) {
                if (moduleConfig.isInboxModuleEnabled()) {


                    if (connectivityHelper.isNetworkAvailable(activityContext)) {
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                OneTimeWorkRequest refreshRequest = new OneTimeWorkRequest.Builder(BrandingSyncService.class).build();
                                WorkManager.getInstance(activityContext).enqueue(refreshRequest);
                            }
                        }, 1000);
                    }

                }
                if (moduleConfig.isChatModuleEnabled()) {
                    if (connectivityHelper.isNetworkAvailable(activityContext)) {
                        Intent serviceIntent = new Intent(NavigationActivity.this, AWAPISyncService.class);
                        startService(serviceIntent);
                    }
                }
            }

            // The retry service starts whenever the device is online, whatever the launch source.
            if (connectivityHelper.isNetworkAvailable(activityContext)) {
                Intent serviceIntent = new Intent(NavigationActivity.this, RetryHttpRequestService.class);
                startService(serviceIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The verification check repeats on each launch until the account is flagged as verified.
        // The task's result shows or dismisses the welcome dialog.
        if (!prefs.getBoolean("is_account_verified", false)) {
            if (connectivityHelper.isNetworkAvailable(activityContext)) {
                new NavigationActivity.AccountVerifyTask().execute();
            }
        }
        // These three run in parallel on the thread pool. Tasks started with plain execute(), such
        // as AccountVerifyTask and TimeZoneTask, run one after another on AsyncTask's serial
        // executor.
        if (connectivityHelper.isNetworkAvailable(activityContext)) {
            new FetchUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new TeleportClaimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new AwHoursTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // SMS permission is fetched again only while the brand is flagged as blocked;
        // SmsAllowedTask saves the server's answer.
        if (prefs.getBoolean("is_sms_blocked_for_this_brand", false)) {
            new SmsAllowedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionExpiredReceiver,
                new IntentFilter("session_expired"));

        // Each action registered here must have a matching branch in actionReceiver to take
        // effect. Registering "session_expired" here as well as with sessionExpiredReceiver makes
        // both of them run.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_USER_VAL_COMPLETED");
        intentFilter.addAction("ACTION_CALL_STATE_CHANGED");
        intentFilter.addAction("user_current_status");
        intentFilter.addAction("phone_number_verification");
        intentFilter.addAction("admin_access_changed");
        intentFilter.addAction("message_updated");
        intentFilter.addAction("force_logout_enabled");
        intentFilter.addAction("role_sync");
        intentFilter.addAction("password_reset_sync");
        intentFilter.addAction("session_expired");
        intentFilter.addAction("interaction_updated");
        intentFilter.addAction("ACTION_CALL_TIMER");
        intentFilter.addAction("network_change_listenet");
        intentFilter.addAction("mfa_enabled");
        intentFilter.addAction("track_user_info");
        intentFilter.addAction("action_re_sync");

        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver,
                intentFilter);

        prefs.edit().putString("remainder_notification", null).commit();

        String currVersion = String.valueOf(prefs.getInt("logged_in_verison", 0));

        // A pending forced change shows the blocking alert and leaves the stored version
        // unchanged. Otherwise the version is set to exactly 3659, which satisfies the sync gate
        // above on later launches.
        if (prefs.getBoolean("force_change_enabled", false)) {
            AlertDialogContent content = new AlertDialogContent(activityContext.getResources().getString(R.string.alert_title),
                    activityContext.getResources().getString(R.string.alert_message), activityContext.getResources().getString(R.string.alert_force_change), false);
            alertHelper.showAlertDialog(NavigationActivity.this, content);
        } else {
            if (prefs.getInt("logged_in_verison", 0) != 3659) {
                prefs.edit().putInt("logged_in_verison", 3659).apply();
            }
        }

        // An empty intent sends the baseline tracking payload, with none of the optional
        // intent-driven fields.
        new TrackUserInfoTask(new Intent()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        sessionHelper.checkInAppReview();
        if (appUpdateManager == null)
            appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        // Update availability is checked at creation and again on each resume; the success
        // adapters pass the AppUpdateInfo on to the static update handlers.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new TaskCallbackAdapter(this));


        // The time zone is fetched once and saved; after that, a stored value skips the request.
        if (prefs.getString("time_zone", "").isEmpty()) {
            new TimeZoneTask().execute();
        }
        /*    requesting permissions    */

        if (!getResources().getString(R.string.app_name).equalsIgnoreCase("product.example") && prefs.getBoolean("is_first_time_permission", true)) {
            // READ_PHONE_STATE is requested only on API 23 and above, only when the app name is
            // not "product.example", and only while the first-time flag is set. The flag is
            // cleared right after the request whatever the user answers, so CALL_PHONE on API 33
            // and above is also asked just on that first launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionRequester.ensurePermission(1024, Manifest.permission.READ_PHONE_STATE);
                prefs.edit().putBoolean("is_first_time_permission", false).apply();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                permissionRequester.ensurePermission(2001, "android.permission.CALL_PHONE");
        }

        // Two-step authentication is announced at start-up when the flag is stored; the
        // "mfa_enabled" broadcast shows the same dialog later.
        if (prefs.getBoolean("mfa_enabled", false)) {

            alertHelper.showTwoStepAuthDialog(NavigationActivity.this);
        }
// for in inboundand out bound call permissions
        if (!getResources().getString(R.string.app_name).equalsIgnoreCase("product.example")) {
            // The incoming-call permission explanation shows once each time the
            // "need_incoming_call_permission" flag is set. The title is the stored popup text, a
            // '|' separator and a fixed question. The flag is then cleared and the missed-call
            // count reset to 0.
            PermissionHelper permissionInfoHelper = new PermissionHelper(this);
            boolean needIncomingCallPermission = prefs.getBoolean("need_incoming_call_permission", false);
            // For incoming call permission
            if (prefs.getBoolean("need_incoming_call_permission", false)) {
                String title = prefs.getString("incoming_call_permission_popup", "");

                title += "|" + "Allow access to your phone system's status to notify you about incoming calls?";
                permissionInfoHelper.showPermissionInfoDialog(1024, title, Manifest.permission.READ_PHONE_STATE);
                prefs.edit()
                        .putBoolean("need_incoming_call_permission", false)
                        .putInt("missed_incoming_call_count", 0)
                        .apply();

            }
        }

        // For notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissionRequester.ensurePermission(1025, Manifest.permission.POST_NOTIFICATIONS);

        // Each file token task runs only while its stored token is empty, so a failed fetch is
        // retried on the next creation.
        if (prefs.getString("file_access_token", "").isEmpty()) {
            new FileAccessTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (prefs.getString("branding_file_access_token", "").isEmpty()) {
            new BrandingTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

    }

    // Stores and returns the number of unread interactions.
    public final int refreshUnreadCount() {
        // Counts unread interactions from the database and writes the count with commit, a
        // synchronous write, so it has been saved by the time the value is returned.
        InteractionDao interactionDao = new InteractionDao(activityContext);
        ArrayList<Interaction> unreadInteractions = interactionDao.getUnreadInteractions();
        prefs.edit().putInt("UNREAD_INTERACTION_COUNT", unreadInteractions.size()).commit();
        int count = unreadInteractions.size();
        return count;
    }


    /**
     * OK results for 110 go to the messages fragment and for 111 to the more fragment. The update
     * request code is then checked separately for cancel and failure, whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 110:
                    messagesFragment.onActivityResult(requestCode, resultCode, data);
                    break;

                case 111:
                    moreFragment.onActivityResult(requestCode, resultCode, data);
                    break;

                case FLEXIBLE_APP_UPDATE_REQ_CODE:
                    if (flexibleUpdateInProgress) {
                        Toast.makeText(this, "Downloading app", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Downloading app", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
        // Cancelling an immediate update, where flexibleUpdateInProgress is false, calls
        // finishAffinity and closes every activity in the task, so the app cannot be used without
        // updating. Cancelling a flexible update is only logged. Result code 1 is shown and logged
        // as a failed update.
        if (requestCode == FLEXIBLE_APP_UPDATE_REQ_CODE) {

            if (resultCode == Activity.RESULT_CANCELED) {
                if (flexibleUpdateInProgress) {
                    eventTracker.trackEvent("In App Update", "Cancelled flexible update", "");
                } else {
                    finishAffinity();
                    eventTracker.trackEvent("In App Update", "Cancelled immediate update", "");
                }
            } else if (resultCode == 1) {
                Toast.makeText(this, "App Update failed RESULT_IN_APP_UPDATE_FAILED", Toast.LENGTH_SHORT).show();
                if (flexibleUpdateInProgress) {
                    eventTracker.trackEvent("In App Update", "Failed flexible update", "");
                } else {
                    eventTracker.trackEvent("In App Update", "Failed immediate update", "");
                }

            }
        }
    }

    @Override
    public void onBackPressed() {

        int moreTabIndex = fragments.indexOf(moreFragment);
        // On the more page with entries in the fragment back stack, one entry is popped instead of
        // leaving the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && (viewPager.getCurrentItem() == moreTabIndex)) {
            getSupportFragmentManager().popBackStack();
        } else {

            // The messages fragment gets first chance to consume the press. If it does not, or the
            // inbox module is off, the activity and its affinity stack finish.
            if (messagesFragment == null || !messagesFragment.handleBackPress()) {
                super.onBackPressed();
                finishAffinity();
            }
        }

    }

    /**
     * Unregisters both local receivers and, when an update manager exists, the install listener
     * registered for flexible updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (appUpdateManager != null)
            appUpdateManager.unregisterListener(installListener);

    }


    /**
     * For an activity that is already running, only reminder notifications are routed. setIntent
     * is not called here, so getIntent keeps returning the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("remainder_notification_type")) {
            this.handleReminderIntent(intent);
        }
    }

    public void onProfileClicked(View view) {
        feedFragment.onProfileClicked(view);
    }

    /**
     * Codes 1024, 1025 and 2001 match the phone-state, notification and call-phone requests made
     * in onCreate. For each of them a denial opens the settings dialog for the first permission.
     * 2002 goes to the calls fragment when one exists, and 3003 and 3004 go to the status
     * fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted;
        switch (requestCode) {
            case 1024:
                // Permission counts as granted unless some result is DENIED, so an empty result
                // array from an interrupted request counts as granted and shows no dialog.
                granted = true;

                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }

                if (!granted) {
                    permissionRequester.showSettingsDialog(permissions[0]);
                }
                break;
            case 1025:
                granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    permissionRequester.showSettingsDialog(permissions[0]);
                }
                break;
            case 2001:
                granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    permissionRequester.showSettingsDialog(permissions[0]);
                }
                break;
            case 2002:
                if (inboundCallFragment != null)
                    inboundCallFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 3003:
            case 3004:
                feedFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appUpdateManager == null)
            appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        // Creates the update manager if needed, then re-checks for updates on every resume, which
        // is how a finished download is detected after returning to the app.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new CallbackAdapter(this));

        try {
            // The banner shows whenever the business line is enabled, and the timer stays hidden
            // until the next "ACTION_CALL_TIMER" broadcast. Tapping the banner activates the
            // business line. An SDK exception hides both views.
            if (BusinessLineManager.getInstance().isEnabled(this)) {
                callBanner.setVisibility(View.VISIBLE);
                callTimer.setVisibility(View.GONE);
            } else {
                callBanner.setVisibility(View.GONE);
                callTimer.setVisibility(View.GONE);
            }

            //Clearing all notification on app open
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted each time the screen resumes.
            notificationManager.cancelAll();
        } catch (Exception exception) {
            exception.printStackTrace();
            callBanner.setVisibility(View.GONE);
            callTimer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Decides whether the verification welcome dialog is needed: it returns true only when the
     * server reports the account as not verified and the owner-email request returns status true.
     * Every other path, including JSON errors, returns false, and false dismisses any open welcome
     * dialog.
     */
    private final class AccountVerifyTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(Void... params) {

            try {
                JSONObject verifyObject = sessionHelper.checkAccountVerified();
                if (verifyObject != null && verifyObject.has("accountVerified")) {
                    if (!verifyObject.getBoolean("accountVerified")) {
                        JSONObject response = sessionHelper.verifyOwnerEmail();
                        if (response != null && response.has("status")) {
                            if (response.getBoolean("status")) {
                                return true;
                            }
                        }
                    }
                }

            } catch (JSONException jsonException) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(jsonException);
                jsonException.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean showDialog) {
            super.onPostExecute(showDialog);
            showWelcomeDialog(NavigationActivity.this, showDialog);

        }
    }

    /**
     * Fetches notification preferences with a bearer token. A 200 body goes to MuteResponseHandler
     * on the background thread; other statuses and IO errors change nothing apart from the error
     * report.
     */
    final class FetchUserDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpHelper httpHelper = null;
            try {
                String authToken = prefs.getString("fullAuth_accessToken", "");

                httpHelper = new HttpHelper();
                httpHelper.setURL(ApiEndpoints.notificationPrefUrl);
                httpHelper.setRequestMethod(HttpMethod.GET);
                httpHelper.setPayload(null);
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + authToken);
                httpHelper.setHeaders(header);
                httpHelper = HttpSender.execute(httpHelper);
                if (httpHelper.getResponseStatusCode() == 200) {
                    String response = httpHelper.getResponseData();
                    MuteResponseHandler muteCallback = new MuteResponseHandler(NavigationActivity.this);
                    muteCallback.handle(httpHelper.getResponseData());

                }
            } catch (IOException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Stores a value under "teleport_claim_id". It prefers the first room name from the
     * current-account response and otherwise builds a fallback from stored profile fields.
     */
    final class TeleportClaimTask extends AsyncTask<Void, Void, HttpHelper> {
        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper accountResponse = null;
            try {
                accountResponse = ApiRequests.getCurrentAccount(prefs.getString("fullAuth_accessToken", ""));
            } catch (IOException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return accountResponse;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);
            boolean flag = true;
            try {
                // The server value is used only for a 200 or 201 status, "success" status, a
                // "data" key and a non-empty top-level "room_names" array; the first entry is
                // saved and the fallback is skipped.
                if (httpHelper != null && (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201)) {
                    JSONObject response = new JSONObject(httpHelper.getResponseData());
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        if (response.has("data")) {
                            if (response.has("room_names")) {
                                JSONArray roomNameArray = response.getJSONArray("room_names");
                                if (roomNameArray.length() > 0) {
                                    prefs.edit().putString("teleport_claim_id", roomNameArray.getString(0)).apply();
                                    flag = false;
                                }

                            }
                        }
                    }
                }
            } catch (JSONException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            // Fallback built from the package-named preferences file: account name plus '/', first
            // name, then the first letter of the last name passed through capitalizeWords, with
            // all spaces removed. For example, account "North Team", first "Alex" and last "ray"
            // give "NorthTeam/Alex" followed by that initial. If all three are empty,
            // "account_id/id" is used, which is just "/" when those values are empty too.
            if (flag) {
                new ChatUtils();
                SharedPreferences preferences = getSharedPreferences(NavigationActivity.this.getPackageName(), MODE_PRIVATE);
                StringBuilder claimId = new StringBuilder();
                String value = preferences.getString("account_name", "");
                if (!TextUtils.isEmpty(value)) {
                    claimId.append(value);
                    claimId.append("/");
                }
                value = preferences.getString("first_name", "");
                if (!TextUtils.isEmpty(value)) {
                    claimId.append(value);
                }
                value = preferences.getString("last_name", "");
                if (!TextUtils.isEmpty(value)) {
                    claimId.append(ChatUtils.capitalizeWords(value.substring(0, 1)));
                }
                if (TextUtils.isEmpty(claimId)) {
                    claimId.append(preferences.getString("account_id", "") + "/" + preferences.getString("id", ""));
                }
                prefs.edit().putString("teleport_claim_id", claimId.toString().replaceAll(" ", "")).apply();
            }
        }
    }

    /**
     * Loads the member's working hours. The user id is captured in the constructor on the UI
     * thread and used for both the request and the parsing.
     */
    private final class AwHoursTask extends AsyncTask<Void, Void, HttpHelper> {
        String userId;

        AwHoursTask() {
            userId = prefs.getString("id", "");
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                httpHelper = ApiRequests.getMemberByType(prefs.getString("fullAuth_accessToken", ""), userId, false);
            } catch (Exception e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return httpHelper;

        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {

            super.onPostExecute(httpHelper);
            try {
                if (httpHelper != null) {
                    if (httpHelper.getResponseStatusCode() == 200) {
                        String response = httpHelper.getResponseData();
                        JSONObject jsonObject = new JSONObject(response);
                        // Requires data.awhours in the response; if either object is missing, a
                        // JSONException is reported. Only when weekDayConfig is present is the
                        // whole response passed on for parsing.
                        JSONObject memberProfile = jsonObject.getJSONObject("data").getJSONObject("awhours");
                        if (memberProfile.has("weekDayConfig")) {
                            sessionHelper.parseWorkingHours(userId, jsonObject);
                        }
                    }
                }
            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
        } }

    /**
     * Asks the server whether SMS is allowed for this account and brand. A 200 with the key saves
     * both the flag and the raw JSON. A 200 without it saves false. Other statuses leave the
     * stored values unchanged.
     */
    private final class SmsAllowedTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                ApiRequests2 apiRequests = new ApiRequests2();
                httpHelper = apiRequests.fetchByAccountPin(prefs.getString("account_id", ""), prefs.getString("brand_id", ""), prefs.getString("fullAuth_accessToken", ""));
                String result = new ObjectMapper().writeValueAsString(httpHelper);
                String content = httpHelper.getResponseData();
            } catch (IOException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return httpHelper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);
            try {
                // A null helper from a failed request throws here, and the generic catch absorbs
                // it, leaving preferences unchanged.
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject response = new JSONObject(httpHelper.getResponseData());
                    if (response.has("sms_communication_allowed")) {
                        prefs.edit()
                                .putBoolean("sms_communication_allowed", response.getBoolean("sms_communication_allowed"))
                                .putString("sms_communication_object", httpHelper.getResponseData())
                                .apply();
                    } else {
                        prefs.edit().putBoolean("sms_communication_allowed", false).apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A concrete subclass keeps the generic EntityJDO type available at runtime, so Jackson can
     * build the right type from JSON.
     */
    static final class EntityTypeReference extends com.fasterxml.jackson.core.type.TypeReference<EntityJDO> {
    }

    /**
     * Fetches the member record and saves data.awhours.timezone as "time_zone". onCreate runs it
     * only while no time zone is stored, and any missing key or error is reported without saving.
     */
    private final class TimeZoneTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                httpHelper = ApiRequests.getMemberByType(prefs.getString("fullAuth_accessToken", ""), prefs.getString("id", ""), false);
            } catch (Exception e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return httpHelper;

        }

        @Override
        protected void onPostExecute(HttpHelper response) {
            super.onPostExecute(response);
            try {
                if (response != null && response.getResponseStatusCode() == 200) {
                    String responseString = response.getResponseData();
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONObject awHoursObject = dataObject.getJSONObject("awhours");
                    String timeZone = awHoursObject.getString("timezone");
                    prefs.edit().putString("time_zone", timeZone).apply();
                } else if (response != null) {
                    int errorCode = response.getResponseStatusCode();
                }
            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
        }
    }


    /**
     * Requests a file access token with the bearer token. On an "ok" response, data.authToken is
     * saved under "file_access_token" with saveValue, which takes the value first and the key
     * second.
     */
    private final class FileAccessTokenTask extends AsyncTask<Void, Void, HttpHelper> {
        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper headerResponse = null;
            try {
                String token = prefs.getString("fullAuth_accessToken", "");
                HttpHelper httpHelper = new HttpHelper();
                httpHelper.setURL(ApiEndpoints.fileAuthTokenUrl);
                httpHelper.setRequestMethod(HttpMethod.GET);
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + token);
                httpHelper.setHeaders(header);
                headerResponse = HttpSender.execute(httpHelper);


            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
            return headerResponse;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);
            try {

                // A null helper or a non-JSON body throws and is reported. The token stays empty,
                // so onCreate tries again on the next creation.
                JSONObject response = new JSONObject(httpHelper.getResponseData());
                if (response.getBoolean("ok")) {
                    String token = response.getJSONObject("data").getString("authToken");
                    new PreferenceStore(activityContext).saveValue(token, "file_access_token");
                }

            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Sends the full auth token and the asset account id to fetchProfile. A 200 response with a
     * "token" key has that token saved as "branding_file_access_token".
     */
    private final class BrandingTokenTask extends AsyncTask<Void, Void, HttpHelper> {
        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                ApiRequests2 apiRequests2 = new ApiRequests2();
                String fileAccessToken = prefs.getString("fullAuth_accessToken", "");
                String assetAccountId = prefs.getString("asset_account_id", "");
                httpHelper = apiRequests2.fetchProfile(fileAccessToken, assetAccountId);

            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
            return httpHelper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);
            try {
                if (httpHelper != null) {
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject response = new JSONObject(httpHelper.getResponseData());
                        if (response.has("token")) {
                            String token = response.getString("token");
                            new PreferenceStore(activityContext).saveValue(token, "branding_file_access_token");
                        }
                    }
                }

            } catch (Exception ex) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to resend the verification mail. It succeeds only on a 200 or 201 whose JSON
     * has "success" true; any other outcome, including IO or JSON errors, shows an error toast.
     */
    final class ValidateAccountTask extends AsyncTask<Void, Void, Boolean> { // Params, Progress, Result

        String assetAccountID, brandID, accessToken;

        public ValidateAccountTask() {
            assetAccountID = prefs.getString("asset_account_id", "");
            brandID = prefs.getString("brand_id", "");
            accessToken = prefs.getString("fullAuth_accessToken", "");
        }

        @Override
        protected Boolean doInBackground(Void... voids) { // Param
            Boolean success = false;
            try {
                ApiRequests2 apiRequests = new ApiRequests2();
                HttpHelper httpHelper = apiRequests.sendVerificationMail(assetAccountID, brandID, accessToken);
                if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                    JSONObject response = new JSONObject(httpHelper.getResponseData());
                    if (response.has("success") && response.getBoolean("success")) {
                        success = true;
                    }
                }
            } catch (IOException | JSONException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) { // Result
            super.onPostExecute(success);
            if (!success) {
                alertHelper.showToast(activityContext, "Error occurred Please try again");
            }
        }
    }

    /**
     * Posts the tracking payload built from the given intent. The response is not used after the
     * request, and IO errors are reported.
     */
    private final class TrackUserInfoTask extends AsyncTask<Void, Void, HttpHelper> {

        Intent intent;

        public TrackUserInfoTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper response = null;
            try {
                ApiRequests2 apiRequests = new ApiRequests2();
                String param = buildTrackingJson(NavigationActivity.this, intent);
                response = apiRequests.postWithServerToken(param, prefs.getString("fullAuth_accessToken", ""), false);
                String result = new ObjectMapper().writeValueAsString(response);
                String responseData = response.getResponseData();
            } catch (IOException e) {
                int userCodeError = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return response;
        }
    }

    /**
     * Builds the user-tracking JSON: identity, device and app version fields at the top level,
     * plus a "customFields" object with brand, time zone, voice registration and permission
     * states. Optional fields come from the intent. If anything throws, the fields added so far
     * are still returned, down to "{}".
     */
    static String buildTrackingJson(NavigationActivity activity, Intent intent) {
        JSONObject trackingJson = new JSONObject();
        try {
            String brandId = activity.prefs.getString("brand_id", "");
            JSONObject customFeilds = new JSONObject();

            customFeilds.put("brandId", brandId);
            customFeilds.put("uniquePin", activity.prefs.getString("asset_account_id", ""));
            String brandName = BrandResolver.BRAND_NAMES.get(brandId);
            customFeilds.put("brandName", brandName);
            customFeilds.put("timezone", activity.prefs.getString("time_zone", ""));
            customFeilds.put("deviceRegForInboundCall", activity.hasVoiceDevice);
            customFeilds.put("cameraPermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            // Photo and video permission flags are both derived from WRITE_EXTERNAL_STORAGE.
            customFeilds.put("photoPermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            customFeilds.put("videoPermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            customFeilds.put("microphonePermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            customFeilds.put("contactPermission", ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
            customFeilds.put("notificationPermission", NotificationManagerCompat.from(
                    activity.activityContext).areNotificationsEnabled());
            if (intent != null && intent.hasExtra("early_access_sent")) {
                customFeilds.put("earlyAccess", true);
            }

            String notification = activity.prefs.getString("global_settings", "");
            if (notification == null || notification.equals("")) {
                notification = "";
            }
            // The stored "FOCUS" value, matched without regard to case, is reported as "Focus
            // Mode"; any other value is sent as stored, and a missing value as "".
            if (notification.equalsIgnoreCase("FOCUS")) {
                notification = "Focus Mode";
            }
            customFeilds.put("notification", notification);

            if (intent != null && intent.hasExtra("notification_update_time")) {
                customFeilds.put("notificationUpdatedDate", intent.getLongExtra("notification_update_time", 0l));
            }

            if (intent != null && intent.hasExtra("register_for_notification")) {
                customFeilds.put("deviceRegForNotification", intent.getBooleanExtra("register_for_notification", true));
            }

            trackingJson.put("projectId", BrandResolver.getProjectId(brandId));
            trackingJson.put("firstName", activity.prefs.getString("first_name", ""));
            // A stored last name of the literal text "null", in any case, is sent as an empty
            // string.
            String lastName = activity.prefs.getString("last_name", "").equalsIgnoreCase("null") ? "" : activity.prefs.getString("last_name", "");
            trackingJson.put("lastName", lastName);
            trackingJson.put("email", activity.prefs.getString("user_login", ""));
            trackingJson.put("userId", activity.prefs.getString("id", ""));
            trackingJson.put("androidDevice", Build.MODEL);
            trackingJson.put("androidAppVersion", "7.2.2.20250506");
            trackingJson.put("androidOSVersion", Build.VERSION.RELEASE);
            trackingJson.put("lastSeenTime", SplashActivity.lastSyncTime);
            trackingJson.put("customFields", customFeilds);
            String trackingData = trackingJson.toString();
        } catch (Exception e) {
            int userCodeError = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return trackingJson.toString();
    }

    /**
     * Resolves a contact or stream by id off the UI thread, then opens ChatActivity with it. The
     * constructor fixes the cached JSON to search, the id, the lookup type and the reminder id
     * passed to the chat.
     */
    private final class OpenChatTask extends AsyncTask<Void, Void, EntityJDO> { // Params, Progress, Result

        String entityArray, userId, type, remainderId;
        ApiRequests chatApi;
        EntityJDO contact;

        OpenChatTask(String entities, String id, String type, String remainderId) {
            entityArray = entities;
            userId = id;
            this.type = type;
            chatApi = new ApiRequests();
            this.remainderId = remainderId;
        }

        @Override
        protected EntityJDO doInBackground(Void... voids) {
            // This is a substring test on the cached JSON. If it matches but the ID is not a map
            // key, the database and network are tried next.
            if (entityArray.contains(userId)) {
                try {
                    HashMap<String, EntityJDO> entities = new ObjectMapper().readValue(entityArray, new EntityMapTypeReference());
                    if (entities != null && entities.containsKey(userId)) {
                        return entities.get(userId);
                    }
                } catch (Exception e) {
                    int userCodeError = SentryReporting.NO_ERROR_CODE;
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            }
                // "recentUser" ids are read from VoiceStorage and stream ids from EntityDatabase.
                // The network fetch is tried only when that lookup finds nothing, the device is
                // online and the id is not blank, and it may itself return null.
                if (type.equals("recentUser")) {
                    contact = new VoiceStorage(NavigationActivity.this).getEntity(userId);
                } else {
                    contact = new EntityDatabase(NavigationActivity.this).getEntity(userId);
                }
                if (contact != null) {
                    return contact;
                } else if (connectivityHelper.isNetworkAvailable(activityContext) && userId != null && !userId.trim().equals("")) {
                    if (type.equals("recentUser")) {
                        contact = chatApi.fetchContact(NavigationActivity.this, userId);
                    } else {
                        contact = chatApi.fetchStream(NavigationActivity.this, userId);
                    }
                    return contact;
                }

            return null;
        }

        @Override
        protected void onPostExecute(EntityJDO entity) {
            super.onPostExecute(entity);
            // A live entity held by WebSocketManager for this id takes precedence, taking over the
            // resolved entity's recent-chat data when there is one. This way a chat can still open
            // when every lookup failed but the socket cache has the entity.
            EntityJDO rtmContact = WebSocketManager.userEntities.get(userId);
            if (rtmContact != null) {
                if (entity != null) {
                    rtmContact.setRtmRecentJDO(entity.getRtmRecentJDO());
                }
                entity = rtmContact;
            }
            if (entity != null) {
                Intent chatIntent = new Intent(NavigationActivity.this, ChatActivity.class);
                chatIntent.putExtra("entity", entity);
                chatIntent.putExtra("remainder_id", remainderId);
                NavigationActivity.this.startActivity(chatIntent);
            }
        }
    }

    /**
     * An install status of 11 leads to the restart dialog here, as it does in handleInstallState.
     * The updateDownloaded flag keeps the two paths from showing it twice, and the dialog is
     * posted to the UI thread.
     */
    public static void handleAppUpdateStatus(NavigationActivity activity, com.google.android.play.core.appupdate.AppUpdateInfo updateInfo) {
        if (updateInfo.installStatus() == 11 && !activity.updateDownloaded) {
            activity.updateDownloaded = true;
            activity.runOnUiThread(() -> {
                showRestartDialog(activity);
            });
        }
    }

    /**
     * Chooses between an immediate and a flexible update prompt when availability is 2. The
     * immediate prompt takes precedence. The flexible prompt is rate-limited by the last version
     * prompted for and the date of the last reminder, both kept in preferences.
     */
    public static void checkInAppUpdate(NavigationActivity activity, com.google.android.play.core.appupdate.AppUpdateInfo updateInfo) {

        int dayLeft = 0;
        int snackbarVersionRejected = updateInfo.availableVersionCode();
        int lastSnackbarVersion = activity.prefs.getInt("existing_app_version", 3659);
        // With no reminder date stored, dayLeft is 3, which is not above 5. Otherwise it is the
        // whole days elapsed: a date stored 518,400,000 ms earlier gives 518,400,000 / 86,400,000
        // = 6, which allows a repeat prompt.
        dayLeft = activity.prefs.getLong("update_reminder_date", 0) == 0 ? 3 : (int) ((activity.timeUtil.getServerTime() - activity.prefs.getLong("update_reminder_date", 0)) / (1000 * 60 * 60 * 24));

        // Check update availability
        if (updateInfo.updateAvailability() == 2) {
            activity.eventTracker.trackEvent("In App Update", "Update Available", "");

            // The immediate flow runs when type 1 is allowed and any of these holds: the stored
            // force version exceeds 3659, the available code is at least 5 above 3659, or the
            // client is 30 or more days stale. For example, 3664 - 3659 = 5 qualifies, while 3663
            // gives 4 and relies on the other two conditions.
            if (updateInfo.isUpdateTypeAllowed(1) && (activity.prefs.getInt("force_update_version", 0) > 3659
                    || (updateInfo.availableVersionCode() - 3659) >= 5 ||
                    (updateInfo.clientVersionStalenessDays() != null && updateInfo.clientVersionStalenessDays() >= 30))) {
                try {
                    activity.prefs.edit().putInt("existing_app_version", snackbarVersionRejected).apply();
                    activity.eventTracker.trackEvent("In App Update", "Showing immediate update", "");
                    activity.appUpdateManager.startUpdateFlowForResult(updateInfo, 1, activity, FLEXIBLE_APP_UPDATE_REQ_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (updateInfo.isUpdateTypeAllowed(0) && (snackbarVersionRejected != lastSnackbarVersion || dayLeft > 5)) {
                activity.prefs.edit().putInt("existing_app_version", snackbarVersionRejected).apply();
                // The install listener is registered before the flow starts, so download and
                // install states reach handleInstallState.
                activity.appUpdateManager.registerListener(activity.installListener);
                try {
                    activity.flexibleUpdateInProgress = true;
                    activity.prefs.edit().putLong("update_reminder_date", activity.timeUtil.getServerTime()).apply();
                    activity.eventTracker.trackEvent("In App Update", "Showing flexible update", "");
                    activity.appUpdateManager.startUpdateFlowForResult(updateInfo, 0, activity, FLEXIBLE_APP_UPDATE_REQ_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Creates the update manager on first use, then asks for fresh update info; the network-change
     * broadcast uses this to re-check.
     */
    static void requestAppUpdateInfo(NavigationActivity activity) {
        if (activity.appUpdateManager == null)
            activity.appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(activity);
        activity.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new TaskCallbackAdapter(activity));

    }

    /**
     * Status 11 shows the restart dialog once, guarded by updateDownloaded. Status 4 unregisters
     * the install listener, creating a manager first if none exists so the call has something to
     * act on.
     */
    public static void handleInstallState(NavigationActivity activity, InstallState state) {
        if (state.installStatus() == 11) {
            if (!activity.updateDownloaded) {
                activity.updateDownloaded = true;
                activity.runOnUiThread(() -> {
                    showRestartDialog(activity);
                });
            }
        } else if (state.installStatus() == 4) {
            if (activity.appUpdateManager != null)
                activity.appUpdateManager.unregisterListener(activity.installListener);
            else {
                activity.appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(activity);
                activity.appUpdateManager.unregisterListener(activity.installListener);
            }
        }

    }


    /**
     * Notify the user that a new version of the app is downloaded.
     */
    public static void showRestartDialog(NavigationActivity activity) {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity.activityContext);
        ab.setMessage("Need to restart app").setTitle("App updated");
        // Both buttons hand the activity to their listener classes, which decide whether to
        // restart or dismiss.
        ab.setPositiveButton("Restart", new NavigationDialogClickListener(activity));
        ab.setNegativeButton("Later", new NavigationExitDialogListener(activity));
        ab.show();
    }

    public void cheerFeedClickEvent(View v) {
        feedFragment.cheerFeed(v);
    }

    public void quoteFeedClickEvent(View v) {
        feedFragment.openQuoteComments(v);
    }
    public void showImageClickEvent(View v) {
        feedFragment.openAttachmentImages(v);
    }

    /**
     * Shows or hides the full-screen verification dialog. The dialog is created once and reused.
     * It cannot be cancelled by back or by outside touches, and its resend button gets a listener
     * bound to this activity. Passing false dismisses it if it exists.
     */
    static void showWelcomeDialog(NavigationActivity activity, boolean show) {
        if (show) {
            if (activity.welcomeDialog == null) {
                activity.welcomeDialog = new Dialog(activity.activityContext, R.style.CustomDialog);
                activity.welcomeDialog.setContentView(R.layout.layout_verfication_view);
            }
            // An already visible dialog is left alone, so the layout and listeners are not rebuilt
            // while it is on screen.
            if (activity.welcomeDialog.isShowing()) {
                return;
            }
            activity.welcomeDialog.setContentView(R.layout.layout_verfication_view);
            Window dialogWindow = activity.welcomeDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            activity.welcomeDialog.setCancelable(false);
            activity.welcomeDialog.setCanceledOnTouchOutside(false);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.welcomeDialog.findViewById(R.id.tv_resend_verifaction_mail_button).setOnClickListener(new ResendVerificationClickListener(activity));
            LatoTextView verficationText = activity.welcomeDialog.findViewById(R.id.tv_verification_text);
            // The message names the stored owner email, or shows nothing at that spot when none is
            // stored.
            verficationText.setText("Welcome! A verification email has been \n sent to " + activity.prefs.getString("owner_email", "") + "\n To activate your account and begin \n recieving messages. Please click \n the \u201cActivate\u201d button in the email.");
            activity.welcomeDialog.show();

        } else {
            if (activity.welcomeDialog != null) {
                activity.welcomeDialog.dismiss();
            }
        }

    }

}
