/*
 * Checks PhoneNumberValidator against a SIM country of "us": national numbers gain the country
 * code, and numbers that are too short or empty are refused.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;
import android.util.Pair;
import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The number check before a business-line call: the SIM's country completes a national number. */
@RunWith(AppTestRunner.class)
public class PhoneNumberValidatorTest {

  @Test
  public void checksNumbersInTheSimCountry() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
    // Set up after the SIM country so the validator sees it; the returned instance is not needed,
    // as the checks are static.
    PhoneNumberValidator.getInstance(app);

    assertPair(true, "+12015550123", PhoneNumberValidator.checkValidNumber("2015550123"));
    assertPair(true, "+442079460958", PhoneNumberValidator.checkValidNumber("+442079460958"));
    // A five-digit number is refused but still comes back with the +1 prefix.
    assertPair(false, "+112345", PhoneNumberValidator.checkValidNumber("12345"));
    // Empty input is refused and comes back empty.
    assertPair(false, "", PhoneNumberValidator.checkValidNumber(""));
  }

  private static void assertPair(boolean valid, String number, Pair<?, ?> result) {
    // The expected number doubles as the failure message, so a failure shows which case broke.
    assertEquals(number, valid, result.first);
    assertEquals(number, result.second);
  }
}
