/*
 * Clears DialPadFragment's input on a long press and returns true, so the press counts as
 * consumed.
 */
package app.ui;

import android.view.View;

final class ContactViewLongClickListener implements View.OnLongClickListener {
    private final DialPadFragment owner;

    ContactViewLongClickListener(DialPadFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        DialPadFragment.clearInput(this.owner);
        return true;
    }
}
