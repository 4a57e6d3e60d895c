package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Where the launcher sends a user who is already logged in. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

  private final SharedPreferences prefs = new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();

  /** Logged in as the app itself stores it; the token is far from expiry, so no refresh runs. */
  private void logIn(boolean syncCompleted, int loggedInVersion) {
    prefs.edit()
        .putBoolean("user_logged_in", true)
        .putBoolean("sync_completed", syncCompleted)
        .putInt("logged_in_verison", loggedInVersion)
        .putLong("access_token_expires_at", System.currentTimeMillis() + 24 * 3600_000L)
        .commit();
  }

  private Intent launch() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertTrue(splash.isFinishing());
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void aSyncedUserLandsOnTheHomeScreen() {
    logIn(true, 3659);
    assertEquals(NavigationActivity.class.getName(), launch().getComponent().getClassName());
  }

  @Test
  public void aUserWhoseFirstSyncIsNotDoneGoesToTheSyncScreen() {
    logIn(false, 3659);
    Intent next = launch();
    assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
    // No sync service is running yet, so the sync screen is told to start one.
    assertTrue(next.getBooleanExtra("should_start_service", false));
  }

  @Test
  public void aLoginFromBeforeVersion3659SyncsAgainAndOfflineStartsStillRoute() {
    logIn(true, 3000);
    assertEquals(SyncActivity.class.getName(), launch().getComponent().getClassName());

    // Offline with a token past its expiry: no refresh is tried, the user still gets home.
    logIn(true, 3659);
    prefs.edit().putLong("access_token_expires_at", 0).commit();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals(NavigationActivity.class.getName(), launch().getComponent().getClassName());
  }
}
