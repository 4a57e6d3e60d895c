/*
 * Passes the whole field text to LocalContactsActivity.filterContacts after each edit is applied;
 * the two earlier callbacks are left empty.
 */
package com.dalsanix.anywhereworks.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Filters LocalContactsActivity's list with the search text after each edit. */
final class LocalContactsSearchWatcher implements TextWatcher {

    final LocalContactsActivity activity;

    LocalContactsSearchWatcher(LocalContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An emptied field passes an empty string, so filterContacts decides what a blank search
        // shows.
        activity.filterContacts(editable.toString());
    }
}
