/*
 * Forwards a contact row tap to AllContactFragment.openContactProfile with the held fragment and
 * the tapped position. The tapped view is ignored.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.AllContactFragment;

import app.listener.OnItemClickListener;

// List item selection listener
public final class ContactsItemListener implements OnItemClickListener {
    public final AllContactFragment fragment;

    public ContactsItemListener(AllContactFragment f){
        fragment = f;
    }

    @Override
    public final void onItemClick(int position, View view) { AllContactFragment.openContactProfile(fragment, position); }
}
