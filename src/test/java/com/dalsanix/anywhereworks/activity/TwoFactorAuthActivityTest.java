/*
 * Covers the e-mailed second-step code at sign-in: Mia's account requires it, so a password login
 * through AppDriver lands on TwoFactorAuthActivity. codeScreen reaches that screen and checks that
 * a code went out. typeCode puts each digit into whichever of the six fields has focus, so the
 * digits spread over the fields only as the screen moves focus along. One test enters the e-mailed
 * code and reaches the tour with the login stored; the other enters a wrong code, sees the error,
 * then succeeds with a resent code.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/** Two-step verification from the app's start: the password sign-in asks for the code e-mailed to the user. */
@RunWith(AppTestRunner.class)
public class TwoFactorAuthActivityTest {
  /**
   * The six code fields in order; typeCode scans them for the focused one, and the resend step
   * clears all of them.
   */
  private static final int[] FIELDS = {R.id.otp_input_1, R.id.otp_input_2, R.id.otp_input_3, R.id.otp_input_4, R.id.otp_input_5, R.id.otp_input_6};

  private BackendStandIn backend;
  private BackendStandIn.User mia;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    mia = backend.addUser("mia@company.example", "pass1234", "Mia", "Chen", "full-access", "ACC2");
    // Marks Mia's account as needing the second step, which is what sends her password sign-in to
    // the code screen.
    backend.account.requireSecondStep(mia);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Logs in with the password from the start; the app asks for the code it has e-mailed. */
  private TwoFactorAuthActivity codeScreen() {
    TwoFactorAuthActivity screen = AppDriver.next(AppDriver.typeLogin("mia@company.example", "pass1234"), TwoFactorAuthActivity.class);
    // Checked here so a missing e-mail fails with this message rather than later with a null code.
    assertNotNull("no code was e-mailed", backend.account.lastEmailedCode(mia));
    return screen;
  }

  /** Types each digit into whichever field has the focus, as the keyboard does. */
  private static void typeCode(TwoFactorAuthActivity screen, String digits) {
    // The focused field is looked up again for each digit, because focus moves as the screen
    // reacts to each entry; a digit arriving when no field has focus is dropped.
    for (char digit : digits.toCharArray()) {
      for (int id : FIELDS) {
        EditText field = screen.findViewById(id);
        if (field.isFocused()) {
          // Appending through the field's Editable fires its text watchers, as keyboard input
          // would.
          field.getText().append(digit);
          break;
        }
      }
    }
  }

  @Test
  public void theCodeFromTheEmailCompletesTheLogin() {
    TwoFactorAuthActivity screen = codeScreen();
    typeCode(screen, backend.account.lastEmailedCode(mia));
    // A correct code moves on to the tour.
    AppDriver.next(screen, TourActivity.class);

    PreferenceStore store = new PreferenceStore(screen);
    assertTrue(store.getPreferences().getBoolean("user_logged_in", false));
    // The stored id and login are Mia's.
    assertEquals(mia.id, store.getPreferences().getString("id", ""));
    assertEquals("mia@company.example", store.getPreferences().getString("user_login", ""));
  }

  @Test
  public void aWrongCodeIsRefusedAndTheResentCodeWorks() {
    TwoFactorAuthActivity screen = codeScreen();
    String sent = backend.account.lastEmailedCode(mia);
    // Guarantees a wrong code: "000000", unless that is what was sent, in which case "111111".
    typeCode(screen, sent.equals("000000") ? "111111" : "000000");
    TextView info = screen.findViewById(R.id.infoText);
    AppDriver.waitFor(() -> info.getVisibility() == View.VISIBLE);
    assertEquals("Incorrect code. Please try again.", info.getText().toString());
    // No activity was started and no login was stored, so the wrong code left the user on this
    // screen.
    assertNull(shadowOf(screen).peekNextStartedActivity());
    assertFalse(new PreferenceStore(screen).getPreferences().getBoolean("user_logged_in", false));

    // Resend: a new code is e-mailed and it is the one that is checked.
    for (int id : FIELDS) {
      ((EditText) screen.findViewById(id)).setText("");
    }
    // All fields were emptied and focus goes back to the first one, so typeCode starts from the
    // beginning again.
    screen.findViewById(R.id.otp_input_1).requestFocus();
    TextView resend = screen.findViewById(R.id.resend_otp_text);
    resend.performClick();
    // The link's text turns to "Code sent!" once the new code is out, so the next lastEmailedCode
    // read returns the new code.
    AppDriver.waitFor(() -> "Code sent!".equals(resend.getText().toString()));
    typeCode(screen, backend.account.lastEmailedCode(mia));
    AppDriver.next(screen, TourActivity.class);
    assertTrue(new PreferenceStore(screen).getPreferences().getBoolean("user_logged_in", false));
  }
}
