package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import androidx.startup.InitializationProvider;
import app.util2.EncryptedPrefsProvider;
import app.util2.FailedRequestQueue;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.BackendStandIn;

/** The first sync: after login, SyncActivity runs InitialSyncService against the backend stand-in. */
@RunWith(AppTestRunner.class)
public class SyncActivityTest {
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;
  private BackendStandIn.User carl;
  private String launchCollab;
  private String supportTeam;
  private String dana;

  @Before
  public void startBackend() throws Exception {
    // A phone online, and the manifest's start-up provider, which it creates when the app starts:
    // it sets up WorkManager.
    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(network).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
    Robolectric.setupContentProvider(InitializationProvider.class, "com.dalsanix.anywhereworks.androidx-startup");
    backend = BackendStandIn.start();
    backend.pointApp();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    carl = backend.addUser("carl@partner.example", "pass9012", "Carl", "Moe", "brand-us", "ACC2");
    backend.nameAccount("ACC1", "Company Inc");
    launchCollab = backend.addCollab("ACC1", "Launch", false, ann, bob, carl);
    supportTeam = backend.addCollab("ACC1", "Support", true, bob);
    backend.addPhoneLine("ACC1", "5550100");
    dana = backend.addCustomer("ACC1", "Dana", "Fox", "+15550123");
    new EncryptedPrefsProvider(RuntimeEnvironment.getApplication()).getEncryptedPreferences().edit()
        .putString("FULL_AUTH_DOMAIN", "auth.company.example").putString("FULL_AUTH_CLIENT_ID", "android").commit();
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theFirstSyncStoresTheUsersDataAndOpensTheApp() {
    logIn("ann@company.example", "pass1234");
    Application app = RuntimeEnvironment.getApplication();

    Intent start = new Intent(app, SyncActivity.class).putExtra("should_start_service", true);
    SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, start).setup().get();
    Intent service = nextStartedService(app, InitialSyncService.class);
    Robolectric.buildIntentService(InitialSyncService.class, service).create().handleIntent();
    waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);

    Intent next = shadowOf(sync).getNextStartedActivity();
    assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("is_it_from_sync_activity", false));
    assertTrue(sync.isFinishing());
    SharedPreferences prefs = new PreferenceStore(app).getPreferences();
    assertTrue(prefs.getBoolean("sync_completed", false));
    assertEquals("Company Inc", prefs.getString("account_name", ""));
    assertEquals("5550100", prefs.getString("default_account_no", ""));

    Map<String, EntityJDO> contacts = new HashMap<>();
    for (EntityJDO contact : new VoiceStorage(app).getAllContacts()) {
      contacts.put(contact.getID(), contact);
    }
    assertEquals("Bob Ray", contacts.get(bob.id).getName());
    assertEquals(EntityJDO.ContactType.STAFF, contacts.get(bob.id).getUserType());
    assertEquals(EntityJDO.ContactType.GUEST, contacts.get(carl.id).getUserType());
    assertEquals("Launch", new EntityDatabase(app).getEntity(launchCollab).getName());
    assertNotNull(new EntityDatabase(app).getEntity(supportTeam));
    assertEquals(1, ann.inboxDevices.size());
    assertEquals(1, ann.chatDevices.size());
    assertTrue(new FailedRequestQueue().getFailedRequests().isEmpty());

    // The customers come through the work the sync queues.
    waitFor(() -> new VoiceStorage(app).getContactRecord(dana) != null);
    assertEquals(EntityJDO.ContactType.CUSTOMER, new VoiceStorage(app).getContactRecord(dana).getUserType());
  }

  /** The login job, as BrandingLoginTest runs it; it leaves the prefs the sync reads. */
  private static void logIn(String email, String password) {
    BrandingLoginActivity login = Robolectric.buildActivity(BrandingLoginActivity.class).setup().get();
    ((EditText) login.findViewById(R.id.email_input)).setText(email);
    ((EditText) login.findViewById(R.id.password_input)).setText(password);
    login.findViewById(R.id.login_button).performClick();
    waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    shadowOf(login).getNextStartedActivity();
  }

  private static Intent nextStartedService(Application app, Class<?> type) {
    for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
      if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
        return intent;
      }
    }
    throw new AssertionError(type.getSimpleName() + " was not started");
  }

  /** Runs the main looper until the condition holds; the service and backend calls run on real threads. */
  private static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }
}
