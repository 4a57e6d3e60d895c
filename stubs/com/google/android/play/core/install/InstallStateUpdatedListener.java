// Stand-in for Google Play In-App Updates (com.google.android.play:app-update): the real one asks
// the Play Store app, which is not on this device. Only the members that the project calls: no
// update is ever available, and no install state ever changes.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
