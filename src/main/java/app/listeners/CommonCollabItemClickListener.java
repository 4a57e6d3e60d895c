/*
 * Passes a row tap in a shared collaborations list straight to the owning screen's onItemClick.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.CommonCollabActivity;

import app.listener.OnItemClickListener;

public final class CommonCollabItemClickListener implements OnItemClickListener {
    public final CommonCollabActivity activity;

    public CommonCollabItemClickListener(CommonCollabActivity commonCollabActivity) {
        this.activity = commonCollabActivity;
    }

    @Override  // app.listener.OnItemClickListener
    public final void onItemClick(int position, View view) {
        // Only the position is forwarded; the tapped view is dropped.
        this.activity.onItemClick(position);
    }
}
