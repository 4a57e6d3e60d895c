/*
 * Adapts a list row click to CreateCollabFragment.removePerson, passing it the fragment held at
 * construction and the clicked position; the clicked view is ignored.
 */
package app.ui;

import android.view.View;

import app.listener.OnItemClickListener;

public final class ItemClickForwarder implements OnItemClickListener {
    public final CreateCollabFragment f;

    public ItemClickForwarder(CreateCollabFragment f) {
        this.f = f;
    }

    @Override
    public void onItemClick(int position, View v) {
        CreateCollabFragment.removePerson(f, position);
    }
}
