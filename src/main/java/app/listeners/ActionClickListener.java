/*
 * Turns a view click into one of two actions chosen by the id given at construction. Id 0 submits
 * the reset-password form of the activity; any other id logs the user out and returns to the login
 * screen. The activity and the key are fixed for the listener's life, and the key's type must
 * match the id.
 */
package app.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew;

import databinding.ActivityBrandingResetPasswordBinding;
import app.util2.ChatUtils;

public final class ActionClickListener implements View.OnClickListener {

    public final int id;

    public final Activity activity;

    /**
     * Must be an ActivityBrandingResetPasswordBinding when id is 0 and a Dialog for any other id,
     * or the cast in onClick throws ClassCastException.
     */
    public final Object key;

    public ActionClickListener(Object key, int id, Activity activity) { this.id = id; this.activity = activity; this.key = key; }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.id) {
            case 0:
                ((BrandingResetPasswordActivityNew) this.activity).onResetSubmit((ActivityBrandingResetPasswordBinding) this.key);
                return;
            default:
                // The Dialog cast happens before any other step, so a wrong key throws before the
                // session is cleared.
                Dialog dialog = (Dialog) this.key;
                new ChatUtils();
                ChatUtils.clearSession(this.activity);
                Activity activity = this.activity;
                activity.startActivity(new Intent(activity, (Class<?>) BrandingLoginActivity.class));
                // finishAffinity closes this activity and those below it in its task, so Back from
                // the login screen cannot reach the signed-out screens.
                this.activity.finishAffinity();
                this.activity.overridePendingTransition(2130772021, 2130772026);
                dialog.dismiss();
                return;
        }
    }
}
