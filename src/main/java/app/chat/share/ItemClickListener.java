/*
 * List item listener that passes the tapped position to the owning sheet's insertMention; the row
 * view and item id are not used.
 */
package app.chat.share;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final ShareMessageSheet owner;

    public ItemClickListener(ShareMessageSheet shareMessageSheet) {
        this.owner = shareMessageSheet;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.owner.insertMention(position);
    }
}
