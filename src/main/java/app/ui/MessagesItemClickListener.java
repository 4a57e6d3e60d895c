/*
 * Reports the position of a tapped adapter item to MessagesFragmentView.onOptionChanged.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Adapter item click listener
public final class MessagesItemClickListener implements AdapterView.OnItemClickListener {
    public final MessagesFragmentView messagesView;

    public MessagesItemClickListener(MessagesFragmentView view) {
        this.messagesView = view;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The parent, view and row id are not used, so the option is identified by its position
        // alone.
        MessagesFragmentView.onOptionChanged(this.messagesView, position);
    }
}
