/*
 * Checks chat file transfer against the BackendStandIn's chat and file services. Files are written
 * to the cache directory, and pickAndSend simulates the picker result, taps each file in the
 * attachment strip, presses Send and runs the upload service by hand, since Robolectric does not
 * run it itself. One test sends two PNGs and fetches the second back through the viewer's link.
 * Another sends a file whose extension has no MIME type and expects a local cancellation
 * broadcast. A third starts the service with a null intent.
 */
package com.dalsanix.anywhereworks.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ImageDetailActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import server.BackendStandIn;

/** Files in a chat: images picked, uploaded through the file service, sent and opened in the viewer; a file of no known type. */
@RunWith(AppTestRunner.class)
public class FileUploaderServiceTest {
  /**
   * bob is kept so that the messages addressed to him can be read.
   */
  private BackendStandIn backend;
  private BackendStandIn.User bob;

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    Application app = RuntimeEnvironment.getApplication();
    // Sets a fixed ANDROID_ID in the secure settings before any login.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d7e41");
    // The phone's table of file types.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    backend.stop();
  }

  @Test
  public void twoPickedImagesAreUploadedSentAndOpenInTheViewer() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Different contents and lengths (7 and 8 bytes), so the viewer check can tell which file was
    // served.
    byte[] whiteboard = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    byte[] team = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6, 7};
    Uri first = file(app, "whiteboard.png", whiteboard);
    Uri second = file(app, "team.png", team);
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    // Waits for a frame from Ann's socket, so that the chat connection is up before anything is
    // sent.
    AppDriver.waitFor(() -> frames() > 0);
    ChatActivity chat = AppDriver.chatWith(home, "Bob Ray");

    pickAndSend(chat, first, second);
    AppDriver.waitFor(() -> received().size() == 2);
    // Bob receives both files, in the order they were picked.
    assertEquals(List.of("whiteboard.png", "team.png"), received());
    AppDriver.waitFor(() -> fileRows(chat).size() == 2);

    // Scrolling to the top and idling lays out row 0; fileRows sees only rows that are attached
    // and shown.
    chat.fileRecycler.scrollToPosition(0);
    shadowOf(Looper.getMainLooper()).idle();
    fileRows(chat).get(0).findViewById(R.id.attachment_preview).performClick();
    ImageDetailActivity viewer = AppDriver.next(chat, ImageDetailActivity.class);
    // The viewer is given a file_url. Reading it must return team.png's exact bytes, which shows
    // that the upload stored the content and that the link serves it.
    String link = viewer.getIntent().getStringExtra("file_url");
    try (InputStream in = new URL(link).openStream()) {
      assertArrayEquals(team, in.readAllBytes());
    }
  }

  @Test
  public void aFileOfNoKnownTypeIsCalledOffWithItsReason() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Only three bytes, and an extension missing from the MIME map.
    Uri notes = file(app, "notes.qqq", new byte[] {1, 2, 3});
    List<String> reasons = new ArrayList<>();
    // Registered before the send, so the cancellation broadcast cannot be missed.
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        reasons.add(intent.getStringExtra("reason"));
      }
    }, new IntentFilter("action_upload_cancelled"));
    NavigationActivity home = AppDriver.logInToHome("ann@company.example", "pass1234");
    AppDriver.waitFor(() -> frames() > 0);
    pickAndSend(AppDriver.chatWith(home, "Bob Ray"), notes);
    AppDriver.waitFor(() -> !reasons.isEmpty());
    // Exactly one cancellation, with this reason.
    assertEquals(List.of("Unsupported File"), reasons);
    // Nothing reached the backend's file store.
    assertTrue(backend.chat.files().isEmpty());
  }

  @Test
  public void aRestartWithNoIntentAfterTheProcessWasKilledStopsTheService() throws Exception {
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // A sticky service comes back with a null intent when the system restarts it.
    FileUploaderService service = Robolectric.buildService(FileUploaderService.class).create().get();
    // With a null intent, the service stops itself and returns START_NOT_STICKY, so the system
    // does not restart it again.
    assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  /** The attach button asks another app for files, which gives these; each is tapped in the strip, then Send, then the upload service runs. */
  private static void pickAndSend(ChatActivity chat, Uri... files) {
    chat.findViewById(R.id.chatAttachButton).performClick();
    // The picker request the attach button started; the result below answers it.
    Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
    Intent picked = new Intent();
    // The first Uri starts the ClipData and the rest are added as items, so at least one file must
    // be given.
    ClipData clip = ClipData.newRawUri("files", files[0]);
    for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(files[i]));
    picked.setClipData(clip);
    // Delivers the picked files as the picker's OK result; idling lets the strip fill before the
    // taps.
    shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, picked);
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView strip = chat.findViewById(R.id.chatAttachmentList);
    // Each strip row is selected with real touch events (see tap), in the order picked.
    for (int i = 0; i < files.length; i++) tap(strip, i);
    chat.findViewById(R.id.chatSendButton).performClick();

    Application app = RuntimeEnvironment.getApplication();
    // Other services may have been started too, so started services are skipped until the
    // FileUploaderService intent is found.
    Intent upload = shadowOf(app).getNextStartedService();
    while (!FileUploaderService.class.getName().equals(upload.getComponent().getClassName())) {
      upload = shadowOf(app).getNextStartedService();
    }
    // Robolectric does not run started services, so the service is built with the captured intent
    // and onStartCommand is called once.
    Robolectric.buildService(FileUploaderService.class, upload).create().startCommand(0, 1);
  }

  /**
   * Writes the bytes under the cache directory, replacing any earlier file with the same name, and
   * returns a file Uri for it.
   */
  private static Uri file(Application app, String name, byte[] bytes) throws Exception {
    File file = new File(app.getCacheDir(), name);
    Files.write(file.toPath(), bytes);
    return Uri.fromFile(file);
  }

  /** A finger's tap on the row at position. */
  private static void tap(RecyclerView list, int position) {
    // The row must be laid out, or findViewByPosition returns null. Its centre is computed in the
    // list's own coordinates.
    View row = list.getLayoutManager().findViewByPosition(position);
    float x = row.getLeft() + row.getWidth() / 2f;
    float y = row.getTop() + row.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    // DOWN and then UP 50 ms later at the same point, a short tap rather than a long press; the
    // looper is idled so that the click handling runs.
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Only attached chat rows whose attachment preview exists and is shown count as file rows.
   */
  private List<View> fileRows(ChatActivity chat) {
    List<View> rows = new ArrayList<>();
    for (int i = 0; i < chat.fileRecycler.getChildCount(); i++) {
      View row = chat.fileRecycler.getChildAt(i);
      if (row.findViewById(R.id.attachment_preview) != null && row.findViewById(R.id.attachment_preview).isShown()) rows.add(row);
    }
    return rows;
  }

  /**
   * Checked exceptions from the backend become AssertionError, so this can serve as a waitFor
   * condition.
   */
  private int frames() {
    try {
      return backend.socket.framesFrom(backend.user("ann@company.example")).size();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** The names of the files Bob received. */
  private List<String> received() {
    try {
      List<String> names = new ArrayList<>();
      // Keeps only file-transfer messages and collects their file names in message order.
      for (JSONObject message : backend.chat.messagesTo(bob.id)) {
        if (message.getString("msgType").equals("file-transfer")) names.add(message.getJSONObject("msg").getString("fileName"));
      }
      return names;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
