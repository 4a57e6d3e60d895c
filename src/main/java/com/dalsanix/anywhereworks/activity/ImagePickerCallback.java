/*
 * Adds a tapped image from attachmentPaths2 to the attachments being composed. The path is added
 * to attachmentPaths only when fewer than five are chosen and it is not already there. For a
 * customer entity, isValidUpload must also accept its Uri; a null entity counts as not a customer.
 * The limit and duplicate refusals each show a toast, but a failed validation silently does
 * nothing.
 */
package com.dalsanix.anywhereworks.activity;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;

import recycler.ItemActionListener;
import app.util2.CallDialogs;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

final class ImagePickerCallback implements ItemActionListener {
    final ChatActivity activity;

    ImagePickerCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position, View view) {
        Uri uri = Uri.parse(this.activity.attachmentPaths2.get(position));
        String imagePath = this.activity.attachmentPaths2.get(position);
        // The limit is checked before the duplicate test, so once five images are chosen even a
        // repeated image gets the maximum message.
        if (this.activity.attachmentPaths.size() < 5) {
            boolean isValid;
            if (!this.activity.attachmentPaths.contains(imagePath)) {
                if (this.activity.entity == null || this.activity.entity.getUserType() != EntityJDO.ContactType.CUSTOMER) {
                    isValid = true;
                } else {
                    isValid = this.activity.isValidUpload(uri);
                }
                if (isValid) {
                    this.activity.attachmentPaths.add(imagePath);
                    // When emptyHintVisible is set, the image takes the single-preview path. The
                    // action sheet is toggled, the preview is shown and Glide loads the image into
                    // attachmentPreview2. The attachment list view is not updated on this path.
                    if (this.activity.emptyHintVisible) {
                        this.activity.toggleActionSheet();
                        ChatActivity.showAttachmentPreview(this.activity);
                        Glide.with(ChatActivity.getHostContext(this.activity)).load(imagePath).into(this.activity.attachmentPreview2);
                        return;
                    }
                    // Otherwise the call button icon becomes the upload icon, and the attachment
                    // list is refreshed and scrolled to the new last item.
                    this.activity.callButton.setImageResource(R.drawable.ic_upload_24dp);
                    this.activity.updateAttachments();
                    this.activity.attachmentListView.smoothScrollToPosition(this.activity.attachmentPaths.size() - 1);
                }
            } else {
                CallDialogs toastHelper = this.activity.toastHelper;
                CallDialogs.showToast(ChatActivity.getHostContext(this.activity), "This image is selected already ");
            }
        } else {
            CallDialogs toastHelper2 = this.activity.toastHelper;
            CallDialogs.showToast(ChatActivity.getHostContext(this.activity), "Maximum of 5 images can be uploaded to the feed");
        }
    }

    @Override
    public final void onItemLongClick(int position, View view) {
    }
}
