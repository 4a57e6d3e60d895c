/*
 * Checks ChatUtils.isValidEmail on accepted and refused addresses.
 */
package app.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsanix.anywhereworks.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The email rule that the contact, profile and call screens use. */
@RunWith(AppTestRunner.class)
public class ChatUtilsTest {

  @Test
  public void isValidEmailNeedsAUserADomainAndATopLevelName() {
    assertTrue(ChatUtils.isValidEmail("ann.lee@company.example"));
    // Surrounding spaces, a plus sign and a subdomain are accepted.
    assertTrue(ChatUtils.isValidEmail(" Ann+work@mail.company.io "));
    // A domain without a dot-separated top-level part is refused.
    assertFalse(ChatUtils.isValidEmail("ann.lee@company"));
    assertFalse(ChatUtils.isValidEmail("ann lee@company.example"));
    assertFalse(ChatUtils.isValidEmail("@company.example"));
    // Null returns false rather than throwing.
    assertFalse(ChatUtils.isValidEmail(null));
  }
}
