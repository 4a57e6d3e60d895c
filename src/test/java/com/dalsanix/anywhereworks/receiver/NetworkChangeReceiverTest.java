/*
 * Sends the connectivity broadcast twice to check the receiver's rule. First it goes out while a
 * network is active, and the queued download survives. Then the active network info is set to null
 * and the broadcast is sent again; the download is then gone from DownloadManager and from the
 * app's DownloadIdStore list.
 */
package com.dalsanix.anywhereworks.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import app.util2.FileUtils;
import com.dalsanix.anywhereworks.AppTestRunner;
import download.DownloadIdStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Losing the network cancels the downloads the app queued; while online they stay. */
@RunWith(AppTestRunner.class)
public class NetworkChangeReceiverTest {

  @Test
  public void goingOfflineCancelsQueuedDownloads() {
    Application app = RuntimeEnvironment.getApplication();
    DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // Queues the download through DownloadManager and records its id in DownloadIdStore, which is
    // read on the next line.
    FileUtils.startDownload(app, "https://files.company.example/report.pdf", "report.pdf", FileUtils.FileType.DOC_TYPE, 2);
    long id = DownloadIdStore.getPendingIds().get(0);
    // The system tells each change of the network to the receiver that the app registers at its start.
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    // With Robolectric's default active network, the change does nothing: the download row is
    // still there.
    assertEquals(1, count(downloads, id));

    // A null active network means the device is offline.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    app.sendBroadcast(change);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, count(downloads, id));
    // The app's own list of pending ids is emptied as well.
    assertEquals(0, DownloadIdStore.getPendingIds().size());
  }

  /**
   * Counts the DownloadManager rows with this id: 1 while the download is queued, 0 once it is
   * removed. The try-with-resources closes the cursor.
   */
  private static int count(DownloadManager downloads, long id) {
    try (Cursor cursor = downloads.query(new DownloadManager.Query().setFilterById(id))) {
      return cursor.getCount();
    }
  }
}
