/*
 * Makes a dialog button press on the company details screen run that screen's back handling.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class EditCompanyClickListener implements DialogInterface.OnClickListener {
    public final EditCompanyDetailsActivity activity;

    public EditCompanyClickListener(EditCompanyDetailsActivity editCompanyDetailsActivity) {
        this.activity = editCompanyDetailsActivity;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The button that was pressed, given as which, is not checked, so every button this
        // listener is attached to has the same effect.
        this.activity.callBackOnclick();
    }
}
