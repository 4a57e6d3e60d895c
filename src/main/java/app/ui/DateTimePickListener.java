/*
 * Passes each date change from a SingleDateAndTimePicker to DateTimeFragment.onDatePicked,
 * ignoring the formatted date string.
 */
package app.ui;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class DateTimePickListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final DateTimeFragment target;
    public DateTimePickListener(DateTimeFragment parentFragment) {
        this.target = parentFragment;
    }


    @Override
    public final void onDateChanged(String datestring, Date date) {
        this.target.onDatePicked(date);
    }
}
