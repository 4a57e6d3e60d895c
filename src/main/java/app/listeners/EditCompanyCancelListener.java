/*
 * Treats cancelling a dialog on the company details screen as a request to save. It runs the save
 * button's handler.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final class EditCompanyCancelListener implements DialogInterface.OnCancelListener {
    public final EditCompanyDetailsActivity activity;

    public EditCompanyCancelListener(EditCompanyDetailsActivity editCompanyDetailsActivity) {
        this.activity = editCompanyDetailsActivity;
    }

    @Override  // android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Passes the binding's saveAccountTv view, so the handler runs exactly as if that save
        // button had been tapped.
        this.activity.callSaveBtOnclick(this.activity.getBinding().saveAccountTv);
    }
}
