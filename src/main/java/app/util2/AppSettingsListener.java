/*
 * Dialog button handler that opens the system application-details settings screen for the host
 * PermissionHelper's activity, where the user can grant a permission by hand. The package URI
 * built from the activity's package name selects this app's page.
 */
package app.util2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

final class AppSettingsListener implements DialogInterface.OnClickListener {
    final PermissionHelper host;
    AppSettingsListener(PermissionHelper service) {
        this.host = service;
    }
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        Intent appSettingsIntent;
        (appSettingsIntent = new Intent()).setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        PermissionHelper permissionHelper = this.host;
        appSettingsIntent.setData(Uri.fromParts("package", permissionHelper.activity.getPackageName(), null));
        permissionHelper.activity.startActivity(appSettingsIntent);
    }
}
