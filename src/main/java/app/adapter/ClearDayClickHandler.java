package app.adapter;

import android.view.View;

// Shared click listener; kind selects which action runs on target with data.
public final class ClearDayClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public ClearDayClickHandler(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // WorkingHoursAdapter creates this handler for the Friday box with the adapter and the row
        // holder.
        WorkingHoursAdapter.toggleFriday((WorkingHoursAdapter) this.target, (WorkingHoursAdapter.HourRowHolder) this.data);
    }
}
