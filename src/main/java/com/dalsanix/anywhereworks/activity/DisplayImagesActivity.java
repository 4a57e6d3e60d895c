/*
 * Shows a list of image attachments passed in the intent in a swipeable pager and downloads the
 * image currently on screen. An item is treated as a feed attachment if it is a FeedsAttachmentJDO
 * and otherwise as a notes attachment. Its link is turned into an authorized URL whose mode, 1 or
 * 2, follows is_aw_file. A download checks connectivity first. On older Android versions it may
 * request storage permissions under request code 990, and a grant for that code repeats the save.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import app.adapter.AttachmentPagerAdapter;
import app.media.NetworkUtils;
import app.util2.CallDialogs;
import app.util2.FileUtils;

import java.util.ArrayList;

public class DisplayImagesActivity extends AppCompatActivity {

    /**
     * Items may be FeedsAttachmentJDO or NotesAttachmentJDO; the save code casts every item that
     * is not a feed attachment to NotesAttachmentJDO.
     */
    ArrayList<Object> attachments;
    CustomViewPager viewPager;
    private boolean isAwFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images);
        viewPager = findViewById(R.id.view_pager);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("attachment_list")) {
                isAwFile = intent.getBooleanExtra("is_aw_file", false);
                attachments = (ArrayList<Object>) intent.getSerializableExtra("attachment_list");
                if (attachments != null) {
                    AttachmentPagerAdapter adapter = new AttachmentPagerAdapter(this, attachments, isAwFile);
                    viewPager.setAdapter(adapter);
                    // Swiping is enabled only with two or more attachments, so a single image or
                    // an empty list stays fixed.
                    viewPager.setScrollable(attachments.size() > 1);
                }
            }
        }

        findViewById(R.id.download_icon).setOnClickListener(v -> {
            DisplayImagesActivity.this.downloadCurrentImage();
        });

        findViewById(R.id.back_icon).setOnClickListener(v -> {
            DisplayImagesActivity.this.finish();
            DisplayImagesActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
    }

    /**
     * The saved item is the pager's current position, so the image on screen is the one
     * downloaded. The file is named after the clock in milliseconds, so a reading of 12345 gives
     * "12345.jpeg".
     */
    private void saveImage() {
        String filename = System.currentTimeMillis() + ".jpeg";
        String finalUrl;
        if (attachments.get(viewPager.getCurrentItem()) instanceof FeedsAttachmentJDO) {
            finalUrl = NetworkUtils.buildAuthUrl(DisplayImagesActivity.this, ((FeedsAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getLink(), isAwFile ? 1 : 2);
        } else {
            finalUrl = NetworkUtils.buildAuthUrl(DisplayImagesActivity.this, ((NotesAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getFileUrl(), isAwFile ? 1 : 2);
        }
        // A null or empty authorized URL skips the download silently, with no toast.
        if (finalUrl != null && !finalUrl.isEmpty()) {
            CallDialogs.showToast(DisplayImagesActivity.this, "Download started...");
            FileUtils.startDownload(DisplayImagesActivity.this, finalUrl, filename, FileUtils.FileType.IMAGE_TYPE, isAwFile ? 1 : 2);
        }
    }

    /**
     * Offline, only a toast is shown. Online, Android Q and later save at once, while older
     * versions save only if the needed permissions are already granted. Otherwise the save waits
     * for onRequestPermissionsResult.
     */
    public void downloadCurrentImage() {
        boolean isConnected;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            boolean permissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImage();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}, 990);
                        permissionGranted = false;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(PERMISSIONS, 990);
                        permissionGranted = false;
                    }
                }

                if (permissionGranted) {
                    saveImage();
                }
            }
        } else {
            CallDialogs.showToast(this, "There is no internet connection");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 990:
                // The result counts as granted only if it is non-empty and has no denial; an empty
                // array, as when the request is interrupted, counts as denied.
                boolean perm = grantResults.length > 0;
                for (int grant : grantResults) {
                    if (grant == PackageManager.PERMISSION_DENIED) perm = false;
                }
                if (perm) {
                    // Repeats the saveImage steps for the item now current, so a swipe made while
                    // the dialog was open changes which image is downloaded.
                    String filename = System.currentTimeMillis() + ".jpeg";
                    String finalUrl;
                    if (attachments.get(viewPager.getCurrentItem()) instanceof FeedsAttachmentJDO) {
                        finalUrl = NetworkUtils.buildAuthUrl(this, ((FeedsAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getLink(), isAwFile ? 1 : 2);
                    } else {
                        finalUrl = NetworkUtils.buildAuthUrl(this, ((NotesAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getFileUrl(), isAwFile ? 1 : 2);
                    }
                    if (finalUrl != null && !finalUrl.isEmpty()) {
                        CallDialogs.showToast(this, "Download started...");
                        FileUtils.startDownload(this, finalUrl, filename, FileUtils.FileType.IMAGE_TYPE, isAwFile ? 1 : 2);
                    }
                } else {
                    CallDialogs.showToast(this, "Permission is not granted");
                }
                break;
            default:
                break;
        }
    }
}
