/*
 * Receives the result of the admin check started after contacts load and discards it, reading only
 * a constant.
 */
package app.ui;

import app.util2.AdminChecker;

public final class InfoResultCallback implements AdminChecker.AdminCallback {

    @Override
    public final void onAdminResult(boolean admin) {
        // The result is not used
        int defaultValue = ContactsFragment.LoadEntitiesTask.defaultValue;
    }
}
