/*
 * Shows one collab's details: its name, colour, member count and a paged member list, with actions
 * to leave, mute, edit or add people. The collab and a membership flag arrive in the intent's
 * "bundle_detail" bundle. onCreate then starts three parallel background loads: participants from
 * local storage by linked contact id, active contacts for the add-people picker, and admin ids
 * from the server. These tasks and the click handlers share the activity's fields, mainly
 * participants, displayedParticipants, memberIds, muted and loadingParticipants. Leaving or adding
 * members returns the changed collab to the caller under the same "bundle_detail" key.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.CollabMembersAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.customviews.NonScrollRecyclerView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import app.api.ApiRequests;
import app.cache.WebSocketManager;
import diff.CollabDiffCallback;
import app.interaction.CollabParser;
import app.interaction.MuteResponseHandler;
import app.listeners.CollabInfoCancelListener;
import app.listeners.CollabInfoDialogClickListener;
import app.listeners.CollabOrCompanyClickListener;
import app.listeners.FragmentActivityClickListener;
import app.ui.CollabMemberFragment;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollabInfoActivity extends AppCompatActivity
{

    public static final int MODE_DEFAULT = 0;
    /**
     * Created only in showAddPeopleFragment, so onBackPressed in add mode and updateFragmentData
     * need that call to have run first.
     */
    private CollabMemberFragment contactPickerFragment;
    /**
     * Its reachedEnd flag is what stops the scroll listener from requesting more participant
     * pages.
     */
    private VoiceStorage collabDatabase;
    NonScrollRecyclerView membersList;
    RelativeLayout leaveLayout, addPeopleLayout;
    AppCompatImageView backButton, colorImage, editButton;
    /**
     * Built in onCreate and only handed on when updateMembersAdapter first creates the adapter.
     */
    ClickDispatcher memberClickListener;
    LatoTextView peopleCountText, nameText, progressText;
    SharedPreferences prefs;
    SwitchCompat muteSwitch;
    private View notificationsRow, shareRow, reportRow;
    /**
     * Set true in ParticipantsLoadTask.onPreExecute and false at the end of onPostExecute, so a
     * scroll cannot start a second load while one is running.
     */
    private boolean loadingParticipants;
    private AnalyticsTracker analytics;
    private ScrollView scrollView;
    private CallDialogs dialogUtils;
    private NetworkUtils networkUtils;
    EntityJDO collab = new EntityJDO();
    /**
     * participants holds the latest load; displayedParticipants is the copy the adapter last
     * showed, which DiffUtil uses as the old list.
     */
    ArrayList<EntityJDO> participants = new ArrayList<>(), displayedParticipants = new ArrayList<>();
    private ArrayList<EntityJDO> localEntities = new ArrayList<>();
    /**
     * Admin ids from MemberIdsFetchTask; the adapter gets this same list, and the leave handler
     * checks whether the user is the only entry.
     */
    private ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Raw list taken from the collab in onCreate; its size gives the people count, and
     * ParticipantsLoadTask looks contacts up by these ids.
     */
    List linkedContactIds = new ArrayList<>();
    /**
     * muted mirrors the stored mute state and only changes after a successful MuteCollabTask;
     * inAddMode is true while the picker fragment is meant to be on screen.
     */
    boolean muted = false, inAddMode = false, partOfCollab;
    CollabMembersAdapter adapter;
    /**
     * Index 0 is picked when muted and index 1 otherwise.
     */
    final String[] notificationModes = {"ALL", "FOCUS", "NONE"};

    @Override
    public final void onBackPressed()
    {
        // In add mode back only hides the picker; the fragment is hidden, not removed, and
        // showAddPeopleFragment adds a new instance on the next open.
        if (inAddMode) {
            inAddMode = false;
            getSupportFragmentManager()
                    .beginTransaction()
                    // By name: this close pair's number (an anim id that aapt 1 can't pin) names
                    // no anim here and fails the transaction.
                    .setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit)
                    .hide(contactPickerFragment)
                    .commit();
            contactPickerFragment.deselectAll();
        } else {
            super.onBackPressed();
            overridePendingTransition(2130772019, 2130772025);
        }
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab_info);
        membersList = findViewById(R.id.members_list);
        nameText = findViewById(R.id.name_text);
        leaveLayout = findViewById(R.id.leave_layout);
        peopleCountText = findViewById(R.id.people_count_text);
        backButton = findViewById(R.id.back_button);
        colorImage = findViewById(R.id.color_image);
        addPeopleLayout = findViewById(R.id.add_people_layout);
        notificationsRow = findViewById(R.id.notifications_row);
        shareRow = findViewById(R.id.share_row);
        reportRow = findViewById(R.id.report_row);
        editButton = findViewById(R.id.TMZX_edit);
        scrollView = findViewById(R.id.scroll_view);
        progressText = findViewById(R.id.progress_text);
        dialogUtils = new CallDialogs();
        networkUtils = new NetworkUtils();
        analytics = AnalyticsTracker.getInstance(this);
        muteSwitch = findViewById(R.id.mute_switch);
        prefs = new PreferenceStore(this).getPreferences();
        collabDatabase = new VoiceStorage(this);
        // With no "bundle_detail" bundle, collab stays a blank EntityJDO and partOfCollab stays
        // false, so the read-only layout below is used.
        if (getIntent().getExtras() != null) {
            Bundle detailsBundle = getIntent().getBundleExtra("bundle_detail");
            if (detailsBundle != null) {
                collab = detailsBundle.getParcelable("entity_jdo");
                partOfCollab = detailsBundle.getBoolean("part_of_collab");
            }
        }
        // Full controls need membership and a status other than "inactive", compared ignoring
        // case; equalsIgnoreCase returns false for null, so a missing status counts as active.
        if (partOfCollab && !"inactive".equalsIgnoreCase(collab.getContactActiveStatus())) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            muteSwitch.setVisibility(View.GONE);
            notificationsRow.setVisibility(View.GONE);
            addPeopleLayout.setVisibility(View.GONE);
            leaveLayout.setVisibility(View.GONE);
            reportRow.setVisibility(View.GONE);
            shareRow.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            // The match is a substring test on the list's printed form, e.g. "[a1, b2]" contains
            // "b2".
            String myId = prefs.getString("id", "");
            if (linkedContactIds.toString().contains(myId)) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
        // If the collab has no linked contacts the empty list stays, so the count reads "0 People"
        // and the participant query gets no ids.
        if (collab.getLinkedContacts() != null) {
            linkedContactIds = collab.getLinkedContacts();
        }
        nameText.setText(collab.getName());
        peopleCountText.setText(linkedContactIds.size() + " People");
        // The three tasks run at once on the thread pool and may finish in any order; each writes
        // to its own fields.
        new ParticipantsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LocalEntitiesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new MemberIdsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        addPeopleLayout.setOnClickListener(new FragmentActivityClickListener(this, 4));
        memberClickListener = new ClickDispatcher(this, 0);
        leaveLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (networkUtils.isConnected(CollabInfoActivity.this)) {
                    // The only remaining admin is not allowed to leave
                    if (memberIds.size() > 0 && memberIds.contains(prefs.getString("id", ""))
                            && memberIds.size() == 1) {
                        CallDialogs.showToast(CollabInfoActivity.this, "Owner cannot leave the collab");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollabInfoActivity.this);
                        builder.setMessage("Do you want to leave the Collab?")
                                .setTitle("Leave");
                        builder.setOnCancelListener(new CollabInfoCancelListener());
                        builder.setPositiveButton("Yes", new CollabOrCompanyClickListener(CollabInfoActivity.this, 0))
                                .setNegativeButton("No", new CollabInfoDialogClickListener())
                                .show();
                    }
                } else {
                    CallDialogs.showToast(CollabInfoActivity.this, "There is no internet connection");
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                finish();
                onBackPressed();
            }
        });
        muteSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // The "mute_stream" broadcast goes out as soon as the request starts, before the
                // server replies.
                if (networkUtils.isConnected(CollabInfoActivity.this)) {
                    new MuteCollabTask().execute();
                    Intent intent = new Intent("mute_stream");
                    intent.putExtra("ENTITY", collab);
                    LocalBroadcastManager.getInstance(CollabInfoActivity.this).sendBroadcast(intent);
                } else {
                    CallDialogs.showToast(CollabInfoActivity.this, "There is no internet connection");
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // The edit screen gets the collab plus a JSON array of the current participant
                // ids, e.g. ["u1","u2"]; if serialisation fails, str stays null and the extra is
                // null.
                Intent editCollab = new Intent(CollabInfoActivity.this, EditCollabActivity.class);
                Bundle collabBundle = new Bundle();
                collabBundle.putParcelable("entity_jdo", collab);
                editCollab.putExtras(collabBundle);
                ArrayList<EntityJDO> participants2 = participants;
                ArrayList<String> collabIds = new ArrayList<>();
                for (int i = 0; i < participants2.size(); i++) {
                    collabIds.add(participants2.get(i).getID());
                    Log.d("CollabInfoActivity", "getGroupMemberIDs: " + collabIds.get(i));
                }
                String str = null;
                try {
                    str = new ObjectMapper().writeValueAsString(collabIds);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                editCollab.putExtra("MemberIDs", str);
                startActivity(editCollab);
                // This screen is finished, so returning from the edit screen does not land back
                // here.
                finish();
                overridePendingTransition(2130772021, 2130772026);
            }
        });
        // Loads the next page of participants once the list is scrolled to its end
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            public final void onScrollChanged()
            {
                // diff is the gap between the bottom of the content's eleventh child and the
                // bottom of the visible area; e.g. a bottom of 1800, height 1200 and scrollY 600
                // give 0, which requests the next page.
                ViewGroup viewGroup = (ViewGroup) scrollView.getChildAt(0);
                int diff = viewGroup.getChildAt(10).getBottom() -
                        (scrollView.getHeight() + scrollView.getScrollY());
                // A page loads only when the scroll is exactly at that edge, storage has not
                // reported the end, and no load is running.
                if (diff == 0 &&
                        !collabDatabase.reachedEnd &&
                        !loadingParticipants) {
                    progressText.setVisibility(View.VISIBLE);
                    new ParticipantsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        new ChatUtils();
        // The mute state is read from preferences by the collab's id rather than taken from the
        // intent.
        muted = ChatUtils.isStreamMuted(prefs, collab.getID());
        colorImage.setBackgroundResource(R.drawable.collab_color_circle);
        // The background is cast to GradientDrawable so its fill can be recoloured;
        // Color.parseColor throws IllegalArgumentException for a null or malformed colour code,
        // which ends onCreate.
        GradientDrawable colorBackground = (GradientDrawable) colorImage.getBackground().getCurrent();
        int colors = Color.parseColor(collab.getColorCode());
        colorBackground.setColor(colors);
        // The switch is only checked here when muted; otherwise it keeps its layout default.
        if (muted) {
            String str = notificationModes[0];
            muteSwitch.setChecked(true);
        } else {
            String str2 = notificationModes[1];
        }
    }
    /**
     * Loads active non-customer contacts for the add-people picker. If the load fails, the error
     * is only logged and localEntities stays as it was.
     */
    // These tasks are raw AsyncTasks: execute() hands doInBackground an Object[0], so params are
    // not cast to Void[] (that cast threw ClassCastException in every task).
    final class LocalEntitiesLoadTask extends AsyncTask
    {
        @Override
        protected final Object doInBackground(Object[] params)
        {
            try {
                // The list is filled on a worker thread; updateFragmentData later hands the picker
                // a copy of it.
                localEntities.addAll(new VoiceStorage(CollabInfoActivity.this).getActiveNonCustomers());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Fetches the collab's admin ids from the server and uses them to decide whether the leave row
     * is shown.
     */
    final class MemberIdsFetchTask extends AsyncTask
    {
        ArrayList fetchedIds;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            try {
                HttpHelper helper = ApiRequests.getStreamAdmins(prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("account_id", ""), collab.getID());
                // Both 200 and 201 count as success; any other status or an IOException leaves
                // fetchedIds null, so memberIds keeps its earlier contents.
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK
                        || helper.getResponseStatusCode() == HttpURLConnection.HTTP_CREATED) {
                    CollabParser parser = new CollabParser();
                    fetchedIds = parser.parseIds(helper.getResponseData());
                }
            } catch (IOException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Void r1 = (Void) result;
            super.onPostExecute(r1);
            if (fetchedIds != null) {
                memberIds.clear();
                memberIds.addAll(fetchedIds);
                // Visibility is set once per id, so the last id decides: with partOfCollab and ids
                // [me, other], the row is hidden and then shown again.
                for (int i = 0; i < memberIds.size(); i++) {
                    String uid = memberIds.get(i);
                    if (memberIds.get(i).contains(prefs.getString("id", ""))) {
                        leaveLayout.setVisibility(View.GONE);
                    } else {
                        if (partOfCollab) {
                            leaveLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
    /**
     * Sends the leave request; on success it returns the collab without the current user to the
     * caller.
     */
    final class LeaveCollabTask extends AsyncTask
    {
        String accessToken, accountId, collabId, errorMessage = "";
        Dialog progressDialog;

        LeaveCollabTask(String accessToken, String accountId, String collabId)
        {
            this.accessToken = accessToken;
            this.accountId = accountId;
            this.collabId = collabId;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // helper stays null if leaveStream throws, so the error-body parse below is skipped.
            HttpHelper helper = null;
            try {
                helper = ApiRequests.leaveStream(accessToken, accountId, collabId);
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            } catch (IOException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
            // Reached on any status other than 200 or after an IOException; only a body like
            // {"ok":false,"errors":["only_owner"]} sets a message, and only the first error is
            // read.
            try {
                if (helper != null) {
                    JSONObject jsonObject = new JSONObject(helper.getResponseData());
                    if (jsonObject.has("ok")
                            && !jsonObject.getBoolean("ok") && jsonObject.has("errors")) {
                        String errorType = jsonObject.getJSONArray("errors").getString(0);
                        if (errorType.equals("only_owner")) {
                            errorMessage = " Only Owner can't leave from the collab";
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean r1 = (Boolean) result;
            super.onPostExecute(r1);
            // The dialog was opened in onPreExecute as non-cancelable, so the screen stays blocked
            // until this point.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (r1.booleanValue()) {
                analytics.trackEvent("Leave Collab", "Success", "");
                Bundle bundle = new Bundle();
                String myId = prefs.getString("id", "");
                // The current user is removed from the linked contacts before the collab goes back
                // to the caller, so the caller sees the updated member list.
                collab.getLinkedContacts().remove(myId);
                bundle.putParcelable("entity_jdo", collab);
                // Uses the same "bundle_detail"/"entity_jdo" keys the activity was opened with.
                setResult(RESULT_OK, new Intent().putExtra("bundle_detail", bundle));
                finish();
                overridePendingTransition(2130772021, 2130772026);
            } else {
                analytics.trackEvent("Leave Collab", "Failure", "");
                CallDialogs.showToast(CollabInfoActivity.this, errorMessage);
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = CallDialogs.showMessageDialog(CollabInfoActivity.this, "Leaving Collab... ");
            progressDialog.setCancelable(false);
        }
    }
    /**
     * Adds the picked contacts to the collab and returns the refreshed collab to the caller.
     */
    final class AddMembersTask extends AsyncTask
    {
        String accessToken, accountId, authToken, collabId;
        AwCollection collectionResult;
        Dialog progressDialog;

        AddMembersTask(String accountId, String authToken, String accessToken, String collabId)
        {
            // The field names differ from what they hold: with addSelectedContacts' argument
            // order, addUserToStream gets the member-id JSON, the access token, the account id and
            // the collab id, in that order.
            this.accessToken = accountId;
            this.authToken = authToken;
            this.accountId = accessToken;
            this.collabId = collabId;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            try {
                HttpHelper helper = ApiRequests.addUserToStream(this.accessToken, this.authToken, this.accountId, this.collabId);
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject dataJSONObject = new JSONObject(helper.getResponseData());
                    // A missing "data" object throws JSONException, which is reported, and the
                    // task returns false.
                    collectionResult = new CollabParser()
                        .parseCollection(CollabInfoActivity.this, dataJSONObject.getJSONObject("data"));
                    return Boolean.valueOf(true);
                }
            } catch (IOException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean r1 = (Boolean) result;
            super.onPostExecute(r1);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (r1.booleanValue() && collectionResult != null) {
                // The returned collab is reloaded from EntityDatabase using the id of the first
                // stream in the parsed collection, not built from the response itself.
                collab = new EntityDatabase(CollabInfoActivity.this)
                        .getEntity(collectionResult.getStreamJDOList().get(0).getId());
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", collab);
                setResult(RESULT_OK, new Intent().putExtra("bundle_detail", bundle));
                finish();
                overridePendingTransition(2130772021, 2130772026);
            } else {
                CallDialogs.showToast(CollabInfoActivity.this, "Something went wrong");
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = CallDialogs.showMessageDialog(CollabInfoActivity.this, "Adding people... ");
            progressDialog.setCancelable(false);
        }
    }
    /**
     * Each run copies the current participants, appends the contacts found for linkedContactIds,
     * then swaps each entry that has an id for live data.
     */
    public final class ParticipantsLoadTask extends AsyncTask
    {

        @Override
        protected final Object doInBackground(Object[] params)
        {
            ArrayList<EntityJDO> loaded = new ArrayList<>(participants);
            loaded.addAll(
                    collabDatabase.getContactsByIds(linkedContactIds, true));
            for (EntityJDO p : loaded) {
                if (p != null) {
                    // indexOf finds the first equal element; set does not change the list's
                    // structure, so calling it inside the for-each loop does not cause a
                    // ConcurrentModificationException.
                    int index = loaded.indexOf(p);
                    if (p.getID() != null) {
                        if (p.getID().equalsIgnoreCase(prefs.getString("id", ""))) {
                            // The current user's presence comes from the stored preferences
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // If parsing fails the error is reported and p keeps its old
                                // presence; the next line then needs getPresenceJDO to be
                                // non-null.
                                p.setPresenceJDO(objectMapper.readValue(
                                        prefs.getString("presence_jdo", ""), PresenceJDO.class));
                            } catch (IOException e) {
                                SentryReporting.Companion.reportException(e);
                                e.printStackTrace();
                            }
                            p.getPresenceJDO().setDevice("Android");
                            loaded.set(index, p);
                        } else {
                            // Every other member is replaced by the websocket cache entry for its
                            // id, so a row shows whatever that cache holds.
                            EntityJDO aContactJDO = WebSocketManager.userEntities.get(p.getID());
                            loaded.set(index, aContactJDO);
                        }
                    }
                }
            }
            // The whole updated list is returned, so onPostExecute tests the whole list, not just
            // the rows added by this run.
            return loaded;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // This local name shadows the field; the field is cleared and refilled from the
            // returned list.
            ArrayList participants = (ArrayList) result;
            super.onPostExecute(participants);
            CollabInfoActivity.this.participants.clear();
            CollabInfoActivity.this.participants.addAll(participants);
            // On an empty result the adapter is left alone and only the paging text is hidden.
            if (!participants.isEmpty()) {
                updateMembersAdapter(CollabInfoActivity.this);
            } else {
                progressText.setVisibility(View.GONE);
            }
            // Reset last so the scroll listener can ask for the next page.
            loadingParticipants = false;
        }

        @Override
        protected final void onPreExecute()
        {
            loadingParticipants = true;
            super.onPreExecute();
        }
    }
    /**
     * Flips the collab's mute state on the server: it sends {"muteCollabs":[id]} when unmuted and
     * {"unMuteCollabs":[id]} when muted.
     */
    public final class MuteCollabTask extends AsyncTask
    {
        Boolean muteTarget;
        Dialog progressDialog;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            try {
                JSONObject muteJSONObject = new JSONObject();
                ArrayList<String> ids = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(collab.getID());
                if (muted) {
                    muteTarget = false;
                    muteJSONObject.put("unMuteCollabs", jsonArray);
                } else {
                    muteTarget = true;
                    muteJSONObject.put("muteCollabs", jsonArray);
                }
                HttpHelper helper = ApiRequests.updateNotification(muteJSONObject.toString(),
                        prefs.getString("fullAuth_accessToken", ""));
                // The response body is handled on the worker thread before success is reported.
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    new MuteResponseHandler(CollabInfoActivity.this)
                        .handle(helper.getResponseData());
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean r1 = (Boolean) result;
            super.onPostExecute(r1);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (r1.booleanValue()) {
                // muted only changes on success; on failure updateMuteSwitch resets the switch to
                // the old state, undoing the toggle the click made.
                muted = muteTarget;
                updateMuteSwitch(CollabInfoActivity.this);
                CallDialogs.showToast(CollabInfoActivity.this, "Updated successfully");
                analytics.trackEvent("Mute Collab", "Success", "");
            } else {
                analytics.trackEvent("Mute Collab", "Failure", "");
                CallDialogs.showToast(CollabInfoActivity.this, "Something went wrong");
                updateMuteSwitch(CollabInfoActivity.this);
            }
        }

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = CallDialogs.showMessageDialog(CollabInfoActivity.this, "Updating... ");
            progressDialog.setCancelable(false);
        }
    }

    /**
     * Static entry point that starts LeaveCollabTask with the stored token, account id and this
     * collab's id, or shows a toast when offline.
     */
    public static void leaveCollab(CollabInfoActivity act)
    {
        if (act.networkUtils.isConnected(act)) {
            act.new LeaveCollabTask(act.prefs.getString("fullAuth_accessToken", ""),
                    act.prefs.getString("account_id", ""), act.collab.getID())
                    .execute();
        } else {
            CallDialogs.showToast(act, "There is no internet connection");
        }
    }

    /**
     * Opens a new picker fragment over the window's content view and sets add mode, so back hides
     * it.
     */
    public static void showAddPeopleFragment(CollabInfoActivity act)
    {
        act.inAddMode = true;
        act.contactPickerFragment = new CollabMemberFragment();

        // FragmentTransaction applies custom animations only to operations added after
        // setCustomAnimations, so add is not animated but show is.
        act.getSupportFragmentManager()
                .beginTransaction()
                .add(Window.ID_ANDROID_CONTENT, act.contactPickerFragment)
                // The open pair by name (see onBackPressed).
                .setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit)
                .show(act.contactPickerFragment).commit();
        new Handler().postDelayed(
                new androidx.room.MemberPickerRunnable(act, 2), 100);
    }

    /**
     * Turns the picked contacts into a JSON id array, e.g. ["u3","u4"], and starts AddMembersTask
     * with it.
     */
    public final void addSelectedContacts(ArrayList<EntityJDO> contacts)
    {
        ArrayList<String> collabIds = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            collabIds.add(contacts.get(i).getID());
            Log.d("CollabInfoActivity", "onContactSelectionCompleted: " + collabIds.get(i));
        }
        String str = null;
        try {
            str = new ObjectMapper().writeValueAsString(collabIds);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        new AddMembersTask(str,
                prefs.getString("fullAuth_accessToken", ""),
                prefs.getString("account_id", ""), collab.getID()).execute();
        // Cleared right after the request starts, so a later back press goes through
        // super.onBackPressed instead of hiding the picker.
        inAddMode = false;
    }
    public void closeOptionsMenu(View view)
    {
        throw null;
    }
    /**
     * Gives the picker a copy of the local contacts, then removes the current participants, so the
     * picker only offers non-members.
     */
    public static void updateFragmentData(CollabInfoActivity collabInfoActivity)
    {
        collabInfoActivity.contactPickerFragment.setContacts(new ArrayList<>(collabInfoActivity.localEntities));
        collabInfoActivity.contactPickerFragment.removeContacts(collabInfoActivity.participants);
    }
    /**
     * Shows participants in the list, diffing against what is already on screen after the first
     * call.
     */
    static void updateMembersAdapter(CollabInfoActivity act)
    {
        if (act.adapter == null) {
            // The adapter gets the live participants and memberIds lists, not copies, so later
            // changes to them are what it reads.
            act.adapter = new CollabMembersAdapter(act, act.participants, act.memberIds, act.memberClickListener);
            act.membersList.setAdapter(act.adapter);
            act.displayedParticipants.addAll(act.participants);
        } else {
            if (!act.participants.isEmpty()) {
                // DiffUtil compares the last shown snapshot with the new list; the snapshot is
                // then replaced so the next diff starts from what is now shown.
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new CollabDiffCallback(
                        act.displayedParticipants, act.participants));
                diff.dispatchUpdatesTo(act.adapter);
                act.displayedParticipants.clear();
                act.displayedParticipants.addAll(act.participants);
            }
            // The paging text is hidden here only after the first load; on the first call it is
            // left as it was.
            act.progressText.setVisibility(View.GONE);
        }
    }
    /**
     * Sets the switch to match muted; unlike onCreate, this also unchecks it.
     */
    static void updateMuteSwitch(CollabInfoActivity act)
    {
        if (act.muted) {
            String str = act.notificationModes[0];
            act.muteSwitch.setChecked(true);
        } else {
            String str2 = act.notificationModes[1];
            act.muteSwitch.setChecked(false);
        }
    }
}
