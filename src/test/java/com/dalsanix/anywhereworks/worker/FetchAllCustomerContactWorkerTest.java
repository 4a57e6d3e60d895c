/*
 * Exercises the customer fetch through a real login, with 35 customers seeded so that the fetch
 * needs two pages of 30. A replacement default ProxySelector sends the second request whose path
 * ends in "/customer" to a host that cannot resolve, which cuts the fetch after page one. The test
 * checks the crash-report log line, the 30 stored customers and the saved cursor. It then
 * restarts, runs AWAPISyncService, and waits for every customer to be stored and the cursor to be
 * cleared. The selector in place at construction is restored after the test.
 */
package com.dalsanix.anywhereworks.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import server.BackendStandIn;

/**
 * The customer fetch that the first sync queues: the account's customers, a page (30) at a time.
 * The phone's network drops after the first page; the next start goes on from where it stopped.
 */
@RunWith(AppTestRunner.class)
public class FetchAllCustomerContactWorkerTest {
  /**
   * This is captured when the test object is made, before the test replaces it. Both the fallback
   * in the custom selector and the After step use it.
   */
  private final ProxySelector proxies = ProxySelector.getDefault();
  private final List<String> customers = new ArrayList<>();
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    // i runs from 10 to 44, which gives 35 customers with distinct two-digit number endings, from
    // +15550123410 to +15550123444. 35 is more than one page of 30.
    for (int i = 10; i < 45; i++) {
      customers.add(backend.addCustomer("ACC1", "Customer" + i, "Fox", "+155501234" + i));
    }
  }

  @After
  public void stopBackend() {
    ProxySelector.setDefault(proxies);
    backend.stop();
  }

  /**
   * A customer counts as stored when the app's database has a contact record under the id that
   * addCustomer returned.
   */
  private static boolean stored(String customer) {
    return new VoiceStorage(RuntimeEnvironment.getApplication()).getContactRecord(customer) != null;
  }

  @Test
  public void aFetchCutOffAfterItsFirstPageSaysWhyAndGoesOnAtTheNextStart() {
    // The second request for the customers finds no network.
    AtomicInteger customerRequests = new AtomicInteger();
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        // Only "/customer" requests are counted. incrementAndGet() == 2 is true exactly once, so
        // the first request and the one after the restart (count 3) use normal selection.
        if (uri.getPath().endsWith("/customer") && customerRequests.incrementAndGet() == 2) {
          // ".invalid" is a reserved top-level domain that never resolves, so this request fails
          // as if there were no network.
          return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("no-network.invalid", 80)));
        }
        return proxies.select(uri);
      }

      // Failed connections are expected here, so there is nothing to record.
      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {
      }
    });
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // The test waits for two things: the broken request has been made, and something has been
    // logged under the CrashReporter tag.
    AppDriver.waitFor(() -> customerRequests.get() == 2 && !ShadowLog.getLogsForTag("CrashReporter").isEmpty());
    assertTrue(ShadowLog.getLogsForTag("CrashReporter").get(0).msg.startsWith("Customer fetch failed"));
    // The first page is stored; the cursor to the rest is kept.
    assertEquals(30, customers.stream().filter(FetchAllCustomerContactWorkerTest::stored).count());
    Application app = RuntimeEnvironment.getApplication();
    // The cursor "30" is the position after the first page, so the next fetch starts with the 31st
    // customer.
    assertEquals("30", new PreferenceStore(app).getPreferences().getString("customer_cursor", null));

    // The next start's API sync queues the fetch again, which stores the rest.
    AppDriver.restartApp(NavigationActivity.class);
    AppDriver.runStartedService(AWAPISyncService.class);
    AppDriver.waitFor(() -> customers.stream().allMatch(FetchAllCustomerContactWorkerTest::stored));
    // A null cursor after the second run shows that the fetch reached the end.
    assertNull(new PreferenceStore(app).getPreferences().getString("customer_cursor", null));
  }
}
