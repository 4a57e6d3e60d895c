/*
 * Follows a fresh login past the tour into phone verification: a mobile number is typed, a code is
 * requested, and its six digits go into separate fields. The right code, read from the backend's
 * last SMS to that number, leads on to SyncActivity and stores the number with its country code. A
 * wrong code brings a toast and stores nothing. A third test opens the country list and recreates
 * the activity to see the list rebuilt.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/**
 * Phone number verification from the app's start: a user with a business line goes from the tour
 * to register the own mobile number with the code sent to it by SMS.
 */
@RunWith(AppTestRunner.class)
public class PhoneNumberVerificationTest {
  /**
   * One field per digit, in order; typeCode puts character i of the code into FIELDS[i], so a code
   * must have at least six characters.
   */
  private static final int[] FIELDS = {R.id.otp_field1, R.id.otp_field2, R.id.otp_field3, R.id.otp_field4, R.id.otp_field5, R.id.otp_field6};

  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    BackendStandIn.User ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    ann.businessNumbers.add("+14155550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Logs in from the start, ends the tour, and asks for a code for the mobile number 415 555 0134. */
  private PhoneNumberVerificationActivity sendCode() {
    // typeLogin submits the login from the app's start; the tour comes first, and its next button
    // leads to verification.
    TourActivity tour = AppDriver.next(AppDriver.typeLogin("ann@company.example", "pass1234"), TourActivity.class);
    tour.findViewById(R.id.btn_next).performClick();
    PhoneNumberVerificationActivity screen = AppDriver.next(tour, PhoneNumberVerificationActivity.class);
    ((EditText) screen.findViewById(R.id.mobile_number)).setText("415 555 0134");
    screen.findViewById(R.id.send_button).performClick();
    // The code fields appear only after sending, so their presence means the request went through.
    AppDriver.waitFor(() -> screen.findViewById(R.id.otp_field1) != null);
    return screen;
  }

  private static void typeCode(PhoneNumberVerificationActivity screen, String code) {
    // For example, the code 123456 puts 1 in otp_field1 and 6 in otp_field6.
    for (int i = 0; i < FIELDS.length; i++) {
      ((EditText) screen.findViewById(FIELDS[i])).setText(code.substring(i, i + 1));
    }
  }

  @Test
  public void theCodeSentBySmsVerifiesTheNumber() {
    PhoneNumberVerificationActivity screen = sendCode();
    // The code is read from the backend's last SMS to the number, so the test never relies on its
    // value.
    typeCode(screen, backend.account.lastSmsCode("+14155550134"));
    AppDriver.next(screen, SyncActivity.class);

    SharedPreferences prefs = new PreferenceStore(screen).getPreferences();
    assertEquals("+14155550134", prefs.getString("phone_number", ""));
    assertEquals("+1", prefs.getString("country_code", ""));
  }

  @Test
  public void theCountryListStaysThroughATurn() {
    TourActivity tour = AppDriver.next(AppDriver.typeLogin("ann@company.example", "pass1234"), TourActivity.class);
    tour.findViewById(R.id.btn_next).performClick();
    PhoneNumberVerificationActivity first = AppDriver.next(tour, PhoneNumberVerificationActivity.class);
    // A second activity is built from the first screen's intent so that its controller can
    // recreate it, as a configuration change would.
    ActivityController<PhoneNumberVerificationActivity> screen = Robolectric.buildActivity(PhoneNumberVerificationActivity.class, first.getIntent()).setup();
    screen.get().findViewById(R.id.country_flag).performClick();
    AppDriver.waitFor(() -> screen.get().findViewById(R.id.country_item_view) != null);
    // After recreate, screen.get() returns the new instance, and the wait passes once it shows the
    // country list with more than 200 entries.
    screen.recreate();
    AppDriver.waitFor(() -> {
      RecyclerView countries = screen.get().findViewById(R.id.country_item_view);
      return countries != null && countries.getAdapter() != null && countries.getAdapter().getItemCount() > 200;
    });
  }

  @Test
  public void aWrongCodeIsRefused() {
    PhoneNumberVerificationActivity screen = sendCode();
    String sent = backend.account.lastSmsCode("+14155550134");
    // Clears earlier toasts so that the wait below reacts only to the one the wrong code causes.
    ShadowToast.reset();
    // Picks a code that must differ from the one sent: 000000, or 111111 when 000000 was sent.
    typeCode(screen, sent.equals("000000") ? "111111" : "000000");
    AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

    assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast());
    // The null default shows that no number was stored at all, not even an empty one.
    assertNull(new PreferenceStore(screen).getPreferences().getString("phone_number", null));
  }
}
