/*
 * Passes each time change from a TimePicker to MessagesFragmentView.onTimeSelected as the hour of
 * day (0 to 23) and the minute (0 to 59). The picker view itself is not passed on.
 */
package app.ui;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

// Time picker change listener
public final class MessagesTimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final MessagesFragmentView messagesView;

    public MessagesTimeChangeListener(MessagesFragmentView view) {
        this.messagesView = view;
    }

    @Override
    public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        MessagesFragmentView.onTimeSelected(this.messagesView, hourOfDay, minute);
    }
}
