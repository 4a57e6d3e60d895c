/*
 * Builds CallActivity from intents made by call() and checks what the screen shows and does. The
 * first test holds back dial requests by replacing the AsyncTask executor with a list, so it can
 * count them and run one when it chooses. The second test binds a real CallService through
 * Robolectric, so the screen takes its caller from the service binder rather than from the intent.
 * Views are found through ViewIds, and icons are compared by the drawable resource they were
 * loaded from.
 */
package com.dalsanix.voiceclientsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import app.resource.DrawableIds;
import app.resource.ViewIds;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The call screen: who is called, mute and speaker on a call the call service holds, hanging up. */
@RunWith(AppTestRunner.class)
public class CallActivityTest {

  /**
   * When ongoing is true, the screen joins a call that the service already holds. The second test
   * passes a null caller in that case, so the name must come from the service.
   */
  private static Intent call(CallerJDO caller, boolean ongoing) {
    return new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
        .putExtra("call_type", CallDirection.OUTGOING)
        .putExtra("call_jdo", caller)
        .putExtra("user_access_token", "token-1")
        .putExtra("is_ongoing_call", ongoing);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * getCreatedFromResId returns the resource id Robolectric recorded when the drawable was loaded,
   * which can be compared with the DrawableIds constants.
   */
  private static int icon(Activity activity, int id) {
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void anOutgoingCallShowsTheCalleeAndEndsWhenTheDialCannotBeMade() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    List<Runnable> dials = new ArrayList<>();
    // Every AsyncTask started by the screens below is added to dials instead of running.
    ShadowPausedAsyncTask.overrideExecutor(dials::add); // the dial request waits

    CallActivity screen = Robolectric.buildActivity(CallActivity.class,
        call(new CallerJDO(null, "Ann", "Lee", "+14155550123", null), false)).setup().get();
    assertEquals("Ann Lee", text(screen, ViewIds.user_name_tv));
    // The short name is the initials of the first and last name: Ann Lee gives AL.
    assertEquals("AL", text(screen, ViewIds.user_short_name_tv));
    // Building the first screen queued exactly one dial.
    assertEquals(1, dials.size());

    dials.get(0).run(); // the dial server cannot be reached
    // The task's result is posted to the main looper, so the looper must idle before the toast and
    // finish() can happen.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Issue Occurred! Please try again", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.isFinishing());

    // Without a name the number is shown; hanging up before the call connects closes the screen.
    CallActivity unnamed = Robolectric.buildActivity(CallActivity.class,
        call(new CallerJDO(null, null, null, "+14155550124", null), false)).setup().get();
    assertEquals("+14155550124", text(unnamed, ViewIds.user_name_tv));
    unnamed.findViewById(ViewIds.disconnect_iv).performClick();
    assertTrue(unnamed.isFinishing());

    // A number that is not a phone number is refused before dialling.
    CallActivity bad = Robolectric.buildActivity(CallActivity.class,
        call(new CallerJDO(null, "Bo", null, "12", null), false)).setup().get();
    assertEquals("Invalid Phone Number!", ShadowToast.getTextOfLatestToast());
    assertTrue(bad.isFinishing());
    // The count is two because the unnamed screen added the second dial, while "12" was refused
    // without queuing one.
    assertEquals(2, dials.size());
  }

  @Test
  public void onACallHeldByTheServiceMuteAndSpeakerToggleAndHangingUpEndsIt() {
    Application app = RuntimeEnvironment.getApplication();
    CallService service = Robolectric.buildService(CallService.class).create().get();
    // onBind ignores nothing shown here. The cast only lets the test preset the caller before the
    // activity binds.
    CallService.CallServiceBinder binder = (CallService.CallServiceBinder) service.onBind(null);
    binder.setCallerJdo(new CallerJDO(null, "Bea", "Cole", "+14155550125", null));
    // With this set, the activity's bindService for CallService returns this binder, so the screen
    // talks to the service made above.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class), binder);

    CallActivity screen = Robolectric.buildActivity(CallActivity.class, call(null, true)).setup().get();
    // Idling lets the service connection arrive before the name is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Bea Cole", text(screen, ViewIds.user_name_tv));

    // Robolectric's AudioManager keeps the microphone mute flag, so the test can read back what
    // the screen set.
    AudioManager audio = app.getSystemService(AudioManager.class);
    screen.findViewById(ViewIds.mic_tv).performClick();
    assertTrue(audio.isMicrophoneMute());
    assertEquals(DrawableIds.ic_mic_off, icon(screen, ViewIds.mic_tv));
    screen.findViewById(ViewIds.mic_tv).performClick();
    assertFalse(audio.isMicrophoneMute());
    assertEquals(DrawableIds.ic_mic_on, icon(screen, ViewIds.mic_tv));

    screen.findViewById(ViewIds.speaker_iv).performClick();
    assertEquals(DrawableIds.ic_speaker_on, icon(screen, ViewIds.speaker_iv));
    screen.findViewById(ViewIds.speaker_iv).performClick();
    assertEquals(DrawableIds.ic_speaker_off, icon(screen, ViewIds.speaker_iv));

    screen.findViewById(ViewIds.disconnect_iv).performClick();
    // hungUp is read straight from the CallService class. The flag is set because the click on the
    // screen goes through the bound service.
    assertTrue(CallService.hungUp);
    assertTrue(screen.isFinishing());
  }
}
