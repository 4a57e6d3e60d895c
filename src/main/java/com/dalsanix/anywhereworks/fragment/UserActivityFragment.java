/*
 * Shows one contact's activity as a scrolling list, taking one of several paths chosen from the
 * EntityJDO passed in the fragment arguments. For ordinary contacts, FeedLoadTask fetches pages of
 * up to ten feed rows over HttpSender, fills call details from the raw JSON, caches the rows in
 * FeedDatabase and looks up link previews in the background, then merges the page into the shared
 * feeds list on the main thread and refreshes FeedAdapter through updateFeedList. For customer
 * contacts, fetchActivities asks a Retrofit service for the contact's activities, replaces the
 * activities list and refreshes the ActivityAdapter that refreshActivityList set up. onAttach and
 * onCreateView must run before onActivityCreated, since they supply the context, the views, the
 * detail sheet and the entity that the loads read. The isLoading flag keeps the scroll listener
 * from starting a second page request, and the options sheet switches feedType and reloads through
 * the static show methods.
 */
package com.dalsanix.anywhereworks.fragment;

import app.adapter.ActivityAdapter;
import app.adapter.FeedAdapter;
import app.adapter.ClickDispatcher;
import app.api.ApiRequests2;
import app.cache.WebSocketManager;
import app.api.constant.ApiEndpoints;
import app.chat.share.ActivityClickListener;
import app.chat.share.MessagesClickListener;
import app.common.EmoticonMapBuilder;
import app.feedtype.FeedTypeChecker;
import app.auth.ColorIntentHelpers;
import app.callbacks.ItemClickListener;
import app.listener.ItemSelectListener;
import app.listeners.ContextMenuClickListener;
import app.interaction.CollabParser;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.SentryReporting;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.TimeUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.FeedDatabase;
import com.dalsanix.anywhereworks.database.PreviewDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.models.Activity;
import com.dalsanix.anywhereworks.models.ActivityDTO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/**
 * This fragment is passed to both FeedAdapter and ActivityAdapter; onItemClick opens the call
 * detail sheet for customer activity rows, and onItemSelected has an empty handler.
 */
public class UserActivityFragment extends Fragment implements ItemClickListener, ItemSelectListener {
    /**
     * Key of the array under "data" in the feed response; the array is read twice, once typed by
     * Jackson and once as raw JSON.
     */
    private static String JKEY_FEEDS = "feeds";
    private FeedAdapter feedAdapter;
    /**
     * URL-to-preview map filled by loadUrlPreviews from PreviewDao; FeedAdapter is given this same
     * map, so entries added later appear on its next refresh.
     */
    HashMap urlPreviews = new HashMap<>();
    /**
     * Rows FeedAdapter draws; only onPostExecute changes it, clearing it on a non-empty on_launch
     * load and appending otherwise, so RecyclerView positions index straight into it.
     */
    ArrayList<FeedJDO> feeds = new ArrayList<>();

    /**
     * True from a FeedLoadTask's construction until its onPostExecute; the scroll listener will
     * not start another page while it is set. fetchActivities does not touch it.
     */
    private boolean isLoading = false;

    private String logTag = "UserActivityFragment";
    private NetworkUtils networkUtil;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private ChatUtils nameFormatter;
    private EntityJDO entity;
    private LatoTextView emptyText;
    private Context context;
    private RelativeLayout loadingLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout profileLayout;
    private LatoTextView titleText;
    private AppCompatImageView backButton;
    private AppCompatImageView menuButton;
    private TimeUtils dateFormatter;
    private LatoTextView dateHeader;
    private LinearLayout loadingMoreLayout;
    private SharedPreferences preferences;
    private BottomSheetDialog optionsDialog, detailDialog;
    private LatoTextView option1Text, option2Text, option3Text, tabText, toText, fromText;
    private boolean isCustomer;
    private ActivityAdapter activityAdapter;
    private ArrayList customerActivities = new ArrayList();
    private ArrayList activities = new ArrayList();
    /**
     * Customer paging cursor; blank means no further page, and a swipe refresh resets it to empty.
     */
    private String nextCursor = "";
    /**
     * Feed filter passed to each FeedLoadTask: 1 for All Activity (the default), 2 for Updates and
     * 3 for Learning, as set by the static show methods.
     */
    private int feedType = 1;
    private ObjectMapper objectMapper;

    /**
     * Loads one page of feed rows off the main thread. The reason decides the paging: "on_scroll"
     * adds endTime to the request, keeps the full-screen loader hidden and appends to feeds; any
     * other reason requests without endTime and, when rows come back, replaces both the database
     * cache and feeds.
     */
    final class FeedLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null unless the server answered 200 with ok true; onPostExecute skips the merge
         * while it is null.
         */
        ArrayList feeds;
        String feedKind;
        FeedDatabase feedDatabase;
        private String reason;
        int feedType;
        /**
         * Sent only for on_scroll, where callers pass the createdAt of the last loaded row.
         */
        long endTime;

        FeedLoadTask(String reason, long endTime, int feedType) {
            this.reason = reason;
            this.endTime = endTime;
            // Raised as the task is built, so a scroll event cannot start a second task before
            // this one finishes.
            isLoading = true;
            this.feedDatabase = new FeedDatabase(context);
            this.feedType = feedType;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Paging keeps the full-screen loader hidden; the scroll listener shows
            // loadingMoreLayout instead.
            if (!this.reason.equals("on_scroll")) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns "success" whenever the network was up and no exception occurred, even for a
         * non-200 status or ok false, in which case feeds stays null and the screen keeps its
         * rows. The offline and failure texts go to onPostExecute, which shows them as a toast.
         */
        @Override
        protected final String doInBackground(Void... voidArr) {
            String str;
            try {
                if (networkUtil.isConnected(context)) {
                    if (FeedTypeChecker.isActivityFeed(feedType, 1)) {
                        feedKind = "ACTIVITY";
                    } else {
                        feedKind = "UPDATE";
                    }
                    // Each page holds at most ten rows (limit=10); type is ACTIVITY or UPDATE from
                    // the check above, and filter comes from EmoticonMapBuilder.filterFor with the
                    // same feedType.
                    String str2 = ApiEndpoints.userFeedUrl + "/" + entity.getID() + "?type=" + this.feedKind + "&filter=" + EmoticonMapBuilder.filterFor(feedType) + "&fetchAsc=false&fetchCmnt=false&limit=10";
                    // Only paging bounds the request by endTime; on_launch loads and the tab
                    // switches pass an endTime too, but it is not sent.
                    if (this.reason.equalsIgnoreCase("on_scroll")) {
                        str2 = str2 + "&endTime=" + this.endTime;
                    }
                    getContext();
                    // The access token comes from the preferences loaded in onActivityCreated and
                    // goes out as a Bearer header.
                    String string = preferences.getString("fullAuth_accessToken", "");
                    HttpHelper httpHelper = new HttpHelper();
                    HashMap headers = new HashMap();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", "Bearer " + string);
                    httpHelper.setURL(str2);
                    httpHelper.setRequestMethod(HttpMethod.GET);
                    httpHelper.setHeaders(headers);
                    HttpHelper execute = HttpSender.execute(httpHelper);
                    if (execute.getResponseStatusCode() == 200) {
                        JSONObject jSONObject = new JSONObject(execute.getResponseData());
                        if (jSONObject.getBoolean("ok")) {
                            // The typed parse and the raw JSONArray below read the same array, so
                            // index i2 pairs each FeedJDO with its own JSON object; the loop
                            // copies fields taken from the raw JSON onto the typed rows.
                            ArrayList list = (ArrayList) objectMapper.readValue(jSONObject.getJSONObject("data").get(JKEY_FEEDS).toString(), new app.ui.FeedListTypeReference());
                            JSONArray jSONArray = jSONObject.getJSONObject("data").getJSONArray(JKEY_FEEDS);
                            int i2 = 0;
                            while (i2 < jSONArray.length()) {
                                FeedJDO feedJDO = (FeedJDO) list.get(i2);
                                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                // A row with mentionedUsers gets the first mentioned id as sender
                                // and is marked known; without it the row is marked as an unknown
                                // contact, which showCallInfo reads when picking names.
                                if (jSONObject2.has("mentionedUsers")) {
                                    feedJDO.setUnknownContact(Boolean.valueOf(false));
                                    feedJDO.setSenderID(String.valueOf(jSONObject2.getJSONArray("mentionedUsers").get(0)));
                                } else {
                                    feedJDO.setUnknownContact(Boolean.valueOf(true));
                                }
                                // A meta object must carry duration, fromNumber and toNumber; a
                                // missing one throws and the whole page ends as "Something went
                                // wrong".
                                if (jSONObject2.has("meta")) {
                                    feedJDO.setDuration(jSONObject2.getJSONObject("meta").getInt("duration"));
                                    feedJDO.setFromNumber(jSONObject2.getJSONObject("meta").getString("fromNumber"));
                                    feedJDO.setToNumber(jSONObject2.getJSONObject("meta").getString("toNumber"));
                                }
                                i2++;
                            }
                            // An empty first page leaves the cache as it was, matching
                            // onPostExecute, which also keeps feeds when an on_launch result is
                            // empty.
                            if (!list.isEmpty() && !this.reason.equals("on_scroll")) {
                                this.feedDatabase.clear();
                            }
                            this.feeds = list;
                            // Paging appends the new page to the cache; a first load that cleared
                            // it leaves only this page stored.
                            this.feedDatabase.saveAll(list);
                            ArrayList arrayList = this.feeds;
                            if (arrayList != null) {
                                // Preview lookups run here, still on the background thread, so the
                                // map is filled before onPostExecute refreshes the adapter.
                                UserActivityFragment.this.loadUrlPreviews(arrayList);
                            }
                        }
                    }
                    str = "success";
                } else {
                    str = "There is no internet connection";
                }
                return str;
            } catch (Exception e) {
                // Any parse, network or database error in the block above ends here.
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
                return "Something went wrong";
            }
        }

        /**
         * Runs on the main thread: merges the fetched page, refreshes or reports, then clears
         * every loading indicator and isLoading.
         */
        @Override
        protected final void onPostExecute(String str) {
            super.onPostExecute(str);
            // this.feeds is the page just fetched; fragmentFeeds is the list the adapter shows.
            ArrayList<FeedJDO> fragmentFeeds = UserActivityFragment.this.feeds;
            if (this.feeds != null) {
                // Example: an on_launch load with 10 new rows over 30 shown leaves 10; an
                // on_scroll load with 10 new rows leaves 40; an empty result leaves the 30 either
                // way.
                if (!this.feeds.isEmpty() && !this.reason.equals("on_scroll")) {
                    fragmentFeeds.clear();
                }
                fragmentFeeds.addAll(this.feeds);
            }
            if (str.equals("success")) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateFeedList();
                if (fragmentFeeds.size() > 0) {
                    // After paging the header shows the last row's date, otherwise the first
                    // row's.
                    if (reason.equals("on_scroll")) {
                        dateHeader.setVisibility(View.VISIBLE);
                        dateHeader.setText(TimeUtils.formatRelativeDate((fragmentFeeds.get(fragmentFeeds.size() - 1)).getCreatedAt()));
                    } else {
                        dateHeader.setVisibility(View.VISIBLE);
                        dateHeader.setText(TimeUtils.formatRelativeDate((fragmentFeeds.get(0)).getCreatedAt()));
                    }
                }
            } else {
                CallDialogs.showToast(context, str);
                loadingLayout.setVisibility(View.GONE);
                // A tab switch hid the list for the load; it shows the rows it had.
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
            // Ends a pull-to-refresh spinner whatever the outcome.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            loadingMoreLayout.setVisibility(View.GONE);
            // Cleared last, on the main thread, which lets the scroll listener request the next
            // page.
            isLoading = false;
        }
    }

    /**
     * Runs on FeedLoadTask's background thread. For each row whose content holds links, the first
     * link becomes the row's preview URL and all its links go to CollabParser.loadPreviews; the
     * first links of all rows are then looked up in PreviewDao and merged into urlPreviews.
     * Example: rows with links [a, b] and none store a, request a and b, and look up a.
     */
    final void loadUrlPreviews(List<FeedJDO> list) {
        CollabParser viewUtil = new CollabParser();
        ArrayList arrayList = new ArrayList();
        for (FeedJDO feedJDO : list) {
            ArrayList extractUrls = CollabParser.extractUrls(feedJDO.getContent());
            if (extractUrls.size() > 0) {
                feedJDO.setUrlPreview((String) extractUrls.get(0));
                viewUtil.loadPreviews(this.context, extractUrls);
                arrayList.add((String) extractUrls.get(0));
            }
        }
        this.urlPreviews.putAll(new PreviewDao(this.context).getPreviewsByUrls(arrayList));
    }

    /**
     * Fills the call detail sheet: the first argument is the caller side shown in fromText, the
     * second goes to toText; both pass through nameFormatter.normalizePhone, and any failure is
     * rethrown unchecked.
     */
    private void showCallNames(String str, String str2) {
        try {
            toText.setText(nameFormatter.normalizePhone(this.context, str2));
            fromText.setText(nameFormatter.normalizePhone(this.context, str));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills and shows the call detail sheet for feed row i; rows without a fromNumber are ignored.
     * The other party's label is the text between the first "|" and the first ">" of the content,
     * e.g. "x|Desk>y" gives "Desk".
     */
    public final void showCallInfo(int i) {
        FeedJDO feedJDO = feeds.get(i);
        feedJDO.getContent();
        feedJDO.getUnknownContact();
        if (!(feedJDO.getFromNumber() == null || feedJDO.getFromNumber().isEmpty())) {
            detailDialog.show();
            try {
                // For known contacts the user's first name sits on the caller side for outbound
                // calls and on the callee side for missed and inbound ones; other action types
                // leave the sheet's earlier text.
                if (!feedJDO.getUnknownContact()) {
                    if (feedJDO.getActionType().equalsIgnoreCase("OutboundCall")) {
                        String str2 = feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getFromNumber();
                        StringBuilder sb = new StringBuilder();
                        // A missing ">", or one before "|", makes substring throw; the catch below
                        // then leaves the sheet, already shown, with its earlier texts.
                        String substring = feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">"));
                        // A bare number adds nothing next to the dialed number, so only a name is kept
                        if (!substring.trim().matches("-?\\d+(\\.\\d+)?")) {
                            Log.i(this.logTag, "getCallPersonName: Not a number " + substring);
                        } else {
                            substring = "";
                        }
                        Log.i(this.logTag, "getCallPersonName: number " + substring);
                        // A dropped label leaves toText starting with a space before toNumber,
                        // e.g. " 5550100".
                        sb.append(substring);
                        sb.append(" ");
                        sb.append(feedJDO.getToNumber());
                        showCallNames(str2, sb.toString());
                    } else if (feedJDO.getActionType().equalsIgnoreCase("MissedCall") || feedJDO.getActionType().equalsIgnoreCase("InboundCall")) {
                        showCallNames(feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">")) + " " + feedJDO.getFromNumber(), feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getToNumber());
                    }
                } else {
                    // Unknown contacts get the user's first name and fromNumber as caller and the
                    // bare toNumber as callee, with no label parsed.
                    showCallNames(feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getFromNumber(), feedJDO.getToNumber());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with a view nested three levels inside a feed row; the row view gives the adapter
     * position, which indexes feeds. The images screen receives the row's attachment links and
     * opens with a slide from the right.
     */
    public final void openAttachments(View view) {
        int childAdapterPosition = recyclerView.getChildAdapterPosition((View) view.getParent().getParent().getParent());
        if (feeds.size() != 0) {
            Intent intent = new Intent(getContext(), DisplayImagesActivity.class);
            intent.putExtra("attachment_list", feeds.get(childAdapterPosition).getAttachmentLinksList());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Switches to the Updates filter (feedType 2). With rows on screen it hides the list and
     * starts an on_launch load, which replaces feeds once rows arrive; an empty list makes no
     * request. The title and tab text change and the options sheet toggles, closing it when it was
     * open.
     */
    public static void showUpdates(UserActivityFragment userActivityFragment) {
        userActivityFragment.feedType = 2;
        userActivityFragment.recyclerView.smoothScrollToPosition(0);
        if (userActivityFragment.feeds.size() != 0) {
            userActivityFragment.recyclerView.setVisibility(View.GONE);
            userActivityFragment.loadingLayout.setVisibility(View.VISIBLE);
            userActivityFragment.new FeedLoadTask("on_launch", (userActivityFragment.feeds.get(userActivityFragment.feeds.size() - 1)).getCreatedAt(), 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        userActivityFragment.titleText.setText("Updates");
        userActivityFragment.tabText.setText("Updates");
        userActivityFragment.toggleOptionsDialog();
    }

    /**
     * Same steps as showUpdates with feedType 1 and the All Activity titles.
     */
    public static void showAllActivity(UserActivityFragment userActivityFragment) {
        userActivityFragment.feedType = 1;
        userActivityFragment.recyclerView.smoothScrollToPosition(0);
        if (userActivityFragment.feeds.size() != 0) {
            userActivityFragment.recyclerView.setVisibility(View.GONE);
            userActivityFragment.loadingLayout.setVisibility(View.VISIBLE);
            userActivityFragment.new FeedLoadTask("on_launch", (userActivityFragment.feeds.get(userActivityFragment.feeds.size() - 1)).getCreatedAt(), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        userActivityFragment.titleText.setText("All Activity");
        userActivityFragment.tabText.setText("Activity");
        userActivityFragment.toggleOptionsDialog();
    }

    /**
     * Same steps as showUpdates with feedType 3 and the Learning titles.
     */
    public static void showLearning(UserActivityFragment userActivityFragment) {
        userActivityFragment.feedType = 3;
        userActivityFragment.recyclerView.smoothScrollToPosition(0);
        if (userActivityFragment.feeds.size() != 0) {
            userActivityFragment.recyclerView.setVisibility(View.GONE);
            userActivityFragment.loadingLayout.setVisibility(View.VISIBLE);
            userActivityFragment.new FeedLoadTask("on_launch", (userActivityFragment.feeds.get(userActivityFragment.feeds.size() - 1)).getCreatedAt(), 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        userActivityFragment.titleText.setText("Learning");
        userActivityFragment.tabText.setText("Learning");
        userActivityFragment.toggleOptionsDialog();
    }

    /** The back button (fragment.ClickDispatcher's default kind): leaves this page. */
    public final void onActionClick() {
        requireActivity().onBackPressed();
    }

    /**
     * optionsDialog is built only on the feed path of onActivityCreated, so it stays null for
     * customers and for the You Matter and Notes pages.
     */
    public final void toggleOptionsDialog() {
        if (optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        } else {
            optionsDialog.show();
        }
    }

    /**
     * Builds FeedAdapter on the first call, bound to the feeds list and urlPreviews map
     * themselves, so later calls only need notifyDataSetChanged. context is the host activity, set
     * in onAttach and onActivityCreated, hence the cast; while context is null no adapter is made
     * and the next call tries again.
     */
    public final void updateFeedList() {
        if (feedAdapter == null) {
            if (this.context != null) {
                feedAdapter = new FeedAdapter((android.app.Activity) context, feeds, urlPreviews, this);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(feedAdapter);
            }
        } else {
            feedAdapter.notifyDataSetChanged();
        }
        // The empty text follows feeds, not the server result: a failed reload over existing rows
        // keeps it hidden.
        if (feeds.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same lazy pattern for customers over activities. It must run before a fetchActivities
     * response arrives, since onResponse calls activityAdapter directly; each caller invokes it
     * right after fetchActivities, and Retrofit delivers the callback later on the main thread.
     */
    private void refreshActivityList() {
        if (activityAdapter == null) {
            activityAdapter = new ActivityAdapter(context, this, activities);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(activityAdapter);
            return;
        }
        activityAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping an activity row fills the detail sheet with its from and to numbers; the listed call
     * types are handled alike, and other types leave the old texts. If anything throws, such as on
     * a null action type, it falls back to fromNumber and the staff name.
     */
    @Override
    public final void onItemClick(int position) {
        detailDialog.show();
        try {
            Activity activity = (Activity) activities.get(position);
            if (activity != null) {
                activity.getActionType();
                if (activity.getActionType().equalsIgnoreCase("InboundCall") || (activity.getActionType() != null && activity.getActionType().equalsIgnoreCase("AnsweringService"))) {
                    showCallNames(activity.getFromNumber().toString(), activity.getToNumber().toString());
                } else if (activity.getActionType().equalsIgnoreCase("OutboundCall")) {
                    showCallNames(activity.getFromNumber().toString(), activity.getToNumber().toString());
                } else if (activity.getActionType().equalsIgnoreCase("MissedCall")) {
                    showCallNames(activity.getFromNumber().toString(), activity.getToNumber().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCallNames(((Activity) activities.get(position)).getFromNumber().toString(), ((Activity) activities.get(position)).getStaffName().toString());
        }
    }

    /**
     * Required by ItemSelectListener; selection has no effect here.
     */
    @Override
    public final void onItemSelected(int position) {
    }

    /**
     * Runs after onCreateView, so entity, isCustomer and the views are ready. Three paths: the You
     * Matter and Notes pages show only the empty text, customers load activities over Retrofit
     * when online, and everyone else gets the feed load and the options sheet.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        FragmentActivity activity = getActivity();
        context = activity;
        dateFormatter = new TimeUtils(activity);
        if (context != null) {
            PreferenceStore preferenceStore = new PreferenceStore(context);
            preferences = preferenceStore.getPreferences();
            preferences.getString("id", "");
            if (this.isCustomer || entity.getFirstName().equals("You Matter") || entity.getFirstName().equals("Notes")) {
                if (entity.getFirstName() != null) {
                    // These two pages never load data; every content view but emptyText is hidden.
                    if (entity.getFirstName().equals("You Matter") || entity.getFirstName().equals("Notes")) {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        menuButton.setVisibility(View.GONE);
                        tabText.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Offline customers get no request and no adapter; the screen stays as inflated.
                if (networkUtil.isConnected(context)) {
                    fetchActivities(preferences, entity);
                    refreshActivityList();
                    return;
                }
                return;
            }
            // The cache is emptied on each launch, so only rows fetched during this visit are
            // stored.
            new FeedDatabase(context).clear();
            // First load with endTime 0, which is not sent, and the current feedType. Its
            // onPostExecute runs later on the main thread, after the options sheet below is built.
            new FeedLoadTask("on_launch", 0, feedType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            optionsDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
            optionsDialog.setContentView(R.layout.layout_support_dialog);
            optionsDialog.setCanceledOnTouchOutside(true);
            titleText.setOnClickListener(new ContextMenuClickListener(this, 24));
            backButton.setOnClickListener(new com.dalsanix.anywhereworks.fragment.ClickDispatcher(this, 6));
            menuButton.setOnClickListener(new ContextMenuClickListener(this, 24));
            option1Text = optionsDialog.findViewById(R.id.updates);
            option2Text = optionsDialog.findViewById(R.id.tab_text);
            option3Text = optionsDialog.findViewById(R.id.opt3);
            option1Text.setOnClickListener(new ClickDispatcher(this, 5));
            // The second and third options stay visible only for emails containing
            // "@corp.example", the same test onCreateView uses to hide the menu; other contacts
            // see only the first option.
            if (entity.getEmailID() != null && entity.getEmailID().contains("@corp.example")) {
                option2Text.setOnClickListener(new ActivityClickListener(this, 10));
            } else {
                option2Text.setVisibility(View.GONE);
            }
            if (entity.getEmailID() != null && entity.getEmailID().contains("@corp.example")) {
                option3Text.setOnClickListener(new MessagesClickListener(this, 9));
            } else {
                option3Text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * context is needed before onActivityCreated: onCreateView builds the detail sheet and
     * ChatUtils with it.
     */
    @Override
    public final void onAttach(@NonNull Context context2) {
        super.onAttach(context2);
        context = context2;
    }

    /**
     * Inflates and binds the views, builds the call detail sheet used by both list types, and
     * reads the EntityJDO from the "entity_jdo" argument, which the rest of the fragment reads
     * without a null check. It also attaches the paging scroll listener and the pull-to-refresh
     * handler.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_user_activity, viewGroup, false);
        swipeRefresh = inflate.findViewById(R.id.swipe_refresh);
        recyclerView = inflate.findViewById(R.id.usersListView);
        tabText = inflate.findViewById(R.id.activity);
        loadingMoreLayout = inflate.findViewById(R.id.loading_more);
        profileLayout = inflate.findViewById(R.id.profile_layout);
        mainLayout = inflate.findViewById(R.id.main_layout);
        loadingLayout = inflate.findViewById(R.id.loading_layout);
        titleText = inflate.findViewById(R.id.title);
        backButton = inflate.findViewById(R.id.back_button);
        menuButton = inflate.findViewById(R.id.menuButton);
        dateHeader = inflate.findViewById(R.id.header_text);
        emptyText = inflate.findViewById(R.id.emptyText);
        detailDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        detailDialog.setContentView(R.layout.layout_call_detail);
        detailDialog.setCanceledOnTouchOutside(true);
        toText = detailDialog.findViewById(R.id.emailAddressTo);
        fromText = detailDialog.findViewById(R.id.emailAddressFrom);
        networkUtil = new NetworkUtils();
        nameFormatter = new ChatUtils(context);
        objectMapper = new ObjectMapper();
        // Inside ViewProfileActivity the profile header is shown and the back button and title are
        // hidden; elsewhere the main header is shown.
        if (getContext() instanceof ViewProfileActivity) {
            profileLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        } else {
            mainLayout.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.GONE);
        }
        if (getArguments().getParcelable("entity_jdo") != null) {
            entity = (EntityJDO) getArguments().getParcelable("entity_jdo");
            // Customers take the Retrofit path and have no options menu.
            if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                isCustomer = true;
                new ApiRequests2();
                menuButton.setVisibility(View.GONE);
            }
            // A contact saved with a phone number alone has no email.
            if (entity.getEmailID() == null || !entity.getEmailID().contains("@corp.example")) {
                menuButton.setVisibility(View.GONE);
            }
        }
        // Acts when the scroll state changes, not on every scrolled pixel: it first moves the date
        // header to the first visible row, then decides whether to fetch more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (isCustomer) {
                    // The bounds check keeps the read inside customerActivities before an element
                    // is cast and read.
                    if (findLastVisibleItemPosition <= customerActivities.size() - 1 && linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                        dateHeader.setVisibility(View.VISIBLE);
                        dateHeader.setText(TimeUtils.formatRelativeDate(((ContactInfo) customerActivities.get(linearLayoutManager.findFirstVisibleItemPosition())).getTimestamp()));
                    }
                } else if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                    dateHeader.setVisibility(View.VISIBLE);
                    dateHeader.setText(TimeUtils.formatRelativeDate(feeds.get(linearLayoutManager.findFirstVisibleItemPosition()).getCreatedAt()));
                }
                // Load the next page once the last item is visible
                if (networkUtil.isConnected(getContext()) && findLastVisibleItemPosition > 0 && !isLoading && (isCustomer ? !customerActivities.isEmpty() : !feeds.isEmpty()) && findLastVisibleItemPosition == (isCustomer ? customerActivities : feeds).size() - 1) {
                    // Example: with 10 feed rows, seeing position 9 while online and idle starts a
                    // load; a list whose only visible row is position 0 never does, since the
                    // position must be above 0.
                    loadingMoreLayout.setVisibility(View.VISIBLE);
                    if (isCustomer) {
                        // A blank cursor means no further page, so the spinner is hidden and
                        // nothing is fetched.
                        if (nextCursor == null || nextCursor.trim().equalsIgnoreCase("")) {
                            loadingMoreLayout.setVisibility(View.GONE);
                            return;
                        }
                        fetchActivities(preferences, entity);
                        refreshActivityList();
                    } else if (entity.getFirstName().equals("You Matter")) {
                        loadingLayout.setVisibility(View.GONE);
                        dateHeader.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        // The next page is bounded by the last row's createdAt and appended in
                        // onPostExecute.
                        new FeedLoadTask("on_scroll", (feeds.get(feeds.size() - 1)).getCreatedAt(), feedType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
            }
        });
        // Pull-to-refresh. Customers restart from an empty cursor; feed contacts need at least one
        // row, otherwise the spinner simply stops; offline, a toast is shown and the spinner
        // stops.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (networkUtil.isConnected(getContext())) {
                    if (isCustomer) {
                        nextCursor = "";
                        fetchActivities(preferences, entity);
                        refreshActivityList();
                    } else if (entity.getFirstName().equals("You Matter")) {
                        loadingLayout.setVisibility(View.GONE);
                        dateHeader.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    } else if (feeds.size() >= 1) {
                        // This reuses the on_scroll reason: the request carries the last row's
                        // createdAt as endTime and the result is appended to feeds rather than put
                        // in its place.
                        new FeedLoadTask("on_scroll", (feeds.get(feeds.size() - 1)).getCreatedAt(), feedType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                } else {
                    CallDialogs.showToast(getContext(), "Please check your internet connection");
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        return inflate;
    }

    /**
     * Requests the customer's activities and replaces the activities list. During a
     * pull-to-refresh the current rows stay and the full-screen loader stays hidden; any other
     * call clears the list and shows the loader first. No request is made when tokenUrl is empty.
     */
    private void fetchActivities(SharedPreferences sharedPreferences, EntityJDO entityJDO) {
        if (!swipeRefresh.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            activities.clear();
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        String str = ApiEndpoints.tokenUrl;
        if (str == null || str.isEmpty()) {
            Log.e(this.logTag, "BASE_URL is null or empty");
            return;
        }
        // Retrofit refuses a base URL that does not end in "/" (tokenUrl ends in "uniquePin="), which
        // crashed every profile; the path is absolute, so the host's root is the base.
        MyApiService myApiService = new Retrofit.Builder().baseUrl(okhttp3.HttpUrl.get(str).resolve("/")).addConverterFactory(GsonConverterFactory.create()).build().create(MyApiService.class);
        // The header uses an uppercase BEARER prefix with the same stored token that FeedLoadTask
        // sends as Bearer.
        String concat = ColorIntentHelpers.concat2("BEARER ", sharedPreferences.getString("fullAuth_accessToken", ""));
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("Authorization", concat);
        // accountId comes from the stored asset_account_id and contactId from the entity, matching
        // the service's two query parameters.
        String string = sharedPreferences.getString("asset_account_id", "");
        String iD = entityJDO.getID();
        myApiService.getMyData(hashMap, string, iD).enqueue(new Callback<ActivityDTO>() {
            // Network failure: both loaders stop and a generic toast is shown.
            @Override
            public final void onFailure(Call<ActivityDTO> call, Throwable th) {
                loadingLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                CallDialogs.showToast(context, "Something went wrong");
            }

            // Retrofit on Android runs this on the main thread, so views are updated directly. An
            // empty or missing list shows the empty text; otherwise the list is replaced and the
            // header shows the first activity's date.
            @Override
            public final void onResponse(@NonNull Call<ActivityDTO> call, @NonNull Response<ActivityDTO> response) {
                try {
                    if (response.isSuccessful()) {
                        ActivityDTO activityDTO = response.body();
                        if (activityDTO == null || activityDTO.getActivities() == null || activityDTO.getActivities().isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        } else {
                            if (!activities.equals(activityDTO)) {
                                activities.clear();
                                activities.addAll((java.util.Collection<?>) activityDTO.getActivities());
                                // activityAdapter is set by refreshActivityList, which every
                                // caller runs right after starting this request.
                                activityAdapter.notifyDataSetChanged();
                                loadingLayout.setVisibility(View.GONE);
                                dateHeader.setVisibility(View.VISIBLE);
                                dateHeader.setText(TimeUtils.formatRelativeDate(((Activity) activities.get(0)).getCreatedAt()));
                            }
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    loadingLayout.setVisibility(View.GONE);
                    // Errors here hide the loader and are reported, but leave the refresh spinner
                    // as it was.
                    SentryReporting.Companion.reportException(e);
                }
            }
        });
    }

    /**
     * Retrofit interface for the customer activity list. The leading "/" makes the path absolute,
     * so it resolves from the host root whatever the base URL's path.
     */
    public interface MyApiService {
        @GET("/v1/contacts-component/customer/activities")
        Call<ActivityDTO> getMyData(@HeaderMap Map<String, String> map, @Query("accountId") String str, @Query("contactId") String str2);
    }

    /**
     * Logs an Activity analytics event each time the view is torn down.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AnalyticsTracker.getInstance(context).trackEvent("Activity", "Activity", "");
    }

    /**
     * Opens the profile of the user behind a feed row. The tapped view sits four levels inside the
     * row, and an out-of-range position does nothing. The entity comes from
     * WebSocketManager.userEntities first, then VoiceStorage, and nothing opens when neither has
     * it; the bundle uses the same entity_jdo key this fragment reads from its own arguments.
     */
    public void onProfileClicked(View view) {
        ViewParent parent = view.getParent().getParent().getParent().getParent();
        if (parent != null) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition((View) parent);
            if (childAdapterPosition >= 0 && childAdapterPosition < feeds.size()) {
                String id = feeds.get(childAdapterPosition).getUserJdo().getId();
                EntityJDO entityJDO = WebSocketManager.userEntities.get(id);
                if (entityJDO == null) {
                    entityJDO = new VoiceStorage(context).getContactEntity(id);
                }
                if (entityJDO != null) {
                    Intent intent = new Intent(getActivity(), ViewProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entityJDO);
                    intent.putExtra("bundle_detail", bundle);
                    startActivity(intent);
                }
            }
        }
    }
}
