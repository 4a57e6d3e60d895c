package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.PreviewJDO;

import kotlin.jvm.internal.Ref;

// Shared click listener; kind selects which action runs on target with data.
public final class ClearEndTimeClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public ClearEndTimeClickHandler(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        switch (this.kind) {
            // Kind 0: WorkingHoursAdapter's Sunday box, with the adapter and the row holder.
            case 0:
                WorkingHoursAdapter.toggleSunday((WorkingHoursAdapter) this.target, (WorkingHoursAdapter.HourRowHolder) this.data);
                return;
            // Otherwise FeedAdapter2's preview image: copies the preview's URL.
            default:
                FeedAdapter2.copyPreviewUrl((Ref.ObjectRef<PreviewJDO>) this.target, (FeedAdapter2) this.data);
        }
    }
}
