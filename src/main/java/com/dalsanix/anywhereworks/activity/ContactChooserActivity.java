/*
 * Lets the user pick contacts from a searchable list. The picked contacts are either returned to
 * the caller or, when the activity is started with an interaction extra, sent that interaction by
 * chat message. onCreate wires the views and starts LoadContactsTask, which fills allContacts on a
 * worker thread and then copies the result into visibleContacts for the adapter. The search
 * watcher rebuilds visibleContacts from a filter. Taps in itemClickListener toggle selection flags
 * and keep selectedContacts in step, and sendOrFinish then either runs ShareInteractionTask or
 * returns selectedContacts as the activity result.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;

import app.adapter.EntityAdapter;
import com.bumptech.glide.request.RequestOptions;
import app.listener.OnItemClickListener;
import app.media.NetworkUtils;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ContactChooserActivity extends FragmentActivity {

    EditText searchBox;
    TextView titleView, selectionLabel;
    RecyclerView contactList;
    EntityAdapter contactAdapter;
    SharedPreferences prefs;
    AppCompatImageView backButton, clearButton;
    /**
     * allContacts holds every loaded contact, visibleContacts holds the subset matching the
     * current search and backs the adapter, and selectedContacts holds the contacts toggled on.
     * The lists hold references to the same EntityJDO objects, so a selection flag set through one
     * list is seen through the others.
     */
    ArrayList<EntityJDO> allContacts = new ArrayList<>(),
            visibleContacts = new ArrayList<>(),
            selectedContacts = new ArrayList<>();
    /**
     * Set from the "file_url" extra and loaded as an image into clearButton.
     */
    String fileUrl = "";
    /**
     * True only when the "interacton_intent" extra is present and "file_url" is not. It switches
     * sendOrFinish from returning a result to sharing the interaction.
     */
    private boolean shareMode = false;
    private RelativeLayout bottomBar;
    private CallDialogs dialogHelper;
    private ContactChooserActivity self;
    private Interaction interaction;

    /**
     * In share mode the active network is checked first, and ShareInteractionTask starts only when
     * connected; otherwise a toast is shown and the screen stays open. Outside share mode the
     * selection is returned under "entity_list" with RESULT_OK and the activity closes. With
     * nothing selected, this branch does nothing.
     */
    public static void sendOrFinish(ContactChooserActivity activity) {
        if (activity.shareMode) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    activity.self.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                activity.new ShareInteractionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                ChatUtils.hideKeyboard(activity);
            } else {
                CallDialogs.showToast(activity.self, "There is no internet connection");
            }
        } else {
            if (activity.selectedContacts.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("entity_list", activity.selectedContacts);
                activity.setResult(RESULT_OK, intent);
                ChatUtils.hideKeyboard(activity);
                activity.finish();
                activity.overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_right);
            }
        }
    }

    /**
     * Refresh Adapter if already assigned, else assigns it
     *
     * @param activity - current activity instance
     */
    static void refreshAdapter(ContactChooserActivity activity) {
        // The adapter is created once around the visibleContacts list object itself. Later calls
        // only notify it, which works because every caller mutates that list in place rather than
        // replacing it.
        if (activity.contactAdapter == null) {
            activity.contactAdapter = new EntityAdapter(activity, activity.visibleContacts, activity.itemClickListener, false);
            activity.contactList.setLayoutManager(new LinearLayoutManager(activity));
            activity.contactList.setAdapter(activity.contactAdapter);
        } else activity.contactAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation only when at least one contact is selected. With an empty selection
     * the activity closes at once with the slide-back animation.
     */
    private void confirmExit() {
        if (selectedContacts != null && selectedContacts.size() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert message")
                    .setMessage("Are you sure to go back?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                        finish();
                        overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_right);
                    })
                    .setNegativeButton("no", new app.listeners.CollabInfoDialogClickListener())
                    .show();
        } else {
            finish();
            overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_right);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_chooser);
        prefs = new PreferenceStore(this).getPreferences();
        contactList = findViewById(R.id.contactList);
        searchBox = findViewById(R.id.searchInput);
        backButton = findViewById(R.id.backArrow);
        titleView = findViewById(R.id.titleText);
        clearButton = findViewById(R.id.filePreview);
        bottomBar = findViewById(R.id.bottomBar);
        selectionLabel = findViewById(R.id.selectionLabel);
        self = this;
        dialogHelper = new CallDialogs();

        /*
         * Getting intent extra
         */
        if (getIntent().hasExtra("file_url")) {
            // The "file_url" extra is checked first, so when both extras are present the activity
            // stays in pick mode and shareMode remains false.
            fileUrl = getIntent().getStringExtra("file_url");
            clearButton.setVisibility(View.VISIBLE);
            // The image is loaded from the URL built by NetworkUtils.buildAuthUrl. If the load
            // fails, the profile_image drawable is shown instead.
            Glide.with(self)
                    .load(NetworkUtils.buildAuthUrl(this, fileUrl, 2))
                    .apply(new RequestOptions())
                    .error(self.getResources().getDrawable(R.drawable.profile_image))
                    .into(clearButton);
        } else if (getIntent().hasExtra("interacton_intent")) {
            titleView.setText("Share");
            shareMode = true;
            interaction = getIntent().getParcelableExtra("interacton_intent");
        }

        // Hides the soft keyboard when a view has focus, then runs the same exit check as the back
        // key.
        backButton.setOnClickListener(v -> {
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            confirmExit();
        });

        contactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is dismissed as soon as a drag starts, not on every scroll state
                // change. Failures here are only logged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    try {
                        InputMethodManager imm = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        searchBox.requestFocus();
        searchBox.addTextChangedListener(new TextWatcher() {
            // lastLength and lastText capture the query just before each edit, so onTextChanged
            // can tell whether the new query only extends the old one.
            int lastLength = 0;
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = searchBox.getText().toString().length();
                lastText = searchBox.getText().toString().toLowerCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String searchString = searchBox.getText().toString().toLowerCase();
                    List<EntityJDO> entityJDOlist = new ArrayList<>();
                    // A blank or whitespace-only query restores the full list without filtering.
                    if (searchString.trim().equals("")) {
                        visibleContacts.clear();
                        visibleContacts.addAll(allContacts);
                        refreshAdapter(ContactChooserActivity.this);
                    } else {
                        // Shorter text, or text that no longer contains the previous query, can
                        // match contacts the current list already dropped, so filtering restarts
                        // from allContacts. Otherwise it narrows the current
                        // visible list. For example, going from "ann" to "an" (3 > 2) filters
                        // allContacts, while "an" to "ann" filters the visible list.
                        if (lastLength > searchString.length() || !searchString.contains(lastText)) {
                            entityJDOlist.addAll(allContacts);
                        } else {
                            entityJDOlist.addAll(visibleContacts);
                        }
                        // visibleContacts is cleared only after its contents were copied into
                        // entityJDOlist, because the narrowing case reads from it.
                        visibleContacts.clear();
                        for (EntityJDO entity : entityJDOlist) {
                            try {
                                // Names are trimmed and lowercased, but the query is not trimmed,
                                // so a query of "an " matches only names containing "an ". A
                                // contact whose name lookup throws, for example on a null name, is
                                // skipped by the inner catch and the loop continues.
                                if (entity.getName().trim().toLowerCase().contains(searchString.toLowerCase())) {
                                    visibleContacts.add(entity);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        refreshAdapter(ContactChooserActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        titleView.setOnClickListener(new ClickActionDispatcher(self, 3));
        // Runs on the thread pool executor, so the load runs alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new LoadContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * position indexes the filtered visibleContacts list, not allContacts, so it is bounds-checked
     * against visibleContacts before use.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (visibleContacts != null && visibleContacts.size() > position) {
                EntityJDO contact = visibleContacts.get(position);
                if (contact != null) {
                    if (contact.isSelected()) {
                        selectedContacts.remove(contact);
                        contact.setSelected(false);
                        if (selectedContacts.size() == 0) {
                            bottomBar.setVisibility(View.GONE);
                        }
                    } else {
                        contact.setSelected(true);
                        bottomBar.setVisibility(View.VISIBLE);
                        selectedContacts.add(contact);
                    }

                    // Example: with three contacts picked and a first name of 35 characters, the
                    // label shows the first 30 characters, then "...", then " and 2 others". When
                    // the selection drops to zero, the label keeps its last text while the bottom
                    // bar is hidden.
                    if (selectedContacts.size() == 1) {
                        selectionLabel.setText(selectedContacts.get(0).getName());
                    } else if (selectedContacts.size() > 1) {
                        String label = selectedContacts.get(0).getName();
                        if (label.length() > 30) {
                            label = label.substring(0, 30) + "...";
                        }
                        selectionLabel.setText((label + " and " + (selectedContacts.size() - 1) + " others"));
                    }

                    // The contact was changed in place, so both set calls store the same object
                    // back at its own index. The allContacts index comes from indexOf, which
                    // depends on EntityJDO.equals.
                    visibleContacts.set(position, contact);
                    allContacts.set(allContacts.indexOf(contact), contact);
                    // Only the tapped row is redrawn, to reflect its new selected state.
                    if (contactAdapter != null) contactAdapter.notifyItemChanged(position);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass sees every key first. Back then goes through confirmExit and returns
        // false; every other key returns true.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;
        }
        return true;
    }

    // Asynchronously load locally stored Contacts db
    final class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Active non-customers from VoiceStorage are appended first, then the entities stored
            // for the user id kept in preferences. Both append to allContacts directly from the
            // worker thread.
            allContacts.addAll(new VoiceStorage(ContactChooserActivity.this).getActiveNonCustomers());
            ArrayList<EntityJDO> myContactsList = new EntityDatabase(ContactChooserActivity.this)
                    .getEntitiesForUser(prefs.getString("id", ""), false);
            allContacts.addAll(myContactsList);
            List<EntityJDO> recentStaffsList = new ArrayList<>();
            try {
                // When a recent list is stored, its active STAFF contacts are moved to the top.
                // removeAll drops matching entries already loaded, by equals, so they are not
                // listed twice, and addAll(0, ...) puts them first in their stored order.
                if (prefs.getString("all_recent_list",null)!=null) {
                    List<EntityJDO> recentList = new ObjectMapper()
                            .readValue(prefs.getString("all_recent_list", "[]"),
                                    new ContactListTypeReference());
                    // If any step in this try block throws, such as reading a null active status,
                    // the rest of the block is skipped, including the SUPPORT removal below.
                    for (EntityJDO jdo : recentList) if ((jdo.getType() == EntityJDO.EntityType.CONTACT)
                            && (jdo.getUserType() == EntityJDO.ContactType.STAFF)
                            && jdo.getContactActiveStatus().equals("ACTIVE")) {
                        recentStaffsList.add(jdo);
                    }
                    allContacts.removeAll(recentStaffsList);
                    allContacts.addAll(0, recentStaffsList);
                }
                // The same list is reused to collect SUPPORT contacts, which are then removed from
                // allContacts.
                recentStaffsList.clear();
                for (EntityJDO contact : allContacts) {
                    if (contact.getUserType() == EntityJDO.ContactType.SUPPORT) {
                        recentStaffsList.add(contact);
                    }
                }
                allContacts.removeAll(recentStaffsList);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (allContacts != null && allContacts.size() > 0) {
                List<EntityJDO> recentStaffsList = new ArrayList<>();
                // Contacts matched by ExcludedContactFilter are removed, but only on API 24 and up
                // where streams are available. On older versions the list stays empty and nothing
                // is removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recentStaffsList = allContacts
                            .stream()
                            .filter(new ExcludedContactFilter(this))
                            .collect(Collectors.toList());
                }
                allContacts.removeAll(recentStaffsList);
                visibleContacts.clear();
                visibleContacts.addAll(allContacts);
                searchBox.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.VISIBLE);
                refreshAdapter(ContactChooserActivity.this);
            } else {
                // This branch runs only when loading produced no contacts at all. If the filter
                // above removes every contact, the views stay visible with an empty list.
                searchBox.setVisibility(View.GONE);
                contactList.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sends one chat message per selected contact, each carrying the interaction's id and account
     * id, and broadcasts each contact as recently viewed.
     */
    private final class ShareInteractionTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result;
            try {
                ChatUtils chatObject = new ChatUtils(self);
                // The payload is built once and shared by every message: an "inbound" object
                // holding the interaction payload, a label and the type "inboundMsg".
                JSONObject payloadObject = new JSONObject();
                payloadObject.put("interactionId", interaction.getInteractionId());
                payloadObject.put("accountId", interaction.getAccountId());
                JSONObject chatObjectPod = new JSONObject(),
                        innerObject = new JSONObject();
                innerObject.put("payload", payloadObject);
                innerObject.put("label", "inbound-view-message");
                innerObject.put("type", "inboundMsg");
                chatObjectPod.put("inbound", innerObject);
                for (EntityJDO selectedIndex : selectedContacts) {
                    String messageString = "";
                    // Greets the contact by first name when one is set, falling back to the full
                    // name.
                    if (selectedIndex.getFirstName() == null) {
                        messageString = " Hi " + selectedIndex.getName() + ", I wanted to share this Inbound interaction with you.";
                    } else {
                        messageString = " Hi " + selectedIndex.getFirstName() + ", I wanted to share this Inbound interaction with you.";
                    }
                    chatObject.createChatMessage(self, messageString, selectedIndex, "chat", chatObjectPod, null, null);
                    Intent intent = new Intent("recently_viewed_entity");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity", selectedIndex);
                    intent.putExtra("bundle_detail", bundle);
                    // The broadcast goes through LocalBroadcastManager on the application context,
                    // so only receivers in this process registered for "recently_viewed_entity"
                    // get it.
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                }
                result = true;
            } catch (Exception ex) {
                SentryReporting.Companion.csBreadcrumbExceptionWithStacktrace(ex);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Success closes the activity without setting a result. Failure leaves it open with
            // the selection intact, so sharing can be tried again.
            if (aBoolean) {
                CallDialogs.showToast(self, "Shared interaction successfully");
                finish();
                overridePendingTransition(R.anim.animation_enter_left, R.anim.animation_leave_right);
            } else {
                CallDialogs.showToast(self, "Something went wrong");

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog covers the
            // whole send until onPostExecute dismisses it.
            progressDialog = CallDialogs.showMessageDialog(self, "Sharing interaction");
        }
    }
}
