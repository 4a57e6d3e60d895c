/*
 * Runnable that ListItemClickListener posts with a 500 ms delay; running it toggles the activity's
 * reminder sheet.
 */
package com.dalsanix.anywhereworks.activity;

final class DelayedRefreshTask implements Runnable {
    final ListItemClickListener parent;

    DelayedRefreshTask(ListItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ChatActivity.toggleReminderSheet(this.parent.activity);
    }
}
