/*
 * Inflates the reminder layout without a parent and keeps its type label, date-time view and list,
 * each found once by id; the caller attaches getRoot itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Hand-written view binding of layout reminder: each view that the code uses is found
 * by id.
 */
public final class ReminderBinding {

    private final View rootView;

    public final LatoTextView ReminderType;
    public final View dateTimeView;
    public final RecyclerView recyclerView;

    private ReminderBinding(View rootView) {
        this.rootView = rootView;
        // The typed field makes findViewById cast here, so a view of another class under this id
        // throws during construction.
        this.ReminderType = rootView.findViewById(R.id.ReminderType);
        this.dateTimeView = rootView.findViewById(R.id.date_time_view);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static ReminderBinding inflate(LayoutInflater inflater) {
        return new ReminderBinding(inflater.inflate(R.layout.reminder, null, false));
    }
}
