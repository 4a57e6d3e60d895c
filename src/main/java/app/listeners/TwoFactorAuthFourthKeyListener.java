/*
 * Sends each key event from the fourth one-time code field to the two-factor screen's handler for
 * that field.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorAuthFourthKeyListener implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorAuthFourthKeyListener(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override  // android.view.View$OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        TwoFactorAuthActivity.onOtp4Key(this.activity, keyCode, keyEvent);
        // Returning false leaves the key unconsumed, so the field's usual handling, such as typing
        // or deleting a digit, still runs.
        return false;
    }
}
