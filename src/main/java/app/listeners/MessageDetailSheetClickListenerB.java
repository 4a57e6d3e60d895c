/*
 * Handles a tap on one phone number row in a bottom sheet on the message detail screen. It holds
 * the same data as its sibling listener but calls the screen's tap handler instead. The number,
 * primary flag and sheet are fixed at construction.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailSheetClickListenerB implements View.OnClickListener {
    public final MessageDetailActivityNew activity;

    public final String phoneNumber;

    /**
     * The primary flag is captured per row and forwarded as is, so the handler can treat the
     * primary number differently.
     */
    public final boolean isPrimary;

    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    public MessageDetailSheetClickListenerB(MessageDetailActivityNew messageDetailActivityNew, String phoneNumber, boolean isPrimary, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet) {
        this.activity = messageDetailActivityNew;
        this.phoneNumber = phoneNumber;
        this.isPrimary = isPrimary;
        this.bottomSheet = bottomSheet;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // The clicked view is not used; the row's data comes only from the fields set in the
        // constructor.
        MessageDetailActivityNew.onPhoneListItemTap(this.activity, this.phoneNumber, this.isPrimary, this.bottomSheet);
    }
}
