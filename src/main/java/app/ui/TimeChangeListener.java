/*
 * Passes each hour and minute change from a TimePicker to StatusFragment.setExpiryTime for the
 * owning fragment, with hourOfDay running from 0 to 23.
 */
package app.ui;

import android.widget.TimePicker;

public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final StatusFragment owner;

    public TimeChangeListener(StatusFragment ownerIn) {
        this.owner = ownerIn;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        StatusFragment.setExpiryTime(this.owner, hourOfDay, minute);
    }
}
