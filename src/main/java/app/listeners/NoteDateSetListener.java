/*
 * Passes the date chosen in a DatePickerDialog to NoteToReceptionistActivity, which then asks for
 * an expiry time.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final class NoteDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final NoteToReceptionistActivity activity;
    public NoteDateSetListener(NoteToReceptionistActivity activity) { this.activity = activity; }
    @Override public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives zero-based from DatePicker, where 0 is January, and is forwarded
        // unchanged.
        NoteToReceptionistActivity.showExpiryTimePicker(activity, year, month, day);
    }
}
