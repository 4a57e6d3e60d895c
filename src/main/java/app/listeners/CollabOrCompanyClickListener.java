/*
 * Runs a confirmed dialog choice on one of two screens, picking the screen by the action code
 * fixed at construction. Code 0 leaves the collaboration shown on the collab info screen. Any
 * other code triggers the company details screen's save, which is the same handling that screen's
 * save button gets.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class CollabOrCompanyClickListener implements DialogInterface.OnClickListener {
    /**
     * Action 0 expects a CollabInfoActivity; any other value expects an
     * EditCompanyDetailsActivity, and each branch casts to that type.
     */
    public final int action;

    public final AppCompatActivity activity;

    public CollabOrCompanyClickListener(AppCompatActivity appCompatActivity, int action) {
        this.action = action;
        this.activity = appCompatActivity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch(this.action) {
            case 0: {
                CollabInfoActivity.leaveCollab(((CollabInfoActivity)this.activity));
                return;
            }
            // Saving is routed through the save button's own handler, with the saveAccountTv view
            // from the binding as the clicked view.
            default: {
                ((EditCompanyDetailsActivity)this.activity).callSaveBtOnclick(((EditCompanyDetailsActivity)this.activity).getBinding().saveAccountTv);
            }
        }
    }
}
