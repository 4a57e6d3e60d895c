/*
 * Ignores clicks: onClick has an empty body, so a tap on the attached view changes nothing.
 */
package app.listeners;

import android.view.View;

public final class AddNewContactClickListener implements View.OnClickListener {
    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // No action needed
    }
}
