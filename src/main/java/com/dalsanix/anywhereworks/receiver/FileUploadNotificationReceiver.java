package com.dalsanix.anywhereworks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.dalsanix.anywhereworks.service.FileUploaderService;

/**
 * Receives the CANCEL tap (or the swipe-away) of the file upload progress notification: marks the
 * upload as cancelled by the user, removes the notification named by "cancelNotificationId" and
 * sends the "action_upload_cancelled" broadcast that FileUploaderService stops on.
 */
public class FileUploadNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileUploaderService.uploadNotificationCanceled = true;
        int notificationId = intent.getIntExtra("cancelNotificationId", -1);
        if (notificationId != -1) {
            NotificationManagerCompat.from(context).cancel(notificationId);
        }
        // The service's receiver is not exported, so the broadcast stays inside this app.
        Intent cancelIntent = new Intent("action_upload_cancelled");
        cancelIntent.setPackage(context.getPackageName());
        context.sendBroadcast(cancelIntent);
    }
}
