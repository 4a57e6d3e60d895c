/*
 * Holds the user on a progress screen while InitialSyncService runs, and reacts to its local
 * broadcasts. onCreate registers SyncReceiver for "initial_sync" and "session_expired", may start
 * the service, and schedules a status check after 2000 ms. Each "initial_sync" broadcast either
 * updates the progress text, switches the screen to an error state with retry and support buttons,
 * or, when neither flag is set, opens NavigationActivity and finishes. startSyncIfOnline puts the
 * screen back into its waiting state and restarts the same flow, and logoutAndRestart drops the
 * session and returns to the login screen.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.listeners.ActivityDispatchClickListener;
import app.listeners.ActivityNavigationClickListener;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.service.InitialSyncService;

public class SyncActivity extends AppCompatActivity {

    LatoTextView progressText;
    Button retryButton;
    TextView supportButton;
    SharedPreferences preferences;
    AppCompatImageView loadingImage;
    ChatUtils sessionManager;

    /**
     * Created with the activity so the exact instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    SyncReceiver syncReceiver = new SyncReceiver();

    /**
     * Does nothing but show a toast when there is no connected active network;
     * getActiveNetworkInfo returns null with no network, which the null check treats as offline.
     */
    public static void startSyncIfOnline(SyncActivity syncActivity) {
        ConnectivityManager connectivityManager = (ConnectivityManager)syncActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (isConnected) {
                // Resets the text color to black, undoing the colorPrimary set by the error branch
                // of SyncReceiver.
                int textColor = ContextCompat.getColor(syncActivity, R.color.black_color);
                syncActivity.progressText.setTextColor(textColor);

                //if the service with same name not running? start
                if (!syncActivity.sessionManager.isServiceRunning(syncActivity, InitialSyncService.class.getCanonicalName())) {
                    syncActivity.startService(new Intent(syncActivity, InitialSyncService.class));
                }

                //Hide the buttons, show the progress
                syncActivity.retryButton.setVisibility(View.GONE);
                syncActivity.supportButton.setVisibility(View.GONE);
                syncActivity.loadingImage.setVisibility(View.VISIBLE);

                // The no-argument Handler binds to the calling thread's looper, so
                // SyncStatusRunnable runs on this thread 2000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new SyncStatusRunnable(syncActivity), 2000);
            } else {
                Toast.makeText(syncActivity, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * finishAffinity clears this activity and those below it in the task, so back cannot reach
     * earlier screens after the session is cleared.
     */
    public static void logoutAndRestart(SyncActivity syncActivity) {
        ChatUtils.clearSession(syncActivity);
        Intent intent = new Intent(syncActivity, BrandingLoginActivity.class);
        syncActivity.startActivity(intent);
        syncActivity.finishAffinity();
        syncActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_page);

        progressText = findViewById(R.id.progress_text);

        retryButton = findViewById(R.id.btn_po_done);
        supportButton = findViewById(R.id.btn_support);

        loadingImage = findViewById(R.id.loading_image);
        Glide.with(this).load(R.drawable.loading).into(loadingImage);

        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();
        sessionManager = new ChatUtils();

        SharedPreferences.Editor editor = preferences.edit();

        findViewById(R.id.logo_icon).setBackgroundResource(R.drawable.brand_icon_white_logo);

        retryButton.setOnClickListener(new ActivityNavigationClickListener(this, 14));

        supportButton.setOnClickListener(new ActivityDispatchClickListener(this, 11));

        IntentFilter filter = new IntentFilter();
        filter.addAction("initial_sync");
        filter.addAction("session_expired");
        // The receiver is registered before the service may be started below, so broadcasts the
        // service sends once running reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);

        //put extra (should_start_service) from TourActivity, default it is false
        //if the intent has this extra and whether service is not running and the value is true?start
        if (getIntent().hasExtra("should_start_service") && getIntent().getBooleanExtra("should_start_service", false) && !sessionManager.isServiceRunning(SyncActivity.this, InitialSyncService.class.getCanonicalName())) {
            startService(new Intent(SyncActivity.this, InitialSyncService.class));
        }

        //Run after 2 seconds get the syncing status, whether the running or not
        new Handler().postDelayed(new SyncStatusRunnable(SyncActivity.this), 2000);

        // Announces through LocalBroadcastManager that the sync page is open, after the receiver
        // is already in place.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("sync_page_opened"));
    }

    @Override
    protected final void onDestroy() {
        // Matches the registration in onCreate; without it LocalBroadcastManager would keep a
        // reference to the receiver and through it to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    private final class SyncReceiver extends BroadcastReceiver {

        SyncReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equalsIgnoreCase("initial_sync")) {

                boolean isProgressUpdate;

                // Broadcasts with no extras are ignored, leaving the screen as it is.
                if (intent.getExtras() == null) {
                    return;
                }

                String errorMessage = intent.getExtras().getString("error_message");
                isProgressUpdate = intent.getExtras().getBoolean("is_progress_update");
                // A progress update shows the text from "error_message" as the progress text; the
                // screen stays in its waiting state.
                if (isProgressUpdate) {
                    progressText.setText(errorMessage);

                    errorMessage = intent.getExtras().getString("error_message");
                    int currentProgress = intent.getIntExtra("syncing_percentage", 0);
                } else if (intent.getExtras().containsKey("error_occurred") && intent.getBooleanExtra("error_occurred", false)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    progressText.setText(errorMessage);

                    // Show retry option and close app button
                    retryButton.setVisibility(View.VISIBLE);
                    supportButton.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the loading image's space so the layout
                    // does not shift.
                    loadingImage.setVisibility(View.INVISIBLE);
                    int color = ContextCompat.getColor(SyncActivity.this, R.color.colorPrimary);
                    progressText.setTextColor(color);
                } else {
                    Intent navigationIntent = new Intent(SyncActivity.this, NavigationActivity.class);
                    navigationIntent.putExtra("is_it_from_sync_activity", true);
                    SyncActivity.this.startActivity(navigationIntent);
                    SyncActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    // finish is called so back from NavigationActivity does not return to the sync
                    // screen.
                    finish();
                }
            } else if (intent.getAction().equalsIgnoreCase("session_expired")) {
                // Resets the static ChatUtils.dialog before handing over to showErrorDialog (which then builds it for this screen).
                ChatUtils.dialog = null;
                ChatUtils.showErrorDialog(SyncActivity.this);
            }
        }
    }
}
