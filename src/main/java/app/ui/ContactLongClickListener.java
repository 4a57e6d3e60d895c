/*
 * Passes a long press on an adapter item, with the item's position, to DialPadFragment's
 * plus-insert handler and returns that handler's result as the consumed flag.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

final class ContactLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DialPadFragment owner;

    ContactLongClickListener(DialPadFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int index, long reference) {
        return DialPadFragment.insertPlusOnLongPress(this.owner, index);
    }
}
