/*
 * Lists device contacts that have a phone number and filters them as the user types. allContacts
 * holds everything loaded; filteredContacts is the list the adapter displays, and filterContacts
 * rebuilds it in place from allContacts before notifying the adapter. Contacts load on a
 * background LoadContactsTask only when READ_CONTACTS is granted, either already in onCreate or
 * through request code 1001; if the system says to show a rationale, the app settings screen opens
 * instead. The search box stays disabled until a load returns at least one contact, and an initial
 * query from the SEARCH_CONTACT_STRING extra is applied at that point.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ContactListAdapter;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactJDO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LocalContactsActivity extends AppCompatActivity {
    private EditText searchInput;
    private LinearLayout loadingLayout, emptyLayout;
    private RecyclerView recyclerView;
    private ContactListAdapter adapter;
    private ArrayList<ContactJDO> allContacts;
    private ArrayList<ContactJDO> filteredContacts;
    private String initialSearch = "";

    /**
     * Both lists exist from construction because the adapter is given the filteredContacts
     * instance in onCreate and filterContacts mutates that same instance.
     */
    public LocalContactsActivity() {
        this.allContacts = new ArrayList<>();
        this.filteredContacts = new ArrayList<>();
    }


    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contacts);
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.searchInput = findViewById(R.id.contact_search_input);
        this.emptyLayout = findViewById(R.id.empty_layout);
        this.recyclerView = findViewById(R.id.contact_recycler_view);
        this.adapter = new ContactListAdapter(this, this.filteredContacts);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(adapter);

        if (getIntent().hasExtra("SEARCH_CONTACT_STRING")) {
            this.initialSearch = getIntent().getStringExtra("SEARCH_CONTACT_STRING");
        }

        // get contacts in background thread and populate to recyclerView
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            LoadContactsTask task = new LoadContactsTask(this);
            task.execute();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    1001);
        }

        // search functionality
        this.searchInput.setEnabled(false);
        this.searchInput.addTextChangedListener(new LocalContactsSearchWatcher(this));
        // This runs before contacts are loaded, while filterContacts does nothing because
        // allContacts is empty; onPostExecute applies initialSearch again once contacts exist.
        this.searchInput.setText(initialSearch);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1001) {
            // Loads only when every result is granted; an empty grantResults array (request
            // cancelled) leaves allowed false.
            boolean allowed = grantResults.length > 0;
            for (int res : grantResults) {
                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
            }

            if (allowed) {
                LoadContactsTask task = new LoadContactsTask(this);
                task.execute();
            }
        }
    }

    /**
     * Does nothing until contacts have been loaded; otherwise it replaces the contents of
     * filteredContacts and refreshes the adapter.
     */
    public final void filterContacts(String search) {
        if (adapter != null && allContacts.size() > 0) {

            // Only the name comparison is lowercased; number and email are checked with contains
            // on the unchanged search, so "ANN" matches the name "Ann Lee" but is compared against
            // number and email as typed.
            String searchText = search.toLowerCase();
            ArrayList<ContactJDO> filtered = new ArrayList<>();
            // if string is empty just clear filter and add all contacts
            if ("".equalsIgnoreCase(searchText.toLowerCase())) {
                this.filteredContacts.clear();
                this.filteredContacts.addAll(this.allContacts);
                this.emptyLayout.setVisibility(View.GONE);
            } else {
                // Each contact is added at most once: a name match adds it, otherwise a number
                // match adds it and skips the email check, otherwise an email match adds it.
                for (ContactJDO contact : this.allContacts) {
                    if (contact.getName().toLowerCase().contains(searchText)) {
                        filtered.add(contact);
                    } else {
                        if (contact.getNumber() != null) {
                            if (contact.getNumber().contains(search)) {
                                filtered.add(contact);
                                continue;
                            }
                        }
                        if (contact.getEmail() != null) {
                            if (contact.getEmail().contains(search)) {
                                filtered.add(contact);
                                continue;
                            }
                        }
                    }
                }
                this.filteredContacts.clear();
                this.filteredContacts.addAll(filtered);
                // The empty view appears only when a non-empty query matches nothing.
                if (filtered.size() == 0) {
                    this.emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    this.emptyLayout.setVisibility(View.GONE);
                }
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads contacts on a worker thread and hands the finished list to onPostExecute on the main
     * thread, which fills both activity lists.
     */
    private final class LoadContactsTask extends AsyncTask<Void, Void, List<ContactJDO>> {

        Context context;

        public LoadContactsTask(Context context) {
            this.context = context;
        }

        protected List<ContactJDO> doInBackground(Void... voids) {
            ArrayList<ContactJDO> phoneContacts = new ArrayList<>();
            // Asks only for contacts with at least one phone number, ordered by display name
            // ascending.
            Cursor contactCursor = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name", "has_phone_number"}, "has_phone_number>0", null, "display_name ASC");
            if (contactCursor.getCount() > 0) {
                while (contactCursor.moveToNext()) {
                    String id = contactCursor.getString(contactCursor.getColumnIndex("_id"));
                    String name = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                    HashSet<String> emails = new HashSet<>();
                    HashSet<String> contactNos = new HashSet<>();
                    // Two further queries are made for each contact, one for its phone numbers and
                    // one for its emails, matched by contact id.
                    Cursor phoneCursor = this.context.getContentResolver().query(Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                    while (phoneCursor.moveToNext()) {
                        String contactNo = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));

                        if (contactNo != null && !contactNo.equalsIgnoreCase("")) {
                            // Whitespace is removed before adding to a set, so "555 0100" and
                            // "5550100" end up as one entry.
                            contactNos.add(contactNo.replaceAll("\\s", ""));
                        }
                    }

                    Cursor emailCursor = this.context.getContentResolver().query(Email.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                    while (emailCursor.moveToNext()) {
                        String emailId = emailCursor.getString(emailCursor.getColumnIndex("data1"));

                        if (emailId != null && !emailId.equalsIgnoreCase("")) {
                            emails.add(emailId.replaceAll("\\s", ""));
                        }
                    }

                    // Contacts with a null or empty name are left out, although their phone and
                    // email cursors are still closed below.
                    if (name != null && !name.equalsIgnoreCase("")) {
                        phoneContacts.add(new ContactJDO(name, new ArrayList<>(contactNos), new ArrayList<>(emails)));
                    }
                    phoneCursor.close();
                    emailCursor.close();
                }
            }
            contactCursor.close();
            return phoneContacts;
        }

        protected void onPostExecute(List<ContactJDO> contacts) {
            super.onPostExecute(contacts);
            // When no contacts come back, the views are left unchanged and the search box stays
            // disabled.
            if (contacts.size() > 0) {
                LocalContactsActivity.this.loadingLayout.setVisibility(View.GONE);
                LocalContactsActivity.this.searchInput.setEnabled(true);
                LocalContactsActivity.this.recyclerView.setVisibility(View.VISIBLE);
                LocalContactsActivity.this.allContacts.addAll(contacts);
                LocalContactsActivity.this.filteredContacts.addAll(contacts);
                // The adapter is handed the same filteredContacts list, so later in-place
                // filtering shows up after notifyDataSetChanged.
                LocalContactsActivity.this.adapter.setContacts(LocalContactsActivity.this.filteredContacts);
                filterContacts(LocalContactsActivity.this.initialSearch);
            }
        }
    }
}
