package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsanix.anywhereworks.object.PreviewJDO;

import kotlin.jvm.internal.Ref;

// Shared click listener; kind selects which action runs on target with data.
public final class ClearStartTimeClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public ClearStartTimeClickHandler(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        switch (this.kind) {
            // Kind 0: WorkingHoursAdapter's Saturday box, with the adapter and the row holder.
            case 0:
                WorkingHoursAdapter.toggleSaturday((WorkingHoursAdapter) this.target, (WorkingHoursAdapter.HourRowHolder) this.data);
                return;
            // Otherwise FeedAdapter2's link preview card: opens the preview's URL (https:// is
            // added when it has no scheme). A missing preview does nothing.
            default:
                PreviewJDO preview = ((Ref.ObjectRef<PreviewJDO>) this.target).element;
                if (preview == null || preview.getUrl() == null || preview.getUrl().trim().isEmpty()) {
                    return;
                }
                String url = preview.getUrl().startsWith("http") ? preview.getUrl() : "https://" + preview.getUrl();
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app able to view the link only logs a trace.
                    e.printStackTrace();
                }
        }
    }
}
