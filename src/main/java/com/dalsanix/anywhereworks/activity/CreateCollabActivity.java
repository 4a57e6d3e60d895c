/*
 * Runs a two-step flow for picking people: a contact list fragment and a detail fragment share one
 * container, and only one of them is visible at a time. Each switch hides both fragments in a new
 * transaction, shows one, and records the visible step in currentPage; the back button reads that
 * value. onCreate loads recent non-customer users from preferences and an optional preselected
 * entity from the intent. It then starts a background load of active non-customers, and the merged
 * list goes to the contact fragment, with recent users at the top.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.ui.CollabMemberFragment;
import app.ui.CreateCollabFragment;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class CreateCollabActivity extends AppCompatActivity {

    private FrameLayout containerLayout;
    private CollabMemberFragment contactsFragment;
    private CreateCollabFragment detailFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private EntityJDO selectedEntity;
    private SharedPreferences prefs;
    private ArrayList<EntityJDO> recentUsers = new ArrayList<>();
    private ArrayList<EntityJDO> allContacts = new ArrayList<>();
    /**
     * 1 while the contact list is visible and 2 while the detail fragment is visible; onCreate
     * sets 2 when a recreated detail fragment is still showing.
     */
    private int currentPage = 1;

    /**
     * Registered in onCreate for local "session_expired" broadcasts and unregistered in onDestroy;
     * each broadcast shows an error dialog over this activity.
     */
    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatUtils.showErrorDialog(CreateCollabActivity.this);
        }
    };

    /**
     * Opens a new transaction that hides both fragments and leaves it uncommitted in
     * fragmentTransaction, so each caller must call this first, then show one fragment and commit
     * that same transaction.
     */
    private void hideFragments() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(contactsFragment);
        fragmentTransaction.hide(detailFragment);
    }

    /**
     * The people are handed over before the fragment becomes visible, so the detail screen shows
     * them as it appears.
     */
    public void showDetailFragment(ArrayList<EntityJDO> people) {
        detailFragment.setSelectedPeople(people);
        hideFragments();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit);
        fragmentTransaction.show(detailFragment);
        fragmentTransaction.commit();
        currentPage = 2;
    }

    /**
     * The earlier selection is put back into the list before it is shown, using the closing
     * animation pair that reverses the forward move.
     */
    public void showContactsFragment(ArrayList<EntityJDO> selectedContacts) {
        contactsFragment.restoreSelection(selectedContacts);
        hideFragments();
        fragmentTransaction.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit);
        fragmentTransaction.show(contactsFragment);
        fragmentTransaction.commit();
        currentPage = 1;
    }

    public void refreshContacts() {
        contactsFragment.clearSelection();
    }

    public void updateContacts(ArrayList<EntityJDO> people) {
        contactsFragment.restoreSelection(people);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getAction();
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    public void onBackPressed() {
        // Both branches end with the commit below: on page 1 the transaction only hides the
        // fragments while the activity finishes; on page 2 it shows the list again and clears the
        // detail fragment's picks.
        hideFragments();
        if (currentPage == 1) {
            contactsFragment.clearSelection();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.fragment_close_enter, R.anim.fragment_close_exit).show(contactsFragment);
            detailFragment.clearSelection();
            currentPage = 1;
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat_navigation);
        containerLayout = findViewById(R.id.container_layout);
        prefs = new PreferenceStore(this).getPreferences();
        fragmentManager = getSupportFragmentManager();
        contactsFragment = (CollabMemberFragment) fragmentManager.findFragmentByTag("contacts");
        detailFragment = (CreateCollabFragment) fragmentManager.findFragmentByTag("detail");
        // Fragments found by tag survive recreation along with their hidden state, so new ones are
        // made only when either tag is missing; the detail fragment starts hidden, which matches
        // currentPage 1.
        if (contactsFragment == null || detailFragment == null) {
            contactsFragment = new CollabMemberFragment();
            detailFragment = new CreateCollabFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerLayout.getId(), contactsFragment, "contacts");
            fragmentTransaction.add(containerLayout.getId(), detailFragment, "detail");
            fragmentTransaction.hide(detailFragment);
            fragmentTransaction.commit();
        } else if (!detailFragment.isHidden()) {
            currentPage = 2;
        }
        // recent_users holds a JSON object whose values are entities; the keys are dropped and
        // customer entries are skipped. If parsing fails, the error is printed and recentUsers
        // stays empty.
        if (prefs.getString("recent_users", null) != null) {
            try {
                String recentUsersJson = prefs.getString("recent_users", "");
                HashMap<String, EntityJDO> recentUsersHashMap = new ObjectMapper().readValue(recentUsersJson, new EntityMapTypeReference());
                ArrayList<EntityJDO> entityList = new ArrayList<>(recentUsersHashMap.values());
                entityList.size();
                for (EntityJDO entityJDO : entityList) {
                    if (entityJDO.getUserType() != EntityJDO.ContactType.CUSTOMER) {
                        recentUsers.add(entityJDO);
                    }
                }
                recentUsers.size();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent mIntent = getIntent();
        // An entity passed in bundle_detail is marked selected so that the list opens with it
        // already picked.
        if (mIntent.hasExtra("bundle_detail")) {
            Bundle bundle = mIntent.getBundleExtra("bundle_detail");
            selectedEntity = bundle.getParcelable("entity_jdo");
            selectedEntity.setSelected(true);
        }
        Objects.toString(getIntent());
        // The load runs on the shared thread pool, and its result is merged with recentUsers and
        // selectedEntity, so both must be set before this point.
        CreateCollabActivity.ContactLoadTask contactLoadTask = new CreateCollabActivity.ContactLoadTask();
        contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionExpiredReceiver, new IntentFilter("session_expired"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);
    }

    /**
     * Fills allContacts with active non-customers from local storage off the main thread; any
     * exception is reported and gives false, in which case the fragment receives no contact list.
     */
    final class ContactLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                VoiceStorage contactDao = new VoiceStorage(CreateCollabActivity.this);
                ArrayList<EntityJDO> syncedContacts = new ArrayList<>();
                allContacts.clear();
                allContacts.addAll(contactDao.getActiveNonCustomers());
                allContacts.addAll(0, syncedContacts);
                return true;
            } catch (Exception e) {
                SentryReporting.Companion.notifyError(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // The selected entity is removed and then inserted at index 0, so it appears once
                // and is first among the recent users.
                if (selectedEntity != null) {
                    recentUsers.remove(selectedEntity);
                    recentUsers.add(0, selectedEntity);
                }
                // Removing the recent users and then prepending them puts them at the top without
                // repeating them lower down; matching uses EntityJDO.equals. Example: all [A,B,C]
                // and recent [C,X] give [C,X,A,B].
                allContacts.removeAll(recentUsers);
                allContacts.addAll(0, recentUsers);
                if (selectedEntity != null) {
                    contactsFragment.addSelected(selectedEntity);
                }
                // The fragment receives a new list object, so later changes to allContacts do not
                // change the list the fragment holds.
                contactsFragment.setContacts(new ArrayList<>(allContacts));
            }
        }
    }
}
