package com.dalsanix.anywhereworks.activity;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.cache.WebSocketManager;
import app.ui.CollabMemberFragment;
import app.ui.CreateCollabFragment;
import app.ui.SearchFragment;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.ArrayList;

/**
 * The chat search screen: SearchFragment (recent and matching conversations), and from there the
 * collab flow: CollabMemberFragment picks people, CreateCollabFragment names and creates the collab.
 * Started by the chat tab's search (ConnectFragmentNew).
 */
public class SearchActivity extends AppCompatActivity {

    SearchFragment searchFragment;
    CollabMemberFragment contactsFragment;
    CreateCollabFragment detailFragment;
    /** Everyone the search has seen: recents merged with the local contacts. */
    final ArrayList<EntityJDO> entities = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat_navigation);
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("search");
        if (savedInstanceState != null && searchFragment != null) {
            contactsFragment = (CollabMemberFragment) getSupportFragmentManager().findFragmentByTag("contacts");
            detailFragment = (CreateCollabFragment) getSupportFragmentManager().findFragmentByTag("detail");
            return;
        }
        searchFragment = new SearchFragment();
        contactsFragment = new CollabMemberFragment();
        detailFragment = new CreateCollabFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_layout, searchFragment, "search")
                .add(R.id.container_layout, contactsFragment, "contacts")
                .add(R.id.container_layout, detailFragment, "detail")
                .hide(contactsFragment)
                .hide(detailFragment)
                .commit();
    }

    private void showOnly(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(searchFragment).hide(contactsFragment).hide(detailFragment)
                .show(fragment)
                .commit();
    }

    /**
     * Adds entities not yet known (by id) to the list the collab picker offers, and gives the
     * search that list with the cached teammates and collabs.
     */
    public void mergeEntities(ArrayList<EntityJDO> list) {
        for (EntityJDO e : list) {
            boolean known = false;
            for (EntityJDO k : entities) {
                if (k.getID() != null && k.getID().equals(e.getID())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                entities.add(e);
            }
        }
        searchFragment.setEntities(everyone());
    }

    /**
     * Everyone the search has seen and the cached teammates and collabs, less the collabs the user
     * is not linked to or that are inactive.
     */
    private ArrayList<EntityJDO> everyone() {
        ArrayList<EntityJDO> all = new ArrayList<>(entities);
        for (EntityJDO e : WebSocketManager.userEntities.values()) {
            if (!all.contains(e)) {
                all.add(e);
            }
        }
        String myId = new PreferenceStore(this).getSharedPreference().getString("id", "");
        all.removeIf(e -> e.getType() == EntityJDO.EntityType.COLLAB
                && (!e.getLinkedContacts().contains(myId) || "INACTIVE".equals(e.getContactActiveStatus())));
        return all;
    }

    /** The people picked in CollabMemberFragment go to the create form. */
    public void showResults(ArrayList<EntityJDO> picked) {
        detailFragment.setSelectedPeople(picked);
        showOnly(detailFragment);
    }

    /** Back from the create form to the picker, keeping the selection. */
    public void showContacts(ArrayList<EntityJDO> selected) {
        contactsFragment.restoreSelection(selected);
        showOnly(contactsFragment);
    }

    /** After a collab was created: the picker starts empty again. */
    public void refreshContacts() {
        contactsFragment.clearSelection();
    }

    /**
     * The search fragment's top and customer rows (closeSearchScreen, dismissSearchScreen): the
     * collab picker, with the people the search has seen.
     */
    public void showSearchView() {
        ArrayList<EntityJDO> people = new ArrayList<>();
        for (EntityJDO e : everyone()) {
            if (e.getType() == EntityJDO.EntityType.CONTACT) {
                people.add(e);
            }
        }
        contactsFragment.setContacts(people);
        showOnly(contactsFragment);
    }

    @Override
    public void onBackPressed() {
        if (!detailFragment.isHidden()) {
            showOnly(contactsFragment);
        } else if (!contactsFragment.isHidden()) {
            showOnly(searchFragment);
        } else {
            super.onBackPressed();
        }
    }
}
