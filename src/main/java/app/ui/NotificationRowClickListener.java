package app.ui;

import android.view.View;

import app.listener.OnItemClickListener;

/**
 * Row taps of the notification list: the tapped position goes to
 * AllNotificationFragment.onNotificationClicked (mark read, then open the feed).
 */
public final class NotificationRowClickListener implements OnItemClickListener {
    public final AllNotificationFragment fragment;

    public NotificationRowClickListener(AllNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, View view) {
        fragment.onNotificationClicked(position);
    }
}
