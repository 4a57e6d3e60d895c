package com.dalsanix.anywhereworks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util2.FileUploader;
import com.dalsanix.anywhereworks.AppTestRunner;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Uploading a shared file without a network: the upload is called off with its reason and the service stops. */
@RunWith(AppTestRunner.class)
public class FileUploaderServiceTest {

  private ServiceController<FileUploaderService> controller;

  @After
  public void stopService() {
    if (controller != null) controller.destroy();
  }

  @Test
  public void anUploadWithoutNetworkIsCalledOffWithItsReason() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
    File file = new File(app.getCacheDir(), "minutes.txt");
    try (FileWriter writer = new FileWriter(file)) {
      writer.write("Minutes of the team call");
    }
    List<Intent> cancelled = new ArrayList<>();
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        cancelled.add(intent);
      }
    }, new IntentFilter("action_upload_cancelled"));
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

    Intent upload = new Intent(app, FileUploaderService.class)
        .putExtra("is_aw_file", "uploading_aw_file")
        .putExtra("file_upload_type", FileUploader.AccessLevel.ACCOUNT_ACCESS)
        .putStringArrayListExtra("file_uris", new ArrayList<>(Collections.singletonList(Uri.fromFile(file).toString())))
        .putExtra("sender_name", "Ann Lee");
    controller = Robolectric.buildService(FileUploaderService.class, upload).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, cancelled.size());
    assertEquals("Uploading file failed", cancelled.get(0).getStringExtra("reason"));
    assertTrue(shadowOf(controller.get()).isStoppedBySelf());
  }
}
