package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;
import server.MessagesArea;

/** Links into the app (the manifest's https://web.example/web/... data): a contact; a message of the own account; a message of another account. */
@RunWith(AppTestRunner.class)
public class DeepLinkingActivityTest {
  /**
   * Recreated in startBackend before each test and stopped in stopBackend after it, so no backend
   * state carries from one test to the next.
   */
  private BackendStandIn backend;
  /**
   * The id that addCustomer returns. The contact link is built from it, and the opened profile's
   * entity id is compared with it.
   */
  private String dana;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    dana = backend.addCustomer("ACC1", "Dana", "Fox", "+15550123");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void aContactOrOwnMessageLinkOpensItAndAnotherAccountsMessageIsRefused() {
    Application app = RuntimeEnvironment.getApplication();
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // Waits for the first sync to store the customer locally, so the contact link is only opened
    // once the record exists on the device.
    AppDriver.waitFor(() -> new VoiceStorage(app).getContactRecord(dana) != null);

    DeepLinkingActivity contact = open("https://web.example/web/contacts/" + dana + "/");
    ViewProfileActivity profile = AppDriver.next(contact, ViewProfileActivity.class);
    assertEquals(dana, ((com.dalsanix.anywhereworks.object.EntityJDO) profile.getIntent().getBundleExtra("bundle_detail").getParcelable("entity_jdo")).getID());
    assertEquals("Dana Fox", ((TextView) profile.findViewById(R.id.name_text)).getText().toString().trim());

    // A message taken for the account after the sync: fetched by its link and opened alone.
    MessagesArea.Interaction quote = backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177",
        "Please send the quote", System.currentTimeMillis());
    // Confirms the message is absent from the local database, so the detail screen can only show
    // it by fetching it through the link.
    assertNull(new InteractionDao(app).getInteractionById(quote.id));
    DeepLinkingActivity own = open("https://web.example/web/messages/inbound/ACC1/" + quote.id);
    MessageDetailActivityNew detail = AppDriver.next(own, MessageDetailActivityNew.class);
    assertTrue(detail.getIntent().getBooleanExtra("show_single_interaction", false));
    AppDriver.waitFor(() -> "Eli Park".equals(((TextView) detail.findViewById(R.id.detailTitle)).getText().toString()));

    // ACC2 is not the logged-in user's ACC1 account; that mismatch is the case under test.
    DeepLinkingActivity message = open("https://web.example/web/messages/inbound/ACC2/7f3c2a");
    AppDriver.next(message, NavigationActivity.class);
    assertEquals("You are not authorized to view this message", ShadowToast.getTextOfLatestToast());
  }

  private static DeepLinkingActivity open(String link) {
    // setup() runs create, start and resume, so the link has been handled by the time the activity
    // is returned to the caller.
    return Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
  }
}
