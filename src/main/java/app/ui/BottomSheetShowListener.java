package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface _dialog) {
        // Opens the sheet fully expanded instead of at the default peek height.
        BottomSheetBehavior.from(((BottomSheetDialog) _dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
