/*
 * Sends the state of a toggle on the working hours screen to that screen's round-the-clock
 * setting.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;

public final class EditWorkingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditWorkingWorkActivity activity;

    public EditWorkingCheckedListener(EditWorkingWorkActivity editWorkingWorkActivity) {
        this.activity = editWorkingWorkActivity;
    }

    @Override  // android.widget.CompoundButton$OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checked flag is passed on directly, so true turns round-the-clock on and false turns
        // it off; the button itself is ignored.
        EditWorkingWorkActivity.setRoundTheClock(this.activity, isChecked);
    }
}
