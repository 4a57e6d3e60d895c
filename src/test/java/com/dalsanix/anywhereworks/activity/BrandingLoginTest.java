package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import app.util2.EncryptedPrefsProvider;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The login job: email and password on the login screen, through FullAuth and the backend stand-in. */
@RunWith(AppTestRunner.class)
public class BrandingLoginTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = BackendStandIn.start();
    backend.pointApp();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    // The FullAuth client settings that Remote Config delivers.
    new EncryptedPrefsProvider(RuntimeEnvironment.getApplication()).getEncryptedPreferences().edit()
        .putString("FULL_AUTH_DOMAIN", "auth.company.example").putString("FULL_AUTH_CLIENT_ID", "android").commit();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aUserLogsInAndGoesOnToTheTour() {
    BrandingLoginActivity login = logIn("Ann@company.example", "pass1234");
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(login.isFinishing());
    SharedPreferences prefs = new PreferenceStore(login).getPreferences();
    assertTrue(prefs.getBoolean("user_logged_in", false));
    assertEquals(ann.id, prefs.getString("id", ""));
    assertEquals("brand-us", prefs.getString("brand_id", ""));
    assertEquals("ann@company.example", prefs.getString("user_login", ""));
    assertEquals("member", prefs.getString("user_role", ""));
  }

  @Test
  public void aWrongPasswordIsRefused() {
    BrandingLoginActivity login = logIn("ann@company.example", "wrong-pass");
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertFalse(new PreferenceStore(login).getPreferences().getBoolean("user_logged_in", false));
  }

  private BrandingLoginActivity logIn(String email, String password) {
    BrandingLoginActivity login = Robolectric.buildActivity(BrandingLoginActivity.class).setup().get();
    ((android.widget.EditText) login.findViewById(R.id.email_input)).setText(email);
    ((android.widget.EditText) login.findViewById(R.id.password_input)).setText(password);
    login.findViewById(R.id.login_button).performClick();
    return login;
  }

  /** Runs the main looper until the condition holds; the sign-in and backend calls run on real threads. */
  private static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }
}
