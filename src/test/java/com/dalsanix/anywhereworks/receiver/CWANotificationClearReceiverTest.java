package com.dalsanix.anywhereworks.receiver;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import app.util2.PreferenceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Dismissing the notification forgets the notifications that were kept for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CWANotificationClearReceiverTest {

  @Test
  public void clearingDropsTheKeptNotifications() {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences preferences = new PreferenceStore(context).getPreferences();
    preferences.edit().putString("branding_notifications_json", "[{\"id\":1}]").commit();

    new CWANotificationClearReceiver().onReceive(context, new Intent());

    assertFalse(preferences.contains("branding_notifications_json"));
  }
}
