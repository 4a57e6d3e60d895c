/*
 * Checks the two answers to the More tab's logout question. Before each test a fresh
 * BackendStandIn holds Ann and Bob in account ACC1 with one phone line. Ann logs in through
 * AppDriver, the bottom navigation switches to More, and logout is tapped, so each test begins
 * with the confirmation dialog open. answer() checks the dialog, presses one button and runs the
 * main looper. The tests then check the next activity, the preferences, Ann's record on the server
 * and local storage. moreTab is also used by the other More-tab tests in this package.
 */
package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.fullauth.api.service.FullAuthOauthService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import server.BackendStandIn;

/** Logging out from the More tab, from the app's start against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class MoreFragmentLogoutTest {
  /**
   * Rebuilt by logIn before every test; the backend is stopped after each one.
   */
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private NavigationActivity home;
  private SharedPreferences prefs;

  @Before
  public void logIn() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // The same preference store that logout is expected to clear, read through the home activity.
    prefs = new PreferenceStore(home).getPreferences();
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_more);
    // The More fragment's view exists only once its tab is selected; this click opens the dialog
    // that answer() later reads.
    moreTab(home).getView().findViewById(R.id.tv_logout_user_settings).performClick();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void yesTellsTheServerRevokesTheTokenClearsTheDataAndReturnsToLogin() {
    // Read before answering, so the token can still be checked for revocation after the
    // preferences are cleared.
    String token = prefs.getString("fullAuth_accessToken", "");
    // Precondition: the login registered this chat device for Ann, so the later emptiness check
    // shows that logout removed it.
    assertEquals("5f3c9a1e0b7d2468com.sampleapp.mobile", ann.chatDevices.iterator().next());
    answer(DialogInterface.BUTTON_POSITIVE);

    // The login screen must be the next activity started, and home must finish, so the user cannot
    // navigate back into it.
    assertEquals(BrandingLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    assertTrue(home.isFinishing());
    // The server calls run asynchronously, so this polls until both of Ann's device sets are empty
    // and the token no longer maps to an account.
    AppDriver.waitFor(() -> ann.inboxDevices.isEmpty() && ann.chatDevices.isEmpty() && FullAuthOauthService.accountOf(token) == null);
    assertFalse(prefs.getBoolean("user_logged_in", true));
    assertFalse(prefs.contains("id"));
    // tour_shown lives in the "forever" preferences, which must survive logout while the ordinary
    // ones are cleared.
    assertTrue(new PreferenceStore(home).getForeverPreferences().getBoolean("tour_shown", false));
    assertTrue(home.getSharedPreferences("chat_sdk_preference", 0).getAll().isEmpty());
    // The local database is deleted (a screen still loading may open it again, empty).
    assertTrue(new VoiceStorage(home).getAllContacts().isEmpty());
  }

  @Test
  public void noKeepsTheUserLoggedIn() {
    answer(DialogInterface.BUTTON_NEGATIVE);

    // Null means no activity was started at all.
    assertNull(shadowOf(home).getNextStartedActivity());
    assertFalse(home.isFinishing());
    assertTrue(prefs.getBoolean("user_logged_in", false));
    // The chat device registered at login is still there.
    assertEquals(1, ann.chatDevices.size());
  }

  private void answer(int button) {
    // The dialog opened in logIn; checking its message makes sure the button is not pressed on
    // some other dialog.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
    dialog.getButton(button).performClick();
    // Runs the work that the click handler posted, so the effects can be checked right after
    // answer() returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Returns the first attached MoreFragment. It throws AssertionError when none is attached, for
   * example before the More tab has been selected.
   */
  static MoreFragment moreTab(NavigationActivity home) {
    for (Object fragment : home.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof MoreFragment) {
        return (MoreFragment) fragment;
      }
    }
    throw new AssertionError("no More tab");
  }
}
