/*
 * Follows Ann's own profile from the More tab, starting at login. The tab shows her name and
 * email, and the editor shows her phone contact method. A blank first name is refused without
 * reaching the server. A valid edit is saved on the server, handed back to the tab, and then
 * appears on the view-profile screen. Each test has its own BackendStandIn, set up with Ann's
 * title and an active phone contact method.
 */
package com.dalsanix.anywhereworks.fragment;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** The user's own profile from the More tab: shown, edited (EditProfileActivity) and viewed, from the app's start. */
@RunWith(AppTestRunner.class)
public class MoreFragmentTest {
  /**
   * Fresh for each test; ann is kept so that the server-side fields can be checked after saving.
   */
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    ann.title = "Designer";
    // A single ACTIVE phone method. The editor is expected to show it, and the save must send it
    // back unchanged.
    ann.contactMethods.add(new JSONObject().put("id", "m1").put("type", "phone").put("value", "+14155550111").put("status", "ACTIVE"));
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theProfileIsShownAndSavedOnTheServerAndTheScreenButNotWithoutAFirstName() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_more);
    // The tab's view is available only after the selection above.
    View more = MoreFragmentLogoutTest.moreTab(home).getView();
    assertEquals("Ann Lee", text(more, R.id.tv_profile_name_user_settings));
    assertEquals("ann@company.example", text(more, R.id.tv_profile_email_user_settings));

    // The edit icon starts EditProfileActivity; AppDriver.next returns the activity that home
    // started.
    more.findViewById(R.id.iv_profile_edit).performClick();
    EditProfileActivity edit = AppDriver.next(home, EditProfileActivity.class);
    // The editor may format the number with spaces, so they are removed before comparing.
    assertEquals("+14155550111", text(edit.findViewById(R.id.phone_container), R.id.edit_phone_number).replace(" ", ""));
    ((EditText) edit.findViewById(R.id.first_name)).setText(" ");
    edit.findViewById(R.id.save_button).performClick();
    assertEquals("Please enter the first name", ShadowToast.getTextOfLatestToast());
    assertEquals("Ann", ann.firstName);

    ((EditText) edit.findViewById(R.id.first_name)).setText("Anna");
    ((EditText) edit.findViewById(R.id.designation)).setText("Team lead");
    edit.findViewById(R.id.save_button).performClick();
    // Saving is asynchronous; the editor finishes only after the server has answered.
    AppDriver.waitFor(edit::isFinishing);
    assertEquals("Anna", ann.firstName);
    assertEquals("Team lead", ann.title);
    // The phone contact method made the round trip untouched.
    assertEquals("+14155550111", ann.contactMethods.get(0).getString("value"));
    // Robolectric does not pass activity results back by itself, so the editor's result is
    // delivered to home by hand, and the More tab refreshes from it.
    shadowOf(home).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    assertEquals("Anna Lee", text(more, R.id.tv_profile_name_user_settings));
    assertEquals("Team lead", text(more, R.id.tv_profile_role_user_settings));

    more.findViewById(R.id.rl_profile_view_user_settings).performClick();
    ViewProfileActivity profile = AppDriver.next(home, ViewProfileActivity.class);
    // The name view may carry surrounding whitespace, hence the trim.
    assertEquals("Anna Lee", text(profile.getWindow().getDecorView(), R.id.name_text).trim());
  }

}
