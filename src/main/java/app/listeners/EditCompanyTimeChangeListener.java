/*
 * Sends a time picker's changes to one of two screens, chosen by the action code fixed at
 * construction. Code 0 stores the time on the company details screen. Any other code sets the
 * expiry time on the note-to-receptionist screen. The hour arrives in 24-hour form (0 to 23) and
 * the minute from 0 to 59, both passed through unchanged.
 */
package app.listeners;

import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final class EditCompanyTimeChangeListener implements TimePicker.OnTimeChangedListener {
    /**
     * Action 0 needs an EditCompanyDetailsActivity; any other value needs a
     * NoteToReceptionistActivity.
     */
    public final int action;

    public final AppCompatActivity activity;

    public EditCompanyTimeChangeListener(AppCompatActivity appCompatActivity, int action) {
        this.action = action;
        this.activity = appCompatActivity;
    }

    @Override  // android.widget.TimePicker$OnTimeChangedListener
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        switch(this.action) {
            case 0: {
                ((EditCompanyDetailsActivity)this.activity).storeSelectedTime(hourOfDay, minute);
                return;
            }
            default: {
                // Every change of the spinners fires this, so the expiry time follows each step
                // rather than only the final choice.
                NoteToReceptionistActivity.onExpiryTimeChanged(((NoteToReceptionistActivity)this.activity), hourOfDay, minute);
            }
        }
    }
}
