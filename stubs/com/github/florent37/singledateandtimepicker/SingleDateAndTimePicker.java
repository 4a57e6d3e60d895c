// Replacement for com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker, which no
// registry here serves: three wheels side by side (day, hour, minute) that pick one date and time
// and tell the listeners each change. Only what the project uses.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
    /** Told the picked date and the text that the wheels show for it. */
    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    /** How many days the day wheel offers after the first one. */
    static final int DAYS = 365;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault());
    /** Midnight of the day that the day wheel starts at. */
    private final Calendar firstDay = Calendar.getInstance();

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        dayPicker = addWheel(context, 2);
        hourPicker = addWheel(context, 1);
        minutePicker = addWheel(context, 1);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        hourPicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        minutePicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        setDefaultDate(new Date());
        NumberPicker.OnValueChangeListener changed = (picker, oldValue, newValue) -> notifyListeners();
        dayPicker.setOnValueChangedListener(changed);
        hourPicker.setOnValueChangedListener(changed);
        minutePicker.setOnValueChangedListener(changed);
    }

    private NumberPicker addWheel(Context context, float weight) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return wheel;
    }

    /** Puts the wheels on a date; the day wheel then starts at that day. Listeners are not told. */
    public void setDefaultDate(Date date) {
        Calendar picked = Calendar.getInstance();
        picked.setTime(date);
        firstDay.setTime(date);
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);
        String[] days = new String[DAYS + 1];
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i <= DAYS; i++) {
            days[i] = dayFormat.format(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(DAYS);
        dayPicker.setDisplayedValues(days);
        dayPicker.setValue(0);
        hourPicker.setValue(picked.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(picked.get(Calendar.MINUTE));
    }

    /** The date and time that the wheels show. */
    public Date getDate() {
        Calendar date = (Calendar) firstDay.clone();
        date.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        date.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        date.set(Calendar.MINUTE, minutePicker.getValue());
        return date.getTime();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        Date date = getDate();
        String displayed = displayFormat.format(date);
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(displayed, date);
        }
    }
}
