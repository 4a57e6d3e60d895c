/*
 * Checks whether InitialSyncService is still running; if it has stopped, SyncActivity switches to
 * its retry state. In that state the retry and support buttons are shown, the loading image is
 * hidden but keeps its space, and the progress text is recoloured.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.util2.ChatUtils;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.service.InitialSyncService;

final class SyncStatusRunnable implements Runnable {
    final SyncActivity activity;

    SyncStatusRunnable(SyncActivity syncActivity) {
        this.activity = syncActivity;
    }

    @Override
    public void run() {
        SyncActivity syncActivity = this.activity;
        String serviceName = InitialSyncService.class.getCanonicalName();
        // The service is matched by its canonical class name; while it is still running, nothing
        // changes.
        if (!ChatUtils.isServiceRunning(syncActivity, serviceName)) {
            syncActivity.retryButton.setVisibility(View.VISIBLE);
            syncActivity.supportButton.setVisibility(View.VISIBLE);
            syncActivity.loadingImage.setVisibility(View.INVISIBLE);
            syncActivity.progressText.setTextColor(ContextCompat.getColor(syncActivity, R.color.color_state_list_other_type));
        }
    }
}
