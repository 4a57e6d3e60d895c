/*
 * Reaches the reset-password screen through the login screen's link and submits emails to a
 * backend that knows one user. Each outcome is read from the latest toast and from the backend's
 * recorded reset requests. Blank and malformed input is refused before any request is made. An
 * unknown address is sent, but it is answered with a retry message and the screen stays open.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Forgot password from the app's start: the login screen's link, the reset screen, the reset request. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {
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

  private BrandingResetPasswordActivityNew resetScreen() {
    // The cast throws ClassCastException if the app starts on any screen other than the branded
    // login.
    BrandingLoginActivity login = (BrandingLoginActivity) AppDriver.startApp();
    login.findViewById(R.id.forgot_password_text).performClick();
    return AppDriver.next(login, BrandingResetPasswordActivityNew.class);
  }

  private static void submit(BrandingResetPasswordActivityNew reset, String email) {
    // Clearing toasts first means the wait below ends only on a toast raised by this submit, not
    // on an earlier one.
    ShadowToast.reset();
    ((EditText) reset.findViewById(R.id.email_input)).setText(email);
    reset.findViewById(R.id.submit_button).performClick();
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
  }

  @Test
  public void aKnownEmailIsSentTheResetLink() throws Exception {
    BrandingResetPasswordActivityNew reset = resetScreen();
    // The surrounding spaces show that the address is trimmed, since the recorded request carries
    // it without them.
    submit(reset, " ann@company.example ");

    assertEquals("Reset password link is sent to your mail.", ShadowToast.getTextOfLatestToast());
    assertTrue(reset.isFinishing());
    JSONObject request = backend.account.resetRequests.get(0);
    assertEquals("ann@company.example", request.getString("email"));
    // The request's brandId is "Team Phone", not the user's "brand-us".
    assertEquals("Team Phone", request.getString("brandId"));
  }

  @Test
  public void anEmptyABadAndAnUnknownEmailAreRefused() {
    BrandingResetPasswordActivityNew reset = resetScreen();
    submit(reset, "   ");
    assertEquals(" Please enter your email ", ShadowToast.getTextOfLatestToast());
    submit(reset, "ann.company.example");
    assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
    // Neither refused input produced a request to the backend.
    assertTrue(backend.account.resetRequests.isEmpty());

    submit(reset, "bob@company.example");
    assertEquals("Please check your email id or try again.", ShadowToast.getTextOfLatestToast());
    assertFalse(reset.isFinishing());
    // The unknown address produced exactly one request, which is the first one recorded.
    assertEquals(1, backend.account.resetRequests.size());
  }
}
