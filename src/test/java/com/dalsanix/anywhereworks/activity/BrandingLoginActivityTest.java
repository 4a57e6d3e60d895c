/*
 * Starts the app on its login screen with one backend user and tests the two ways in. Google
 * sign-in is driven by tapping the button and advancing the main looper until the sign-in activity
 * starts. The test then answers that intent with a picked account, and the backend decides whether
 * the account is accepted. The form test submits email and password combinations and reads the
 * latest toast. It ends with no active network, so valid input stops there and no next screen
 * starts.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The login screen from the app's start: Google sign-in, and what the form checks before any network call. */
@RunWith(AppTestRunner.class)
public class BrandingLoginActivityTest {
  private BackendStandIn backend;
  private BrandingLoginActivity login;

  @Before
  public void startFromTheLoginScreen() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    // The cast holds because the app opens on the login screen.
    login = (BrandingLoginActivity) AppDriver.startApp();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Taps the Google button; with no saved credential the classic sign-in screen opens after Credential Manager's head start. */
  private Intent tapGoogle() {
    login.findViewById(R.id.google_button).performClick();
    // Advancing 1500 ms covers the delay before the classic sign-in starts, so the started intent
    // can be read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    return shadowOf(login).getNextStartedActivity();
  }

  @Test
  public void aGoogleAccountThatTheBackendHoldsSignsIn() {
    login.findViewById(R.id.google_button).performClick();
    Intent signIn = tapGoogle(); // a second tap within a second: ignored
    assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
    // Only one sign-in activity was started for the two taps.
    assertNull(shadowOf(login).peekNextStartedActivity());
    // The server client id comes from the config template.
    assertEquals("42-web.client.example", signIn.getStringExtra("serverClientId"));

    // The account email has a capital letter, while the saved login is lower case: the email is
    // lowered before it is stored.
    shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInClient.accountPicked(signIn, "Ann@company.example"));
    // Reaching the tour means the backend accepted the account.
    AppDriver.next(login, TourActivity.class);
    assertEquals("ann@company.example", new PreferenceStore(login).getPreferences().getString("user_login", ""));
  }

  @Test
  public void aGoogleAccountThatTheBackendDoesNotHoldIsRefused() {
    Intent signIn = tapGoogle();
    shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, GoogleSignInClient.accountPicked(signIn, "bob@gmail.example"));
    // The check runs asynchronously, so the test waits for any toast before reading it.
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("Not a Valid User", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivity());
    // A refused account leaves the logged-in flag unset.
    assertFalse(new PreferenceStore(login).getPreferences().getBoolean("user_logged_in", false));
  }

  private String tapLogin(String email, String password) {
    ((EditText) login.findViewById(R.id.email_input)).setText(email);
    ((EditText) login.findViewById(R.id.password_input)).setText(password);
    login.findViewById(R.id.login_button).performClick();
    // Returns the latest toast, so a submit that shows no new toast would return the one from the
    // previous call.
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void theFormIsCheckedInOrderBeforeAnyNetworkCall() {
    // The checks go in order. A missing email is reported even with a password. "ann@company"
    // fails the format check before the empty password is looked at. Surrounding spaces are
    // trimmed, so only the missing password is reported for the third input.
    assertEquals("Please enter an email ID", tapLogin("", "pass1234"));
    assertEquals("Invalid Email", tapLogin("ann@company", ""));
    assertEquals("Please enter a password", tapLogin(" ann@company.example ", ""));
    // The keyboard's Done on the password field runs the same checks.
    ShadowToast.reset();
    ((EditText) login.findViewById(R.id.email_input)).setText("");
    ((EditText) login.findViewById(R.id.password_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    // ShadowToast.reset above ensures this toast comes from the editor action and not from an
    // earlier tap.
    assertEquals("Please enter an email ID", ShadowToast.getTextOfLatestToast());

    ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the connectivity check fails, so even valid credentials end at this
    // toast.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals("There is no internet connection", tapLogin("ann@company.example", "pass1234"));
    assertNull(shadowOf(login).getNextStartedActivity());
  }
}
