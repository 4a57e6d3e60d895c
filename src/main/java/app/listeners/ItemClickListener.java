/*
 * Routes a list item click to one of two targets chosen by id, passing only the clicked position.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.PostFeedActivity;

import app.ui.DialPadFragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * 0 inserts a mention in PostFeedActivity; any other value inserts a dial pad entry in
     * DialPadFragment.
     */
    public final int id;

    public final Object key;

    public ItemClickListener(Object key, int id) { this.id = id; this.key = key; }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long rowId) {
        switch (this.id) {
            case 0:
                // The adapter position doubles as the index of the mention to insert; rowId and
                // view are ignored.
                PostFeedActivity.insertMention((PostFeedActivity) this.key, position);
                return;
            default:
                // A key that is not a DialPadFragment throws ClassCastException here.
                DialPadFragment.insertDialPadNumber((DialPadFragment) this.key, position);
                return;
        }
    }
}
