/*
 * Runs the directory's Contacts tab end to end against a backend that each test starts fresh and
 * stops afterwards. Setup seeds one account with two users, two collabs, a phone line and two
 * customers. Each test logs in and waits for the first seeded customer to reach local VoiceStorage
 * before opening the tab. openContacts then waits for the list to load, and add fills in and
 * submits the add screen. One test checks the record the server keeps and the answer to a repeated
 * number; the other checks that an empty name keeps the screen open with an error.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.ContactsScreens.texts;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The directory's Contacts tab: Add contact, told to the server and listed. */
@RunWith(AppTestRunner.class)
public class AddNewContactActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private BackendStandIn backend;
  /**
   * Id that addCustomer returns for the first seeded customer; tests poll VoiceStorage for its
   * record before opening the tab.
   */
  private String dana;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    BackendStandIn.User ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    BackendStandIn.User bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addCollab("ACC1", "Launch", false, ann, bob);
    backend.addCollab("ACC1", "Support", true, ann, bob);
    backend.addPhoneLine("ACC1", "5550100");
    dana = backend.addCustomer("ACC1", "Dana", "Fox", "+12015550123");
    backend.addCustomer("ACC1", "Eli", "Stone", "+12015550188");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  private DirectoryActivity openContacts(NavigationActivity home) {
    DirectoryActivity directory = ContactsScreens.openDirectory(home);
    // Tab index 2 is Contacts. Waiting for a seeded name to appear means the list has loaded
    // before a caller taps Add.
    directory.getTabLayout().getTabAt(2).select();
    until(() -> texts(directory.findViewById(R.id.contact_list)).contains("Dana Fox"));
    return directory;
  }

  /** The add screen that the Contacts tab opens, with a name and a number typed. */
  private AddNewContactActivity add(DirectoryActivity directory, String name, String number) {
    directory.findViewById(R.id.add_contact_button).performClick();
    // AppDriver.next returns the add screen that this click started, so the fields below belong to
    // that screen.
    AddNewContactActivity add = AppDriver.next(directory, AddNewContactActivity.class);
    ((TextView) nameRow(add).getChildAt(1)).setText(name);
    ((TextView) add.findViewById(R.id.edit_phone_number)).setText(number);
    // Submits before returning, so callers see the screen right after the click and must wait on
    // isFinishing for the server's answer.
    add.findViewById(R.id.add_contact_button).performClick();
    return add;
  }

  /**
   * The first child of contact_details_layout is the name row. Index 1 in it is the name input and
   * index 3 is its error text, as both tests read them.
   */
  private static ViewGroup nameRow(AddNewContactActivity add) {
    return (ViewGroup) ((ViewGroup) add.findViewById(R.id.contact_details_layout)).getChildAt(0);
  }

  @Test
  public void aNewCustomerIsToldToTheServerAndListed() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // The seeded customer's local record shows that the first contact load has finished before
    // anything is added.
    until(() -> new VoiceStorage(app).getContactRecord(dana) != null);
    AddNewContactActivity add = add(openContacts(home), "Gia Park", "2015550142");
    until(add::isFinishing);
    assertEquals("contact added successfully", ShadowToast.getTextOfLatestToast());
    // The number is typed without a country code and is stored with one: 2015550142 becomes
    // +12015550142 in the first contact method.
    JSONObject gia = backend.contacts.customerNamed("ACC1", "Gia");
    assertEquals("Park", gia.getString("lastName"));
    assertEquals("+12015550142", gia.getJSONArray("contactMethods").getJSONObject(0).getString("value"));

    // Opening the directory again reloads the list, which must now include the new customer.
    DirectoryActivity again = openContacts(home);
    assertTrue(texts(again.findViewById(R.id.contact_list)).contains("Gia Park"));

    // The same number again: the server says the contact exists.
    add = add(again, "Gia P", "2015550142");
    // The screen finishes in both cases; only the toast tells a new contact from an existing one.
    until(add::isFinishing);
    assertEquals("contact already exist", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aCustomerWithoutANameIsRefused() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    until(() -> new VoiceStorage(app).getContactRecord(dana) != null);
    AddNewContactActivity add = add(openContacts(home), "", "2015550142");
    // Index 3 of the name row is the error text that the screen shows for the empty name.
    TextView error = (TextView) nameRow(add).getChildAt(3);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals("please enter the valid name", error.getText().toString().trim());
    // The screen stays open so the name can be corrected.
    assertTrue(!add.isFinishing());
  }
}
