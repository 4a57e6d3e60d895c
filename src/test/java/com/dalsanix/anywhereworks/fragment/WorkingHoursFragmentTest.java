/*
 * Checks Ann's own working hours from start to finish. She logs in, opens the profile editor from
 * the More tab, turns round-the-clock on and off to get the default weekday hours, and saves. The
 * test reads the saved record from the BackendStandIn's more area under her user key, then opens
 * the view-profile screen and waits for its hours list to show one weekday summary row.
 */
package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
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

/**
 * The user's working hours: saved from the profile editor and shown on the profile
 * (WorkingHoursFragment), from the app's start. The account's hours: CompanyDetailsActivityTest.
 */
@RunWith(AppTestRunner.class)
public class WorkingHoursFragmentTest {
  /**
   * Fresh for each test; ann's id builds the key under which her hours are stored on the server.
   */
  private BackendStandIn backend;
  private BackendStandIn.User ann;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theUsersHoursAreSavedOnTheServerAndShownOnTheProfile() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.action_more);
    View more = MoreFragmentLogoutTest.moreTab(home).getView();

    more.findViewById(R.id.iv_profile_edit).performClick();
    EditProfileActivity edit = AppDriver.next(home, EditProfileActivity.class);
    // No hook shows when the editor's request for the stored hours has finished. The test waits a
    // full second so that the toggles below act after that answer has arrived.
    long shown = System.currentTimeMillis();
    AppDriver.waitFor(() -> System.currentTimeMillis() > shown + 1000); // the editor asks for the hours kept: none yet
    SwitchCompat roundTheClock = edit.findViewById(R.id.work_24bar7_toggle);
    roundTheClock.setChecked(true);
    roundTheClock.setChecked(false); // back from 24/7: the weekdays, 8 AM to 5 PM
    edit.findViewById(R.id.save_button).performClick();
    AppDriver.waitFor(edit::isFinishing);
    assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
    // The user's hours are stored under "user:" plus the user id.
    JSONObject kept = backend.more.hours("user:" + ann.id);
    assertFalse(kept.getBoolean("roundTheClock"));
    // weekDayConfig is itself a JSON string, so it is parsed again. A start of 480 minutes is 8 ×
    // 60, which is 8 AM, the default that the toggle-off restores.
    assertEquals(480, new JSONObject(kept.getString("weekDayConfig")).getJSONObject("WE").getJSONArray("hours").getJSONObject(0).getInt("start"));

    more.findViewById(R.id.rl_profile_view_user_settings).performClick();
    ViewProfileActivity profile = AppDriver.next(home, ViewProfileActivity.class);
    ListView hours = profile.findViewById(R.id.wh_list_view);
    // The adapter is set asynchronously. The five weekdays share the same hours, so they are
    // expected to make up a single row.
    AppDriver.waitFor(() -> hours.getAdapter() != null && hours.getAdapter().getCount() == 1);
    // The exact wording, including the two spaces around the dash, is what the summary view shows.
    assertEquals("Weekdays  -  8:00 AM to 5:00 PM",
        ((TextView) hours.getAdapter().getView(0, null, hours).findViewById(R.id.summary)).getText().toString());
  }
}
