/*
 * Completes a pending in-app update through the navigation activity's appUpdateManager when any
 * dialog button is clicked; the dialog and button index are ignored.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

public final class NavigationDialogClickListener implements DialogInterface.OnClickListener {
    public final NavigationActivity navigationActivity;

    public NavigationDialogClickListener(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        navigationActivity.appUpdateManager.completeUpdate();
    }
}
