/*
 * Makes a dialog button press on the profile screen run that screen's done handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class EditProfileClickListener implements DialogInterface.OnClickListener {
    public final EditProfileActivity activity;

    public EditProfileClickListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The button that was pressed, given as which, is not read, so any button with this
        // listener finishes the same way.
        EditProfileActivity.onDoneClicked(this.activity);
    }
}
