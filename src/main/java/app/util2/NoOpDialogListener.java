/*
 * Dialog button handler that does nothing, so a click has no effect beyond the dialog's own
 * handling.
 */
package app.util2;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) { }
}
