package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.answerconnect.mobile.R;
import com.dalsanix.anywhereworks.service.InitialSyncService;

import app.util2.ChatUtils;
import app.util2.PreferenceStore;

/**
 * Shown once the older on-boarding flow has created the space. OnBoardingActivity has already
 * started InitialSyncService and cleared the task, so this screen only says the setup is done and
 * goes on into the app: to NavigationActivity when the first sync has completed, otherwise to
 * SyncActivity, which waits for it (told to start the service only if it is no longer running).
 */
public class SetupDoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_done);

        findViewById(R.id.setup_done_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });
    }

    private void openApp() {
        Intent intent;
        if (new PreferenceStore(this).getPreferences().getBoolean("sync_completed", false)) {
            intent = new Intent(this, NavigationActivity.class);
        } else {
            intent = new Intent(this, SyncActivity.class);
            intent.putExtra("should_start_service",
                    !ChatUtils.isServiceRunning(this, InitialSyncService.class.getCanonicalName()));
        }
        startActivity(intent);
        finish();
    }
}
