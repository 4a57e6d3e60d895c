package app.ui;

import android.view.View;

import app.adapter.CollabMembersAdapter;

// Generic no-op listener
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Setting this listener makes a view clickable, yet a click does nothing.
     */
    @Override
    public final void onClick(View v) {
        int throwaway = CollabMembersAdapter.DEFAULT_MODE;
    }
}
