/*
 * Handles a tap on one phone number row in a bottom sheet on the message detail screen. The
 * number, its primary flag and the sheet are fixed at construction. They go to the screen's click
 * handler, so the sheet can be closed there after a choice.
 */
package app.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailSheetClickListenerA implements View.OnClickListener {
    public final MessageDetailActivityNew activity;

    public final String phoneNumber;

    /**
     * Marks whether this row's number is the primary one; it is captured per row and passed on
     * unchanged.
     */
    public final boolean isPrimary;

    public final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;

    public MessageDetailSheetClickListenerA(MessageDetailActivityNew messageDetailActivityNew, String phoneNumber, boolean isPrimary, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet) {
        this.activity = messageDetailActivityNew;
        this.phoneNumber = phoneNumber;
        this.isPrimary = isPrimary;
        this.bottomSheet = bottomSheet;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        // The tapped view is ignored; each row needs its own listener instance, because the number
        // comes from the fields, not the view.
        MessageDetailActivityNew.onPhoneListItemClick(this.activity, this.phoneNumber, this.isPrimary, this.bottomSheet);
    }
}
