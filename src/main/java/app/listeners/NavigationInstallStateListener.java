package app.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;

import app.update.StateListener;

public final class NavigationInstallStateListener implements StateListener {
    public final NavigationActivity activity;

    public NavigationInstallStateListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override  // app.update.StateListener
    public final void onStateUpdated(Object state) {
        // The state is cast to InstallState, so any other object from the update source throws
        // ClassCastException.
        NavigationActivity.handleInstallState(this.activity, ((InstallState)state));
    }
}
