/*
 * Sends each in-app update install state change to the navigation screen, which decides what to
 * show or do.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.play.core.install.InstallState;

import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class NavigationInstallStateListener implements InstallStateUpdatedListener {
    public final NavigationActivity activity;

    public NavigationInstallStateListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override  // InstallStateUpdatedListener
    public final void onStateUpdate(InstallState state) {
        // Every state update is forwarded in the order it arrives; this listener keeps no state
        // between calls.
        NavigationActivity.handleInstallState(this.activity, state);
    }
}
