package app.ui;

import android.animation.Animator;
import android.view.View;

/**
 * ViewPropertyAnimator keeps this listener for later animations on the same panel, so panelState
 * decides whether the panel ends visible or gone.
 */
final class PanelAnimationEndListener implements Animator.AnimatorListener {
    final NotificationPanelToggle toggle;

    PanelAnimationEndListener(NotificationPanelToggle _toggle) {
        this.toggle = _toggle;
    }

    @Override
    public final void onAnimationCancel(Animator _animation) {
    }

    @Override
    public final void onAnimationEnd(Animator _animation) {
        if (this.toggle.fragment.panelState == 1) {
            this.toggle.fragment.notificationPanel.setVisibility(View.VISIBLE);
        } else {
            this.toggle.fragment.notificationPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator _animation) {
    }

    @Override
    public final void onAnimationStart(Animator _animation) {
    }
}
