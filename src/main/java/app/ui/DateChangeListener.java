/*
 * Passes each date picked in a SingleDateAndTimePicker to StatusFragment.setExpiryDate for the
 * fragment given at construction; the formatted date string is ignored.
 */
package app.ui;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class DateChangeListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final StatusFragment owner;

    public DateChangeListener(StatusFragment ownerIn) {
        this.owner = ownerIn;
    }

    @Override
    public final void onDateChanged(String dateString, Date date) {
        StatusFragment.setExpiryDate(this.owner, date);
    }
}
