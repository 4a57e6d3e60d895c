/*
 * Handles a tap in the phone-number list. It stores the tapped position in pendingCount and its
 * entry from selectedIds2 in phoneNumber, marks that row selected in the adapter and redraws the
 * list. It also posts a DelayedRefreshTask that toggles the reminder sheet 500 ms later.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.view.View;

import recycler.ItemActionListener;

final class ListItemClickListener implements ItemActionListener {
    final ChatActivity activity;

    ListItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position, View view) {
        this.activity.pendingCount = position;
        this.activity.phoneNumber = this.activity.selectedIds2.get(position);
        new Handler().postDelayed(new DelayedRefreshTask(this), 500);
        this.activity.phoneNumberAdapter.setSelectedPosition(position);
        this.activity.phoneNumberAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemLongClick(int position, View view) {
    }
}
