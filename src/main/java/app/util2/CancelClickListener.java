/*
 * On click, clears the chat session, closes the host activity with a slide-left transition, then
 * dismisses the dialog.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalsanix.anywhereworks.R;

public final class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;

    public CancelClickListener(final Activity pActivity, final Dialog pDialog) {
        this.activity = pActivity;
        this.dialog = pDialog;
    }


    @Override
    public final void onClick(final View pV) {
        new ChatUtils();
        ChatUtils.clearSession(this.activity);

        this.activity.finish();
        // overridePendingTransition must come right after finish() to apply to this exit
        // animation.
        this.activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        this.dialog.dismiss();
    }
}
