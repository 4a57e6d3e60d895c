/*
 * An admin opens the invite screen from the More tab, fills two entry rows and submits with the
 * header button. A malformed second address must put an error on that row's email field and send
 * nothing at all. Once it is corrected, both invitations reach the backend and the response screen
 * opens. The backend's user records then show the invitees as pending, with the full name split
 * and the inviter's account set.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import server.BackendStandIn;

/** An admin invites people by email from the More tab (InvitePeopleByEmailActivity, then InviteFlowResponseActivity). */
@RunWith(AppTestRunner.class)
public class InvitePeopleByEmailActivityTest {
  private BackendStandIn backend;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // The user is made an admin before login, which is the role this flow is tested with.
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1").role = "admin";
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void twoPeopleAreInvitedToTheAccountButNotWithAnInvalidEmail() throws Exception {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    home.bottomNav.setSelectedItemId(R.id.action_more);
    home.moreFragment.getView().findViewById(R.id.tv_invite_people_user_settings).performClick();
    InvitePeopleByEmailActivity invite = AppDriver.next(home, InvitePeopleByEmailActivity.class);
    ViewGroup entries = invite.findViewById(R.id.email_layout_container);
    fill(entries.getChildAt(0), "dana@company.example", "Dana Fox");
    // The button appends a second entry row; rows are addressed by their index in the container.
    invite.findViewById(R.id.add_email_button).performClick();
    assertEquals(2, entries.getChildCount());
    fill(entries.getChildAt(1), "erin.company.example", "Erin Poe");

    invite.findViewById(R.id.header_action_button).performClick();
    assertEquals("Please Enter a Valid Email", ((EditText) entries.getChildAt(1).findViewById(R.id.email_address)).getError().toString());
    // Nothing is sent, even though the first entry was valid, so one bad row blocks the whole
    // submit.
    assertEquals(0, backend.more.invitations.size());

    fill(entries.getChildAt(1), "erin@company.example", "Erin Poe");
    invite.findViewById(R.id.header_action_button).performClick();
    InviteFlowResponseActivity done = AppDriver.next(invite, InviteFlowResponseActivity.class);
    assertEquals("Invite People", ((TextView) done.findViewById(R.id.title)).getText().toString());
    assertEquals(2, backend.more.invitations.size());
    assertEquals("PENDING", backend.user("dana@company.example").invitationStatus);
    // A first name of "Erin" shows that the full name entered was split before it was stored.
    assertEquals("Erin", backend.user("erin@company.example").firstName);
    assertEquals("ACC1", backend.user("erin@company.example").accountId);
  }

  /**
   * Sets both fields of one entry row, found by id within that row.
   */
  private static void fill(View entry, String email, String name) {
    ((EditText) entry.findViewById(R.id.email_address)).setText(email);
    ((EditText) entry.findViewById(R.id.full_name)).setText(name);
  }
}
