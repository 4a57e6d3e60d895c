/*
 * Logs in through the email and password form using AppDriver.typeLogin, against a backend seeded
 * with one user, and checks what the app then keeps in its preferences. A successful login goes on
 * to the tour and saves the user's id, brand, login and role. A wrong password and a user of an
 * unknown brand each show a toast and start no screen.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The login job from the app's start: email and password, through FullAuth and the backend stand-in. */
@RunWith(AppTestRunner.class)
public class BrandingLoginTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aUserLogsInAndGoesOnToTheTour() {
    // A mixed-case email still logs in; the user_login saved below is lower case.
    BrandingLoginActivity login = AppDriver.typeLogin("Ann@company.example", "pass1234");
    AppDriver.next(login, TourActivity.class);

    assertTrue(login.isFinishing());
    SharedPreferences prefs = new PreferenceStore(login).getPreferences();
    assertTrue(prefs.getBoolean("user_logged_in", false));
    // The saved id is the one the backend gave the user in addUser.
    assertEquals(ann.id, prefs.getString("id", ""));
    assertEquals("brand-us", prefs.getString("brand_id", ""));
    assertEquals("ann@company.example", prefs.getString("user_login", ""));
    assertEquals("member", prefs.getString("user_role", ""));
  }

  @Test
  public void aWrongPasswordIsRefused() {
    BrandingLoginActivity login = AppDriver.typeLogin("ann@company.example", "wrong-pass");
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertFalse(new PreferenceStore(login).getPreferences().getBoolean("user_logged_in", false));
  }

  @Test
  public void aUserOfABrandThatTheLoginDoesNotKnowIsRefused() throws Exception {
    // The credentials are right, so the refusal comes from the brand check: the toast is "Not a
    // Valid User", not "Invalid credentials".
    backend.addUser("otto@other.example", "pass4321", "Otto", "Berg", "brand-xx", "ACC7");
    BrandingLoginActivity login = AppDriver.typeLogin("otto@other.example", "pass4321");
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("Not a Valid User", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    // After the refusal the login screen stays open.
    assertFalse(login.isFinishing());
  }
}
