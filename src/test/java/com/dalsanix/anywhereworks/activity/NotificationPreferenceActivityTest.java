package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notification preferences: the stored mode is marked, another choice offers Save, which needs the network. */
@RunWith(AppTestRunner.class)
public class NotificationPreferenceActivityTest {

  @Test
  public void marksTheStoredModeAndSavesAnotherOnlyOnline() {
    Application app = RuntimeEnvironment.getApplication();
    new PreferenceStore(app).getPreferences().edit().putString("global_settings", "FOCUS").commit();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

    NotificationPreferenceActivity activity = Robolectric.buildActivity(NotificationPreferenceActivity.class).setup().get();
    View all = activity.findViewById(R.id.all_option);
    View focus = activity.findViewById(R.id.focus_option);
    View save = activity.findViewById(R.id.save_button);
    assertTrue(focus.isSelected());
    assertFalse(all.isSelected());
    assertEquals(View.GONE, save.getVisibility());

    all.performClick();
    assertTrue(all.isSelected());
    assertFalse(focus.isSelected());
    assertEquals(View.VISIBLE, save.getVisibility());

    save.performClick();
    assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.isFinishing());

    // Choosing the stored mode again hides Save.
    focus.performClick();
    assertEquals(View.GONE, save.getVisibility());
  }
}
