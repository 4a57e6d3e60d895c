package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The dial pad: its keys build the number, shown formatted, and a stored contact with that number is named. */
@RunWith(AppTestRunner.class)
public class DialPadFragmentTest {

  @Test
  public void keysBuildTheNumberAndNameTheMatchingContact() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
    Contact ann = new Contact();
    ann.setId("c1");
    ann.setFirstName("Ann");
    ann.setLastName("Lee");
    ann.setStatus("ACTIVE");
    ann.setUserType(EntityJDO.ContactType.CUSTOMER);
    new VoiceStorage(app).insertContacts(Collections.singletonList(ann));
    ContactMethod phone = new ContactMethod();
    phone.setId("m1");
    phone.setContactId("c1");
    phone.setType("phone");
    phone.setValue("+12015550123");
    phone.setStatus("ACTIVE");
    new ContactMethodDao(app).saveContactMethods(Collections.singletonList(phone));

    ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the contacts load at once

    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DialPadFragment fragment = new DialPadFragment();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    View view = fragment.getView();
    GridView keys = view.findViewById(R.id.dial_pad_grid);
    // Keys in grid order: 1 2 3 / 4 5 6 / 7 8 9 / * 0 #
    for (char digit : "2015550123".toCharArray()) {
      int position = digit == '0' ? 10 : digit - '1';
      keys.performItemClick(null, position, position);
    }
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("+1 201-555-0123", ((EditText) view.findViewById(R.id.number_input)).getText().toString());
    TextView matched = view.findViewById(R.id.matched_contact_name);
    assertEquals(View.VISIBLE, matched.getVisibility());
    assertEquals("Ann Lee", matched.getText().toString());
  }
}
