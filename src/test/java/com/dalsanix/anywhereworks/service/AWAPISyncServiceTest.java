/*
 * Checks that a new start of the app stores what changed on the server since the previous sync.
 * Ann logs in once, which performs the first sync. The BackendStandIn then gains a staff user, a
 * guest from another account, a renamed collab, two new collabs and a customer. The app is
 * restarted and AWAPISyncService is run explicitly, after which the contact store and the entity
 * database must reflect each change.
 */
package com.dalsanix.anywhereworks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import server.BackendStandIn;

/** The API sync that a new start of the app runs: what changed on the server since the last sync is stored. */
@RunWith(AppTestRunner.class)
public class AWAPISyncServiceTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;
  /**
   * The id that addCollab returned for "Launch", used to look the collab up locally after the
   * rename.
   */
  private String launch;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    launch = backend.addCollab("ACC1", "Launch", false, ann, bob);
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void usersGuestsCollabsTeamsAndCustomersChangedSinceTheLastSyncAreStored() throws Exception {
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // Before the next start: a teammate joins, Launch is renamed, a partner shares a new collab with
    // Ann, a team opens and a customer is added.
    BackendStandIn.User cleo = backend.addUser("cleo@company.example", "pass4321", "Cleo", "Diaz", "brand-us", "ACC1");
    // Updating modifiedAt together with the name is what makes the rename count as a change since
    // the last sync.
    backend.contacts.collabNamed("Launch").put("name", "Launch team").put("modifiedAt", System.currentTimeMillis());
    // Carl belongs to ACC2, not Ann's ACC1; the later check expects him to be stored as a GUEST.
    BackendStandIn.User carl = backend.addUser("carl@partner.example", "pass9012", "Carl", "Moe", "brand-us", "ACC2");
    String partners = backend.addCollab("ACC1", "Partners", false, ann, carl);
    String helpdesk = backend.addCollab("ACC1", "Helpdesk", true, bob);
    String eve = backend.addCustomer("ACC1", "Eve", "Ng", "+15550999");

    AppDriver.restartApp(NavigationActivity.class);
    // Runs the AWAPISyncService that the restart asked for, so its results are stored before the
    // checks below.
    AppDriver.runStartedService(AWAPISyncService.class);

    Application app = RuntimeEnvironment.getApplication();
    VoiceStorage contacts = new VoiceStorage(app);
    // Contacts are looked up by user id; for the customer, the id is the one that addCustomer
    // returned.
    assertEquals(EntityJDO.ContactType.STAFF, contacts.getContactRecord(cleo.id).getUserType());
    assertEquals(EntityJDO.ContactType.GUEST, contacts.getContactRecord(carl.id).getUserType());
    assertEquals("Launch team", new EntityDatabase(app).getEntity(launch).getName());
    assertEquals("Partners", new EntityDatabase(app).getEntity(partners).getName());
    assertNotNull(new EntityDatabase(app).getEntity(helpdesk));
    assertEquals(EntityJDO.ContactType.CUSTOMER, contacts.getContactRecord(eve).getUserType());
  }
}
