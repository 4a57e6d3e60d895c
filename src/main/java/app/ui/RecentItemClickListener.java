/*
 * Reports a tap on a recent-call row to the adapter's listener as onCallRequested.
 */
package app.ui;

import android.view.View;

// Item click handlers
final class RecentItemClickListener implements View.OnClickListener {
    final RecentCallsFragment.CallsAdapter outer;
    final RecentCallsFragment.CallsAdapter.CallViewHolder holder;

    RecentItemClickListener(RecentCallsFragment.CallsAdapter o, RecentCallsFragment.CallsAdapter.CallViewHolder h) {
        this.outer = o;
        this.holder = h;
    }

    @Override
    public void onClick(View v) {
// The position is read at click time, so it reflects changes made since binding; it can be
// RecyclerView.NO_POSITION (-1).
this.outer.listener.onCallRequested(this.holder.getAdapterPosition()); // the row
    }
}
