/*
 * Feeds JSON strings to ContactParser.parseContacts and checks the collection it builds. That
 * collection has a flat list of contacts stamped with the given contact type, a flat list of
 * contact methods across all contacts, and one entity per contact holding only its own methods.
 */
package app.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Contacts from the API become stored contacts, their contact methods and entities. */
@RunWith(AppTestRunner.class)
public class ContactParserTest {

  @Test
  public void parsesOneContactOrAListAndRefusesBrokenJson() throws Exception {
    // The unknownField key checks that extra keys don't stop the parse, and the second contact has
    // no methods at all.
    ContactCollection list = ContactParser.parseContacts("[{\"id\":\"c1\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"status\":\"ACTIVE\","
        + "\"unknownField\":1,\"contactMethods\":[{\"id\":\"m1\",\"type\":\"phone\",\"value\":\"+12015550123\",\"status\":\"ACTIVE\"},"
        + "{\"id\":\"m2\",\"type\":\"email\",\"value\":\"ann@company.example\",\"status\":\"ACTIVE\"}]},"
        + "{\"id\":\"c2\",\"firstName\":\"Bob\",\"lastName\":\"Stone\"}]", EntityJDO.ContactType.CUSTOMER);
    assertEquals(2, list.getContactList().size());
    assertEquals(EntityJDO.ContactType.CUSTOMER, list.getContactList().get(1).getUserType());
    // Both methods belong to Ann, so the flat list holds 2, and each method carries its owner's
    // contact id.
    assertEquals(2, list.getContactMethodList().size());
    ContactMethod phone = (ContactMethod) list.getContactMethodList().get(0);
    assertEquals("c1", phone.getContactId());
    assertEquals("+12015550123", phone.getValue());
    EntityJDO ann = (EntityJDO) list.getEntityList().get(0);
    // An entity's name joins the first and last name with a space.
    assertEquals("Ann Lee", ann.getName());
    assertEquals(2, ann.getContactMethods().size());
    assertEquals(0, ((EntityJDO) list.getEntityList().get(1)).getContactMethods().size());

    // A single object instead of an array is read as a one-contact list.
    ContactCollection one = ContactParser.parseContacts("{\"id\":\"c3\",\"firstName\":\"Cy\"}", EntityJDO.ContactType.STAFF);
    assertEquals("c3", one.getContactList().get(0).getId());
    assertEquals(EntityJDO.ContactType.STAFF, one.getContactList().get(0).getUserType());

    try {
      ContactParser.parseContacts("[{\"id\":", EntityJDO.ContactType.CUSTOMER);
      fail("broken JSON is refused");
    } catch (JSONException expected) {
    }
  }
}
