package databinding;

import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout working_hours_container: each view that the code uses is found
 * by id.
 */
public final class WorkingHoursContainerBinding {

    private final View rootView;

    public final View addWorkingHourTv;

    private WorkingHoursContainerBinding(View rootView) {
        this.rootView = rootView;
        this.addWorkingHourTv = rootView.findViewById(R.id.add_working_hour_tv);
    }

    public View getRoot() {
        return rootView;
    }

    public static WorkingHoursContainerBinding bind(View view) {
        return new WorkingHoursContainerBinding(view);
    }
}
