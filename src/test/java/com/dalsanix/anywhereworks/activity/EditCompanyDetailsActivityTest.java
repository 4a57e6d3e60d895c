/*
 * Opens the company-edit screen with a company object built in the test and passed as a serialized
 * extra. It checks what the screen shows and how the add-a-field sheet validates new rows. Setup
 * sets the SIM country, launches the activity, opens the sheet and keeps its email and number
 * entries. Each add test types into the last row, asks for another row and reads that row's error
 * label. A row is appended only when the last value is both valid and not already present. The
 * save test removes the network and expects a no-connection toast.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.CompanyJDO;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing company details: the stored contacts are read-only; added email and number rows are checked. */
@RunWith(AppTestRunner.class)
public class EditCompanyDetailsActivityTest {

  /**
   * These three fields are assigned in openWithAcme before every test.
   */
  private EditCompanyDetailsActivity activity;
  private View addEmail;
  private View addNumber;

  @Before
  public void openWithAcme() {
    Application app = RuntimeEnvironment.getApplication();
    // The SIM country is set to "us" before the activity is launched, so anything the activity
    // reads at start sees it.
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
    activity = Robolectric.buildActivity(EditCompanyDetailsActivity.class,
        carrying(acme()).setClass(app, EditCompanyDetailsActivity.class))
        .setup().get();
    activity.findViewById(R.id.add_additional_field_tv).performClick(); // the "add a field" sheet
    // Both entries are looked up in the latest dialog, which is the sheet opened by the click just
    // above.
    addEmail = ShadowDialog.getLatestDialog().findViewById(R.id.add_email_latotextview);
    addNumber = ShadowDialog.getLatestDialog().findViewById(R.id.add_number_latotextview);
  }

  /** The company as CompanyDetailsActivity hands it on. */
  static CompanyJDO acme() {
    CompanyJDO company = new CompanyJDO();
    company.setMCompanyName("Acme Answering");
    company.setMAddress("1 Main St,Springfield");
    // The lists are wrapped in ArrayList because Arrays.asList returns a fixed-size list that
    // throws on add.
    company.setMEmailList(new ArrayList<>(Arrays.asList("info@acme.example")));
    company.setMPhoneNumberList(new ArrayList<>(Arrays.asList("+14155550100")));
    WorkingHourJDO weekdays = new WorkingHourJDO("Weekdays");
    weekdays.setStartTime(540);
    weekdays.setEndTime(1020);
    company.setMWorkingHoursSortedList(new ArrayList<>(Arrays.asList(weekdays)));
    company.setMWorkingHourList(new ArrayList<>());
    company.setMTimeZone("America/New_York");
    return company;
  }

  static Intent carrying(CompanyJDO company) {
    // The company is nested twice: it is stored in a Bundle under "company_jdo_parcel", and that
    // Bundle is stored in the intent under "company_jdo".
    Bundle bundle = new Bundle();
    bundle.putSerializable("company_jdo_parcel", company);
    return new Intent().putExtra("company_jdo", bundle);
  }

  /** Types into the last row and asks for another row; returns the row's error label. */
  private TextView typeInLastRowAndAdd(LinearLayout rows, View add, String value) {
    // Children 2 (the input) and 5 (the error label) follow the row layout's order. A change to
    // that layout must update both indexes.
    RelativeLayout last = (RelativeLayout) rows.getChildAt(rows.getChildCount() - 1);
    ((EditText) last.getChildAt(2)).setText(value);
    add.performClick();
    // The label returned belongs to the row that was typed into, not to any row the click may
    // append.
    return (TextView) last.getChildAt(5);
  }

  @Test
  public void showsTheCompanyAndSavingNeedsTheNetwork() {
    assertEquals("Acme Answering", ((TextView) activity.findViewById(R.id.company_name_et)).getText().toString());
    EditText email = activity.findViewById(R.id.email_input_edit_text);
    assertEquals("info@acme.example", email.getText().toString());
    assertFalse(email.isEnabled());
    assertEquals("+14155550100", ((TextView) activity.findViewById(R.id.number_input_edit_text)).getText().toString());

    Application app = RuntimeEnvironment.getApplication();
    // With no active network info, the device reports no connection when save is tapped.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ((SwitchCompat) activity.findViewById(R.id.work_24bar7_toggle)).setChecked(true);
    View save = activity.findViewById(R.id.save_account_tv);
    assertEquals(View.VISIBLE, save.getVisibility());
    save.performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anEmailRowIsAddedOnlyAfterTheLastOneIsAValidNewAddress() {
    LinearLayout rows = activity.findViewById(R.id.company_emails_parent);
    // The stored address counts as valid, so the first click appends a second row.
    addEmail.performClick(); // the stored address is valid: a row is added (crashed before)
    assertEquals(2, rows.getChildCount());

    // The value has no "@", so the error label shows and no row is added.
    TextView error = typeInLastRowAndAdd(rows, addEmail, "sales.acme.example");
    assertEquals("Please enter a valid email", error.getText().toString());
    assertEquals(View.VISIBLE, error.getVisibility());
    // Repeating the stored address is refused as a duplicate, so the row count stays at two.
    assertEquals("This email id is already exist", typeInLastRowAndAdd(rows, addEmail, "info@acme.example").getText().toString());
    assertEquals(2, rows.getChildCount());

    typeInLastRowAndAdd(rows, addEmail, "sales@acme.example");
    assertEquals(3, rows.getChildCount());
  }

  @Test
  public void aNumberRowIsCheckedAsAPhoneNumber() {
    LinearLayout rows = activity.findViewById(R.id.company_number_parent);
    addNumber.performClick();
    assertEquals(2, rows.getChildCount());

    // "12345" is refused as a phone number, and the stored number is refused as a duplicate.
    assertEquals("Please enter a valid number", typeInLastRowAndAdd(rows, addNumber, "12345").getText().toString());
    assertEquals("This number is already exist", typeInLastRowAndAdd(rows, addNumber, "+14155550100").getText().toString());
    assertEquals(2, rows.getChildCount());

    // A new, valid number finally appends the third row.
    typeInLastRowAndAdd(rows, addNumber, "+14155550123"); // threw before hfixact's mend
    assertEquals(3, rows.getChildCount());
  }
}
