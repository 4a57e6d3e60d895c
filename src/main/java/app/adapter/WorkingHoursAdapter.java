/*
 * Renders WorkingHourJDO rows in one of two modes fixed at construction: an editable row with
 * seven day toggles and start and end time fields, or a read-only line with a day label and time
 * range. Row count and data come from the adapter's own hours list, not ArrayAdapter's storage.
 * Listeners attached in getView get this adapter and the row's holder, the same pair the static
 * toggle and pick methods take. Those methods find the row's model from the index tagged on the
 * holder's container, change it, refresh with notifyDataSetChanged and report through
 * TimePickerListener.onChanged. Times are stored as minutes since midnight.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.util2.ChatUtils;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;

import http.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class WorkingHoursAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Used only for a null check before the static ChatUtils.getDayLabel call in getView.
     */
    private ChatUtils dayFormatter;
    private List<WorkingHourJDO> hours;
    private TimePickerListener listener;
    /**
     * This layout is inflated in both modes; it must contain the ids the chosen mode looks up, or
     * those holder fields end up null.
     */
    private int resourceId;
    /**
     * True selects the editable row with day toggles and false the summary line; recycled views
     * are assumed to come from the same mode.
     */
    private boolean showDays;
    private TimeUtils timeFormatter;

    /**
     * Receives the picked time as hour and minute, which the pick methods fold into hour * 60 +
     * minute.
     */
    public interface TimeCallback {
        void onTimeSet(int hour, int minute);
    }

    /**
     * onTimePicked gets a callback plus the hour and minute to show first; onChanged is called
     * after each accepted time or day change.
     */
    public interface TimePickerListener {
        void onChanged();

        void onTimePicked(TimeCallback timeCallback, int i, int i2);
    }

    /**
     * Caches a row's child views on the row view's tag; in summary mode only summaryView is set
     * and every other field stays null.
     */
    static final class HourRowHolder {
        LinearLayout container;
        AppCompatImageView fridayView;
        AppCompatImageView mondayView;
        AppCompatImageView saturdayView;
        AppCompatImageView sundayView;
        TextView startTimeView;
        AppCompatImageView thursdayView;
        TextView endTimeView;
        AppCompatImageView tuesdayView;
        AppCompatImageView wednesdayView;
        TextView summaryView;

        HourRowHolder() {
        }
    }

    /**
     * The list goes to this.hours, not to super, so ArrayAdapter's own storage stays empty and
     * getCount and getView read hours. The list and its WorkingHourJDO objects are kept by
     * reference, so edits here change the caller's objects.
     */
    public WorkingHoursAdapter(@NonNull Context context2, int i, ArrayList arrayList, boolean z) {
        super(context2, i);
        this.context = context2;
        this.resourceId = i;
        this.hours = arrayList;
        this.showDays = z;
        this.timeFormatter = new TimeUtils(this.context);
        this.dayFormatter = new ChatUtils(this.context);
    }

    /**
     * Each of the seven toggles flips its view's selection first and then lets updateDay read the
     * new state. The day code is added when the view is now selected and removed when it is not;
     * this one uses WE.
     */
    public static void toggleWednesday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.wednesdayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.wednesdayView.isSelected(), "WE");
    }

    /**
     * Does nothing without a listener; otherwise it seeds the picker with the row's current start,
     * for example 570 minutes as hour 9 and minute 30.
     */
    public static void pickStartTime(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        if (workingHoursAdapter.listener != null) {
            // The row index comes from the container tag that getView sets on every bind, so it
            // matches the holder's current row even after recycling.
            WorkingHourJDO workingHourJDO = workingHoursAdapter.hours.get(((Integer) hourRowHolder.container.getTag()).intValue());
            TimePickerListener timePickerListener = workingHoursAdapter.listener;
            timePickerListener.onTimePicked((hour, minute) -> {
                int minutes = (hour * 60) + minute;
                // Start must stay strictly below end: with end at 1020 (17:00), picking 17:00
                // gives 1020 and is rejected with a toast, leaving the model unchanged.
                if (minutes >= workingHourJDO.getEndTime()) {
                    Toast.makeText(workingHoursAdapter.context, "From time cannot be greater than To time", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The value is stored before formatting so the text shows the new time.
                workingHourJDO.setStartTime(minutes);
                TextView textView = hourRowHolder.startTimeView;
                TimeUtils timeUtils = workingHoursAdapter.timeFormatter;
                int startTime = workingHourJDO.getStartTime();
                // getClass() on the formatter only throws if the formatter is null;
                // formatMinuteOfDay itself is static.
                timeUtils.getClass();
                textView.setText(TimeUtils.formatMinuteOfDay(startTime));
                // The text is already set directly; notifyDataSetChanged also rebinds every row
                // from the models.
                workingHoursAdapter.notifyDataSetChanged();
                workingHoursAdapter.listener.onChanged();
            }, workingHourJDO.getStartTime() / 60, workingHourJDO.getStartTime() % 60);
        }
    }

    public static void toggleMonday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.mondayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.mondayView.isSelected(), "MO");
    }

    public static void toggleSaturday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.saturdayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.saturdayView.isSelected(), "SA");
    }

    public static void toggleTuesday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.tuesdayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.tuesdayView.isSelected(), "TU");
    }

    public static void toggleSunday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.sundayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.sundayView.isSelected(), "SU");
    }

    public static void toggleFriday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.fridayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.fridayView.isSelected(), "FR");
    }

    public static void toggleThursday(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        workingHoursAdapter.getClass();
        View view = hourRowHolder.thursdayView;
        view.setSelected(!view.isSelected());
        workingHoursAdapter.updateDay(hourRowHolder, hourRowHolder.thursdayView.isSelected(), "TH");
    }

    /**
     * Mirror of pickStartTime for the end time, seeded from the current end, for example 1050 as
     * hour 17 and minute 30.
     */
    public static void pickEndTime(WorkingHoursAdapter workingHoursAdapter, HourRowHolder hourRowHolder) {
        if (workingHoursAdapter.listener != null) {
            WorkingHourJDO workingHourJDO = workingHoursAdapter.hours.get(((Integer) hourRowHolder.container.getTag()).intValue());
            TimePickerListener timePickerListener = workingHoursAdapter.listener;
            timePickerListener.onTimePicked((hour, minute) -> {
                int minutes = (hour * 60) + minute;
                // End must be strictly after start: with start at 540, picking 9:00 gives 540 and
                // is rejected, so neither picker can make start equal end.
                if (minutes <= workingHourJDO.getStartTime()) {
                    Toast.makeText(workingHoursAdapter.context, "To time cannot be lesser than From time", Toast.LENGTH_SHORT).show();
                    return;
                }
                workingHourJDO.setEndTime(minutes);
                TextView textView = hourRowHolder.endTimeView;
                TimeUtils timeUtils = workingHoursAdapter.timeFormatter;
                int endTime = workingHourJDO.getEndTime();
                timeUtils.getClass();
                textView.setText(TimeUtils.formatMinuteOfDay(endTime));
                workingHoursAdapter.notifyDataSetChanged();
                workingHoursAdapter.listener.onChanged();
            }, workingHourJDO.getEndTime() / 60, workingHourJDO.getEndTime() % 60);
        }
    }

    /**
     * z is the toggle's new selected state, and str is a two-letter day code compared exactly.
     */
    private void updateDay(HourRowHolder hourRowHolder, boolean z, String str) {
        WorkingHourJDO workingHourJDO = this.hours.get(((Integer) hourRowHolder.container.getTag()).intValue());
        if (z) {
            // A day belongs to one row only: take it from the row that had it
            for (WorkingHourJDO otherHourJDO : this.hours) {
                if (otherHourJDO.getDays().contains(str)) {
                    otherHourJDO.getDays().remove(str);
                    // The loop stops at the first row holding the code, so at most one row loses
                    // it.
                    break;
                }
            }
            workingHourJDO.addDays(str);
        } else {
            workingHourJDO.removeDays(str);
        }
        // Refresh so the row that lost the day also shows it deselected.
        notifyDataSetChanged();
        // There is no null check here, unlike the pickers, so setListener must run before any day
        // can be toggled.
        this.listener.onChanged();
    }

    /**
     * This count must match hours, which getView indexes with the same position.
     */
    public final int getCount() {
        return this.hours.size();
    }

    @NonNull
    public final View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        HourRowHolder hourRowHolder;
        // A new row view is inflated and wired once, while a recycled one reuses its holder and
        // listeners from the tag. That is why listeners read the row index at click time.
        if (view == null) {
            hourRowHolder = new HourRowHolder();
            if (this.showDays) {
                // The string is Context.LAYOUT_INFLATER_SERVICE.
                view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.resourceId, viewGroup, false);
                hourRowHolder.mondayView = view.findViewById(R.id.view_monday);
                hourRowHolder.tuesdayView = view.findViewById(R.id.view_tuesday);
                hourRowHolder.wednesdayView = view.findViewById(R.id.view_wednesday);
                hourRowHolder.thursdayView = view.findViewById(R.id.view_thursday);
                hourRowHolder.fridayView = view.findViewById(R.id.view_friday);
                hourRowHolder.saturdayView = view.findViewById(R.id.view_saturday);
                hourRowHolder.sundayView = view.findViewById(R.id.view_sunday);
                hourRowHolder.startTimeView = view.findViewById(R.id.start_time);
                hourRowHolder.endTimeView = view.findViewById(R.id.end_time);
                hourRowHolder.container = view.findViewById(R.id.container);
                // Each day cell's root and both time fields get a listener built with a kind, this
                // adapter and the holder. DayClickHandler kind 1 here reaches toggleMonday, and
                // ActionClickHandler kind 1 on the end time reaches pickEndTime.
                view.findViewById(R.id.view_monday_root).setOnClickListener(new DayClickHandler(1, this, hourRowHolder));
                view.findViewById(R.id.view_tuesday_root).setOnClickListener(new DispatchClickListener(1, this, hourRowHolder));
                view.findViewById(R.id.view_wednesday_root).setOnClickListener(new AssetAccountClickListener(1, this, hourRowHolder));
                view.findViewById(R.id.view_thursday_root).setOnClickListener(new ContactActionClickListener(1, this, hourRowHolder));
                view.findViewById(R.id.view_friday_root).setOnClickListener(new ClearDayClickHandler(0, this, hourRowHolder));
                view.findViewById(R.id.view_saturday_root).setOnClickListener(new ClearStartTimeClickHandler(0, this, hourRowHolder));
                view.findViewById(R.id.view_sunday_root).setOnClickListener(new ClearEndTimeClickHandler(0, this, hourRowHolder));
                hourRowHolder.startTimeView.setOnClickListener(new CardClickListener(0, this, hourRowHolder));
                hourRowHolder.endTimeView.setOnClickListener(new ActionClickHandler(1, this, hourRowHolder));
                view.setTag(hourRowHolder);
            } else {
                view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.resourceId, viewGroup, false);
                hourRowHolder.summaryView = view.findViewById(R.id.summary);
                view.setTag(hourRowHolder);
            }
        } else {
            // Assumes convertView was produced by this adapter in the same mode, so its tag is an
            // HourRowHolder.
            hourRowHolder = (HourRowHolder) view.getTag();
        }
        WorkingHourJDO workingHourJDO = this.hours.get(i);
        if (this.showDays) {
            // The container is re-tagged on every bind so the shared listeners act on this row's
            // model and not the one the view last showed.
            hourRowHolder.container.setTag(Integer.valueOf(i));
            // All seven toggles are cleared first, since a recycled view may still show another
            // row's days.
            hourRowHolder.mondayView.setSelected(false);
            hourRowHolder.tuesdayView.setSelected(false);
            hourRowHolder.wednesdayView.setSelected(false);
            hourRowHolder.thursdayView.setSelected(false);
            hourRowHolder.fridayView.setSelected(false);
            hourRowHolder.saturdayView.setSelected(false);
            hourRowHolder.sundayView.setSelected(false);
            for (String day : workingHourJDO.getDays()) {
                // Codes are trimmed and upper-cased so a stored ' mo' still selects Monday; codes
                // outside the seven cases are ignored.
                String upperCase = day.trim().toUpperCase();
                switch (upperCase) {
                    case "FR":
                        hourRowHolder.fridayView.setSelected(true);
                        break;
                    case "MO":
                        hourRowHolder.mondayView.setSelected(true);
                        break;
                    case "SA":
                        hourRowHolder.saturdayView.setSelected(true);
                        break;
                    case "SU":
                        hourRowHolder.sundayView.setSelected(true);
                        break;
                    case "TH":
                        hourRowHolder.thursdayView.setSelected(true);
                        break;
                    case "TU":
                        hourRowHolder.tuesdayView.setSelected(true);
                        break;
                    case "WE":
                        hourRowHolder.wednesdayView.setSelected(true);
                        break;
                }
            }
            TextView textView = hourRowHolder.startTimeView;
            TimeUtils startFormatter = this.timeFormatter;
            int startTime = workingHourJDO.getStartTime();
            startFormatter.getClass();
            textView.setText(TimeUtils.formatMinuteOfDay(startTime));
            TextView textView2 = hourRowHolder.endTimeView;
            TimeUtils endFormatter = this.timeFormatter;
            int endTime = workingHourJDO.getEndTime();
            endFormatter.getClass();
            textView2.setText(TimeUtils.formatMinuteOfDay(endTime));
        } else {
            // str starts empty so a failed label lookup still leaves the time range in the
            // summary.
            String str = "";
            try {
                ChatUtils chatUtils = this.dayFormatter;
                String day = workingHourJDO.getDay();
                chatUtils.getClass();
                str = ChatUtils.getDayLabel(day);
            } catch (Exception e2) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                // The exception is reported and printed, then rendering goes on with the empty
                // label.
                SentryReporting.SentryEventBuilder.reportException(e2);
                e2.printStackTrace();
            }
            TextView textView3 = hourRowHolder.summaryView;
            StringBuilder append = AppUtils.newStringBuilder(str);
            TimeUtils startFormatter = this.timeFormatter;
            int startTime2 = workingHourJDO.getStartTime();
            startFormatter.getClass();
            // The summary text is the label, the start, ' to ' and the end, in that order.
            StringBuilder append2 = append.append(TimeUtils.formatMinuteOfDay(startTime2)).append(" to ");
            TimeUtils endFormatter = this.timeFormatter;
            int endTime2 = workingHourJDO.getEndTime();
            endFormatter.getClass();
            textView3.setText(append2.append(TimeUtils.formatMinuteOfDay(endTime2)).toString());
        }
        return view;
    }

    /**
     * Must be set before any day toggle, while the time pickers simply skip when it is unset.
     */
    public final void setListener(TimePickerListener timePickerListener) {
        this.listener = timePickerListener;
    }
}
