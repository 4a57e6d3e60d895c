/*
 * Builds the screen for starting a new collab: a name field, a list of chosen people and a create
 * button. It sends the collab to the server in a background task. The host activity is a
 * SearchActivity or a CreateCollabActivity, and it fills selectedPeople through setSelectedPeople.
 * The static helpers take the fragment as a parameter and work on its fields. selectedPeople is
 * the one list shared by the adapter, the count label and the create request, so each change to it
 * here is followed by refreshList and a label update. onCreateView must run before any other
 * member is used, since it sets the views, context and activity.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.CreateCollabActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.fragment.ClickDispatcher;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AwCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import app.adapter.EntityAdapter;
import app.api.ApiRequests;
import app.chat.share.FragmentClickListener;
import app.interaction.CollabParser;
import app.listeners.ActivityDispatchClickListener;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.media.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCollabFragment extends Fragment {
    private LatoEditText nameInput;
    private LatoTextView createButton;
    private LatoTextView peopleCountLabel;
    private LatoTextView addPeopleButton;
    private LinearLayout peopleLayout;
    private RecyclerView peopleList;
    private EntityAdapter adapter;
    private AppCompatImageView backButton;
    private FragmentActivity activity;
    private Context context;
    private NetworkUtils networkChecker;
    private CallDialogs dialogHelper;
    private SharedPreferences apiKeys;
    /**
     * Passed to EntityAdapter as its item click handler; created in onCreateView with this
     * fragment.
     */
    private ItemClickForwarder personPicker;
    /**
     * The same list object is handed to EntityAdapter, so it is cleared and refilled in place
     * rather than replaced, which keeps the adapter pointing at current data.
     */
    private ArrayList<EntityJDO> selectedPeople = new ArrayList<>();


    // creates a collab
    public static void createCollab(CreateCollabFragment fragment) {
        // A blank name, including one made only of spaces, makes this return silently with no
        // toast. Otherwise it needs at least one person and a connected active network before it
        // starts the task.
        String collabName = fragment.nameInput.getText().toString().trim();
        if (!collabName.isEmpty()) {
            if (fragment.selectedPeople.size() < 1) {
                CallDialogs.showToast(fragment.context, "Add at least one person to create a collab");
            } else {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) fragment.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    // The qualified new is needed because CreateCollabTask is an inner class
                    // reading this fragment's fields. The thread pool executor runs it alongside
                    // other AsyncTasks instead of queueing it behind them on the serial executor.
                    fragment.new CreateCollabTask(collabName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CallDialogs.showToast(fragment.context, "There is no internet connection");
                }
            }
        }
    }

    /**
     * Shows a progress dialog, posts the collab off the main thread, then on success opens the
     * chat for the new collab and finishes the host activity.
     */
    private final class CreateCollabTask extends AsyncTask<Void, Void, HttpHelper> {
        Dialog progressDialog;
        String collabName;

        public CreateCollabTask(String collabName) {
            this.collabName = collabName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it once the request returns.
            progressDialog = dialogHelper.showMessageDialog(context, "Creating Collab");
        }

        @Override
        protected HttpHelper doInBackground(Void... args) {
            // Stays null if building the body or sending the request throws, and onPostExecute
            // treats null as a failure.
            HttpHelper obj = null;
            try {
                ArrayList<String> memberList = new ArrayList<>();
                // Only the IDs of the chosen people go into the request as members.
                for (EntityJDO person : selectedPeople)
                    memberList.add(person.getID());
                // Jackson turns this map into a JSON object with name, members and public, and
                // public is always false here.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("name", collabName);
                paramsMap.put("public", false);
                paramsMap.put("members", memberList);
                // Credentials are read from the stored preferences; a missing token or account ID
                // is sent as an empty string.
                obj = ApiRequests.postCustomerAction(
                        apiKeys.getString("fullAuth_accessToken", ""),
                        apiKeys.getString("account_id", ""),
                        new ObjectMapper().writeValueAsString(paramsMap));
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(HttpHelper result) {
            super.onPostExecute(result);
            // stop progress dialog
            progressDialog.dismiss();
            // check for response
            if (result != null && (result.getResponseStatusCode() == 200 || result.getResponseStatusCode() == 201)) {
                // A JSONException in this block is only reported and logged: no toast is shown,
                // and the screen stays open because finish is never reached.
                try {
                    JSONObject obj = new JSONObject(result.getResponseData());
                    AwCollection collab = new CollabParser().parseCollection(context, obj.getJSONObject("data"));
                    // The chat is opened on the entity stored locally under the ID of the first
                    // stream in the parsed collection.
                    EntityJDO entity = new EntityDatabase(context).getEntity(collab.getStreamJDOList().get(0).getId());
                    AnalyticsTracker.getInstance(context).trackEvent("Collab Creation", "Success", "");
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity));
                    // Only these two host types get their contacts refreshed, but any host is
                    // finished after the chat is started.
                    if (activity instanceof SearchActivity) {
                        SearchActivity searchActivity = (SearchActivity) activity;
                        searchActivity.refreshContacts();
                    } else if (activity instanceof CreateCollabActivity) {
                        CreateCollabActivity collabActivity = (CreateCollabActivity) activity;
                        collabActivity.refreshContacts();
                    }
                    activity.finish();
                } catch (JSONException e) {
                    // report exception
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            } else {
                AnalyticsTracker.getInstance(context).trackEvent("Collab Creation", "Failure", "");
                // show error toast
                CallDialogs.showToast(context, "Something went wrong");
            }
        }
    }

    // opens the contacts with the current selection
    public static void showPeople(CreateCollabFragment fragment) {
        FragmentActivity activity = fragment.activity;
        // Each host receives a new list holding the same EntityJDO objects, so its picker can
        // change that list without touching the one the adapter shows. Any other host type does
        // nothing.
        if (activity instanceof SearchActivity) {
            // pass the selected data list into the activity
            SearchActivity searchActivity = (SearchActivity) activity;
            searchActivity.showContacts(new ArrayList<>(fragment.selectedPeople));
        } else if (activity instanceof CreateCollabActivity) {
            // pass the selected data list into the activity
            CreateCollabActivity collabActivity = (CreateCollabActivity) activity;
            collabActivity.showContactsFragment(new ArrayList<>(fragment.selectedPeople));
        }
    }

    // go back to previous page
    public static void goBack(CreateCollabFragment fragment) {
        fragment.activity.onBackPressed();
    }

    // opens the contacts to add more people
    public static void addPeople(CreateCollabFragment fragment) {
        // Does the same as showPeople: it hands the host a copy of the current selection to
        // extend.
        FragmentActivity activity = fragment.activity;
        if (activity instanceof SearchActivity) {
            // pass the selected data list into the activity
            SearchActivity searchActivity = (SearchActivity) activity;
            searchActivity.showContacts(new ArrayList<>(fragment.selectedPeople));
        } else if (activity instanceof CreateCollabActivity) {
            // pass the selected data list into the activity
            CreateCollabActivity collabActivity = (CreateCollabActivity) activity;
            collabActivity.showContactsFragment(new ArrayList<>(fragment.selectedPeople));
        }
    }

    // removes a person from the list
    public static void removePerson(CreateCollabFragment fragment, int position) {
        // position must be a valid index into selectedPeople. The entity's selected flag is
        // cleared before it leaves the list.
        fragment.selectedPeople.get(position).setSelected(false);
        fragment.selectedPeople.remove(position);
        // Only a CreateCollabActivity host is told the new list; a SearchActivity host is not
        // updated here.
        if (fragment.activity instanceof CreateCollabActivity)
            ((CreateCollabActivity) fragment.activity).updateContacts(fragment.selectedPeople);
        fragment.refreshList();
        // set people count
        fragment.peopleCountLabel.setText(fragment.selectedPeople.size() + " People");
    }

    // refreshes the people list
    private void refreshList() {
        // The adapter is built on first use around selectedPeople itself, so later calls only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new EntityAdapter(context, selectedPeople, personPicker, true);
            peopleList.setLayoutManager(new LinearLayoutManager(context));
            peopleList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // clears the already selected people list
    public final void clearSelection() {
        // Unlike removePerson, this does not reset each entity's selected flag.
        selectedPeople.clear();
        refreshList();
        // set people count
        peopleCountLabel.setText(selectedPeople.size() + " People");
    }

    // adds a bulk of people to the list
    public final void setSelectedPeople(ArrayList<EntityJDO> people) {
        // Copies the entities into the existing list so the adapter keeps its reference. Passing
        // selectedPeople itself would leave it empty, because it is cleared before the copy.
        selectedPeople.clear();
        selectedPeople.addAll(people);
        // set people count
        peopleCountLabel.setText(selectedPeople.size() + " People");
        refreshList();
        // Moves focus to the name field once people are chosen.
        nameInput.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.create_collab_fragment, container, false);
        nameInput = rootView.findViewById(R.id.enter_collab_name_ev);
        createButton = rootView.findViewById(R.id.create_collab_btn);
        peopleCountLabel = rootView.findViewById(R.id.people_count_lbl);
        addPeopleButton = rootView.findViewById(R.id.add_people_lv);
        peopleLayout = rootView.findViewById(R.id.people_layout);
        peopleList = rootView.findViewById(R.id.create_collab_rv);
        backButton = rootView.findViewById(R.id.back_imv);
        // Both are taken here, so the helpers above need onCreateView to have run first.
        context = getContext();
        activity = getActivity();
        networkChecker = new NetworkUtils();
        dialogHelper = new CallDialogs();
        // Holds the access token and account ID that CreateCollabTask reads.
        apiKeys = new PreferenceStore(context).getPreferences();
        personPicker = new ItemClickForwarder(this);
        // detects typing and switches the create button to active state
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only recolours the button: grey for a blank name, cyan-blue otherwise. It does
                // not disable the button.
                if (nameInput.getText().toString().trim().isEmpty())
                    createButton.setTextColor(context.getResources().getColor(R.color.light_grey));
                else
                    createButton.setTextColor(context.getResources().getColor(R.color.cyanblue));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // create button click handler
        createButton.setOnClickListener(new CollabItemListener(this, 1));
        // click handler for opening contacts
        peopleLayout.setOnClickListener(new FragmentClickListener(this, 2));
        // click handler for opening contacts
        addPeopleButton.setOnClickListener(new ActivityDispatchClickListener(this, 15));
        // click handler for back button
        backButton.setOnClickListener(new ClickDispatcher(this, 1));
        return rootView;
    }
}
