/*
 * Shows the active non-customer contacts in a searchable list and opens a profile, a chat or the
 * invite screen when a row is tapped. LoadEntitiesTask reads contacts from storage off the main
 * thread, swaps in live copies from WebSocketManager.userEntities and sorts by presence. In
 * onPostExecute it then refills both entities (what is shown) and allEntities (what filter
 * searches), dropping support users and, when a preference is set, two default groups. filter
 * rebuilds entities from allEntities, and statusReceiver either replaces a single changed row or
 * reloads everything. The receiver is registered in onCreateView and unregistered in onDestroy,
 * and list changes end in refreshAdapter or refreshItem.
 */
package app.ui;

import app.adapter.EntityListAdapter;
import app.cache.WebSocketManager;
import app.listener.OnItemClickListener;
import app.util2.AdminChecker;
import app.util2.AnalyticsHelper;
import app.util2.ChatUtils;
import app.util2.ModuleStore;
import app.util2.PreferenceStore;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.InviteMemberActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment{

    RecyclerView recyclerView;
    EntityListAdapter adapter;
    /**
     * These are the rows currently shown. The list is only ever cleared and refilled in place,
     * never reassigned, because the adapter is constructed with this list object.
     */
    ArrayList<EntityJDO> entities = new ArrayList<>();
    /**
     * This is the full loaded list that filter searches. Only LoadEntitiesTask rebuilds it, so
     * narrowing the shown list never loses contacts.
     */
    ArrayList<EntityJDO> allEntities = new ArrayList<>();
    FragmentActivity activity;
    LinearLayout emptyView;
    View rootView;
    /**
     * It is set after the first layout change, so the visible-range lookup in the layout listener
     * runs only once.
     */
    boolean layoutDone = false;
    private SharedPreferences prefs;
    /**
     * This holds the last query given to filter and is handed to the adapter on every full
     * refresh. It stays null until filter is first called.
     */
    private String searchQuery = null;


    /**
     * Handles local "status_update" broadcasts. When an entity arrives in the bundle_detail
     * extras, it replaces the element it equals in entities and only that row is redrawn. Entities
     * not currently shown are ignored. With no bundle, a change_type of "all" reloads the whole
     * list instead. Any exception is printed rather than thrown.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle args = intent.getExtras();
                if (args != null && intent.getBundleExtra("bundle_detail") != null) {
                    EntityJDO entity = intent.getBundleExtra("bundle_detail").getParcelable("entity_jdo");
                    if (entity != null && entities.contains(entity)) {
                        int pos = entities.indexOf(entity);
                        // set keeps the position so refreshItem can redraw just that row.
                        // allEntities is not touched here.
                        entities.set(pos, entity);
                        refreshItem(pos);
                    }
                } else if (intent.hasExtra("change_type") && "all".equalsIgnoreCase(intent.getStringExtra("change_type"))) {
                    new LoadEntitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, null);
        recyclerView = rootView.findViewById(R.id.contacts_recycler_view);
        emptyView = rootView.findViewById(R.id.emptyView);
        activity = getActivity();
        prefs = new PreferenceStore(activity).getPreferences();
        // The load starts before the layout manager is attached. Its results are applied in
        // onPostExecute on the main thread, which can only happen after this method has returned.
        new LoadEntitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) mLayoutManager).setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The body runs only on the first layout change. The completely-visible lookups
                // return NO_POSITION when no row fits fully, for example a single row taller than
                // the list, and the partly visible row is then taken instead.
                if (!layoutDone) {
                    int firstVisiblePosition;
                    int lastVisiblePosition;

                    firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (firstVisiblePosition == RecyclerView.NO_POSITION) { //-1
                        firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    }
                    lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (lastVisiblePosition == RecyclerView.NO_POSITION) { //-1
                        lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    }

                    layoutDone = true;
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("status_update");
        // The receiver is registered against activity, and onDestroy unregisters it with the same
        // activity.
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, filter);
        return rootView;
    }

    /**
     * Rebuilds entities from allEntities, keeping each name whose lowercased, trimmed form
     * contains s exactly as given. s must already be lowercase to match names with capitals: "ann"
     * keeps "Anna" while "Ann" keeps nothing. An empty s keeps every entry, and s must not be
     * null.
     */
    public void filter(String s) {
        searchQuery = s;
        entities.clear();
        for (EntityJDO entity : allEntities) {
            if (entity.getName().toLowerCase().trim().contains(s)) {
                entities.add(entity);
            }
        }
        refreshAdapter();
        if (entities.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the entity as a recent chat through ChatUtils, then sends a local
     * "recents_chat_update" broadcast. The broadcast goes through the static
     * WebSocketManager.context rather than this fragment's activity.
     */
    public void notifyRecentChatUpdate(EntityJDO entity) {
        new ChatUtils(activity).saveRecentEntity(entity);
        Intent intent = new Intent();
        intent.putExtra("recent_chat_update", true);
        intent.setAction("recents_chat_update");
        LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
    }

    /**
     * Loads into its own loadedEntities list and changes the fragment's lists only in
     * onPostExecute on the main thread, so the adapter's list never changes partway through a
     * load.
     */
    final class LoadEntitiesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * InfoResultCallback reads this constant; nothing in this class uses it.
         */
        public static final int defaultValue = 0;
        ArrayList<EntityJDO> loadedEntities = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                VoiceStorage dao = new VoiceStorage(getActivity());
                loadedEntities.addAll(dao.getActiveNonCustomers());
                loadedEntities.size();
                //Sorting logic
                if (loadedEntities != null && loadedEntities.size() > 0) {
                    ArrayList<EntityJDO> priorityEntities = new ArrayList<>();
                    // Collects each stored entity whose ID is a key in
                    // WebSocketManager.userEntities. It prefers the live object from that map and
                    // keeps the stored one when the map holds null for that key.
                    for (EntityJDO entity : loadedEntities) {
                        if (WebSocketManager.userEntities.containsKey(entity.getID())) {
                            EntityJDO newEntity = WebSocketManager.userEntities.get(entity.getID());
                            if (newEntity != null) {
                                priorityEntities.add(newEntity);
                            } else {
                                priorityEntities.add(entity);
                            }
                        }
                    }
                    if (priorityEntities.size() > 0) {
                        // removeAll drops the stored copies that equal the live ones, and addAll
                        // appends the live ones. The sort then reorders the whole list, so where
                        // they were appended does not matter. When no entity is found in the map,
                        // the storage order is kept unsorted.
                        loadedEntities.removeAll(priorityEntities);
                        loadedEntities.addAll(priorityEntities);
                        Collections.sort(loadedEntities, new PresencePriorityComparator());
                    }
                }
                loadedEntities.size();
            } catch (Exception e){
                e.printStackTrace();
                // Any exception yields false, and onPostExecute then leaves the shown list as it
                // was.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Both lists start from the same loaded data and go through the same removals, so
                // filter searches exactly the set that was loaded.
                entities.clear();
                entities.addAll(loadedEntities);
                removeDefaultEntities(ContactsFragment.this, entities);
                allEntities.clear();
                allEntities.addAll(loadedEntities);
                removeDefaultEntities(ContactsFragment.this, allEntities);
                // Support users are found by scanning entities only, but they are removed from
                // both lists. removeAll matches by equals, so the same objects also leave
                // allEntities.
                ArrayList<EntityJDO> supportUsers = new ArrayList<>();
                for (int i = 0; i < entities.size(); i++){
                    if (entities.get(i).getUserType() == EntityJDO.ContactType.SUPPORT){
                        supportUsers.add(entities.get(i));
                    }
                }
                entities.removeAll(supportUsers);
                allEntities.removeAll(supportUsers);
                refreshAdapter();
                if (entities.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                ModuleStore moduleStore = new ModuleStore(activity);
                // The admin check runs only when the chat module is enabled. Its answer goes to
                // InfoResultCallback, which discards it.
                if (moduleStore.getModules().isChatModuleEnabled()){
                    SharedPreferences prefs = new PreferenceStore(activity).getPreferences();
                    String userId = prefs.getString("id", "");
                    String accountId = prefs.getString("account_id", "");
                    AdminChecker.checkIsAdmin(getActivity(), userId, accountId, new InfoResultCallback());
                }
            }
        }
    }

    /**
     * Runs only when the is_well_received_enable preference is true. It removes entries whose name
     * equals one of two fixed group names, ignoring case. The first name includes a trailing
     * space, so a name must carry that space to match. Entries with null names are kept.
     */
    static void removeDefaultEntities(ContactsFragment fragment, ArrayList<EntityJDO> list) {
        if (fragment.prefs.getBoolean("is_well_received_enable", false) && list.size() > 0) {
            // For example, in [A, X, B] where X matches, i=1 removes X, i drops to 0, and the loop
            // increment brings it back to 1, which now holds B.
            for (int i = 0; i < list.size(); i++) {
                EntityJDO entity = list.get(i);
                if (entity.getName() != null && (entity.getName().equalsIgnoreCase("Team Anywhere ") || entity.getName().equalsIgnoreCase("All Hands"))) {
                    list.remove(entity);
                    entity.getName();
                    // Stay on this index, the next item has moved into it
                    i--;
                }
            }
        }
    }

    public void refreshAdapter() {
        // Exceptions are printed and swallowed, so callers get no signal that a refresh failed.
        try {
            // The adapter is created on the first refresh and bound to the entities list itself.
            // After that, refreshes reattach it to a recreated recycler view and notify it of changes.
            if (adapter == null) {
                adapter = new EntityListAdapter(activity, entities, itemClickListener);
                adapter.setFilter(searchQuery);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setFilter(searchQuery);
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Redraws one row. If no adapter exists yet, it binds a new one to entities instead, without
     * setting the search filter that refreshAdapter passes. Exceptions from the notify call are
     * printed and swallowed.
     */
    public void refreshItem(int pos) {
        if (adapter == null) {
            adapter = new EntityListAdapter(activity, entities, itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            try {
                adapter.notifyItemChanged(pos);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Handles row taps and ignores positions outside entities. The row with ID "invite_entity"
     * opens the invite screen, so getID must not be null. Any other entity first has its recent
     * record's priority reset to 0. A CONTACT then opens the profile screen with the entity in a
     * bundle and logs a profile screen view, while other types open the chat screen. Both paths
     * record the entity as a recent chat.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int pos, View view) {
            if (pos >= 0 && pos < entities.size()) {
                EntityJDO entity = entities.get(pos);
                if (entity.getID().equals("invite_entity")) {
                    Intent intent = new Intent(getContext(), InviteMemberActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
                } else {
                    entity.getRtmRecentJDO().setPriority(0);
                    if (entity.getType() == EntityJDO.EntityType.CONTACT) {

                        Intent intent = new Intent(activity, ViewProfileActivity.class);
                        Bundle args = new Bundle();
                        args.putParcelable("entity_jdo", entity);
                        args.putString("source_activity", "TeamsContactsFragment");
                        intent.putExtra("bundle_detail", args);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
                        notifyRecentChatUpdate(entity);
                        AnalyticsHelper helper = new AnalyticsHelper(activity);
                        helper.trackScreen("Staff Profile", new AnalyticsHelper(activity).getScreenParams());
                    } else {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        intent.putExtra("entity", entity);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
                        notifyRecentChatUpdate(entity);
                    }
                }
            }
        }
    };
}
