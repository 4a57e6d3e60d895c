package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ContactsActivity;
import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import storage.CallHistoryDao;

/**
 * Recent calls: with the call-log server out of reach, the calls stored on the phone are listed,
 * and tapping one without a business line opens the phone's dialer with its number.
 */
@RunWith(AppTestRunner.class)
public class RecentCallsFragmentTest {

  @Test
  public void storedCallsAreListedAndATapOpensTheDialer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    ContactInfo call = new ContactInfo();
    call.setSource("CA1");
    call.setName("Inbound");
    call.setEmail("a7c2e057-7124-4f94-aa97-c06472c28bf0");
    call.setOrganization("+12015550123");
    call.setAvatarUrl("+12015550100");
    call.setLocation("Ann Lee");
    call.setTimestamp(System.currentTimeMillis() - 60_000);
    call.setLastCallTime(75);
    new CallHistoryDao(app).insert(call);

    ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
        new Intent(app, ContactsActivity.class).putExtra("contact", "contact")).setup().get();
    RecyclerView list = activity.findViewById(R.id.recycler_view);
    for (int i = 0; i < 400 && list.getChildCount() == 0; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
    }
    List<String> row = new ArrayList<>();
    collect(list, row);
    assertTrue(row.toString(), row.contains("Ann Lee"));

    list.getChildAt(0).findViewById(R.id.row_layout).performClick();
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:+12015550123", dial.getData().toString());
  }

  private static void collect(View view, List<String> texts) {
    if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
