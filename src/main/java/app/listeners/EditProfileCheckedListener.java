/*
 * Sends the state of a toggle on the profile screen to that screen's 24x7 working switch handler.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class EditProfileCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditProfileActivity activity;

    public EditProfileCheckedListener(EditProfileActivity editProfileActivity) {
        this.activity = editProfileActivity;
    }

    @Override  // android.widget.CompoundButton$OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The new checked state is passed on as it is; which button fired is ignored.
        EditProfileActivity.onWork24x7Toggled(this.activity, isChecked);
    }
}
