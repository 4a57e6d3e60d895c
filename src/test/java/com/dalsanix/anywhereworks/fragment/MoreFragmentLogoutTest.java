package com.dalsanix.anywhereworks.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.database.DatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging out from the More tab. */
@RunWith(AppTestRunner.class)
public class MoreFragmentLogoutTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = new PreferenceStore(app).getPreferences();
  private AppCompatActivity host;

  @Before
  public void openTheMoreTabOfALoggedInUser() {
    prefs.edit()
        .putString("id", "u1").putString("first_name", "Ann").putString("last_name", "Lee")
        .putBoolean("user_logged_in", true).putBoolean("sync_completed", true)
        .putString("fullAuth_accessToken", "token-1").putBoolean("is_smart_look_enabled", true)
        .commit();
    new DatabaseHelper(app).getWritableDatabase(); // the user's local data
    host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    MoreFragment fragment = new MoreFragment();
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
    fragment.getView().findViewById(R.id.tv_logout_user_settings).performClick();
  }

  private void answer(int button) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void yesClearsTheSessionAndReturnsToTheLoginScreen() {
    answer(DialogInterface.BUTTON_POSITIVE);

    assertEquals(BrandingLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    assertTrue(host.isFinishing());
    assertFalse(prefs.getBoolean("user_logged_in", true));
    assertTrue(prefs.getBoolean("user_logged_out", false));
    assertFalse(prefs.contains("id"));
    assertFalse(prefs.contains("fullAuth_accessToken"));
    assertTrue(prefs.getBoolean("is_smart_look_enabled", false)); // carried over the clear
    assertTrue(new PreferenceStore(app).getForeverPreferences().getBoolean("tour_shown", false));
    assertFalse("the local database is deleted", app.getDatabasePath("com.answerconnect.mobile.db").exists());
  }

  @Test
  public void noKeepsTheUserLoggedIn() {
    answer(DialogInterface.BUTTON_NEGATIVE);

    assertNull(shadowOf(host).getNextStartedActivity());
    assertFalse(host.isFinishing());
    assertTrue(prefs.getBoolean("user_logged_in", false));
    assertEquals("u1", prefs.getString("id", ""));
  }
}
