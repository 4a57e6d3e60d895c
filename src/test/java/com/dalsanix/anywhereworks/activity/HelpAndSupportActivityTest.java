package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Help and support: the title before the support team is known, and reporting an issue (the team and its chat: SupportChatActivityTest). */
@RunWith(AppTestRunner.class)
public class HelpAndSupportActivityTest {

  @Test
  public void showsTheSupportTeamAndOpensTheIssueReport() {
    HelpAndSupportActivity activity = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
    assertEquals("Support", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    activity.findViewById(R.id.report_button).performClick();
    assertEquals(FeedbackActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
