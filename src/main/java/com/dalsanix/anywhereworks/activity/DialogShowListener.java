package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;

/**
 * Colors the buttons of the delete-message dialog that MessageActionListener builds (DELETE is
 * the positive button, CANCEL the negative one) once the dialog is shown.
 */
final class DialogShowListener implements DialogInterface.OnShowListener {
    final MessageActionListener listener;

    DialogShowListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * getButton returns null before the dialog is shown, so the buttons are styled here. The
     * dialog must be an androidx AlertDialog.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        ChatActivity activity = listener.activity;
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.coral_red));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
