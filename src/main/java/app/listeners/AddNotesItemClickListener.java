/*
 * Passes a tap on a suggestion list row to the notes screen as a mention selection.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.AddNotesActivity;

public final class AddNotesItemClickListener implements AdapterView.OnItemClickListener {
    public final AddNotesActivity activity;

    public AddNotesItemClickListener(AddNotesActivity addNotesActivity) {
        this.activity = addNotesActivity;
    }

    @Override  // android.widget.AdapterView$OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Only the position reaches the handler; the adapter view, row view and row id are
        // dropped.
        AddNotesActivity.Companion.onMentionSelected(this.activity, position);
    }
}
