/*
 * Forwards a list item tap to CallsFragment.onItemClicked with the owning fragment and the tapped
 * position; the tapped view is not used.
 */
package app.ui;

import android.view.View;

import app.listener.OnItemClickListener;

// List item tap handler
public final class CallsItemListener implements OnItemClickListener {
    public final CallsFragment owner;

    public CallsItemListener(CallsFragment f){
        owner = f;
    }

    @Override
    public final void onItemClick(int position, View view) { CallsFragment.onItemClicked(owner, position);}
}
