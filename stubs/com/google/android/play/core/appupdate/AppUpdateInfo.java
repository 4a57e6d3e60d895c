// Stand-in for Google Play In-App Updates (com.google.android.play:app-update): the real one asks
// the Play Store app, which is not on this device. Only the members that the project calls: no
// update is ever available, and no install state ever changes.
package com.google.android.play.core.appupdate;

/** What the Play Store says about an update of this app. */
public class AppUpdateInfo {
    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    static final int UPDATE_NOT_AVAILABLE = 1;
    /** InstallStatus.UNKNOWN */
    static final int INSTALL_STATUS_UNKNOWN = 0;

    private final int availableVersionCode;

    AppUpdateInfo(int availableVersionCode) {
        this.availableVersionCode = availableVersionCode;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    /** Days since the Play Store learned of the update; null with no update. */
    public Integer clientVersionStalenessDays() {
        return null;
    }

    public int installStatus() {
        return INSTALL_STATUS_UNKNOWN;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }

    public int updateAvailability() {
        return UPDATE_NOT_AVAILABLE;
    }
}
