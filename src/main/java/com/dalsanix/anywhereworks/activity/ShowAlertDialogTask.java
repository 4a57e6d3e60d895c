/*
 * Shows the call-not-allowed alert on the navigation activity through CallDialogs, built from
 * three string resources and false.
 */
package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;

import app.util2.CallDialogs;

final class ShowAlertDialogTask implements Runnable {

    final NavigationActivity activity;

    ShowAlertDialogTask(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void run() {
        // A finishing activity is skipped because showing a dialog on a window that is going away
        // can throw a BadTokenException.
        if (!activity.isFinishing()) {
            CallDialogs.showAlertDialog(activity, new AlertDialogContent(activity.activityContext.getString(R.string.no_call_message), activity.activityContext.getString(R.string.call_not_allowed), activity.activityContext.getString(R.string.ok), false));
        }
    }
}
