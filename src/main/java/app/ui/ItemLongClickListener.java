/*
 * On a long press, calls showCopyFromSheet on the owning MessageDetailFragment and returns true,
 * so the long click counts as consumed.
 */
package app.ui;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MessageDetailFragment owner;

    public ItemLongClickListener(MessageDetailFragment ownerIn) {
        this.owner = ownerIn;
    }

    @Override
    public final boolean onLongClick(View view) {
        MessageDetailFragment fragView = this.owner;
        fragView.showCopyFromSheet(fragView);
        return true;
    }
}
