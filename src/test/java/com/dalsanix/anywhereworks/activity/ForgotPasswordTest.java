package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The forgot-password screen and the reset-password screen that the login screen opens. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {

  private static String submit(Activity screen, int emailId, int buttonId, String email) {
    ((EditText) screen.findViewById(emailId)).setText(email);
    screen.findViewById(buttonId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void theForgotPasswordScreenAsksForAnEmail() {
    AwForgotPasswordActivityNew screen = Robolectric.buildActivity(AwForgotPasswordActivityNew.class).setup().get();
    assertEquals(" Please enter your email ", submit(screen, R.id.email, R.id.reset_password, ""));
  }

  @Test
  public void theLoginScreensForgotLinkOpensTheResetScreenWhichRejectsABadEmail() {
    BrandingLoginActivity login = Robolectric.buildActivity(BrandingLoginActivity.class).setup().get();
    login.findViewById(R.id.forgot_password_text).performClick();
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(BrandingResetPasswordActivityNew.class.getName(), next.getComponent().getClassName());

    BrandingResetPasswordActivityNew reset = Robolectric.buildActivity(BrandingResetPasswordActivityNew.class, next).setup().get();
    assertEquals("Invalid Email", submit(reset, R.id.email_input, R.id.submit_button, "jane.firm.example"));
  }

  @Test
  public void theResetEmailIsTrimmedAndNeedsTheNetworkAndBackCloses() {
    BrandingResetPasswordActivityNew reset = Robolectric.buildActivity(BrandingResetPasswordActivityNew.class).setup().get();
    assertEquals(" Please enter your email ", submit(reset, R.id.email_input, R.id.submit_button, "   "));
    ConnectivityManager cm = (ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
    assertEquals("There is no internet connection", submit(reset, R.id.email_input, R.id.submit_button, " jane@firm.example "));

    reset.findViewById(R.id.back_button).performClick();
    assertTrue(reset.isFinishing());
  }
}
