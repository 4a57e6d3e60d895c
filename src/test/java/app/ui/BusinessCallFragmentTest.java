/*
 * Drives the Calls tab's dial pad end to end against a backend started in-process and checks what
 * reaches the dialer and the backend. The single test picks a business line in a dialog, has a
 * short number refused, then places two calls. The first call detours through own-number
 * verification and a consent dialog. The second goes straight to the dialer. Three helpers press
 * the keypad, pull the call intent out of the started activities and flatten the socket's dial
 * requests into comparable strings.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/**
 * The Calls tab's dial pad from the start: the default business line, the line chooser, a number
 * too short refused, and calls placed as the app places them: the own number verified first, the
 * dial request on the live-updates socket, the call recorded, then the business line dialled.
 */
@RunWith(AppTestRunner.class)
public class BusinessCallFragmentTest {
  /**
   * Ids of the six code boxes in order; the SMS code is typed one character per box, so box i gets
   * character i.
   */
  private static final int[] OTP = {R.id.otp_field1, R.id.otp_field2, R.id.otp_field3, R.id.otp_field4, R.id.otp_field5, R.id.otp_field6};
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    // A fresh backend for each test, stopped in the @After method so sockets and state do not leak
    // between tests.
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    // Both business numbers are given to the user and registered as phone lines of the account, so
    // the chooser lists two rows; the first added becomes the default line.
    ann.businessNumbers.add("+14155550100");
    ann.businessNumbers.add("+14155550101");
    backend.addPhoneLine("ACC1", "+14155550100");
    backend.addPhoneLine("ACC1", "+14155550101");
    // This customer's number is dialled first, so the dial pad can show a matched contact name.
    backend.addCustomer("ACC1", "Dana", "Fox", "+12025550143");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void callsGoOutOnTheChosenLineOnceTheOwnNumberIsVerified() throws Exception {
    // Without CALL_PHONE the ACTION_CALL intent could not be started; the SIM country "us" lets a
    // ten-digit national number be completed with +1.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("us");
    NavigationActivity home = AppDriver.logInVoiceUserToHome("ann@company.example", "pass1234");
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_call_history);
    // The tab switch completes asynchronously, so the test waits until the number field is
    // actually shown.
    AppDriver.waitFor(() -> home.findViewById(R.id.number_input) != null && home.findViewById(R.id.number_input).isShown());
    TextView line = home.findViewById(R.id.business_line_title);
    assertEquals("+1 415-555-0100", line.getText().toString());

    home.findViewById(R.id.business_line_layout).performClick();
    RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.chooser_recycler);
    // Robolectric does not lay out the dialog's list by itself; measuring and laying it out
    // creates the row views, with room for both lines.
    lines.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
    lines.layout(0, 0, 1000, 2000);
    assertEquals(2, lines.getChildCount());
    // The second row is the second business number, and choosing it updates the title at once.
    lines.getChildAt(1).findViewById(R.id.dailogPhoneItem).performClick();
    assertEquals("+1 415-555-0101", line.getText().toString());

    // Three digits fail validation and give a toast; the long press on clear empties the field
    // before the next number.
    dial(home, "123");
    assertEquals("Phone number is not valid", ShadowToast.getTextOfLatestToast());
    home.findViewById(R.id.clear_icon).performLongClick();

    // The first call waits for the own number: its code comes by SMS, then the call goes on.
    dial(home, "2025550143");
    // The typed number is matched against the account's customers before the call continues.
    AppDriver.waitFor(() -> "Dana Fox".equals(((TextView) home.findViewById(R.id.matched_contact_name)).getText().toString()));
    // The own number is not verified yet, so the call button opens verification instead of
    // dialling.
    PhoneNumberVerificationActivity verification = AppDriver.next(home, PhoneNumberVerificationActivity.class);
    ((EditText) verification.findViewById(R.id.mobile_number)).setText("415 555 0134");
    verification.findViewById(R.id.send_button).performClick();
    AppDriver.waitFor(() -> verification.findViewById(R.id.otp_field1) != null);
    // The backend records each SMS code by the number it was sent to, in international form.
    String code = backend.account.lastSmsCode("+14155550134");
    for (int i = 0; i < OTP.length; i++) {
      ((EditText) verification.findViewById(OTP[i])).setText(code.substring(i, i + 1));
    }
    // Filling the last box submits the code; the consent dialog that follows names the chosen
    // line.
    AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.agreeCheckBox) != null);
    Dialog consent = ShadowDialog.getLatestDialog();
    assertEquals("+14155550101", ((TextView) consent.findViewById(R.id.business_number)).getText().toString());
    consent.findViewById(R.id.selectView).performClick(); // don't ask again
    // Even after cancel, the call is placed, and it is started from the verification screen, so
    // the intent is read there.
    consent.findViewById(R.id.cancel).performClick();
    assertEquals("tel:+14155550101", dialled(verification));

    // The second call goes out at once.
    home.findViewById(R.id.clear_icon).performLongClick();
    dial(home, "2025550188");
    // The second call has no verification step; idling 300 ms lets any delayed dial run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals("tel:+14155550101", dialled(home));

    // Both the socket dial requests and the recorded calls arrive asynchronously, so the test
    // waits for two of each.
    AppDriver.waitFor(() -> placed().size() == 2 && backend.calls.callsOf(ann).size() == 2);
    assertEquals(List.of("+14155550134 +14155550101 +12025550143", "+14155550134 +14155550101 +12025550188"), placed());
    // Index 0 of the recorded calls holds the later, second call.
    assertEquals("+12025550188", backend.calls.callsOf(ann).get(0).getString("toNumber"));
  }

  /** Types the number on the dial pad's keys and taps the call button. */
  private static void dial(NavigationActivity home, String number) {
    GridView keys = home.findViewById(R.id.dial_pad_grid);
    for (char digit : number.toCharArray()) {
      // Keys 1 to 9 sit at grid positions 0 to 8 and key 0 at position 10; for example '2' gives
      // 1.
      int position = digit == '0' ? 10 : digit - '1';
      keys.performItemClick(null, position, position);
    }
    // This view acts as the call button once the number is typed.
    home.findViewById(R.id.iv_add).performClick();
  }

  /** The number of the call that the phone's dialer was asked to place. */
  private static String dialled(Activity from) {
    // Other started activities are skipped until an ACTION_CALL intent is found; null when none
    // was started.
    Intent started = shadowOf(from).getNextStartedActivity();
    while (started != null && !Intent.ACTION_CALL.equals(started.getAction())) {
      started = shadowOf(from).getNextStartedActivity();
    }
    return started == null ? null : started.getDataString();
  }

  /** The dial requests on the socket: from, business line and to numbers. */
  private List<String> placed() {
    try {
      List<String> calls = new ArrayList<>();
      for (JSONObject call : backend.calls.placedCalls(ann)) {
        // Builds "from line to" strings in the same order as the expected values.
        calls.add(call.getString("from_number") + " " + call.getString("business_number") + " " + call.getString("to_number"));
      }
      return calls;
    } catch (Exception e) {
      // A missing JSON field fails the test rather than being skipped.
      throw new AssertionError(e);
    }
  }
}
