package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Phone and email rules that the contact, profile and call screens use. */
@RunWith(AppTestRunner.class)
public class ChatUtilsTest {

  @Test
  public void normalizePhoneFormatsWithTheStoredCountry() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("country_code", "+1").commit();
    assertEquals("+1 201-555-0123", ChatUtils.normalizePhone(app, "(201) 555-0123"));
    assertEquals("+44 20 7946 0958", ChatUtils.normalizePhone(app, "+44 20 7946 0958"));
    assertEquals("", ChatUtils.normalizePhone(app, ""));

    app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("country_code", "+44").commit();
    assertEquals("+44 20 7946 0958", ChatUtils.normalizePhone(app, "020 7946 0958"));
    try {
      ChatUtils.normalizePhone(app, "call me");
      fail("text that is no number is refused");
    } catch (Exception expected) {
    }
  }

  @Test
  public void isValidEmailNeedsAUserADomainAndATopLevelName() {
    assertTrue(ChatUtils.isValidEmail("ann.lee@company.example"));
    assertTrue(ChatUtils.isValidEmail(" Ann+work@mail.company.io "));
    assertFalse(ChatUtils.isValidEmail("ann.lee@company"));
    assertFalse(ChatUtils.isValidEmail("ann lee@company.example"));
    assertFalse(ChatUtils.isValidEmail("@company.example"));
    assertFalse(ChatUtils.isValidEmail(null));
  }
}
