/*
 * View click handler that asks the system for one runtime permission on the host
 * PermissionHelper's activity, then dismisses the given dialog. The requestCode is passed so the
 * activity's result callback can match the answer.
 */
package app.util2;

import android.app.Dialog;
import android.view.View;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestListener implements View.OnClickListener {
    public final PermissionHelper host;
    public final String permission;
    public final int requestCode;
    public final Dialog dialog;
    public PermissionRequestListener(PermissionHelper service, String permission, int requestCode, Dialog dialog) {
        this.host = service;
        this.permission = permission;
        this.requestCode = requestCode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ActivityCompat.requestPermissions(this.host.activity, new String[]{this.permission}, this.requestCode);
        this.dialog.dismiss();
    }
}
