/*
 * Checks that an admin sees the account's company details and working hours, and that turning on
 * the 24/7 toggle saves round-the-clock hours. Setup stores a business record and weekday hours
 * for the account; the test opens the details from the More tab, waits for the loaded name, checks
 * each field and the first hours row, then saves through the edit screen. The edit's result is
 * passed back to the details screen by hand, and the hours list is expected to redraw as one 24/7
 * row while the name stays.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/** The company details and the account's working hours, shown and saved by an admin from the More tab. */
@RunWith(AppTestRunner.class)
public class CompanyDetailsActivityTest {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // Only ann gets the admin role; bob keeps the default one.
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1").role = "admin";
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    backend.more.setBusiness("ACC1", "Acme Answering", "info@acme.example", "+14155550100", "1 Main St", "Springfield");
    // These hours and the five weekday codes are what the first hours row shows as "Weekdays-09:00
    // AM to 05:00 PM".
    backend.more.setAccountHours("ACC1", "America/New_York", 540, 1020, "MO", "TU", "WE", "TH", "FR");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void theCompanyAndItsHoursAreShownAndTheHoursSaved() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    home.bottomNav.setSelectedItemId(R.id.action_more);
    home.moreFragment.getView().findViewById(R.id.tv_company_details).performClick();
    CompanyDetailsActivity details = AppDriver.next(home, CompanyDetailsActivity.class);
    // Details load from the backend after the screen opens, so the name is waited for before the
    // other fields are read.
    AppDriver.waitFor(() -> "Acme Answering".equals(text(details, R.id.name)));
    // Street and city are joined by a comma with no space.
    assertEquals("1 Main St,Springfield", text(details, R.id.physicalAddress));
    assertEquals("info@acme.example", text(details, R.id.email));
    assertEquals("+14155550100", text(details, R.id.phone));
    LinearLayout hours = details.findViewById(R.id.hours_container);
    assertEquals("Weekdays-09:00 AM to 05:00 PM", ((TextView) hours.getChildAt(0).findViewById(R.id.work_hours_data)).getText().toString());

    details.findViewById(R.id.edit_more).performClick();
    EditCompanyDetailsActivity edit = AppDriver.next(details, EditCompanyDetailsActivity.class);
    assertEquals("Acme Answering", ((TextView) edit.findViewById(R.id.company_name_et)).getText().toString());
    ((SwitchCompat) edit.findViewById(R.id.work_24bar7_toggle)).setChecked(true);
    edit.findViewById(R.id.save_account_tv).performClick();
    AppDriver.waitFor(edit::isFinishing);
    // The saved hours are round the clock and keep the account's time zone.
    assertTrue(backend.more.hours("account:ACC1").getBoolean("roundTheClock"));
    assertEquals("America/New_York", backend.more.hours("account:ACC1").getString("timezone"));

    // Robolectric does not deliver the edit's result on its own; handing it to the details screen
    // is what redraws the hours.
    shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    // The single 24/7 row replaces the weekday rows.
    assertEquals(1, hours.getChildCount());
    // The expected text ends in a space, matching the row's text exactly.
    assertEquals("24/7 - 12:00 AM to 11:59 PM ", ((TextView) hours.getChildAt(0).findViewById(R.id.work_hours_data)).getText().toString());
    assertEquals("Acme Answering", text(details, R.id.name));
  }

  private static String text(CompanyDetailsActivity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
