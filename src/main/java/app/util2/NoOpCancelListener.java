/*
 * Dialog cancel listener whose onCancel does nothing.
 */
package app.util2;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {}
}
