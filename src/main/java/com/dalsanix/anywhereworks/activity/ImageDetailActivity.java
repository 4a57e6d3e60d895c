/*
 * Shows one image full screen in a zoomable PhotoView and lets the user download it, forward it to
 * chosen contacts, or share its URL with another app. onCreate copies every input from the
 * launching Intent's extras into fields, and the click handler, the result handler and the
 * download path all read those fields later. Forwarding opens ContactChooserActivity with request
 * code 991, and its result goes out through one of three send paths, picked by whether a
 * FileTransferMessageJDO extra was given and by the file_type extra. Downloading needs an active
 * network and, below Android Q, storage permissions requested with code 990;
 * onRequestPermissionsResult calls startDownload again once they are granted.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.media.NetworkUtils;
import app.util2.AnalyticsHelper;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.FileUploader;
import app.util2.FileUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatImageView menuButton, backButton, downloadButton;
    RelativeLayout menuLayout;
    TextView forwardButton, externalShareButton;
    SharedPreferences prefs;

    /**
     * Set once in onCreate from Intent extras and null when the matching extra is absent;
     * imageDetails and userId are read only when the image_details extra exists.
     */
    String fileUrl, fileName, imageDetails;
    String userId, thumbnailUrl, downloadLink;
    String fileType;

    PhotoView photoView;
    /**
     * When present, a forward grants the chosen entities access to this existing file through
     * FileSendTask, instead of sending imageDetails.
     */
    FileTransferMessageJDO fileJdo;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        this.photoView = findViewById(R.id.image_detail);
        this.menuButton = findViewById(R.id.menu_button);
        this.backButton = findViewById(R.id.back_button);
        this.downloadButton = findViewById(R.id.image_download);
        this.menuLayout = findViewById(R.id.forward_layout);
        this.forwardButton = findViewById(R.id.forward_button);
        this.externalShareButton = findViewById(R.id.external_share_button);

        // Supplies the sender's first and last name when a forwarded file message is built.
        this.prefs = new PreferenceStore(this).getPreferences();

        this.menuButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.menuLayout.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        this.externalShareButton.setOnClickListener(this);

        this.fileName = getIntent().getStringExtra("file_name");
        this.fileUrl = getIntent().getStringExtra("file_url");
        this.thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        this.downloadLink = getIntent().getStringExtra("file_download_link");
        this.fileType = getIntent().getStringExtra("file_type");
        this.fileJdo = getIntent().getParcelableExtra("file_jdo");

        // Without the image_details extra the menu button is hidden, so neither forwarding nor
        // external sharing can be opened, and onActivityResult would send nothing anyway because
        // it requires imageDetails.
        if (getIntent().hasExtra("image_details")) {
            this.imageDetails = getIntent().getStringExtra("image_details");
            this.userId = getIntent().getStringExtra("user_id");
        } else {
            this.menuButton.setVisibility(View.GONE);
        }

        // Raises PhotoView's maximum zoom scale to 13.
        this.photoView.setMaximumScale(13);

        // Glide shows the thumbnail request's result while the full image loads; only the full
        // image URL is passed through NetworkUtils.buildAuthUrl.
        RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(this)
                .load(thumbnailUrl);
        Glide.with(this)
                .load(NetworkUtils.buildAuthUrl(this, fileUrl, 2))
                .thumbnail(thumbnailRequest)
                .into(this.photoView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_button:
                // getActiveNetworkInfo returns null when no network is active, so both the null
                // check and isConnected are needed before the menu opens.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                boolean isConnected = false;
                if (netInfo != null && netInfo.isConnected())
                    isConnected = true;
                if (isConnected) {
                    this.menuLayout.setVisibility(View.VISIBLE);
                } else {
                    CallDialogs.showToast(this, "There is no internet connection");
                }
                break;
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.image_download:
                startDownload();
                break;
            // Tapping the menu's own layout dismisses it.
            case R.id.forward_layout:
                this.menuLayout.setVisibility(View.GONE);
                break;
            case R.id.forward_button:
                this.menuLayout.setVisibility(View.GONE);
                // The chosen entities come back to onActivityResult under request code 991.
                Intent viewContactsIntent = new Intent(this, ContactChooserActivity.class).putExtra("user_id", userId).putExtra("file_url", fileUrl);
                startActivityForResult(viewContactsIntent, 991);
                overridePendingTransition(R.anim.top_to_bottom_in, R.anim.hold);
                break;

            case R.id.external_share_button: {
                menuLayout.setVisibility(View.GONE);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Only the URL text is shared, not the image bytes.
                sendIntent.putExtra(Intent.EXTRA_TEXT, fileUrl);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Choose  app"));
                // The analytics event is logged once the chooser is launched, whether or not the
                // user picks an app.
                HashMap<String, String> parameters = new AnalyticsHelper(this).getEventParams();
                new AnalyticsHelper(this).logEvent("File External Share", parameters);
                break;
            }

        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is same as what is passed in this case
        if (requestCode == 991 && resultCode == RESULT_OK) {
            // Nothing is sent unless the chooser returned an entity_list and this screen received
            // image_details.
            if (data != null && data.hasExtra("entity_list")) {
                ArrayList<EntityJDO> entities = data.getParcelableArrayListExtra("entity_list");
                if (entities != null && this.imageDetails != null) {
                    try {
                        // Three paths: with fileJdo, FileSendTask grants access and then posts;
                        // with file_type "link", imageDetails is sent as a plain chat message to
                        // each entity; otherwise imageDetails is parsed as a JSON file object and
                        // sent to all entities at once.
                        if (this.fileJdo != null) {
                            FileSendTask fileSendTask = new FileSendTask(this.fileJdo, entities);
                            fileSendTask.execute();
                        } else {
                            if ("link".equals(fileType)) {
                                for (EntityJDO entity : entities) {
                                    new ChatUtils().createChatMessage(this, this.imageDetails, entity, "chat", null, null, null);
                                }
                            } else {
                                // Throws JSONException when imageDetails is not a JSON object or
                                // has no fileName, which lands in the catch below and skips the
                                // toast.
                                JSONObject fileObj = new JSONObject(imageDetails);
                                // For first_name "Ann" and last_name "Lee" this gives "Ann Lee",
                                // and the message text becomes "Ann Lee has sent a file : "
                                // followed by the file name.
                                String from = prefs.getString("first_name", "") + " "
                                        + prefs.getString("last_name", "");
                                fileObj.put("from", from);
                                String chatMessageObjStr = from + " has sent a file : " + fileObj.getString("fileName");
                                fileObj.put("chatMessageObjStr", chatMessageObjStr);
                                new ChatUtils().createFileTransferMessages(this, entities, fileObj.toString(), null, null, null, true);
                            }
                        }
                        // Shown as soon as sending is queued, before any result; FileSendTask
                        // reports a failed access update with its own toast.
                        CallDialogs.showToast(this, "Sending...");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Downloads the image through FileUtils.startDownload after checking for a network, asking for
     * storage permissions first only on Android M through P.
     */
    public final void startDownload() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isConnected = false;
        if (netInfo != null && netInfo.isConnected())
            isConnected = true;
        if (isConnected) {
            boolean isGranted = true;
            // On Q and above the download starts with no permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CallDialogs.showToast(this, "Download started...");
                FileUtils.startDownload(this, downloadLink, fileName, FileUtils.FileType.IMAGE_TYPE, 2);
            } else {
                // Below M, permissions are granted at install time, so isGranted stays true and
                // the download starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The download is deferred here; onRequestPermissionsResult with code 990
                        // calls startDownload again once every permission is granted.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 990);
                        isGranted = false;
                    }
                }
                if (isGranted) {
                    CallDialogs.showToast(this, "Download started...");
                    FileUtils.startDownload(this, downloadLink, fileName, FileUtils.FileType.IMAGE_TYPE, 2);
                }
            }
        } else {
            CallDialogs.showToast(this, "There is no internet connection");
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The download restarts only if every result is granted. An empty grantResults array
        // (request cancelled) leaves allowed false.
        if (requestCode == 990) {
            boolean allowed = grantResults.length > 0;
            for (int res : grantResults) {
                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
            }
            if (allowed) {
                startDownload();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finish so the closing screen uses these enter and exit animations.
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Grants the chosen entities access to the file in the background, then, on the main thread,
     * builds a file message from the FileTransferMessageJDO and sends it to all of them.
     */
    private final class FileSendTask extends AsyncTask<Void, Void, Boolean> {
        List<EntityJDO> entities;
        FileTransferMessageJDO fileMessage;

        public FileSendTask(FileTransferMessageJDO fileMessage, ArrayList<EntityJDO> entities) {
            this.entities = entities;
            this.fileMessage = fileMessage;
        }

        @Override
        protected Boolean doInBackground(Void... replyData) {
            FileUploader uploader = new FileUploader(ImageDetailActivity.this);
            // The access update covers just this one file id.
            return uploader.updateFileAccess(Collections.singletonList(this.fileMessage.getFileId()), this.entities);
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (status) {
                try {
                    String chatMessageObjStr;
                    String from = prefs.getString("first_name", "") + " "
                            + prefs.getString("last_name", "");
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("fileLink", fileMessage.getFileLink());
                    fileObj.put("fileName", fileMessage.getFileName());
                    fileObj.put("contentType", fileMessage.getFileContentType());
                    fileObj.put("size", fileMessage.getFileSize());
                    // thumbnail and imageInfo are added only when non-empty; a fileInfo that is
                    // not a JSON object string throws JSONException and nothing is sent.
                    if (!TextUtils.isEmpty(this.fileMessage.getThumbnail())) {
                        fileObj.put("thumbnail", fileMessage.getThumbnail());
                    }
                    if (!TextUtils.isEmpty(fileMessage.getFileInfo())) {
                        fileObj.put("imageInfo", new JSONObject(fileMessage.getFileInfo()));
                    }
                    fileObj.put("downloadLink", fileMessage.getDownloadLink());
                    fileObj.put("fileId", fileMessage.getFileId());
                    fileObj.put("from", from);
                    chatMessageObjStr = from + " has sent a file : " + fileMessage.getFileName();
                    fileObj.put("chatMessageObjStr", chatMessageObjStr);
                    new ChatUtils().createFileTransferMessages(ImageDetailActivity.this, this.entities, fileObj.toString(), null, null, null, true);
                } catch (JSONException e1) {
                    // A JSON failure is reported through SentryReporting and printed, with no
                    // toast to the user.
                    SentryReporting.Companion.captureException(e1);
                    e1.printStackTrace();
                }
            } else {
                CallDialogs.showToast(ImageDetailActivity.this, "Sending failed !");
            }
        }
    }
}
