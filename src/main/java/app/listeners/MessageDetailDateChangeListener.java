/*
 * Passes each date and time picked in a combined date and time picker to the message detail
 * screen. The listener also carries three date formats chosen by whoever built it. The formats are
 * not used here; they are handed to the screen's handler, in the same order, together with the
 * picked date. The handler then formats that date as it needs.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageDetailDateChangeListener implements SingleDateAndTimePicker.OnDateChangedListener {
    /**
     * The three formats are stored in constructor order (first, second, third) and forwarded in
     * that same order, so swapping arguments changes which format the handler gets in each slot.
     */
    public final SimpleDateFormat firstFormat;

    public final MessageDetailActivityNew activity;

    public final SimpleDateFormat secondFormat;

    public final SimpleDateFormat thirdFormat;

    public MessageDetailDateChangeListener(SimpleDateFormat simpleDateFormat, MessageDetailActivityNew messageDetailActivityNew, SimpleDateFormat simpleDateFormat2, SimpleDateFormat simpleDateFormat3) {
        this.firstFormat = simpleDateFormat;
        this.activity = messageDetailActivityNew;
        this.secondFormat = simpleDateFormat2;
        this.thirdFormat = simpleDateFormat3;
    }

    @Override  // com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker$OnDateChangedListener
    public final void onDateChanged(String displayed, Date date) {
        MessageDetailActivityNew.onDateTimeSelected(this.firstFormat, this.activity, this.secondFormat, this.thirdFormat, date);
    }
}
