/*
 * Seeds two inbound messages on the user's line, marks the older one as voicemail and the newer
 * one as recorded, and adds a 90-day recording setting to the remote config. openMessage logs in,
 * waits for both inbox rows and opens one row's detail; row 0 is the newer recorded message and
 * row 1 the voicemail. The tests cover the detail pages and playback on Wi-Fi and mobile data,
 * forwarding by email and sharing, and a reminder going from snooze through a push notification to
 * mark-done. page() finds the shown ViewPager2 fragment by its tag. Playback goes through a
 * ShadowMediaPlayer provider that fetches the recording URL over HTTP.
 */
package com.dalsanix.anywhereworks.activity;

import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.text;
import static com.dalsanix.anywhereworks.fragment.MessagesFragmentViewTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.util2.PreferenceStore;
import com.dalsanix.anywhereworks.AWFirebaseMessagingService;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.receiver.RemainderNotificationReceiver;
import com.dalsanix.anywhereworks.service.AudioPlayerService;
import com.google.firebase.messaging.RemoteMessage;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import server.BackendStandIn;
import server.MessagesArea;

/** A message opened from the Messages tab: its detail, voicemail, forward by email and reminders. */
@RunWith(AppTestRunner.class)
public class MessageDetailActivityNewTest {
  private BackendStandIn backend;
  /**
   * Both interactions are kept so the tests can read the backend's changes to them: read state,
   * notes and ids.
   */
  private MessagesArea.Interaction quote;
  private MessagesArea.Interaction delivery;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // The business keeps call recordings for 90 days.
    backend.config.setRemoteConfig("answerconnect", AppDriver.MODULES.replace("}", ",\"call_recording_duration\":90}"));
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
    long now = System.currentTimeMillis();
    quote = backend.messages.addInteraction("ACC1", "5550100", "Dana Fox", "+12025550143", "Please send the quote", now - 7_200_000L);
    // The flags are set before login, so the first sync already sees a voicemail and a recorded
    // call.
    quote.voicemail = true;
    delivery = backend.messages.addInteraction("ACC1", "5550100", "Eli Park", "+12025550177", "Where is my delivery?", now - 3_600_000L);
    delivery.recorded = true;
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  /** Logs in and opens the message of the inbox row at this position. */
  static MessageDetailActivityNew openMessage(int row) {
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    RecyclerView list = home.findViewById(R.id.msgs_list);
    // Both rows must be bound before a row is clicked by its index.
    AppDriver.waitFor(() -> titles(list).size() == 2);
    list.getChildAt(row).findViewById(R.id.container).performClick();
    MessageDetailActivityNew detail = AppDriver.next(home, MessageDetailActivityNew.class);
    // The pager sets up its page after the activity opens, so the wait lasts until the current
    // page has a view.
    AppDriver.waitFor(() -> page(detail) != null);
    return detail;
  }

  @Test
  public void theDetailShowsTheMessageAndPlaysItsRecordings() throws Exception {
    MessageDetailActivityNew detail = openMessage(0);
    assertEquals("Eli Park", text(detail.getWindow().getDecorView(), R.id.detailTitle));
    View page = page(detail);
    assertEquals("5550100", text(page, R.id.account_number_txt));
    // The caller's number is shown formatted, not as it was stored.
    assertEquals("+1 202-555-0177", text(page, R.id.from_number_txt));
    ViewGroup infos = page.findViewById(R.id.interaction_detail_listview);
    AppDriver.waitFor(() -> texts(infos).contains("Where is my delivery?"));
    // read becomes true on the backend's interaction once the app reports the message as read.
    AppDriver.waitFor(() -> delivery.read);

    // Eli's call was recorded: the player asks the server for the recording and plays it, on
    // Wi-Fi. The phone's media player reads the stand-in's file (readAudio).
    assertEquals("Call Recording", text(page, R.id.call_recording_header));
    // The provider is installed before play, so the player's data source gets its media info from
    // a real fetch of the URL.
    ShadowMediaPlayer.setMediaInfoProvider(MessageDetailActivityNewTest::readAudio);
    play(page);

    // The next page: Dana's voicemail, played on mobile data.
    ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // Switches the active network to connected mobile data before the second page is played.
    shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    ((ViewPager2) detail.findViewById(R.id.detailPager)).setCurrentItem(1, false);
    AppDriver.waitFor(() -> "Dana Fox".equals(text(detail.getWindow().getDecorView(), R.id.detailTitle))
        && page(detail) != null && page(detail) != page);
    View voicemail = page(detail);
    assertEquals("Voice Mail", text(voicemail, R.id.call_recording_header));
    play(voicemail);
    Application app = RuntimeEnvironment.getApplication();
    // There are two AudioPlayerService starts, one for each play.
    assertEquals(2, shadowOf(app).getAllStartedServices().stream()
        .filter(service -> AudioPlayerService.class.getName().equals(service.getComponent().getClassName())).count());
  }

  /** The page's play button: the player loads its recording, prepares a second later and plays. */
  private static void play(View page) throws InterruptedException {
    Thread.sleep(600);
    page.findViewById(R.id.play_button).performClick();
    AppDriver.waitFor(() -> {
      // Each poll advances the main looper's clock by 200 ms, so the delayed prepare runs within a
      // few polls.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      // Playing is detected when the button's drawable was created from the pause icon.
      return shadowOf(((ImageView) page.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId() == R.drawable.pause_gradient_icon;
    });
  }

  @Test
  public void theMoreSheetForwardsTheMessageByEmail() {
    MessageDetailActivityNew detail = openMessage(0);
    detail.findViewById(R.id.detailMore).performClick();
    // The sheet may not be showing yet, so the wait lasts until it shows and contains the forward
    // option.
    AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.forward_mail_container) != null);
    ShadowDialog.getLatestDialog().findViewById(R.id.forward_mail_container).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ForwardViaEmailActivity forward = AppDriver.next(detail, ForwardViaEmailActivity.class);
    assertEquals("Eli Park", ((EditText) forward.findViewById(R.id.email_input_subject)).getText().toString());

    // An invalid address is refused and nothing is sent.
    ((EditText) forward.findViewById(R.id.email_input)).setText("boss@");
    ((EditText) forward.findViewById(R.id.forward_message_input)).setText("Please handle this one");
    forward.findViewById(R.id.forward_email_submit_btn).performClick();
    assertEquals("Invalid Email Id", ShadowToast.getTextOfLatestToast());
    assertTrue(backend.messages.forwards.isEmpty());

    ((EditText) forward.findViewById(R.id.email_input)).setText("boss@company.example");
    forward.findViewById(R.id.forward_email_submit_btn).performClick();
    AppDriver.waitFor(forward::isFinishing);
    assertEquals("Email Forwarded Successfully", ShadowToast.getTextOfLatestToast());
    JSONObject sent = backend.messages.forwards.get(0);
    // The email field is a JSON array holding the single recipient.
    assertEquals("[\"boss@company.example\"]", sent.optJSONArray("email").toString());
    assertEquals(delivery.id, sent.optJSONArray("interactions").optJSONObject(0).optString("interactionId"));
    // Forwarding also adds a note labelled "Forward Note" to the message on the backend.
    assertEquals("Forward Note", delivery.notes.get(0).optString("label"));

    // Share: the message goes to a teammate through the contact chooser.
    detail.findViewById(R.id.detailShare).performClick();
    // getNextStartedActivity takes the share intent off the queue of started activities.
    Intent share = shadowOf(detail).getNextStartedActivity();
    assertEquals(ContactChooserActivity.class.getName(), share.getComponent().getClassName());

    // Turned with the more sheet open, the message comes back without the sheet.
    ActivityController<MessageDetailActivityNew> turned = Robolectric.buildActivity(MessageDetailActivityNew.class, detail.getIntent()).setup();
    AppDriver.waitFor(() -> page(turned.get()) != null);
    turned.get().findViewById(R.id.detailMore).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    turned.recreate();
    AppDriver.waitFor(() -> page(turned.get()) != null);
    // After the rebuild, no DialogFragment is attached, so the more sheet is not restored.
    assertTrue(turned.get().getSupportFragmentManager().getFragments().stream().noneMatch(DialogFragment.class::isInstance));
  }

  @Test
  public void aReminderIsSetNotifiedAndMarkedDone() throws Exception {
    MessageDetailActivityNew detail = openMessage(1);

    // A time in the past is refused.
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    pickReminderTime(detail, yesterday);
    assertEquals("Choose a time in the future", ShadowToast.getTextOfLatestToast());
    assertTrue(backend.messages.reminders.isEmpty());

    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // Tomorrow at 09:00 lies in the future whatever time the test runs.
    tomorrow.set(Calendar.HOUR_OF_DAY, 9);
    tomorrow.set(Calendar.MINUTE, 0);
    pickReminderTime(detail, tomorrow);
    AppDriver.waitFor(() -> "Reminder set Successfully".equals(ShadowToast.getTextOfLatestToast()));
    JSONObject reminder = backend.messages.reminders.get(0);
    assertEquals(quote.id, reminder.getJSONObject("meta").getJSONObject("ref").getString("typeId"));
    // Times are compared in whole minutes, because the pickers set only the hour and minute while
    // the Calendar keeps the current seconds. For example, a reminder time of 09:00:00.000 and a
    // Calendar time of 09:00:37.412 both divide by 60_000 to the same minute.
    assertEquals(tomorrow.getTimeInMillis() / 60_000, reminder.getLong("time") / 60_000);
    AppDriver.waitFor(() -> detail.findViewById(R.id.detailMarkDone).getVisibility() == View.VISIBLE);

    // When it comes due, the reminder service's push shows it; dismissing it forgets it.
    Application app = RuntimeEnvironment.getApplication();
    Bundle message = new Bundle();
    message.putString("from", "1234567890");
    message.putString("data", backend.messages.reminderPush(reminder.getString("id")));
    Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification shown = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Reminder: Dana Fox", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Please send the quote", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The notification's delete intent is handed to the receiver, as it would be when the
    // notification is dismissed.
    new RemainderNotificationReceiver().onReceive(app, shadowOf(shown.deleteIntent).getSavedIntent());
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    // The stored preference of reminder notifications must no longer contain this reminder's id.
    assertTrue(!new PreferenceStore(app).getPreferences().getString("remainder_notification", "").contains(reminder.getString("id")));

    // Mark done, the first tap once it shows: confirmed, told to the server, and the button goes.
    AppDriver.waitFor(() -> detail.findViewById(R.id.detailMarkDone).getVisibility() == View.VISIBLE);
    detail.findViewById(R.id.detailMarkDone).performClick();
    // The confirmation is the latest dialog, cast to AlertDialog so its buttons can be reached.
    AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(confirm.isShowing());
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Waits for the backend's reminder to be marked COMPLETED and for the mark-done button to be
    // gone.
    AppDriver.waitFor(() -> "COMPLETED".equals(reminder.optString("status"))
        && detail.findViewById(R.id.detailMarkDone).getVisibility() == View.GONE);
  }

  /** The view of the page shown (ViewPager2 tags its fragments "f" + item id). */
  static View page(MessageDetailActivityNew detail) {
    Fragment shown = detail.getSupportFragmentManager().findFragmentByTag("f" + detail.pagerAdapter.getItemId(detail.pager.getCurrentItem()));
    // The result is null while the current item's fragment is not yet attached; callers wait on
    // that.
    return shown == null ? null : shown.getView();
  }

  /** Snooze, then the date and the time in the pickers that it opens. */
  private static void pickReminderTime(MessageDetailActivityNew detail, Calendar time) {
    // Snooze opens the date picker, and confirming the date opens the time picker. Idling after
    // each confirm lets the next dialog show.
    detail.findViewById(R.id.detailSnooze).performClick();
    DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
    date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
    clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The phone's media player reading a recording: its length when the URL serves audio. */
  private static ShadowMediaPlayer.MediaInfo readAudio(DataSource source) {
    try {
      // Reflection reads DataSource's private "dataSource" field, which holds the URL string given
      // to the player.
      Field url = DataSource.class.getDeclaredField("dataSource");
      url.setAccessible(true);
      HttpURLConnection connection = (HttpURLConnection) new URL((String) url.get(source)).openConnection();
      // Audio is recognised by a 200 response whose content type starts with "audio/".
      boolean audio = connection.getResponseCode() == 200 && connection.getContentType().startsWith("audio/");
      // Audio yields media info of 1000 ms with no preparation delay; any other response yields
      // null.
      return audio ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
    } catch (Exception e) {
      // Any failure while fetching fails the test with the cause attached.
      throw new AssertionError(e);
    }
  }

  /**
   * Walks the group depth-first and collects the text of every TextView, including subclasses, in
   * child order, recursing into nested groups.
   */
  static List<String> texts(ViewGroup group) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof ViewGroup) {
        texts.addAll(texts((ViewGroup) child));
      } else if (child instanceof android.widget.TextView) {
        texts.add(((android.widget.TextView) child).getText().toString());
      }
    }
    return texts;
  }
}
