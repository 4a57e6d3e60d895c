/*
 * On a long press, calls showCopyToSheet on the owning MessageDetailFragment, passing the fragment
 * itself. It returns true so the long click counts as handled.
 */
package app.ui;

import android.view.View;

public final class FeedLongClickListener implements View.OnLongClickListener {
    public final MessageDetailFragment owner;

    public FeedLongClickListener(MessageDetailFragment ownerIn) {
        this.owner = ownerIn;
    }

    @Override
    public final boolean onLongClick(View view) {
        MessageDetailFragment fragView = this.owner;
        fragView.showCopyToSheet(fragView);
        return true;
    }
}
