/*
 * Closes the navigation screen's dialog when a button is pressed, unless that screen is already
 * finishing.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.NavigationActivity;

public final class NavigationExitDialogListener implements DialogInterface.OnClickListener {
    public final NavigationActivity activity;

    public NavigationExitDialogListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Dismissing is skipped while the activity finishes, because the dialog goes away with its
        // window in that case.
        if (!this.activity.isFinishing()) {
            dialogInterface.dismiss();
        }
    }
}
