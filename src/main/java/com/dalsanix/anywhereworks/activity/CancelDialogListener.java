/*
 * Button handler for a dialog: whichever button index it receives, it cancels the dialog it
 * belongs to.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.cancel();
    }
}
