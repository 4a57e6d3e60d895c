/*
 * Checks the first sync end to end. Setup names the ACC1 account and seeds two ACC1 users and one
 * ACC2 user, two collabs, a phone line and a customer. The first test logs Ann in through
 * AppDriver, which reaches home by way of SyncActivity. It then reads the stored preferences, the
 * local contact and entity stores, the device registrations the backend recorded and the
 * failed-request queue, and finally waits for the customer record, which arrives later. The second
 * test runs the sync by hand for a user with no phone line: it finds the InitialSyncService start
 * among the started services and runs its onHandleIntent on a separate thread while the screen
 * moves to home.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import app.util2.FailedRequestQueue;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import server.BackendStandIn;

/** The first sync: from the start, login, the tour, then SyncActivity runs InitialSyncService against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SyncActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;
  private BackendStandIn.User carl;
  /**
   * The ids returned by addCollab and addCustomer are kept so the same records can be looked up in
   * the app's local stores.
   */
  private String launchCollab;
  private String supportTeam;
  private String dana;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    // Carl is in ACC2, a different account from Ann's, and the sync stores him as GUEST, while
    // Bob, in ACC1, is STAFF.
    carl = backend.addUser("carl@partner.example", "pass9012", "Carl", "Moe", "brand-us", "ACC2");
    backend.nameAccount("ACC1", "Company Inc");
    launchCollab = backend.addCollab("ACC1", "Launch", false, ann, bob, carl);
    // Support is added with the flag true and Bob as its only member; it still has to reach Ann's
    // local store (assertNotNull below).
    supportTeam = backend.addCollab("ACC1", "Support", true, bob);
    backend.addPhoneLine("ACC1", "5550100");
    dana = backend.addCustomer("ACC1", "Dana", "Fox", "+15550123");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theFirstSyncStoresTheUsersDataAndOpensTheApp() {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    Application app = RuntimeEnvironment.getApplication();

    // The extra shows home was opened by SyncActivity, i.e. after the sync ran.
    assertTrue(home.getIntent().getBooleanExtra("is_it_from_sync_activity", false));
    SharedPreferences prefs = new PreferenceStore(app).getPreferences();
    assertTrue(prefs.getBoolean("sync_completed", false));
    // The account name set with nameAccount and the ACC1 phone line become the stored defaults.
    assertEquals("Company Inc", prefs.getString("account_name", ""));
    assertEquals("5550100", prefs.getString("default_account_no", ""));

    // Indexed by id so each assertion fetches a specific user, whatever order the store returns.
    Map<String, EntityJDO> contacts = new HashMap<>();
    for (EntityJDO contact : new VoiceStorage(app).getAllContacts()) {
      contacts.put(contact.getID(), contact);
    }
    assertEquals("Bob Ray", contacts.get(bob.id).getName());
    assertEquals(EntityJDO.ContactType.STAFF, contacts.get(bob.id).getUserType());
    assertEquals(EntityJDO.ContactType.GUEST, contacts.get(carl.id).getUserType());
    assertEquals("Launch", new EntityDatabase(app).getEntity(launchCollab).getName());
    assertNotNull(new EntityDatabase(app).getEntity(supportTeam));
    // The backend recorded exactly one device registration on each of Ann's inbox and chat lists.
    assertEquals(1, ann.inboxDevices.size());
    assertEquals(1, ann.chatDevices.size());
    // An empty queue means no sync request failed and was held for a retry.
    assertTrue(new FailedRequestQueue().getFailedRequests().isEmpty());

    // The customers come through the work the sync queues.
    AppDriver.waitFor(() -> new VoiceStorage(app).getContactRecord(dana) != null);
    // Customers are stored with type CUSTOMER, apart from the staff and guest teammates.
    assertEquals(EntityJDO.ContactType.CUSTOMER, new VoiceStorage(app).getContactRecord(dana).getUserType());
  }

  @Test
  public void aUserWithoutAPhoneLineReachesHome() throws Exception {
    // ACC7 gets no phone line, which is the case this test covers.
    backend.addUser("eve@other.example", "pass3456", "Eve", "Kay", "brand-us", "ACC7");
    TourActivity tour = AppDriver.next(AppDriver.typeLogin("eve@other.example", "pass3456"), TourActivity.class);
    // Next on the tour leads to SyncActivity, which starts the sync service.
    tour.findViewById(R.id.btn_next).performClick();
    SyncActivity syncPage = AppDriver.next(tour, SyncActivity.class);
    // Other services may have been started first, so started services are taken in order until the
    // InitialSyncService intent turns up.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    while (!InitialSyncService.class.getName().equals(started.getComponent().getClassName())) {
      started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
    Intent sync = started;
    // buildIntentService only creates the service; its protected onHandleIntent is then called
    // through reflection.
    InitialSyncService service = Robolectric.buildIntentService(InitialSyncService.class, sync).create().get();
    // On the service's own worker thread, as the phone runs it (with no lines the sync reads the stored accounts there).
    Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, sync)));
    worker.start();
    // Home can appear while the worker is still running; joining afterwards ensures the sync has
    // finished before the preference is read and that the thread does not outlive the test.
    NavigationActivity home = AppDriver.next(syncPage, NavigationActivity.class);
    worker.join();
    assertTrue(new PreferenceStore(home).getPreferences().getBoolean("sync_completed", false));
  }
}
