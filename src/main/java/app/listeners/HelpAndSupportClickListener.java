/*
 * Starts a call to a fixed support number when the attached view is tapped. It hands the number to
 * the help and support screen.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;

public final class HelpAndSupportClickListener implements View.OnClickListener {
    public final HelpAndSupportActivity activity;

    /**
     * The number is captured once at construction, so a later change on the screen does not affect
     * a listener that already exists.
     */
    public final String phoneNumber;

    public HelpAndSupportClickListener(HelpAndSupportActivity helpAndSupportActivity, String phoneNumber) {
        this.activity = helpAndSupportActivity;
        this.phoneNumber = phoneNumber;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        HelpAndSupportActivity.callNumber(this.activity, this.phoneNumber);
    }
}
