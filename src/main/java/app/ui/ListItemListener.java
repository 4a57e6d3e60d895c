/*
 * Routes a list item tap by kind to one of three fragment types, passing only the position.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.listener.OnItemClickListener;

public final class ListItemListener implements OnItemClickListener {
    public final Fragment fragment;
    public final int kind;

    public ListItemListener(Fragment f, int k) {
        this.kind = k;
        this.fragment = f;
    }

    @Override
    public final void onItemClick(int position, View view) {
        // Kind 0 toggles selection in CollabMemberFragment and kind 1 in ContactSearchFragment.
        // Any other value goes to CustomerContactsFragment's item click. The held fragment must be
        // of the matching type for the cast.
        switch (kind) {
            case 0:
                ((CollabMemberFragment) fragment).toggleSelection(position);
                return;
            case 1:
                ((ContactSearchFragment) fragment).toggleSelection(position);
                return;
            default:
                ((CustomerContactsFragment) fragment).onContactItemClick(position);
                return;
        }
    }
}
