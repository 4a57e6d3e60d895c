/*
 * Shows a non-cancelable dialog saying the account changed, whose single button logs the user out
 * and restarts at the branding login screen. Showing the dialog touches the UI, which Android
 * allows only on the main thread.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import app.util2.ChatUtils;

final class PasswordChangedDialogTask implements Runnable {

    final NavigationActivity activity;

    PasswordChangedDialogTask(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override
    public final void run() {
        // setCancelable(false) below means back presses and outside taps do not close the dialog,
        // so the button is the only way out.
        new AlertDialog.Builder(activity.activityContext)
                .setTitle("Account updated")
                .setMessage("Please log out and log back in with your new password.")
                .setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        Intent brandIntent = new Intent(activity.activityContext, BrandingLoginActivity.class);
                        // The token is read and passed to logout before clearSession runs. If no
                        // token is stored, an empty string is passed.
                        String accessToken = activity.prefs.getString("fullAuth_accessToken", "");
                        BusinessLineManager.logout(activity.activityContext, accessToken);
                        ChatUtils.clearSession(activity.activityContext);
                        activity.startActivity(brandIntent);
                        // finishAffinity closes this activity and those below it in the task, so
                        // back cannot return to the logged-out screens.
                        activity.finishAffinity();
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                })
                .setCancelable(false)
                .create().show();
    }
}
