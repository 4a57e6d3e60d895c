/*
 * Forwards the editor action id from the password field to BrandingLoginActivity, which decides
 * whether the action is handled.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;

public final class BrandingLoginEditorListener implements TextView.OnEditorActionListener {
    public final BrandingLoginActivity activity;
    public BrandingLoginEditorListener(BrandingLoginActivity activity) { this.activity = activity; }
    @Override public boolean onEditorAction(TextView v, int id, KeyEvent e) {
        // The returned boolean tells the TextView whether the action was consumed.
        return activity.onPasswordEditorAction(id);
    }
}
