/*
 * Runs when PostFeedActivity's attachment dialog completes. It closes the dialog, shows the
 * attachment list when at least one attachment is selected, and logs the photo-attached event with
 * false.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import callback.DialogCallback;

final class PostFeedDialogCallback implements DialogCallback {
    final PostFeedActivity activity;
    final TextView view;
    final Dialog dialog;

    PostFeedDialogCallback(PostFeedActivity postFeedActivity, TextView textView, Dialog dialog) {
        this.activity = postFeedActivity;
        this.view = textView;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        dialog.dismiss();
        // With no selected attachments, the list keeps whatever visibility it already had.
        if (activity.selectedAttachments.size() > 0) {
            activity.attachmentList.setVisibility(View.VISIBLE);
        }
        PostFeedActivity.logPhotoAttached(activity, false);
    }
}
