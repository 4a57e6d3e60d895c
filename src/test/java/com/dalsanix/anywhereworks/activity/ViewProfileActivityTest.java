/*
 * Opens contact profiles as a user would: log in, open the directory, choose a tab and tap a row.
 * It then exercises each profile's actions against the BackendStandIn. For the customer Dana:
 * calling, blocking, editing, texting, a refused edit, and an activity list that loads on a
 * network that answers nothing. For the teammate Bob: following, unfollowing and chatting, plus
 * reaching his profile from a web link. After a change, both the backend's record and the app's
 * local VoiceStorage are checked. The network switch a test may turn off is restored in the
 * teardown.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.activity.ContactsScreens.settle;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.tap;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.texts;
import static com.dalsanix.anywhereworks.activity.ContactsScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** A contact's profile as the directory opens it: a customer's (text, call, block, edit) and a teammate's (follow, chat). */
@RunWith(AppTestRunner.class)
public class ViewProfileActivityTest {
  /**
   * The application context, used for local storage, permissions and the connectivity service.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private BackendStandIn backend;
  private BackendStandIn.User ann;
  private BackendStandIn.User bob;
  /**
   * Dana's id from addCustomer, used to read her record on the backend and in local storage.
   */
  private String dana;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    BackendStandIn.User cara = backend.addUser("cara@company.example", "pass9012", "Cara", "Diaz", "brand-us", "ACC1");
    backend.addCollab("ACC1", "Launch", false, ann, bob, cara);
    backend.addPhoneLine("ACC1", "5550100");
    dana = backend.addCustomer("ACC1", "Dana", "Fox", "+12015550123");
    backend.addCustomer("ACC1", "Eli", "Stone", "+12015550188");
  }

  @After
  public void stopBackend() {
    // Turns the network back on first, since one test switches it off.
    AppDriver.network(true);
    backend.stop();
  }

  /** From the start, the directory's tab, its row of this name tapped: the profile the app opens. */
  private ViewProfileActivity openProfile(int tab, int list, String name) {
    // A button id of 0 means the row is tapped by its name.
    return openProfile(tab, list, name, 0);
  }

  /** As above; a row whose tap is on one of its views: that view's id. */
  private ViewProfileActivity openProfile(int tab, int list, String name, int button) {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // Waits until Dana's record is stored locally, so her name is there before the customer tab is
    // opened.
    until(() -> new VoiceStorage(app).getContactRecord(dana) != null);
    DirectoryActivity directory = ContactsScreens.openDirectory(home);
    // The tests use tab 0 with contacts_recycler_view for teammates and tab 2 with contact_list
    // for customers.
    directory.getTabLayout().getTabAt(tab).select();
    View rows = directory.findViewById(list);
    until(() -> texts(rows).contains(name));
    // Teammate rows are opened through a view inside the row (see
    // aTeammatesProfileFollowsAndChats), customer rows by tapping the name.
    if (button == 0) {
      tap(rows, name);
    } else {
      ContactsScreens.tapInRow(rows, name, button);
    }
    return AppDriver.next(directory, ViewProfileActivity.class);
  }

  /**
   * Opens the more menu, taps the given row in the dialog it shows, then settles so the action's
   * work runs.
   */
  private static void more(ViewProfileActivity profile, int row) {
    profile.findViewById(R.id.more_button).performClick();
    ShadowDialog.getLatestDialog().findViewById(row).performClick();
    settle();
  }

  @Test
  public void aCustomersProfileCallsBlocksEditsAndTexts() throws Exception {
    ViewProfileActivity profile = openProfile(2, R.id.contact_list, "Dana Fox");
    assertEquals("Dana Fox", ((TextView) profile.findViewById(R.id.name_text)).getText().toString().trim());
    // The stored +12015550123 is shown formatted as 201-555-0123.
    assertTrue(texts(profile.findViewById(R.id.phones_text)).get(0).contains("201-555-0123"));
    // The server has no activity list for her: the activity part drops its loader.
    until(() -> profile.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

    // The permission is granted first, so the button goes straight to a dial intent for the raw
    // number.
    shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    profile.findViewById(R.id.call_button).performClick();
    Intent call = shadowOf(profile).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, call.getAction());
    assertEquals("tel:+12015550123", call.getDataString());

    more(profile, R.id.block_profile);
    // Blocking is checked three ways: the customer's status on the backend, the toast text
    // (including its leading space), and the swap of the block and unblock options.
    until(() -> "blocked".equals(backend.contacts.customer("ACC1", dana).optString("status")));
    until(() -> " You have blocked this contact".equals(ShadowToast.getTextOfLatestToast()));
    until(() -> profile.unBlockProfileTv.getVisibility() == View.VISIBLE && profile.blockProfileTv.getVisibility() == View.GONE);

    more(profile, R.id.edit_profile_tv);
    EditProfileActivity edit = AppDriver.next(profile, EditProfileActivity.class);
    ((TextView) edit.findViewById(R.id.first_name)).setText("Danielle");
    edit.findViewById(R.id.save_button).performClick();
    until(edit::isFinishing);
    // Saving changes the first name both on the backend and locally, and leaves the phone number
    // as it was.
    assertEquals("Danielle", backend.contacts.customer("ACC1", dana).getString("firstName"));
    assertEquals("+12015550123", backend.contacts.customer("ACC1", dana).getJSONArray("contactMethods").getJSONObject(0).getString("value"));
    assertEquals("Danielle", new VoiceStorage(app).getContactRecord(dana).getFirstName());
    // The edit screen's result is passed back by hand so the profile refreshes its name to
    // "Danielle Fox".
    shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    settle();
    assertEquals("Danielle Fox", ((TextView) profile.findViewById(R.id.name_text)).getText().toString().trim());

    // The SMS button opens the in-app ChatActivity with the phone number and a CUSTOMER entity.
    profile.findViewById(R.id.sms_button).performClick();
    Intent sms = shadowOf(profile).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), sms.getComponent().getClassName());
    assertEquals("+12015550123", sms.getStringExtra("phone_number"));
    assertEquals(EntityJDO.ContactType.CUSTOMER, ((EntityJDO) sms.getParcelableExtra("entity")).getUserType());
  }

  @Test
  public void aCustomersActivityOnANetworkThatAnswersNothingStopsLoading() {
    ViewProfileActivity first = openProfile(2, R.id.contact_list, "Dana Fox");
    // AppDriver's network is cut while the connectivity manager still reports Wi-Fi connected. The
    // app therefore sees itself as online while its requests get no answer, and a fresh profile
    // built from the first one's intent must still hide its loader.
    AppDriver.network(false);
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, first.getIntent()).setup().get();
    until(() -> profile.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
  }

  @Test
  public void aCustomerSavedWithoutAFirstNameIsRefused() throws Exception {
    ViewProfileActivity profile = openProfile(2, R.id.contact_list, "Dana Fox");
    more(profile, R.id.edit_profile_tv);
    EditProfileActivity edit = AppDriver.next(profile, EditProfileActivity.class);
    ((TextView) edit.findViewById(R.id.first_name)).setText(" ");
    edit.findViewById(R.id.save_button).performClick();
    settle();
    assertEquals("Please enter the first name", ShadowToast.getTextOfLatestToast());
    assertEquals("Dana", backend.contacts.customer("ACC1", dana).getString("firstName"));
  }

  @Test
  public void aTeammatesProfileFollowsAndChats() {
    // Bob's row is opened through its entity_action_icon rather than by tapping the row itself.
    ViewProfileActivity profile = openProfile(0, R.id.contacts_recycler_view, "Bob Ray", R.id.entity_action_icon);
    ImageView follow = profile.findViewById(R.id.block_icon);
    // The follow icon only shows once the profile has loaded.
    until(() -> follow.getVisibility() == View.VISIBLE);
    follow.performClick();
    // The icon toggles: the first tap records the follow on the backend and shows ic_block_red;
    // the second clears it and shows ic_unblock.
    until(() -> backend.contacts.follows(ann, bob) && shows(follow, R.drawable.ic_block_red));
    follow.performClick();
    until(() -> !backend.contacts.follows(ann, bob) && shows(follow, R.drawable.ic_unblock));

    profile.findViewById(R.id.chat_button).performClick();
    // The chat is started asynchronously, so the test waits before taking the intent.
    until(() -> shadowOf(profile).peekNextStartedActivity() != null);
    Intent chat = shadowOf(profile).getNextStartedActivity();
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals(bob.id, ((EntityJDO) chat.getParcelableExtra("entity")).getID());
    assertEquals(EntityJDO.ContactType.STAFF, ((EntityJDO) chat.getParcelableExtra("entity")).getUserType());
  }

  private static boolean shows(ImageView icon, int drawable) {
    // Drawables cannot be compared by content, so the resource id each was created from is
    // compared instead.
    return shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
  }

  @Test
  public void aTeammatesLinkOpensThemAsATeammate() {
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // A contacts URL carrying Bob's id; DeepLinkingActivity resolves it and opens his profile.
    Activity link = Robolectric.buildActivity(DeepLinkingActivity.class,
        new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.example/web/contacts/" + bob.id))).setup().get();
    ViewProfileActivity profile = AppDriver.next(link, ViewProfileActivity.class);
    // Opened through the link, Bob is still typed STAFF, and his SMS button passes that type on to
    // the chat.
    assertEquals(EntityJDO.ContactType.STAFF, profile.entityJDO.getUserType());
    profile.findViewById(R.id.sms_button).performClick();
    Intent chat = shadowOf(profile).getNextStartedActivity();
    assertEquals(EntityJDO.ContactType.STAFF, ((EntityJDO) chat.getParcelableExtra("entity")).getUserType());
  }
}
