/*
 * Sends each key event from the third one-time code field to the two-factor screen's handler for
 * that field.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final class TwoFactorAuthThirdKeyListener implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorAuthThirdKeyListener(TwoFactorAuthActivity twoFactorAuthActivity) {
        this.activity = twoFactorAuthActivity;
    }

    @Override  // android.view.View$OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        TwoFactorAuthActivity.onOtp3Key(this.activity, keyCode, keyEvent);
        // Returning false leaves the key unconsumed, so the field still processes it as usual
        // after the handler runs.
        return false;
    }
}
