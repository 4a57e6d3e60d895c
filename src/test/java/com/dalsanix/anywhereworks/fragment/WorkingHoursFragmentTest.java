package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Working hours: the signed-in user's cached hours are shown as day rows, offline too. */
@RunWith(AppTestRunner.class)
public class WorkingHoursFragmentTest {

  @Test
  public void theCachedHoursAreShownAsDayRowsAndInTheWeekSheet() {
    Application app = RuntimeEnvironment.getApplication();
    // As the app caches them (ChatUtils.parseWorkingHours writes the list with Jackson).
    new PreferenceStore(app).getPreferences().edit()
        .putString("id", "u1")
        .putString("working_hours", "[" + hour("MO", 540, 1020) + "," + hour("WE", 600, 960) + ","
            + hour("SA", 600, 840) + "]")
        .commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    WorkingHoursFragment fragment = show("u1");

    assertEquals(Arrays.asList("Monday      -  9:00 AM to 5:00 PM", "Wednesday -  10:00 AM to 4:00 PM",
        "Saturday     -  10:00 AM to 2:00 PM"), rows(fragment));
    fragment.getView().findViewById(R.id.show_all_view).performClick();
    Dialog sheet = ShadowDialog.getLatestDialog();
    assertEquals("Monday      -   9:00 AM to 5:00 PM", ((TextView) sheet.findViewById(R.id.monday_label)).getText().toString());
    assertEquals("Wednesday -  10:00 AM to 4:00 PM", ((TextView) sheet.findViewById(R.id.wednesday_label)).getText().toString());
  }

  @Test
  public void fiveEqualWeekdaysShowAsOneRow() {
    Application app = RuntimeEnvironment.getApplication();
    new PreferenceStore(app).getPreferences().edit()
        .putString("id", "u1")
        .putString("working_hours", "[" + hour("MO", 540, 1020) + "," + hour("TU", 540, 1020) + ","
            + hour("WE", 540, 1020) + "," + hour("TH", 540, 1020) + "," + hour("FR", 540, 1020) + "]")
        .commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    assertEquals(Arrays.asList("Weekdays  -  9:00 AM to 5:00 PM"), rows(show("u1")));
  }

  private static WorkingHoursFragment show(String userId) {
    AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    WorkingHoursFragment fragment = new WorkingHoursFragment();
    Bundle arguments = new Bundle();
    arguments.putString("user_id", userId);
    fragment.setArguments(arguments);
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return fragment;
  }

  private static List<String> rows(WorkingHoursFragment fragment) {
    ListView list = fragment.getView().findViewById(R.id.wh_list_view);
    ListAdapter adapter = list.getAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.summary)).getText().toString());
    }
    return rows;
  }

  private static String hour(String day, int start, int end) {
    return "{\"key\":\"" + day + "\",\"day\":\"" + day + "\",\"startTime\":" + start + ",\"endTime\":" + end + ",\"days\":[]}";
  }
}
