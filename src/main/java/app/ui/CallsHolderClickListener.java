package app.ui;

import android.view.View;

// Reports a click on a call row to the adapter's listener
final class CallsHolderClickListener implements View.OnClickListener {
    final RecentCallsFragment.CallsAdapter outer;
    final RecentCallsFragment.CallsAdapter.CallViewHolder holder;

    CallsHolderClickListener(RecentCallsFragment.CallsAdapter o, RecentCallsFragment.CallsAdapter.CallViewHolder h) {
        this.outer = o;
        this.holder = h;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be -1 (NO_POSITION) if the row was removed or layout is pending.
        // The listener receives that value unchanged.
        this.outer.listener.onProfileRequested(this.holder.getAdapterPosition()); // the info button
        this.holder.getAdapterPosition();
        int state = RecentCallsFragment.NO_SELECTION;
    }
}
