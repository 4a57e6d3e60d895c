/*
 * Sends a time picker's changes to one of two screens, chosen by the action code fixed at
 * construction. Code 0 sets the selected time on the profile screen. Any other code sets it on the
 * working hours screen. The hour (0 to 23) and the minute (0 to 59) pass through unchanged.
 */
package app.listeners;

import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;

public final class EditProfileOrWorkingTimeListener implements TimePicker.OnTimeChangedListener {
    /**
     * Action 0 needs an EditProfileActivity; any other value needs an EditWorkingWorkActivity, and
     * each branch casts the stored activity to that type.
     */
    public final int action;

    public final FragmentActivity activity;

    public EditProfileOrWorkingTimeListener(FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.activity = fragmentActivity;
    }

    @Override  // android.widget.TimePicker$OnTimeChangedListener
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        switch(this.action) {
            case 0: {
                EditProfileActivity.setSelectedTime(((EditProfileActivity)this.activity), hourOfDay, minute);
                return;
            }
            default: {
                // This fires on each spinner step, so the screen's selected time follows the
                // picker while the user scrolls.
                EditWorkingWorkActivity.setSelectedTime(((EditWorkingWorkActivity)this.activity), hourOfDay, minute);
            }
        }
    }
}
