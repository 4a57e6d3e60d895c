package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import app.util2.EncryptedPrefsProvider;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The login screen: what it checks before any network call, and the Google button. */
@RunWith(AppTestRunner.class)
public class BrandingLoginActivityTest {

  private BrandingLoginActivity login;

  @Before
  public void openTheLoginScreen() {
    login = Robolectric.buildActivity(BrandingLoginActivity.class).setup().get();
  }

  private void type(String email, String password) {
    ((EditText) login.findViewById(R.id.email_input)).setText(email);
    ((EditText) login.findViewById(R.id.password_input)).setText(password);
  }

  private String tapLogin(String email, String password) {
    type(email, password);
    login.findViewById(R.id.login_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  private void goOffline() {
    ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  private void tapGoogle() {
    login.findViewById(R.id.google_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void loggingInWithoutAnEmailAsksForOne() {
    assertEquals("Please enter an email ID", tapLogin("", "secret1"));
  }

  @Test
  public void theFormIsCheckedInOrderBeforeAnyNetworkCall() {
    assertEquals("Invalid Email", tapLogin("jane@firm", ""));
    assertEquals("Please enter a password", tapLogin(" jane@firm.example ", ""));
    goOffline();
    assertEquals("There is no internet connection", tapLogin("jane@firm.example", "secret1"));

    // The keyboard's Done on the password field runs the same checks.
    ShadowToast.reset();
    type("", "secret1");
    ((EditText) login.findViewById(R.id.password_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("Please enter an email ID", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theGoogleButtonOpensGoogleSignInWhenNoSavedCredentialAnswers() {
    // The server client id comes with the app's remote configuration.
    new EncryptedPrefsProvider(login).getEncryptedPreferences().edit().putString("sever_client_id", "42-web.client").commit();
    tapGoogle();
    assertNull(shadowOf(login).getNextStartedActivityForResult());
    // Credential Manager gets a head start of 1.5 s; with no credential the classic screen opens.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
    assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
    assertEquals(1004, signIn.requestCode);
    assertEquals("42-web.client", signIn.intent.getStringExtra("serverClientId"));
  }

  @Test
  public void googleSignInIsGuardedAgainstRepeatedTapsAndNeedsTheNetwork() {
    new PreferenceStore(login).getPreferences().edit().putBoolean("credential_manager_fallback_enabled", true).commit();
    tapGoogle();
    assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(login).getNextStartedActivityForResult().intent.getAction());
    tapGoogle(); // within a second: ignored
    assertNull(shadowOf(login).getNextStartedActivityForResult());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    goOffline();
    tapGoogle();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(login).getNextStartedActivityForResult());
  }
}
