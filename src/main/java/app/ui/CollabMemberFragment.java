/*
 * A fragment that shows a list of contacts, lets the user pick some, narrows the list as search
 * text is typed, and hands the pick to the host activity when done is pressed. allList holds the
 * full set left after setContacts; visibleList is the filtered subset the adapter draws;
 * selectedList and pickedList record the picks. The adapter exists only while the view is alive.
 * So setContacts, filterList and the other list methods redraw only after onCreateView and before
 * onDestroyView; outside that window they just change the lists.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EntityAdapter;
import app.media.NetworkUtils;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.CreateCollabActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

public class CollabMemberFragment extends Fragment {

    private RecyclerView recyclerView;
    private AppCompatImageView closeButton;
    private LatoTextView doneButton,emptyView;
    public LatoEditText searchBox;
    /**
     * Every contact from the last setContacts except SUPPORT ones, minus any later passed to
     * removeContacts; filtering and resets always rebuild visibleList from it.
     */
    private ArrayList<EntityJDO> allList = new ArrayList<>();
    /**
     * Backs the adapter and is only cleared and refilled in place, never replaced, so the adapter
     * keeps reading the same instance.
     */
    private ArrayList<EntityJDO> visibleList = new ArrayList<>();
    /**
     * Changes alongside pickedList in toggleSelection, addSelected and clearSelection, but
     * restoreSelection and removeContacts reset only this one.
     */
    private ArrayList<EntityJDO> selectedList = new ArrayList<>();
    private EntityJDO clickedEntity;
    private ArrayList<EntityJDO> pickedList=new ArrayList<>();
    private EntityAdapter adapter;
    private FragmentActivity activity;
    private Context context;
    private NetworkUtils connectivityChecker;
    /**
     * True from onCreateView until onDestroyView; refreshList does nothing while it is false.
     */
    private Boolean isViewActive = false;
    private ListItemListener selectionListener;

    /**
     * Stops with a toast if nothing is picked or there is no connected network; otherwise it
     * passes the pick on by host activity type, and any other host gets nothing.
     */
    public final View.OnClickListener doneButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int selectionCount = selectedList.size();

            if (selectionCount < 1) {
                CallDialogs.showToast(context, "Add at least one person to create a collab");
                return;
            }

            // getActiveNetworkInfo returns null when no network is active, hence the null check
            // before isConnected.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            boolean hasConnection = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (!hasConnection) {
                CallDialogs.showToast(context, "There is no internet connection");
                return;
            }

            // CollabInfoActivity receives pickedList, while the other two hosts receive
            // selectedList.
            if(activity instanceof SearchActivity)
                ((SearchActivity)activity).showResults(selectedList);
            else if(activity instanceof CollabInfoActivity)
                ((CollabInfoActivity)activity).addSelectedContacts(pickedList);
            else if (activity instanceof CreateCollabActivity)
                ((CreateCollabActivity) activity).showDetailFragment(selectedList);

        }
    };

    private View.OnClickListener closeClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitSearch();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layOutView = inflater.inflate(R.layout.layout_create_collab_contacts, container, false);


        // Set before any list data arrives, so a setContacts call after inflation builds the
        // adapter instead of skipping the redraw.
        isViewActive = true;

        /// Init the views
        recyclerView = layOutView.findViewById(R.id.recycler_contacts);
        doneButton = layOutView.findViewById(R.id.button_done);
        searchBox = layOutView.findViewById(R.id.edit_search);
        closeButton=layOutView.findViewById(R.id.closeLayout);
        emptyView=layOutView.findViewById(R.id.emptyView);

        this.context = getContext();
        this.activity = getActivity();
        connectivityChecker = new NetworkUtils();
        new PreferenceStore(context);
        selectionListener = new ListItemListener(this, 0);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters from the box's whole current text, not from the
                // changed range.
                filterList(searchBox.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        doneButton.setOnClickListener(doneButtonListener);
        closeButton.setOnClickListener(closeClick);

        return layOutView;
    }

    /**
     * Clearing a non-empty query triggers filterList, which puts the full list back before the
     * back press.
     */
    public void exitSearch() {
        if(!searchBox.getText().toString().matches(""))
            searchBox.setText("");
        activity.onBackPressed();
    }


    @Override
    public void onDestroyView() {
        isViewActive = false;
        // Dropping the adapter makes the next refreshList after a new onCreateView build a fresh
        // one on the new RecyclerView.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Support contacts are removed from the caller's own list object; with 5 contacts, one of them
     * SUPPORT, the caller's list, allList and visibleList all end up with 4.
     */
    public void setContacts(ArrayList<EntityJDO> contactList) {
        visibleList.clear();
        allList.clear();
        ArrayList<EntityJDO> friendList=new ArrayList<>();

        // Support contacts are left out of the list
        for(int i=0;i<contactList.size();i++)
        {
            EntityJDO.ContactType contactType = contactList.get(i).getUserType();
            if (contactType == EntityJDO.ContactType.SUPPORT)
                friendList.add(contactList.get(i));
        }
        contactList.removeAll(friendList);

        visibleList.addAll(contactList);
        allList.addAll(contactList);

        refreshList();
    }




    /**
     * The first call while the view is active sets up the layout manager and adapter; later calls
     * only notify that the data changed.
     */
    private void refreshList() {

        if (isViewActive) {
            if (adapter == null) {
                adapter = new EntityAdapter(context, visibleList, selectionListener, false);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position indexes visibleList, which may be filtered, so it must come from the rows currently
     * shown; it flips the entity's flag, adds it to or drops it from both pick lists, and shows
     * done only while selectedList is non-empty.
     */
    void toggleSelection(int position) {

        clickedEntity = visibleList.get(position);
        clickedEntity.setSelected(!clickedEntity.isSelected());

        int index = visibleList.indexOf(clickedEntity);
        visibleList.set(index, clickedEntity);

        if (clickedEntity.isSelected()) {
            selectedList.add(clickedEntity);
            pickedList.add(clickedEntity);
        }
        else {
            selectedList.remove(clickedEntity);
            pickedList.remove(clickedEntity);
        }

        // Needs a non-null adapter, so this runs only after refreshList has built one on an active
        // view.
        adapter.notifyItemChanged(position);

        if (selectedList.size() > 0)
            doneButton.setVisibility(View.VISIBLE);
        else
            doneButton.setVisibility(View.GONE);
    }

    /**
     * Filters on the search box's current text, lowercased: blank or whitespace-only text restores
     * every contact. Otherwise it keeps contacts whose first name, or non-empty last name, starts
     * with the text; "an" keeps both "Anna" and someone surnamed "Andrews". With no contacts
     * loaded it does nothing.
     */
    private void filterList(String searchQuery) {

        if (allList.size() > 0) {

            ArrayList<EntityJDO> tempList = new ArrayList<>();

            String query = searchBox.getText().toString().toLowerCase();
            if ("".equalsIgnoreCase(query.trim())) {
                visibleList.clear();
                visibleList.addAll(allList);
            } else {

                try {
                    for (EntityJDO entity : allList) {
                        if (!tempList.contains(entity) && entity.getName().toLowerCase().startsWith(query)
                                || !TextUtils.isEmpty(entity.getLastName())
                                && entity.getLastName().toLowerCase().startsWith(query))
                            tempList.add(entity);
                    }

                    visibleList.clear();
                    visibleList.addAll(tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshList();
        }
    }

    /**
     * Shows the full list again and copies the given entities into selectedList; pickedList, the
     * entities' flags and the done button are left as they were.
     */
    public void restoreSelection(ArrayList<EntityJDO> selectedList) {
        visibleList.clear();
        this.selectedList.clear();

        visibleList.addAll(allList);
        this.selectedList.addAll(selectedList);

        refreshList();
    }

    public void clearSelection() {

        // Flags must be reset before selectedList is cleared, because the entities cannot be
        // reached after that. pickedList is cleared as well.
        for (EntityJDO contact : selectedList){
            contact.setSelected(false);
        }

        // The full list is shown again so no filter stays applied after the reset.
        doneButton.setVisibility(View.GONE);

        visibleList.clear();
        selectedList.clear();
        pickedList.clear();
        visibleList.addAll(allList);

        refreshList();
    }

    /**
     * Adds without setting the entity's flag or redrawing, and without a duplicate check, so
     * adding one entity twice leaves two entries in each list.
     */
    public void addSelected(EntityJDO entity) {

        pickedList.add(entity);
        selectedList.add(entity);

        if (selectedList.size() > 0)
            doneButton.setVisibility(View.VISIBLE);
        else
            doneButton.setVisibility(View.GONE);
    }

    /**
     * Only clears flags; the entities stay in selectedList and pickedList and the rows are not
     * redrawn.
     */
    public void deselectAll() {

        for (EntityJDO entity : selectedList) {
            if (entity.isSelected())
                entity.setSelected(false);
        }
    }

    /**
     * Resets the pick and filter, then takes the given contacts out of both allList and
     * visibleList; remove drops only the first equal entry each time.
     */
    public void removeContacts(ArrayList<EntityJDO> toRemoveList) {

        visibleList.clear();
        for (EntityJDO contact : selectedList){
            contact.setSelected(false);
        }
        doneButton.setVisibility(View.GONE);
        selectedList.clear();
        visibleList.addAll(allList);

        for(int i=0;i<toRemoveList.size();i++){
            EntityJDO contactJDO=toRemoveList.get(i);
            visibleList.remove(contactJDO);
            allList.remove(contactJDO);
        }

        // For example, removing the last 3 of 3 contacts leaves visibleList empty and shows the
        // empty view.
        if(visibleList.size()==0)
        {
            emptyView.setVisibility(View.VISIBLE);

        }
        refreshList();
    }
}
