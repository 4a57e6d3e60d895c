package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.CompanyJDO;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Company details: the role decides the edit icon; the screen shows the company it is given. */
@RunWith(AppTestRunner.class)
public class CompanyDetailsActivityTest {

  static CompanyJDO acme() {
    CompanyJDO company = new CompanyJDO();
    company.setMCompanyName("Acme Answering");
    company.setMAddress("1 Main St,Springfield");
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
    Bundle bundle = new Bundle();
    bundle.putSerializable("company_jdo_parcel", company);
    return new Intent().putExtra("company_jdo", bundle);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void anAdminOfflineIsToldAndSeesTheCompanyTheEditScreenReturns() {
    Application app = RuntimeEnvironment.getApplication();
    new PreferenceStore(app).getPreferences().edit().putString("user_role", "ADMIN").commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    CompanyDetailsActivity activity = Robolectric.buildActivity(CompanyDetailsActivity.class).setup().get();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    View edit = activity.findViewById(R.id.edit_more);
    assertEquals(View.VISIBLE, edit.getVisibility());
    edit.performClick(); // nothing loaded: nothing to edit (crashed before)
    assertNull(shadowOf(activity).getNextStartedActivity());

    activity.onActivityResult(3001, Activity.RESULT_OK, carrying(acme()));
    assertEquals("Acme Answering", text(activity, R.id.name));
    assertEquals("1 Main St,Springfield", text(activity, R.id.physicalAddress));
    assertEquals("info@acme.example", text(activity, R.id.email));
    assertEquals("+14155550100", text(activity, R.id.phone));
    LinearLayout hours = activity.findViewById(R.id.hours_container);
    assertEquals(1, hours.getChildCount());
    assertEquals("Weekdays-09:00 AM to 05:00 PM",
        ((TextView) hours.getChildAt(0).findViewById(R.id.work_hours_data)).getText().toString());

    edit.performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(EditCompanyDetailsActivity.class.getName(), started.getComponent().getClassName());
    CompanyJDO sent = (CompanyJDO) started.getBundleExtra("company_jdo").getSerializable("company_jdo_parcel");
    assertEquals("Acme Answering", sent.getMCompanyName());
  }

  @Test
  public void aMemberGetsNoEditIconAndAnUnreachableServerShowsTheLoadError() throws Exception {
    CompanyDetailsActivity activity = Robolectric.buildActivity(CompanyDetailsActivity.class).setup().get();
    String expected = activity.getString(R.string.company_info_error_message);
    for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(expected, ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, activity.findViewById(R.id.edit_more).getVisibility());
  }
}
