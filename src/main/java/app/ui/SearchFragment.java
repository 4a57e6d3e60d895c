/*
 * Shows a searchable list of chats and contacts. On creation it loads recent chats, from the
 * profile API when online and otherwise from a JSON cache in preferences. Each text change filters
 * the entities passed in through setEntities, and the recents come back when the query is blank.
 * Three lists share state: allEntities is the search pool, recentEntities holds the recents, and
 * displayEntities is the list bound to the adapter, which every path refills in place before
 * calling updateResultsList. The customer label starts a paged server search whose pages are
 * stored locally and replace the shown results. Tapping a row records it as recent, broadcasts
 * updates and opens the chat for its type before closing the search activity.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import app.adapter.ContactListAdapter2;
import app.api.ApiRequests;
import app.api.ApiRequests2;
import app.auth.HalftoneHelpers;
import app.cache.WebSocketManager;
import app.feedtype.ChatSession;
import app.interaction.ContactParser;
import app.listener.OnItemClickListener;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatSupportClient;
import app.util2.ChatUtils;
import app.util2.ContactSearchHelper;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements OnItemClickListener {
    public LatoEditText searchInput;
    private Context context;
    private FragmentActivity activity;
    private RecyclerView resultsList;
    private ContactListAdapter2 adapter;
    private LatoTextView emptyText;
    private ObjectMapper mapper;
    private ApiRequests2 apiClient;
    private SharedPreferences prefs;
    private ChatUtils searchHelper;
    private RelativeLayout loadingLayout;
    private LatoTextView actionText;
    private ContactSearchHelper entitySearcher;
    /**
     * Set in onCreateView from the voice SDK access token. When customer search is enabled, it
     * decides whether customerLayout is shown.
     */
    boolean hasSdkToken = false;
    /**
     * Search pool filtered by the text watcher and filled by setEntities; while it is empty,
     * typing changes nothing.
     */
    private ArrayList<EntityJDO> allEntities = new ArrayList<>();
    /**
     * Recent chats built by RecentChatsTask, shown whenever the query is blank.
     */
    private ArrayList<EntityJDO> recentEntities = new ArrayList<>();
    /**
     * The list handed to the adapter; every path clears and refills this same instance rather than
     * assigning a new list.
     */
    private ArrayList<EntityJDO> displayEntities = new ArrayList<>();
    /**
     * Trimmed, lowercased query given to the adapter, or null when the input is blank.
     */
    private String query = null;
    private LatoTextView titleText;
    private LinearLayout topLayout, customerLayout;
    private LatoTextView customerLabel;
    private AppCompatImageView backButton;
    private CallDialogs dialogUtils;

    /**
     * Inflates and wires the view. It must run before any listener, task or static helper here,
     * since they all use the views and helpers assigned in it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_view, container, false);
        context = getContext();
        activity = getActivity();


        searchInput = view.findViewById(R.id.search_input);
        titleText = view.findViewById(R.id.title_text);
        actionText = view.findViewById(R.id.action_text);
        customerLabel = view.findViewById(R.id.customer_label);
        resultsList = view.findViewById(R.id.results_list);
        backButton = view.findViewById(R.id.back_button);
        topLayout = view.findViewById(R.id.top_layout);
        customerLayout = view.findViewById(R.id.customer_layout);
        emptyText = view.findViewById(R.id.empty_text);
        loadingLayout = view.findViewById(R.id.loading_layout);

        prefs = new PreferenceStore(context).getPreferences();
        apiClient = new ApiRequests2();
        dialogUtils = new CallDialogs();
        searchHelper = new ChatUtils();
        mapper = new ObjectMapper();
        entitySearcher = new ContactSearchHelper();

        // The loading view stays up until RecentChatsTask.onPostExecute hides it and shows the
        // list.
        loadingLayout.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // Online, the recents come from the profile request in the background; offline, the cached
        // JSON is rendered at once.
        if (isConnected) {
            new RecentChatsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            // Offline: show the recent chats cached by the last successful load
            List<EntityJDO> list = null;
            try {
                // The type token keeps the element type, so Jackson builds EntityJDO objects
                // rather than maps; with no cache, the "[]" default gives an empty list.
                list = new ObjectMapper().readValue(prefs.getString("recent_chatted_list", "[]"), new EntityListTypeRef());
                    // onPostExecute is called directly on the UI thread with no background work.
                    // It uses none of the helpers created in onPreExecute, so they are not needed
                    // here.
                    new RecentChatsTask().onPostExecute(list);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try {
            // Any exception from the SDK leaves hasSdkToken false, which keeps the customer layout
            // hidden.
            String accessToken = BusinessLineManager.getInstance().getAccessToken(getContext());
            hasSdkToken = accessToken != null && !accessToken.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // is_customer_enabled defaults to true, so only an explicit false or a missing token hides
        // the customer layout.
        if (prefs.getBoolean("is_customer_enabled", true) && hasSdkToken)
            customerLayout.setVisibility(View.VISIBLE);
        else
            customerLayout.setVisibility(View.GONE);

        // is_well_received_enable defaults to false, so the top layout shows unless that flag is
        // set.
        if (prefs.getBoolean("is_well_received_enable", false))
            topLayout.setVisibility(View.GONE);
        else
            topLayout.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(v -> {
            hideKeyboardAndGoBack(this);
        });

        customerLabel.setOnClickListener(v -> {
            searchContactsOnline(this);
        });



        // Only onTextChanged acts. Each keystroke reruns the filter, and so does each programmatic
        // setText, such as the voice result in onActivityResult.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterOnQueryChange(SearchFragment.this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both the top layout and the customer layout return the activity to its search view
        // through showSearchView.
        topLayout.setOnClickListener(v -> {
            closeSearchScreen(this);
        });

        customerLayout.setOnClickListener(v -> {
            dismissSearchScreen(this);
        });

        actionText.setOnClickListener(v -> {
            openNewSmsChat(this);
        });
        return view;
    }

    /**
     * Shows displayEntities: the adapter and layout manager are created on first use, and later
     * calls only reset the query and notify. It then shows either the list or the empty text.
     * isOnlineSearch only decides whether the empty text is replaced with "No result found ";
     * other callers keep the text it already has.
     */
    public void updateResultsList(Boolean isOnlineSearch) {
        // Cached row views are discarded, so every row is bound again by the adapter.
        resultsList.getRecycledViewPool().clear();
        int s = displayEntities.size();
        List<EntityJDO> entities = new ArrayList<>();
        displayEntities.removeAll(entities);
        if (adapter == null) {
            adapter = new ContactListAdapter2(context, displayEntities, this);
            adapter.setQuery(query);
            resultsList.setLayoutManager(new LinearLayoutManager(context));
            resultsList.setAdapter(adapter);
        } else {
            adapter.setQuery(query);
            adapter.notifyDataSetChanged();
        }


        // A non-empty list hides the empty text; an empty one hides the list.
        if (displayEntities.size() > 0) {
            resultsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        else {
            if (isOnlineSearch) {
                emptyText.setText("No result found ");
            }
            emptyText.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the search pool with the given entities and puts the stored support user first. If
     * that user is present it is moved, otherwise it is inserted: [A, S, B] becomes [S, A, B], and
     * [A, B] becomes [S, A, B]. Matching relies on EntityJDO equality, and each
     * getRecentSupportUser call parses the preference again.
     */
    public void setEntities(ArrayList<EntityJDO> entities) {
        allEntities.clear();
        allEntities.addAll(entities);

        if (getRecentSupportUser() != null) {
            if (allEntities.contains(getRecentSupportUser())) {
                allEntities.remove(getRecentSupportUser());
                allEntities.add(0, getRecentSupportUser());
            }
            else {
                allEntities.add(0, getRecentSupportUser());
            }
        }
    }

    /**
     * Positions outside displayEntities are ignored. For a valid one, the entity's priority is
     * reset to 0, it is saved as recent, and recents listeners are notified before the screen
     * opens by user type: a customer's SMS chat, the support chat, or the chat of anyone else or
     * of a collab (which has no user type); the search screen then closes.
     */
    @Override
    public void onItemClick(int position, View v) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);

        if (position >= 0 && position < displayEntities.size()) {
            EntityJDO entity = displayEntities.get(position);
            entity.getRtmRecentJDO().setPriority(0);
            new ChatUtils(context).saveRecentEntity(entity);
            Intent intent = new Intent();
            intent.putExtra("recent_chat_update", true);
            intent.setAction("recents_chat_update");
            LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
            // Customer rows open the SMS chat. Without a voice SDK token, including when fetching
            // it throws, the chat opens with need_early_access and the method returns before the
            // search activity is finished.
            if (entity.getUserType() != null && entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                broadcastRecentlyViewed(entity);
                String token = null;
                try {
                    token = BusinessLineManager.getInstance().getAccessToken(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (token == null) {
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity).putExtra("need_early_access", true));
                    return;
                }
                else {
                    tracker.trackEvent("SMS Chat", "From Search", "");
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity));
                }
            }
            else if (entity.getUserType() != null && entity.getUserType() == EntityJDO.ContactType.SUPPORT) {

                // Support rows pin the support contact and start the support chat session with the
                // stored support user's photo and first name; no ChatActivity is opened. If
                // support_recent_user is empty or fails to parse, nothing is started, yet the
                // screen still closes.
                new PreferenceStore(context).saveValue(true, "support_contact_is_pinned");
                tracker.trackEvent("Support Channel", "Open", "");
                broadcastRecentlyViewed(entity);
                if (!prefs.getString("support_recent_user", "").isEmpty()) {
                    try {
                        EntityJDO entityJDO = new ObjectMapper().readValue(prefs.getString("support_recent_user", ""), EntityJDO.class);
                        ChatSession.SessionHolder.get(context).startChat(new ChatSupportClient(context).getUserInfo(), entityJDO.getPhotoID(), entityJDO.getFirstName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (entity.getUserType() != EntityJDO.ContactType.SUPPORT){
                // Reached for a null user type or any type other than customer and support. The
                // analytics label depends on whether the entity is a contact, and then the chat
                // opens.
                broadcastRecentlyViewed(entity);
                if(entity.getType() == EntityJDO.EntityType.CONTACT)
                {
                    tracker.trackEvent("Direct Chat", "From Search", "");
                }
                else
                {
                    tracker.trackEvent("Collab Chat", "From Search", "");
                }
                startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity));
            }

            // Closes the search activity with a slide-down exit after every branch except the
            // customer case without a token.
            activity.finish();
            activity.overridePendingTransition(R.anim.no_effect, R.anim.slide_down);
        }

    }

    /**
     * Pages through the server person search for one query. Each page of customers is parsed,
     * stored in VoiceStorage and ContactMethodDao, then published so the UI shows it while later
     * pages load. Its query field is the trimmed input captured at launch, separate from the
     * fragment's query.
     */
    private class ContactsSyncTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {
        ContactCollection contactCollection;
        /**
         * True until the first page arrives: that page replaces the local results and closes the
         * progress dialog, and later pages are appended.
         */
        boolean firstRun = true;
        Dialog progressDialog;
        String query;

        public ContactsSyncTask(String query) {
            this.query = query;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogUtils.showMessageDialog(context, "Fetching contacts...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The search tab is ALL unless is_fhir is set. In that case it comes from
                // HalftoneHelpers.personNameSource, with 2 for a numeric query and 1 otherwise.
                String tab = "ALL";
                if (prefs.getBoolean("is_fhir", false)) {
                    tab = HalftoneHelpers.personNameSource(searchHelper.isNumeric(query) ? 2 : 1);
                }
                String cursor = null;
                // Keep requesting pages while the server returns a new, non-empty cursor
                do {
                    // A null cursor requests the first page; the account id and access token come
                    // from preferences and are empty when missing.
                    HttpHelper httpHelper = apiClient.searchPersons(prefs.getString("account_id", ""), query, tab, prefs.getString("fullAuth_accessToken", ""), cursor);
                    if (httpHelper.getResponseStatusCode() == 200) {
                        httpHelper.getResponseData();
                        JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                        String responseBody = jsonObject.getJSONObject("data").getJSONArray("customers").toString();
                        contactCollection = ContactParser.parseContacts(responseBody, EntityJDO.ContactType.CUSTOMER);
                        new VoiceStorage(context).insertContacts(contactCollection.getContactList());
                        new ContactMethodDao(context).saveContactMethods(contactCollection.getContactMethodList());
                        // Paging stops when the cursor is missing, empty or equal to the one just
                        // sent. Sending null and receiving "abc" fetches the "abc" page next; if
                        // that page returns "abc" again, the loop ends.
                        if (jsonObject.getJSONObject("data").has("cursor")) {
                            if (cursor != null && cursor.equals(jsonObject.getJSONObject("data").getString("cursor")))
                                cursor = null;
                            else {
                                cursor = jsonObject.getJSONObject("data").getString("cursor");
                                if (cursor.isEmpty()) {
                                    cursor = null;
                                }
                            }
                        } else {
                            cursor = null;
                        }
                        List<EntityJDO> entityJDOS = contactCollection.getEntityList();
                        // Customers named "unknown" (any case) take the value of their first
                        // active, non-empty phone contact method as first name; others keep their
                        // name.
                        for (EntityJDO entityJDO : entityJDOS) {
                            if (entityJDO.getFirstName().equalsIgnoreCase("unknown")) {
                                for (ContactMethod cm : entityJDO.getContactMethods()) {
                                    if (cm.getStatus().equalsIgnoreCase("ACTIVE")) {
                                        if (cm.getValue() != null && !cm.getValue().equals("")) {
                                            if (cm.getType().equals("phone")) {
                                                entityJDO.setFirstName(cm.getValue());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Each published list reaches onProgressUpdate on the UI thread, one page
                        // at a time.
                        publishProgress(entityJDOS);
                    } else {
                        // A non-200 page ends paging but still returns true; pages already
                        // published stay shown.
                        cursor = null;
                    }
                } while (cursor != null);
                return Boolean.TRUE;
            } catch (Exception e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
                return false;
            }
        }


        @Override
        protected void onProgressUpdate(List<EntityJDO>... values) {
            super.onProgressUpdate(values);
            int s1 = displayEntities.size();
            if (firstRun) {
                firstRun = false;
                displayEntities.clear();
                int s2 = displayEntities.size();
                if (progressDialog.isShowing())
                    progressDialog.cancel();
            }
            // values[0] is the single page passed to publishProgress.
            displayEntities.addAll(values[0]);
            int s3 = displayEntities.size();
            updateResultsList(true);
            // The server-search label is hidden once server results are shown.
            customerLabel.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog is dismissed whatever the outcome, which covers runs where no page was
            // published and onProgressUpdate never closed it.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Reads the last support user saved as JSON under support_recent_user. The single-space
     * default marks it as absent, and a parse failure also returns null. Each call parses again
     * and so returns a new object.
     */
    private EntityJDO getRecentSupportUser() {
        if (!prefs.getString("support_recent_user", " ").equals(" ")) {
            try {
                EntityJDO entityJDO = mapper.readValue(prefs.getString("support_recent_user", " "), new EntityTypeRef());
                return entityJDO;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the entity, inside a Bundle under bundle_detail, to local receivers with the
     * recently_viewed_entity action.
     */
    private void broadcastRecentlyViewed(EntityJDO entityJDO) {
        Intent intent = new Intent("recently_viewed_entity");
        Bundle b = new Bundle();
        b.putParcelable("entity", entityJDO);
        intent.putExtra("bundle_detail", b);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Builds the recent chats from the profile's conversations off the UI thread, then caches,
     * merges and shows them on the UI thread.
     */
    private class RecentChatsTask extends AsyncTask<Void, Void, List<EntityJDO>> {
        VoiceStorage contactDb;
        ContactMethodDao contactMethodDb;
        EntityDatabase conversationDb;
        ArrayList<EntityJDO> results = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The storage helpers are created on the UI thread before the background work uses
            // them.
            contactDb = new VoiceStorage(context);
            conversationDb = new EntityDatabase(context);
            contactMethodDb = new ContactMethodDao(context);
        }

        @Override
        protected List<EntityJDO> doInBackground(Void... voids) {
            String authToken = prefs.getString("fullAuth_accessToken", "");
            HttpHelper httpHelper = null;
            try {
                httpHelper = ApiRequests.getProfile(authToken);
                // Only a 200 or 201 response with ok true and a data object holding a non-empty
                // conversations array yields entries; any other response gives an empty list.
                if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                    if (httpHelper.getResponseData() != null) {
                        JSONObject j = new JSONObject(httpHelper.getResponseData());
                        if (j.has("ok") && j.getBoolean("ok") && j.has("data")) {
                            JSONObject dataObj = j.getJSONObject("data");

                            if (dataObj != null && dataObj.has("conversations")) {
                                JSONArray conversations = dataObj.getJSONArray("conversations");
                                if (conversations != null && conversations.length() > 0) {
                                    // The signed-in user's id, used to find the other participant
                                    // of each direct or customer conversation.
                                    String userId = prefs.getString("id", "");

                                    for (int i = 0; i < conversations.length(); i++) {
                                        JSONObject j1 = conversations.getJSONObject(i);
                                        String conversationId = j1.has("convId") ? j1.getString("convId") : "";
                                        if (!conversationId.equals("")) {
                                            // DIRECT and CUSTOMER conversations (any case) resolve
                                            // to the other person; other types resolve to the
                                            // conversation entity itself. Entries without a convId
                                            // are skipped.
                                            if (j1.has("convType") && (j1.getString("convType").equalsIgnoreCase("DIRECT") || j1.getString("convType").equalsIgnoreCase("CUSTOMER"))) {
                                                String otherPartyId = searchHelper.getOtherParticipantId(conversationId, userId);

                                                if (!otherPartyId.equalsIgnoreCase("")) {
                                                    // Lookup order is the live WebSocketManager cache,
                                                    // then local contact storage, then the customer
                                                    // contact API; an entity found in none of them is
                                                    // left out.
                                                    EntityJDO e = WebSocketManager.userEntities.get(otherPartyId);
                                                    if (e == null) {
                                                        e = contactDb.getContactEntity(otherPartyId);
                                                    }
                                                    if (e == null) {
                                                        e = ApiRequests.fetchCustomerContact(context, otherPartyId);
                                                    }
                                                    if (e != null) {
                                                        // Entities without contact methods get them from
                                                        // local storage by entity id.
                                                        if (e.getContactMethods().size() == 0) {
                                                            e.setContactMethods(contactMethodDb.getContactMethods(e.getID()));
                                                        }
                                                        results.add(e);
                                                    }
                                                    Objects.toString(e);
                                                }
                                            } else {
                                                // Other conversation types come from the local
                                                // entity database, with the stream API as fallback.
                                                EntityJDO e = conversationDb.getEntity(conversationId);
                                                if (e == null) {
                                                    e = ApiRequests.fetchStream(context, conversationId);
                                                }
                                                if (e != null) {
                                                    results.add(e);
                                                }
                                                Objects.toString(e);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (IOException | JSONException e) {
                // On an I/O or JSON error, the entities gathered before it are still returned.
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<EntityJDO> o) {
            super.onPostExecute(o);
            // A non-empty result is written to recent_chatted_list as JSON for offline use and
            // replaces recentEntities.
            if (o != null && o.size() > 0) {
                try {
                    prefs.edit().putString("recent_chatted_list", new ObjectMapper().writeValueAsString(o)).apply();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                recentEntities.clear();
                recentEntities.addAll(o);
            }
            else {
                ArrayList list = new ArrayList<>(Arrays.asList(new String[]{prefs.getString("recent_chatted_list", "")}));
                recentEntities.clear();
                if (list.size() == 1) {
                    if (!list.get(0).getClass().getSimpleName().equals("String")) {
                        recentEntities.addAll(list);
                    }
                }
                else
                    recentEntities.addAll(list);
            }

            ((SearchActivity)activity).mergeEntities(recentEntities);

            // After the recents are merged into the activity, the stored support user is moved or
            // inserted at the top, the same way setEntities orders the search pool.
            if (getRecentSupportUser() != null) {
                if (recentEntities.contains(getRecentSupportUser())) {
                    recentEntities.remove(getRecentSupportUser());
                    recentEntities.add(0, getRecentSupportUser());
                } else {
                    recentEntities.add(0, getRecentSupportUser());
                }
            }
            // The shown list switches to the recents, and the loading view gives way to the list.
            // This is not an online search, so the empty text keeps its current wording.
            displayEntities.clear();
            displayEntities.addAll(recentEntities);

            loadingLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            updateResultsList(false);
        }
    }

    /**
     * Returns the host SearchActivity to its search view; dismissSearchScreen does the same.
     */
    public static void closeSearchScreen(SearchFragment f) {
        ((SearchActivity) f.activity).showSearchView();
    }

    /**
     * Hides the keyboard before handing the back press to the activity.
     */
    public static void hideKeyboardAndGoBack(SearchFragment f) {
        ChatUtils.hideKeyboard(f.getActivity());
        f.activity.onBackPressed();
    }

    public static void dismissSearchScreen(SearchFragment searchFragment) {
        ((SearchActivity) searchFragment.activity).showSearchView();
    }

    /**
     * Runs the server search for the trimmed input only when a network is connected; otherwise it
     * only shows a toast.
     */
    public static void searchContactsOnline(SearchFragment searchFragment) {
        ConnectivityManager connectivityManager = (ConnectivityManager) searchFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            CallDialogs.showToast(searchFragment.context, "There is no internet connection");
        } else {
            searchFragment.new ContactsSyncTask(searchFragment.searchInput.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens ChatActivity in new-SMS mode through the activity with request code 1011, the code
     * onActivityResult treats as a finished SMS chat.
     */
    public static void openNewSmsChat(SearchFragment fragment) {
        AnalyticsTracker.getInstance(fragment.activity).trackEvent("SMS", "New SMS", "");
        Intent intent = new Intent(fragment.context, ChatActivity.class);
        intent.putExtra("new_sms", true);
        fragment.activity.startActivityForResult(intent, 1011);
        fragment.activity.overridePendingTransition(R.anim.no_effect, R.anim.slide_down);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1010 carries speech recognition results: the first match becomes the input,
        // which fires the text watcher, and the cursor moves to its end. Request 1011 with
        // RESULT_OK leaves the search screen.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchInput.setText(matches.get(0));
            searchInput.setSelection(matches.get(0).length());
        } else if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            activity.onBackPressed();
        }
    }

    /**
     * Filters the search pool for the current input, or restores the recents when the input is
     * blank. It does nothing while allEntities is empty.
     */
    static void filterOnQueryChange(SearchFragment searchFragment) {
        if (searchFragment.allEntities.size() > 0) {
            ArrayList<EntityJDO> results = new ArrayList<>();
            // The query is lowercased here, but only the stored copy is trimmed, so
            // isLengthAcceptable below sees the untrimmed text.
            String query = searchFragment.searchInput.getText().toString().toLowerCase();
            boolean isNumericQuery = searchFragment.searchHelper.isNumeric(query);
            if (!"".equalsIgnoreCase(query.trim())) {

                searchFragment.query = query.trim();

                long s1 = System.currentTimeMillis();

                long m = System.currentTimeMillis();

                // The callback receives the matches, refills displayEntities, and switches the
                // header to Results with the top and customer layouts hidden.
                searchFragment.entitySearcher.searchEntities(searchFragment.query, searchFragment.allEntities, result -> {

                    long s3 = System.currentTimeMillis();

                    // Carry over the live presence state onto the matched entities
                    for (int i = 0; i < result.size(); i++) {
                        EntityJDO ent = WebSocketManager.userEntities.get(result.get(i).getID());
                        if (ent != null) {
                            result.get(i).setPresenceJDO(ent.getPresenceJDO());
                        }
                    }

                    searchFragment.displayEntities.clear();
                    searchFragment.displayEntities.addAll(result);
                    searchFragment.titleText.setText("Results");
                    searchFragment.topLayout.setVisibility(View.GONE);
                    searchFragment.customerLayout.setVisibility(View.GONE);
                    // The server-search label shows only when customer search is enabled and
                    // ChatUtils.isLengthAcceptable accepts the query.
                    if (searchFragment.prefs.getBoolean("is_customer_enabled", true)) {
                        if (searchFragment.searchHelper.isLengthAcceptable(query))
                            searchFragment.customerLabel.setVisibility(View.VISIBLE);
                        else
                            searchFragment.customerLabel.setVisibility(View.GONE);
                    } else
                        searchFragment.customerLabel.setVisibility(View.GONE);

                    searchFragment.updateResultsList(false);
                });
            } else {
                // A blank query restores the recents view with the same layout rules as
                // onCreateView, except that here the top layout is only ever shown, never hidden.
                searchFragment.query = null;
                if (searchFragment.prefs.getBoolean("is_customer_enabled", true) && searchFragment.hasSdkToken)
                    searchFragment.customerLayout.setVisibility(View.VISIBLE);
                else
                    searchFragment.customerLayout.setVisibility(View.GONE);

                if (!searchFragment.prefs.getBoolean("is_well_received_enable", false))
                    searchFragment.topLayout.setVisibility(View.VISIBLE);

                searchFragment.customerLabel.setVisibility(View.GONE);
                searchFragment.displayEntities.clear();
                searchFragment.displayEntities.addAll(searchFragment.recentEntities);
                searchFragment.titleText.setText("Recents");
                searchFragment.updateResultsList(false);
            }
        }
    }
}
