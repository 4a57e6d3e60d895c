/*
 * Shows customer contacts in a RecyclerView, filled from the local database in batches and
 * searchable either locally or against the server. LoadContactsTask streams database batches
 * through SearchResultCallback and ContactsUpdateRunnable into allContacts, the full set, and
 * contacts, the shown subset. filterContacts rebuilds contacts from allContacts, and
 * refreshContactList creates or refreshes the adapter and toggles the empty label.
 * FetchCustomersTask pages server results by cursor, saves them locally and merges each page into
 * the shown list. Local broadcasts and the profile screen's result keep the lists current.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.adapter.ContactSearchAdapter;
import app.api.ApiRequests2;
import app.auth.HalftoneHelpers;
import app.chat.share.ActivityClickListener;
import app.interaction.ContactParser;
import app.util2.AnalyticsHelper;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.ContactSearchHelper;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerContactsFragment extends Fragment {

    /**
     * The rows the adapter shows; click positions index into this list, so every change to it must
     * be followed by an adapter notification.
     */
    ArrayList<EntityJDO> contacts = new ArrayList<>();
    /**
     * Contacts gathered from the database batches and from update broadcasts; local searches
     * filter from this list.
     */
    ArrayList<EntityJDO> allContacts = new ArrayList<>();
    LinearLayout progressContainer;
    TextView emptyView;
    LatoTextView addContactButton;
    RecyclerView recyclerView;
    ChatUtils fhirUtils;

    Context context;
    ApiRequests2 apiService;
    NetworkUtils networkUtils;

    ContactSearchAdapter adapter;
    private SharedPreferences prefs;
    private CallDialogs uiUtils;
    View rootView;
    private ContactSearchHelper searchHelper;
    /**
     * Current local search text, or null after an empty query; ContactsUpdateRunnable and the
     * update receiver read it to decide whether to re-run the search.
     */
    String searchQuery;
    LatoTextView clearFilterButton;
    /**
     * Set when the arguments carry select_contact; item taps then return the contact to the
     * calling activity instead of opening its profile.
     */
    private boolean selectMode;
    /**
     * Request code for the profile screen, matched in onActivityResult.
     */
    private int requestCode = 1000;

    /**
     * The position indexes contacts, the shown list, not allContacts.
     */
    void onContactItemClick(int position) {
        if (selectMode) {
            // In select mode the keyboard is hidden and the host activity finishes with RESULT_OK
            // and the chosen contact under the entity extra.
            ChatUtils.hideKeyboard(getActivity());
            Intent data = new Intent();
            data.putExtra("entity", contacts.get(position));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            EntityJDO contact = contacts.get(position);
            Intent intent = new Intent(context, ViewProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_jdo", contact);
            bundle.putString("source_activity", "CustomersContactsFragment");
            bundle.putBoolean("is_entity_type", true);
            intent.putExtra("bundle_detail", bundle);
            // Started for a result, so a contact edited on the profile screen comes back through
            // onActivityResult.
            startActivityForResult(intent, requestCode);
            getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_down_to_bottom);

            AnalyticsHelper analyticsHelper = new AnalyticsHelper(context);
            analyticsHelper.trackEvent("Customer Profile", new AnalyticsHelper(context).createParams());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // Nothing runs while the fragment has no activity, because the load task and the receivers
        // need the context. The database load then starts on the thread pool, and its results
        // reach the list only through ContactsUpdateRunnable on the UI thread.
        if (context != null) {
            new PreferenceStore(context).getPreferences().edit();
            (new LoadContactsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mLayoutManager.setItemPrefetchEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);
            IntentFilter intentFilter = new IntentFilter();
            IntentFilter intentDeleteFilter = new IntentFilter();
            intentDeleteFilter.addAction("CUSTOMER_PROFILE_DELETE");
            intentFilter.addAction("customer_profile_update");
            // Both receivers are unregistered in onDestroy with this same saved context.
            LocalBroadcastManager.getInstance(context).registerReceiver(deleteReceiver, intentDeleteFilter);
            LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
        }
    }

    /**
     * Removes a deleted contact only if it is currently shown and its ID matches. It is then
     * removed from allContacts as well.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("entity");
            EntityJDO entity = null;

            if (b != null) {
                entity = (EntityJDO) b.get("entity_jdo");
            }
            if (entity != null) {
                // indexOf depends on EntityJDO equality; the ID comparison must also hold before
                // the contact is removed from both lists.
                int position = contacts.indexOf(entity);
                if (position >= 0 && entity.getID().equals(contacts.get(position).getID())) {
                    contacts.remove(entity);
                    allContacts.remove(entity);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Applies an edited contact: if it is shown, it is replaced in place; otherwise it is merged
     * into allContacts and the shown list is rebuilt.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("entity");
            EntityJDO entity = null;

            if (b != null) {
                entity = (EntityJDO) b.get("entity_jdo");
            }
            if (entity != null) {
                int position = contacts.indexOf(entity);
                if (position >= 0) {
                    // The row keeps its position; allContacts gets the edit too, replacing an
                    // equal entry or appending, so later searches see the change.
                    if (entity.getID().equals(contacts.get(position).getID())) {
                        contacts.set(position, entity);
                        int allIndex = allContacts.indexOf(entity);
                        if (allIndex >= 0) allContacts.set(allIndex, entity); else allContacts.add(entity);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // Every allContacts entry with the same ID is replaced, because the loop does
                    // not stop at the first match; the contact is appended only when none matched.
                    Boolean isFound = false;
                        for(int j=0;j<allContacts.size();j++){
                            if(allContacts.get(j).getID().equals(entity.getID())){
                                allContacts.set(j,entity);
                                isFound = true;
                            }
                        }
                        if(!isFound){
                            allContacts.add(entity);
                        }
                        // With a query set, the shown list is rebuilt through the search, so the
                        // edit appears only if it matches; otherwise the whole of allContacts is
                        // shown.
                        if(searchQuery != null){
                            filterContacts(searchQuery);
                        }else{
                            contacts.clear();
                            contacts.addAll(allContacts);
                            refreshContactList(false);
                        }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK from the profile request that carries an entity_jdo extra updates a
        // row, and only when an equal contact is shown.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    EntityJDO entity = (EntityJDO) data.getExtras().get("entity_jdo");
                    if (entity != null) {
                        int contactsIndex = contacts.indexOf(entity);
                        if (contactsIndex != -1) {
                            contacts.set(contactsIndex, entity);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound here, before onActivityCreated, which sets the layout manager on
        // recyclerView.
        rootView = inflater.inflate(R.layout.fragment_customer_contacts, container, false);
        recyclerView = rootView.findViewById(R.id.contact_list);
        emptyView = rootView.findViewById(R.id.status_label);
        rootView.findViewById(R.id.contact_search_icon);
        clearFilterButton = rootView.findViewById(R.id.clear_filter_button);
        progressContainer = rootView.findViewById(R.id.progress_container);
        addContactButton = rootView.findViewById(R.id.add_contact_button);

        context = getContext();
        apiService = new ApiRequests2();
        networkUtils = new NetworkUtils();
        prefs = new PreferenceStore(context).getPreferences();
        uiUtils = new CallDialogs();
        fhirUtils = new ChatUtils();
        searchHelper = new ContactSearchHelper();

        Bundle args = getArguments();
        if (args != null) {
            // The presence of the select_contact key alone enables select mode; its value is never
            // read.
            if (args.containsKey("select_contact")) {
                selectMode = true;
            }
        }

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-contact screen with the contact extra, sliding up from the bottom.
                startActivity(new Intent(getActivity(), AddNewContactActivity.class).putExtra("contact", "contact"));
                getActivity().overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.slide_down_to_bottom);
            }
        });

        // handle click event on clear button
        clearFilterButton.setOnClickListener(new ActivityClickListener(CustomerContactsFragment.this, 5));
        return rootView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The contact is inserted at index 0, so indexOf returns 0 and the list scrolls to the top
     * before the adapter is refreshed or created.
     */
    public void addContact(EntityJDO newContact) {
        contacts.add(0, newContact);
        recyclerView.scrollToPosition(contacts.indexOf(newContact));
        refreshContactList(false);
    }

    /**
     * An empty query clears searchQuery and shows all of allContacts at once. Any other query is
     * stored and resolved asynchronously by ContactSearchHelper.
     */
    public void filterContacts(String query) {
        if (!query.equals("")) {
            searchQuery = query;
        } else {
            searchQuery = null;
        }

        // hide clear button while searching data
        clearFilterButton.setVisibility(View.GONE);

        // filter adapter based on query
        if (!query.isEmpty()) {

            // The shown list changes only when the helper calls back, so until then the previous
            // rows stay visible.
            searchHelper.search(query, allContacts, new ContactSearchHelper.ListLoadCallback() {
                @Override
                public void onListLoaded(List<String> filteredIDs) {
                    // contacts is rebuilt in allContacts order, keeping each contact whose ID is
                    // in the returned list; for example, IDs [b] from [a, b, c] leave [b].
                    contacts.clear();

                    for (EntityJDO contact : allContacts) {

                        String contactID = contact.getID();
                        if (filteredIDs.contains(contactID)) {
                            contacts.add(contact);
                        }
                    }

                    // This is always true because this branch runs only for a non-empty query, so
                    // an empty result shows the no-search-results text.
                    Boolean isSearchOngoing = !query.isEmpty();
                    refreshContactList(isSearchOngoing);
                }
            });
        } else {
            // An empty query restores every stored contact and shows the plain no-contacts text if
            // there are none.
            contacts.clear();
            contacts.addAll(allContacts);
            refreshContactList(false);
        }
    }

    /**
     * The adapter is created lazily, only once at least one contact exists; later calls just pass
     * it the query and refresh every row. An empty list hides the RecyclerView and takes the label
     * text from isSearchOngoing.
     */
    public void refreshContactList(Boolean isSearchOngoing) {
        try {

            // check for existing contacts adapter
            if (adapter == null) {
                if (contacts != null && contacts.size() > 0) {
                    adapter = new ContactSearchAdapter(context, contacts, new ListItemListener(CustomerContactsFragment.this, 2));
                    adapter.updateQuery(searchQuery);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                adapter.updateQuery(searchQuery);
                adapter.notifyDataSetChanged();
            }

            // This check runs even when no adapter was created, so an empty first load still shows
            // the label.
            if (contacts.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(isSearchOngoing ? getString(R.string.txt_no_search_contacts) : getString(R.string.txt_no_contacts));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any exception here, such as getString on a detached fragment, is reported and
            // swallowed rather than thrown to the caller.
            SentryReporting.SentryEventBuilder.reportException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Loads saved customers off the main thread. VoiceStorage hands lists to SearchResultCallback,
     * which calls onProgressUpdate directly instead of going through publishProgress.
     */
    final class LoadContactsTask extends AsyncTask<Void, List<EntityJDO>, Void> {

        // lets helpers outside this file reach the owning fragment
        final CustomerContactsFragment outer = CustomerContactsFragment.this;

        VoiceStorage dbHelper;

        public LoadContactsTask() {
            // Uses the fragment's context, so the task must be built after context is assigned.
            dbHelper = new VoiceStorage(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner before loading starts; ContactsUpdateRunnable hides it again for
            // each batch.
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Contacts arrive only through the callback; the task's own result is always null.
            dbHelper.loadCustomers(new SearchResultCallback(LoadContactsTask.this));
            return null;
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>... values) {
            super.onProgressUpdate(values);

            // Because this runs on the callback thread, the batch is posted to the UI thread
            // explicitly, which requires the fragment to still have an activity.
            ContactsUpdateRunnable runnable = new ContactsUpdateRunnable(LoadContactsTask.this, values);
            getActivity().runOnUiThread(runnable);
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
        }
    }

    /**
     * Searches the server for customers matching searchTerm page by page, saving each page to the
     * database and publishing it to the shown list.
     */
    private final class FetchCustomersTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {

        String searchTerm;
        /**
         * True until the first page arrives; that page clears the shown list and closes the
         * progress dialog.
         */
        boolean firstBatch = true;
        ContactCollection fetchedCollection;
        Dialog progressDialog;

        public FetchCustomersTask(String searchTerm) {
            this.searchTerm = searchTerm;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;
            try {
                // ALL is the default search type; on is_fhir accounts, a numeric term passes 2 and
                // any other term passes 1 to HalftoneHelpers.personNameSource.
                String searchType = "ALL";
                if (prefs.getBoolean("is_fhir", false)) {
                    int subjectType = 0;
                    if (fhirUtils.isNumeric(searchTerm)) {
                        subjectType = 2;
                    } else {
                        subjectType = 1;
                    }
                    searchType = HalftoneHelpers.personNameSource(subjectType);
                }

                String cursor = null;
                // Paging continues only while each page returns a cursor that is new and
                // non-empty; a non-200 status also ends it.
                do {

                    HttpHelper searchResponse = apiService.searchPersons(prefs.getString("account_id", ""), searchTerm, searchType, prefs.getString("fullAuth_accessToken", ""), cursor);

                    if (searchResponse.getResponseStatusCode() == 200) {

                        searchResponse.getResponseData();
                        // parse customer JSON data
                        JSONObject customerDataJson = new JSONObject(searchResponse.getResponseData());

                        // Parses data.customers as CUSTOMER contacts; a missing key throws, which
                        // ends the task with success false.
                        fetchedCollection = ContactParser.parseContacts(
                                customerDataJson.getJSONObject("data").getJSONArray("customers").toString(),
                                EntityJDO.ContactType.CUSTOMER);

                        // save contacts in database
                        new VoiceStorage(context)
                                .insertContacts(fetchedCollection.getContactList());

                        // Contact methods are stored apart from the contacts, and both writes
                        // finish before the page is published.
                        new ContactMethodDao(context)
                                .saveContactMethods(fetchedCollection.getContactMethodList());

                        // Example: the first page returns cursor abc, so the next request sends
                        // abc; if that page also returns abc, the cursor becomes null and paging
                        // stops.
                        if (customerDataJson.getJSONObject("data").has("cursor")) {

                            // assign cursor value for next iteration
                            if (cursor == null || !cursor.equals(customerDataJson.getJSONObject("data").getString("cursor"))) {
                                cursor = customerDataJson.getJSONObject("data").getString("cursor");
                                if (cursor.isEmpty()) {
                                    cursor = null;
                                }
                            } else {
                                cursor = null;
                            }
                        } else {
                            cursor = null;
                        }

                        List<EntityJDO> fetchedContacts = fetchedCollection.getEntityList();
                        for (EntityJDO entity : fetchedContacts) {
                            // A contact named unknown takes as its first name the value of its
                            // first ACTIVE, non-empty phone contact method.
                            if (entity.getFirstName().equalsIgnoreCase("unknown")) {
                                for (ContactMethod method : entity.getContactMethods()) {
                                    if (method.getStatus().equalsIgnoreCase("ACTIVE") && method.getValue() != null && !method.getValue().equals("") && method.getType().equals("phone")) {
                                        entity.setFirstName(method.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                        publishProgress(fetchedContacts);
                    } else {
                        // A non-200 page stops paging, but the loop still exits normally and the
                        // task reports success.
                        cursor = null;
                    }

                } while (cursor != null);
                success = true;
            } catch (final Exception ex) {
                // Parsing, network and database errors are reported and make the result false;
                // pages already published stay on screen.
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = uiUtils.showMessageDialog(context, "Fetching contacts...");
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>... values) {
            super.onProgressUpdate(values);
            // The first page replaces whatever was shown; later pages are merged into it.
            if (firstBatch) {
                firstBatch = false;
                contacts.clear();

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // refresh contact list with newly fetched contacts
            contacts.removeAll(values[0]);
            // Because removeAll has already dropped equal contacts, re-fetched ones move to the
            // end instead of appearing twice.
            contacts.addAll(values[0]);
            // Passing true makes an empty result show the no-search-results text.
            refreshContactList(true);
            clearFilterButton.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // The first page may already have closed the dialog, hence the isShowing check.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Shows a toast when offline; otherwise it starts a server search for the current query.
     */
    public static void fetchContactsIfOnline(CustomerContactsFragment activity) {
        if (!activity.networkUtils.isOnline(activity.context)) {
            CallDialogs.showToast(activity.context, "There is no internet connection");
        } else {
            // searchQuery must be set here, since isEmpty is called on it directly; an empty query
            // starts no fetch.
            if (!activity.searchQuery.isEmpty()) {
                (activity.new FetchCustomersTask(activity.searchQuery)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
