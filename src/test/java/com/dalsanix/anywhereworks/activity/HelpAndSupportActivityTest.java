package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Help and support: the support team's name, and reporting an issue. */
@RunWith(AppTestRunner.class)
public class HelpAndSupportActivityTest {

  @Test
  public void showsTheSupportTeamAndOpensTheIssueReport() {
    Application app = RuntimeEnvironment.getApplication();
    HelpAndSupportActivity activity = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
    assertEquals("Support", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    activity.findViewById(R.id.report_button).performClick();
    assertEquals(FeedbackActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // Once someone from support has written, the screen names their team.
    new PreferenceStore(app).getPreferences().edit()
        .putString("support_recent_user", "{\"id\":\"s1\",\"firstName\":\"Sam\"}").commit();
    HelpAndSupportActivity again = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
    assertEquals("Team Support", ((TextView) again.findViewById(R.id.title)).getText().toString());
  }
}
