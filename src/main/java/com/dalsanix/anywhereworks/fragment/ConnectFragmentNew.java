/*
 * Builds the chat tab's view in code: a vertical layout with a tappable search row on top and a
 * frame that hosts the conversation list as a child fragment. The list fragment is created in
 * onViewCreated, after the frame with id connect_container exists. Refreshes go through presenter,
 * which does nothing until that child is created and attached. Each resume posts a deferred
 * refresh request to the main thread rather than running it inline.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import app.chat.share.FragmentClickListener;
import app.ui.ContactsFragment;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.SearchActivity;

/**
 * The chat tab of the home screen: a search bar over the conversation list (ContactsFragment).
 * The bar opens SearchActivity (FragmentClickListener 1; ActivityDispatchClickListener 14 calls the
 * same startContactSearch). On return the list is refreshed through ConnectCallback (DeferredAction 0).
 */
public class ConnectFragmentNew extends Fragment {

    /**
     * Null until onViewCreated runs; refresh checks for null and isAdded, so a call before the
     * child is attached does nothing.
     */
    ContactsFragment contactsFragment;
    /**
     * An inner, non-static class, so refresh reads this fragment's current contactsFragment at
     * call time rather than a value captured at construction.
     */
    public ConnectPresenter presenter = new ConnectPresenter();

    /** Refreshes the conversation list. */
    public final class ConnectPresenter {
        public void refresh() {
            if (contactsFragment != null && contactsFragment.isAdded()) {
                contactsFragment.refreshAdapter();
            }
        }
    }

    /** Handed to DeferredAction to refresh this tab later. */
    public static final class ConnectCallback {
        /**
         * Public so code holding only the callback can reach this fragment and its presenter.
         */
        public final ConnectFragmentNew outer;

        public ConnectCallback(ConnectFragmentNew outer) {
            this.outer = outer;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView searchBar = new TextView(requireContext());
        searchBar.setText(R.string.screens_b_search_chats);
        // 12dp converted to pixels with the screen density; for example, density 2.0 gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        searchBar.setPadding(pad, pad, pad, pad);
        searchBar.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        searchBar.setOnClickListener(new FragmentClickListener(this, 1));
        FrameLayout list = new FrameLayout(requireContext());
        // The id must be set here, before the replace transaction in onViewCreated, which looks
        // the container up by this id.
        list.setId(R.id.connect_container);
        root.addView(searchBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new child is created each time the view is created, and replace swaps out whatever the
        // container held before.
        contactsFragment = new ContactsFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.connect_container, contactsFragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run at once, so the refresh request runs after the current resume
        // pass finishes on the main thread.
        new Handler(Looper.getMainLooper()).post(new DeferredAction(new ConnectCallback(this), 0));
    }

    public void openSearchFromToolbar() {
        startContactSearch(this);
    }

    /**
     * Static so listeners holding only the fragment can start the search; requireContext throws if
     * the fragment is not attached.
     */
    public static void startContactSearch(ConnectFragmentNew f) {
        f.startActivity(new Intent(f.requireContext(), SearchActivity.class));
    }
}
