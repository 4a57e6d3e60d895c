package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Two-step verification: the six-digit code and the resend link. */
@RunWith(AppTestRunner.class)
public class TwoFactorAuthActivityTest {

  private TwoFactorAuthActivity screen;

  @Before
  public void openTheCodeScreen() {
    Intent intent = new Intent().putExtra("email", "jane@firm.example");
    screen = Robolectric.buildActivity(TwoFactorAuthActivity.class, intent).setup().get();
  }

  private static final int[] FIELDS = {R.id.otp_input_1, R.id.otp_input_2, R.id.otp_input_3, R.id.otp_input_4, R.id.otp_input_5, R.id.otp_input_6};

  /** Types each digit into whichever field has the focus, as the keyboard does. */
  private void typeCode(String digits) {
    for (char digit : digits.toCharArray()) {
      for (int id : FIELDS) {
        EditText field = screen.findViewById(id);
        if (field.isFocused()) {
          field.getText().append(digit);
          break;
        }
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void goOffline() {
    ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  @Test
  public void typingSixDigitsFillsTheCodeAndStartsVerification() {
    goOffline();
    typeCode("123456");
    for (int i = 0; i < 6; i++) {
      assertEquals(String.valueOf(i + 1), ((EditText) screen.findViewById(FIELDS[i])).getText().toString());
    }
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void theResendLinkNeedsTheNetwork() {
    goOffline();
    screen.findViewById(R.id.resend_otp_text).performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aVerificationThatCannotBeMadeShowsAnErrorInsteadOfCrashing() throws InterruptedException {
    // Online, but no code session was opened: the check of the code fails without an answer.
    typeCode("123456");
    Dialog shown = null;
    for (int i = 0; i < 100 && shown == null; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
      Dialog latest = ShadowDialog.getLatestDialog();
      if (latest != null && latest.isShowing() && latest.findViewById(R.id.message) != null) shown = latest;
    }
    assertNotNull("no error dialog", shown);
    assertEquals("OTP Verification", ((TextView) shown.findViewById(R.id.model)).getText().toString());
    assertEquals("Error occurred Please try again", ((TextView) shown.findViewById(R.id.message)).getText().toString());
  }
}
