/*
 * Handles row taps for two adapters. Built with a feed holder, it asks the feed adapter's
 * listener, cast to UserActivityFragment, to show call info for the tapped position. Built with an
 * interaction holder, it forwards the position to that adapter's item listener. Each constructor
 * leaves the other mode's fields null, and onClick picks its path by whether interactionHolder is
 * set.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

/**
 * Listener for feed activity item clicks, and for interaction row taps (InteractionAdapter).
 */
final class ItemClickListener implements View.OnClickListener {
    final FeedAdapter owner;
    final FeedAdapter.FeedViewHolder holder;
    final InteractionAdapter.InteractionViewHolder interactionHolder;

    ItemClickListener(FeedAdapter owner, FeedAdapter.FeedViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
        this.interactionHolder = null;
    }

    ItemClickListener(InteractionAdapter.InteractionViewHolder interactionHolder) {
        this.owner = null;
        this.holder = null;
        this.interactionHolder = interactionHolder;
    }

    @Override
    public void onClick(View view) {
        if (interactionHolder != null) {
            // An unbound row (position -1) is ignored.
            if (interactionHolder.getAdapterPosition() >= 0) {
                interactionHolder.getInteractionAdapter().listener.onItemClick(interactionHolder.getAdapterPosition());
            }
            return;
        }
        // getAdapterPosition returns -1 while the row is unbound or mid-layout, so such taps are
        // dropped, as are taps with a null listener. The cast requires the listener to be a
        // UserActivityFragment, otherwise it throws ClassCastException.
        if (owner.listener != null && holder.getAdapterPosition() >= 0) {
            ((UserActivityFragment) owner.listener).showCallInfo(holder.getAdapterPosition());
        }
    }
}
