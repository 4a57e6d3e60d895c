package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

/**
 * Listener for feed activity item clicks.
 */
final class ItemClickListener implements View.OnClickListener {
    final FeedAdapter owner;
    final FeedAdapter.FeedViewHolder holder;

    ItemClickListener(FeedAdapter owner, FeedAdapter.FeedViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A negative adapter position means the row is no longer bound, so the click is dropped.
        // Listener must be a UserActivityFragment.
        if (owner.listener != null && holder.getAdapterPosition() >= 0) {
            ((UserActivityFragment) owner.listener).showCallInfo(holder.getAdapterPosition());
        }
    }
}
