/*
 * Two-way click dispatcher built like ActionClickHandler: kind 0 passes an entity row's current
 * adapter position and stored view to that adapter's listener, and any other kind flips the Monday
 * toggle of a working-hours row.
 */
package app.adapter;

import android.view.View;

// Shared click listener; kind selects which action runs on target with data.
public final class DayClickHandler implements View.OnClickListener {
    public final int kind;

    public DayClickHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.data = obj2;
    }

    public final Object target;
    public final Object data;

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EntityAdapter.EntityViewHolder entityViewHolder = (EntityAdapter.EntityViewHolder) this.target;
                View view2 = (View) this.data;
                app.listener.OnItemClickListener entityCallback = entityViewHolder.getAdapter().listener;
                entityCallback.onItemClick(entityViewHolder.getAdapterPosition(), view2);
                return;
            default:
                // WorkingHoursAdapter.getView creates this handler with kind 1 on the Monday cell,
                // so that click lands here.
                WorkingHoursAdapter.toggleMonday((WorkingHoursAdapter) this.target, (WorkingHoursAdapter.HourRowHolder) this.data);
                return;
        }
    }
}
