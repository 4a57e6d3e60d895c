/*
 * On click, clears the chat session, starts BrandingLoginActivity, closes every activity of the
 * current affinity with a fade, then dismisses the dialog.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;

    public LoginClickListener(final Activity pActivity, final Dialog pDialog) {
        this.activity = pActivity;
        this.dialog = pDialog;
    }


    @Override
    public final void onClick(final View pV) {
        new ChatUtils();
        ChatUtils.clearSession(this.activity);

        this.activity.startActivity(new Intent(this.activity, BrandingLoginActivity.class));
        // finishAffinity comes after startActivity, so the login screen is already launched when
        // the old activities close, and Back cannot return to them.
        this.activity.finishAffinity();
        this.activity.overridePendingTransition(R.anim.fadein_600, R.anim.fadeout_600);
        this.dialog.dismiss();
    }
}
