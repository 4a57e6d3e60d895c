package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Links into the app (the manifest's https://web.example/web/... data): a contact; a message of another account. */
@RunWith(AppTestRunner.class)
public class DeepLinkingActivityTest {
  private BackendStandIn backend;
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
  public void aContactLinkOpensTheProfileAndAnotherAccountsMessageIsRefused() {
    Application app = RuntimeEnvironment.getApplication();
    AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.waitFor(() -> new VoiceStorage(app).getContactRecord(dana) != null);

    DeepLinkingActivity contact = open("https://web.example/web/contacts/" + dana + "/");
    ViewProfileActivity profile = AppDriver.next(contact, ViewProfileActivity.class);
    assertEquals(dana, ((com.dalsanix.anywhereworks.object.EntityJDO) profile.getIntent().getBundleExtra("bundle_detail").getParcelable("entity_jdo")).getID());
    assertEquals("Dana", ((TextView) profile.findViewById(R.id.name_text)).getText().toString().trim());

    DeepLinkingActivity message = open("https://web.example/web/messages/inbound/ACC2/7f3c2a");
    AppDriver.next(message, NavigationActivity.class);
    assertEquals("You are not authorized to view this message", ShadowToast.getTextOfLatestToast());
  }

  private static DeepLinkingActivity open(String link) {
    return Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
  }
}
