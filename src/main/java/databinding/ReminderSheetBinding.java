/*
 * Inflates the reminder_sheet layout and keeps its three choice rows, each a container with its
 * title text, found once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout reminder_sheet: each view that the code uses is found
 * by id.
 */
public final class ReminderSheetBinding {

    private final View rootView;

    public final View thirtyMinutesLayout;
    public final TextView thirtyMinutesTitle;
    public final View oneHourLayout;
    public final TextView oneHourTitle;
    public final View threeHoursLayout;
    public final TextView threeHoursTitle;

    private ReminderSheetBinding(View rootView) {
        this.rootView = rootView;
        this.thirtyMinutesLayout = rootView.findViewById(R.id.thirty_minutes_layout);
        this.thirtyMinutesTitle = rootView.findViewById(R.id.thirty_minutes_title);
        this.oneHourLayout = rootView.findViewById(R.id.one_hour_layout);
        this.oneHourTitle = rootView.findViewById(R.id.one_hour_title);
        this.threeHoursLayout = rootView.findViewById(R.id.three_hours_layout);
        this.threeHoursTitle = rootView.findViewById(R.id.three_hours_title);
    }

    public View getRoot() {
        return rootView;
    }

    public static ReminderSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the root take layout params from that container,
        // while the flag below decides whether to add it; parent may be null only when
        // attachToParent is false, as addView is then called on it.
        View root = inflater.inflate(R.layout.reminder_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The returned binding holds the same root whether or not it was added.
        return new ReminderSheetBinding(root);
    }
}
