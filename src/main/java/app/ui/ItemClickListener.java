/*
 * Forwards a list item tap to openNoteInteraction on the owning MessageDetailFragment, passing the
 * fragment and the tapped position. The view and row ID are ignored.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageDetailFragment owner;

    public ItemClickListener(MessageDetailFragment ownerIn) {
        this.owner = ownerIn;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long longValue) {
        MessageDetailFragment fragView = this.owner;
        fragView.openNoteInteraction(fragView, position);
    }
}
