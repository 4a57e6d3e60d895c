package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The calls tab's dial screen: the business lines stored at login, and the line calls go out from. */
@RunWith(AppTestRunner.class)
public class BusinessCallFragmentTest {

  private static SharedPreferences signedInWith(String lines) {
    SharedPreferences prefs = new PreferenceStore(RuntimeEnvironment.getApplication()).getPreferences();
    prefs.edit().putBoolean("is_setup_done", true).putBoolean("is_valid_synclio_user", true)
        .putString("assigned_business_numbers", lines).commit();
    return prefs;
  }

  /** Opens the dial screen and returns its business line row. */
  private static View openLineRow() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    BusinessCallFragment fragment = new BusinessCallFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    return fragment.getView().findViewById(R.id.business_line_layout);
  }

  private static String title(View row) {
    return ((TextView) row.findViewById(R.id.business_line_title)).getText().toString();
  }

  @Test
  public void theStoredLinesAreOfferedAndTheChosenOneIsKept() throws Exception {
    SharedPreferences prefs = signedInWith("[{\"caller_id\":\"+14155550101\",\"is_default\":false},"
        + "{\"caller_id\":\"+14155550102\",\"is_default\":true}]");
    View row = openLineRow();
    assertEquals("+1 415-555-0102", title(row)); // the default line

    row.performClick();
    RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.chooser_recycler);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    choices.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
    choices.layout(0, 0, 1000, 2000);
    Map<String, View> lines = new HashMap<>();
    for (int i = 0; i < choices.getChildCount(); i++) {
      TextView line = choices.getChildAt(i).findViewById(R.id.dailogPhoneItem);
      lines.put(line.getText().toString(), line);
    }
    assertEquals(2, lines.size());

    lines.get("+1 415-555-0101").performClick();
    assertEquals("+1 415-555-0101", title(row));
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    assertEquals("+14155550101", prefs.getString("businessLine_number", ""));
    assertEquals("+1 415-555-0101", title(openLineRow())); // the choice stays for the next visit
  }

  @Test
  public void oneLineLeavesNothingToChooseAndAWithdrawnChoiceFallsBackToTheDefault() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = signedInWith("[{\"caller_id\":\"+14155550102\",\"is_default\":false}]");
    prefs.edit().putString("businessLine_number", "+14155550101").commit(); // a line no longer assigned
    View row = openLineRow();
    assertEquals("+1 415-555-0102", title(row)); // no default flagged: the first line
    assertFalse(row.isEnabled());
    assertEquals(View.GONE, row.findViewById(R.id.dropdown_arrow).getVisibility());

    signedInWith("[]");
    assertEquals(null, BusinessLineManager.getInstance().getSelectedBusinessLine(app));
  }
}
