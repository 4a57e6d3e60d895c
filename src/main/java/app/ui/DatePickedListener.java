/*
 * Routes a date picked in a SingleDateAndTimePicker to one of two fragments, chosen by the
 * pickerMode given at construction.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class DatePickedListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final int pickerMode; // 0 = messages, otherwise date time

    public final Fragment target;
    public DatePickedListener(Fragment date, int picker) {
        this.pickerMode = picker;
        this.target = date;
    }

    @Override
    public final void onDateChanged(String datestr, Date date) {
        // Mode 0 casts the target to MessagesFragmentView; any other value casts it to
        // DateTimeFragment. So the mode must match the fragment's type, or the cast throws
        // ClassCastException. The date string is ignored.
        switch (this.pickerMode) {
            case 0:
                MessagesFragmentView.onDateSelected((MessagesFragmentView)this.target, date);
                return;
            default:
                ((DateTimeFragment)this.target).onPickerDateChanged(date);
                return;
        }
    }
}
