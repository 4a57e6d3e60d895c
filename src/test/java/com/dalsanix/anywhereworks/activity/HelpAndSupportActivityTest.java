/*
 * Logs in an admin and walks the More tab's entries within one test: feedback, billing and the
 * directory, then the early-access fragment under the call-history tab. Feedback must refuse an
 * empty submit and then send the typed text with the user's login. Billing must open a web view
 * whose URL carries the account and the brand. The directory's All page must list at least two
 * people. An early-access request must reach the backend and replace its button with a sent label
 * without starting an activity. Results are read from the backend's recorded requests, from toasts
 * and from view state.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.EarlyAccessFragment;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Help and feedback, the billing page, the directory and early access, from the app's start. */
@RunWith(AppTestRunner.class)
public class HelpAndSupportActivityTest {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // The role is set on the returned user record before login.
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1").role = "admin";
    // The two teammates give the directory's All page enough people for the count of two waited
    // for below.
    backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addUser("carl@company.example", "pass9012", "Carl", "Moe", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void feedbackIsSentButNotEmptyAndBillingDirectoryAndEarlyAccessOpen() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    home.bottomNav.setSelectedItemId(R.id.action_more);
    // The More fragment's view is fetched once and reused for the billing and directory clicks
    // after the feedback screens.
    View more = home.moreFragment.getView();

    more.findViewById(R.id.tv_help_user_settings).performClick();
    HelpAndSupportActivity help = AppDriver.next(home, HelpAndSupportActivity.class);
    help.findViewById(R.id.report_button).performClick();
    FeedbackActivity feedback = AppDriver.next(help, FeedbackActivity.class);
    // Submitting with an empty input must raise a toast rather than send anything.
    feedback.findViewById(R.id.submit_btn).performClick();
    assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());
    ((EditText) feedback.findViewById(R.id.feedback_input)).setText("The dial pad is hard to find");
    feedback.findViewById(R.id.submit_btn).performClick();
    AppDriver.waitFor(feedback::isFinishing);
    assertEquals("Feedback sent successfully", ShadowToast.getTextOfLatestToast());
    assertEquals(1, backend.more.feedback.size());
    // The app appends "<br><br>" and further content after the typed text, so only the prefix is
    // checked.
    assertTrue(backend.more.feedback.get(0).getString("feedBacktext").startsWith("The dial pad is hard to find<br><br>"));
    assertEquals("ann@company.example", backend.more.feedback.get(0).getString("userLogin"));

    more.findViewById(R.id.tv_billing_setting).performClick();
    WebviewActivity billing = AppDriver.next(home, WebviewActivity.class);
    assertEquals(backend.baseUrl() + "/mobilebilling?uniquePin=ACC1&brandId=brand-us", billing.getIntent().getStringExtra("web_view_url"));

    more.findViewById(R.id.tv_directory_user_settings).performClick();
    DirectoryActivity directory = AppDriver.next(home, DirectoryActivity.class);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the pages are set up half a second later
    RecyclerView everyone = directory.allContactFragment.getView().findViewById(R.id.contacts_recycler_view);
    // The wait checks that the adapter exists as well as its count, so it does not dereference a
    // null adapter while the page is still being set up.
    AppDriver.waitFor(() -> everyone.getAdapter() != null && everyone.getAdapter().getItemCount() >= 2);

    home.bottomNav.setSelectedItemId(R.id.action_call_history);
    // The early-access fragment is found by type among home's fragments; get() throws if none is
    // attached.
    View earlyAccess = home.getSupportFragmentManager().getFragments().stream()
        .filter(fragment -> fragment instanceof EarlyAccessFragment).findFirst().get().getView();
    earlyAccess.findViewById(R.id.requestButton).performClick();
    AppDriver.waitFor(() -> earlyAccess.findViewById(R.id.sentLabel).getVisibility() == View.VISIBLE);
    assertEquals("ann@company.example",
        backend.more.tasks.get(0).getJSONObject("searchRelationships").getString("email"));
    assertEquals(View.GONE, earlyAccess.findViewById(R.id.requestButton).getVisibility());
    // The request button must not start any activity.
    assertTrue(shadowOf(home).getNextStartedActivity() == null);
  }
}
