/*
 * Drives the share screen the way another app would, first with a text and then with an image sent
 * by ACTION_SEND intents, and checks what the backend holds for each target. Setup registers two
 * users in one account, a collab with both as members, and a phone line. The test logs in as the
 * first user and waits for socket traffic before sharing. The text goes straight to a ChatActivity
 * for the chosen person. The image needs a provider for its content URI, a media permission grant
 * and a manual run of the upload service, which Robolectric only records as started.
 */
package com.dalsanix.anywhereworks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.dalsanix.anywhereworks.AppDriver;
import com.dalsanix.anywhereworks.AppTestRunner;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import server.BackendStandIn;

/** Sharing into the app from another app: a text to a teammate, an image to a collab. */
@RunWith(AppTestRunner.class)
public class NativeShareActivityTest {
  /**
   * These bytes are only the content the gallery URI hands out; the test later compares their
   * count, 7, with the fileSize the backend stores.
   */
  private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 9, 8, 7};
  private BackendStandIn backend;
  private BackendStandIn.User bob;
  /**
   * Id returned by addCollab, used as the message target when checking what the image share
   * delivered.
   */
  private String launch;

  /** Another app's files (a gallery): one photo, whose bytes the phone hands over. */
  public static final class Gallery extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/png"; }
    /**
     * Returns one row with a display name and the byte count of PHOTO whatever the uri or
     * projection, so a reader of OpenableColumns sees harbour.png of 7 bytes.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
      cursor.addRow(new Object[] {"harbour.png", PHOTO.length});
      return cursor;
    }
    /**
     * Writes are not supported here: insert yields null, and delete and update report zero rows.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Before
  public void startBackend() throws Exception {
    backend = AppDriver.startBackend();
    // Puts a fixed device id into secure settings before any login, so code reading ANDROID_ID
    // under Robolectric gets a value.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d7e41");
    BackendStandIn.User ann = backend.addUser("ann@company.example", "pass1234", "Ann", "Lee", "brand-us", "ACC1");
    bob = backend.addUser("bob@company.example", "pass5678", "Bob", "Ray", "brand-us", "ACC1");
    // The returned collab id is kept in launch, and both users are members, so the logged-in user
    // can pick it in the share list.
    launch = backend.addCollab("ACC1", "Launch", false, ann, bob);
    backend.addPhoneLine("ACC1", "5550100");
  }

  @After
  public void stopBackend() {
    // Each test starts its own backend in startBackend, and JUnit runs this after every test, even
    // a failed one.
    backend.stop();
  }

  @Test
  public void aTextGoesToATeammateAndAnImageToACollab() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppDriver.logInToHome("ann@company.example", "pass1234");
    // Waits until the backend has seen at least one socket frame from the logged-in user, so
    // sharing begins after the app is talking to it.
    AppDriver.waitFor(() -> frames() > 0);

    // Another app shares a text; Bob is chosen.
    NativeShareActivity share = Robolectric.buildActivity(NativeShareActivity.class, new Intent(Intent.ACTION_SEND)
        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Notes from the call: we ship on Friday")).setup().get();
    // Send with nobody chosen yet: nothing goes out.
    AppDriver.waitFor(() -> AppDriver.findText(share.findViewById(android.R.id.content), "Bob Ray") != null);
    // Send is pressed before any row is chosen; no started activity and no message for the
    // teammate show that an empty selection sends nothing.
    share.findViewById(R.id.send_button).performClick();
    assertEquals(null, shadowOf(share).peekNextStartedActivity());
    assertTrue(received(bob.id).isEmpty());
    choose(share, "Bob Ray");
    share.findViewById(R.id.send_button).performClick();
    // The chosen person's chat opens next, titled with the full name, and the backend then holds
    // the text under type chat.
    ChatActivity chat = AppDriver.next(share, ChatActivity.class);
    assertEquals("Bob Ray", ((TextView) chat.findViewById(R.id.chatTitle)).getText().toString());
    AppDriver.waitFor(() -> received(bob.id).equals(List.of("chat: Notes from the call: we ship on Friday")));

    // A gallery shares a photo; the collab is chosen, and the app asks for the media permissions first.
    ProviderInfo gallery = new ProviderInfo();
    // Registers Gallery under the authority of the shared URI, so the app's resolver queries reach
    // it for the file's name and size.
    gallery.authority = "com.example.gallery";
    gallery.packageName = "com.example.gallery";
    gallery.name = Gallery.class.getName();
    Robolectric.buildContentProvider(Gallery.class).create(gallery);
    Uri harbour = Uri.parse("content://com.example.gallery/photos/7");
    // Supplies the bytes when the app opens the URI; a new stream per call means every read starts
    // at the first byte.
    shadowOf(app.getContentResolver()).registerInputStreamSupplier(harbour, () -> new ByteArrayInputStream(PHOTO));
    NativeShareActivity photo = Robolectric.buildActivity(NativeShareActivity.class, new Intent(Intent.ACTION_SEND)
        .setType("image/png").putExtra(Intent.EXTRA_STREAM, harbour)).setup().get();
    choose(photo, "Launch");
    // With a file to send, pressing send first asks for the three media read permissions under
    // request code 10001.
    photo.findViewById(R.id.send_button).performClick();
    String[] media = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    assertEquals(10001, shadowOf(photo).getLastRequestedPermission().requestCode);
    // Robolectric shows no permission dialog, so the grant is recorded on the application and the
    // result callback is called directly with the same code and three grants.
    shadowOf(app).grantPermissions(media);
    photo.onRequestPermissionsResult(10001, media, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    assertEquals("Upload Started", ShadowToast.getTextOfLatestToast());
    // Other services may have been started earlier, so recorded intents are skipped until the one
    // for FileUploaderService; if that was never started, the test fails here.
    Intent upload = shadowOf(app).getNextStartedService();
    while (!FileUploaderService.class.getName().equals(upload.getComponent().getClassName())) {
      upload = shadowOf(app).getNextStartedService();
    }
    // The upload service is built from its recorded intent and run once with startId 1, which
    // performs the upload the backend then shows.
    Robolectric.buildService(FileUploaderService.class, upload).create().startCommand(0, 1);
    AppDriver.waitFor(() -> received(launch).size() == 1);
    // The file message's name begins with sharedfile_, and the first file record on the backend
    // carries the 7-byte size.
    assertTrue(received(launch).get(0).startsWith("file-transfer: sharedfile_"));
    assertEquals(PHOTO.length, backend.chat.files().get(0).getInt("fileSize"));
  }

  /** Taps a person or collab in the share screen's list once it is loaded. */
  private static void choose(NativeShareActivity share, String name) {
    // A one-element array lets the lambda store the row it finds, since a lambda can only capture
    // effectively final locals.
    View[] row = new View[1];
    AppDriver.waitFor(() -> (row[0] = AppDriver.findText(share.findViewById(android.R.id.content), name)) != null);
    row[0].performClick();
  }

  /**
   * Counts the socket frames the backend has received from the logged-in user; checked exceptions
   * become AssertionError so this can serve inside a waitFor condition.
   */
  private int frames() {
    try {
      return backend.socket.framesFrom(backend.user("ann@company.example")).size();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** What the backend holds for a user or collab: "type: text" (a file's name for a file). */
  private List<String> received(String to) {
    try {
      List<String> found = new ArrayList<>();
      for (JSONObject message : backend.chat.messagesTo(to)) {
        // For example, a chat message with text "hi" becomes "chat: hi", while a file-transfer
        // becomes "file-transfer: " followed by msg.fileName.
        String type = message.getString("msgType");
        found.add(type + ": " + (type.equals("file-transfer") ? message.getJSONObject("msg").getString("fileName") : message.getString("text")));
      }
      return found;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
