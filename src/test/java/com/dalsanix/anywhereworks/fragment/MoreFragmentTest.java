package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity;
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The More tab: the signed-in user and business line, and the rows that open other screens. */
@RunWith(AppTestRunner.class)
public class MoreFragmentTest {

  @Test
  public void showsTheUserAndBusinessLineAndOpensItsRows() {
    Application app = RuntimeEnvironment.getApplication();
    new PreferenceStore(app).getPreferences().edit()
        .putString("id", "u1").putString("first_name", "Ann").putString("last_name", "Lee")
        .putString("user_role", "ADMIN").putString("country_code", "+1")
        .putBoolean("is_setup_done", true).putBoolean("is_valid_synclio_user", true)
        .putString("assigned_business_numbers", "[{\"caller_id\":\"+14155550123\",\"is_default\":true}]")
        .commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    MoreFragment fragment = new MoreFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    View view = fragment.getView();

    assertEquals("Ann Lee", ((TextView) view.findViewById(R.id.tv_profile_name_user_settings)).getText().toString());
    assertEquals("+1 415-555-0123", ((TextView) view.findViewById(R.id.tv_business_line)).getText().toString());

    view.findViewById(R.id.tv_company_details).performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    view.findViewById(R.id.tv_add_notes_user_settings).performClick();
    assertEquals(ChooseAssetAccountActivity.class.getName(),
        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    view.findViewById(R.id.tv_help_user_settings).performClick();
    assertEquals(HelpAndSupportActivity.class.getName(),
        shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }
}
