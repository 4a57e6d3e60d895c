package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.BackendStandIn;

/** Where the launcher sends a user who has logged in, when the app is started again. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Starts the app again from its launcher (what the last session left open is gone). */
  private static SplashActivity relaunch() {
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    return Robolectric.buildActivity(SplashActivity.class).setup().get();
  }

  @Test
  public void aSyncedUserLandsOnTheHomeScreenOnlineOrOffline() throws Exception {
    backend.addPhoneLine("ACC1", "5550100");
    AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.next(relaunch(), NavigationActivity.class);

    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    AppDriver.next(relaunch(), NavigationActivity.class);
  }

  @Test
  public void aUserWhoseFirstSyncIsNotDoneGoesToTheSyncScreen() {
    AppDriver.next(AppDriver.typeLogin("ann@company.example", "pass1234"), TourActivity.class);
    SyncActivity sync = AppDriver.next(relaunch(), SyncActivity.class);
    // No sync service is running, so the sync screen is told to start one.
    assertTrue(sync.getIntent().getBooleanExtra("should_start_service", false));
  }
}
