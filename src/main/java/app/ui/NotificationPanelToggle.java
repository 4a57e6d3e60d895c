package app.ui;

import android.view.View;

/**
 * Sets panelState to 2 before sliding the panel up by its own height; the end listener then hides
 * it.
 */
final class NotificationPanelToggle implements View.OnClickListener {
    final StatusFragment fragment;

    NotificationPanelToggle(StatusFragment _fragment) {
        this.fragment = _fragment;
    }

    @Override
    public void onClick(View _view) {
        this.fragment.panelState = 2;
        this.fragment.notificationPanel.animate().translationY(-this.fragment.notificationPanel.getHeight()).setListener(new PanelAnimationEndListener(this));
    }
}
