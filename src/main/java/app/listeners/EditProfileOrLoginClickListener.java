/*
 * Handles a dialog confirmation in one of two ways, chosen by the action code fixed at
 * construction. Code 0 resets the profile screen's change flags and leaves it. Any other code
 * signs out: it clears the stored session, closes the task's screens and opens the branding login
 * screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;

import app.util2.ChatUtils;

public final class EditProfileOrLoginClickListener implements DialogInterface.OnClickListener {
    /**
     * Action 0 casts the activity to EditProfileActivity; any other value works with any Activity.
     */
    public final int action;

    public final Activity activity;

    public EditProfileOrLoginClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.action) {
            case 0: {
                EditProfileActivity.resetChangeFlagsAndExit(((EditProfileActivity)this.activity));
                return;
            }
            default: {
                Activity activity = this.activity;
                new ChatUtils();
                // The session is cleared before any screen closes, so the login screen never
                // starts while the old session still exists.
                ChatUtils.clearSession(activity);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the back key cannot lead back to signed-in screens once login
                // starts.
                this.activity.finishAffinity();
                this.activity.startActivity(new Intent(this.activity, BrandingLoginActivity.class));
            }
        }
    }
}
