/*
 * Sends each key event from the first one-time code field to the two-factor screen's handler for
 * that field.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorAuthFirstKeyListener implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorAuthFirstKeyListener(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override  // android.view.View$OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        TwoFactorAuthActivity.onOtp1Key(this.activity, keyCode, keyEvent);
        // Returning false leaves the key unconsumed, so the field still handles it as usual, such
        // as typing or deleting a digit.
        return false;
    }
}
