/*
 * Downloads files into per-type folders and describes shared content. startDownload queues a
 * DownloadManager request that carries a saved bearer token, puts it in a folder chosen by a
 * FileType, and appends the download id to a JSON list saved under CANCELLABLE_DOWNLOADS.
 * getFileType maps a MIME string onto those same FileType values. buildFileMeta gathers a Uri's
 * name, size and MIME type. It tries a content resolver query first, then treats the Uri string as
 * a file path, then falls back to the resolver type and query parameters.
 */
package app.util2;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.FileMetaJDO;

import java.io.File;
import java.util.ArrayList;

import download.DownloadIdStore;
import format.FileNameFormatter;
import com.google.gson.Gson;
import app.text.StringChecks;

public final class FileUtils {

    /**
     * Returns nothing and signals no failure: if the app-specific folder can't be created, it
     * returns before anything is queued.
     */
    public static void startDownload(@NonNull Context context, @NonNull final String fileDownloadURL, @NonNull String fileName, @NonNull FileType fileType, int sessionType) {
        String appName = context.getResources().getString(R.string.app_name);
        // Builds "/<app_name>/<subfolder>", e.g. "/X/Photo" for an image when app_name is X; the
        // leading slash stays in the value reused below.
        StringBuilder folderName = new StringBuilder("/");
        folderName.append(appName);

        switch (fileType) {
            case IMAGE_TYPE:
                folderName.append("/Photo");
                break;
            case VIDEO_TYPE:
                folderName.append("/Video");
                break;
            case AUDIO_TYPE:
                folderName.append("/Audio");
                break;
            case DOC_TYPE:
                folderName.append("/Doc");
                break;
            case UNKNOWN_FILE_TYPE:
                folderName.append("/File");
                break;
        }

        // Lives under the app-specific external files directory and must exist or be creatable,
        // even though the download target is set separately below.
        File folder = new File(context.getExternalFilesDir(null) + folderName.toString());


        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs) return;
        }
        DownloadManager downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(fileDownloadURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String fileDownloadAccessToken;
        // A sessionType of 2 reads file_access_token and any other value reads
        // branding_file_access_token; a missing key gives an empty token, sent as "Bearer ".
        if (sessionType == 2) {
            fileDownloadAccessToken = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("file_access_token", "");
        } else {
            fileDownloadAccessToken = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("branding_file_access_token", "");
        }
        request.addRequestHeader("Authorization", "Bearer " + fileDownloadAccessToken);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true)
                .setTitle(appName + ": " + fileName);

        // On Android Q and later the file goes to the public DCIM directory with subpath separator
        // + folderName + separator + fileName, e.g. "//X/Photo/a.jpg"; earlier versions pass
        // folderName itself as the directory type and fileName as the subpath.
        request.setDestinationInExternalPublicDir(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.DIRECTORY_DCIM : folderName.toString(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? File.separator + folderName + File.separator + fileName : fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // The request is already queued here, so it still runs even if saving its id below fails.
        long downloadId = downloadmanager.enqueue(request);
        PreferenceStore prefsStore = new PreferenceStore(AWApplication.appContext);
        Gson gsonHelper = new Gson();
        String key = "CANCELLABLE_DOWNLOADS";

        // Reads the current ids from DownloadIdStore, appends the new one and writes the whole
        // list back as a JSON array such as [12,57].
        ArrayList<Long> downloadIds = DownloadIdStore.getCancellableDownloads();
        downloadIds.add(downloadId);
        String jsonString = gsonHelper.toJson(downloadIds);
        prefsStore.saveValue(jsonString, key);
    }

    public enum FileType {
        IMAGE_TYPE, VIDEO_TYPE, AUDIO_TYPE, DOC_TYPE, UNKNOWN_FILE_TYPE
    }

    /**
     * Exceptions inside either try block are reported through SentryReporting, and the values
     * gathered so far are kept. Values it can't find come back as a null name or MIME type and a
     * size of 0.
     */
    public static FileMetaJDO buildFileMeta(Context context, Uri uri) {
        FileMetaJDO fileMetaJDO = new FileMetaJDO();
        String fileName = null, mimeType = null;
        // Float.MAX_VALUE marks an unknown size until the second block turns it into 0; because
        // sizes are floats, byte counts above 2^24 can be rounded.
        float fileSize = Float.MAX_VALUE;
        try (Cursor cursor =
                     context.getContentResolver().query(uri, null, null, null, null)) {
            // A null or empty cursor means the resolver can't describe the Uri, so the else branch
            // treats its string as a file path.
            if (cursor != null && cursor.moveToFirst()) {
                // Each column is read only if the provider exposes it, since providers differ in
                // which columns they return.
                if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                if (cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) >= 0) {
                    mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                }
                if (cursor.getColumnIndex(OpenableColumns.SIZE) >= 0) {
                    fileSize = cursor.getFloat(cursor.getColumnIndex(OpenableColumns.SIZE));
                }

                // Falls back to the extension of the DATA column's path, e.g. ".../IMG_1.jpg"
                // gives image/jpeg.
                if (mimeType == null) {
                    if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                        if (fileExtension != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                        }
                    }

                }
            } else {
                String uriString = uri.toString();
                boolean hasWhitespace = false;
                if (!StringChecks.isEmpty(uriString)) {
                    for (int i = 0; i < uriString.length(); i++) {
                        if (Character.isWhitespace(uriString.charAt(i))) {
                            hasWhitespace = true;
                            break;
                        }
                    }
                }
                // Only the Uri used for the extension lookup and the later fallbacks is reparsed
                // without spaces; the File below still uses the original string, so its name keeps
                // any spaces.
                if (hasWhitespace)
                    // Strip spaces so the string can be handled as a URI
                    uri = Uri.parse(uri.toString().replace(" ", ""));

                File file = new File(uriString);
                fileName = file.getName();
                String fExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (fExtension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fExtension);
                }
                // Opens the path as a file Uri to read its size; a missing file throws, and the
                // outer catch reports it with the name and MIME type already set.
                try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r")) {
                    fileSize = fd.getStatSize();
                }
            }
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.reportException(e);
            e.printStackTrace();
        }

        try {
            // If seems like we couldn't determine file type
            if (mimeType == null) {
                // Each fallback runs only while the value is still null, so earlier sources win:
                // first the resolver type, then the mimeType query parameter.
                mimeType = context.getContentResolver().getType(uri);
            }

            // Look up mime type from query param
            if (mimeType == null) {
                mimeType = uri.getQueryParameter("mimeType");
            }

            // Look up file name from query param
            if (fileName == null) {
                fileName = uri.getQueryParameter("fileName");
                // For example fileName=docs/2/report.pdf becomes report.pdf.
                if (fileName != null && fileName.contains("/")) {
                    // keep only the last path segment
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
            }

            if (fileSize == Float.MAX_VALUE)
                //discard max value, if we are unable to figure size value
                fileSize = 0;
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
        fileMetaJDO.setFileName(fileName != null ? FileNameFormatter.instance.format(fileName) : null);
        fileMetaJDO.setFileSize(fileSize);
        fileMetaJDO.setMIMEType(mimeType);
        return fileMetaJDO;
    }

    // Maps a MIME type string to a FileType
    public static FileType getFileType(String mimeType) {
        // Substring checks run in order and the first matching group wins: "audio/mp4" contains
        // "mp4" and becomes VIDEO_TYPE, "video/mpeg" is VIDEO_TYPE before the "mpeg" audio check,
        // and "image/webp" stays UNKNOWN_FILE_TYPE. A null argument throws NullPointerException.
        FileType fileType = FileType.UNKNOWN_FILE_TYPE;
        if(mimeType.contains("pdf")
                ||mimeType.contains("doc")
                ||mimeType.contains("text")
                ||mimeType.contains("msword")){
            fileType = FileType.DOC_TYPE;
        } else if(mimeType.contains("mp4")
                ||mimeType.contains("mov")
                ||mimeType.contains("avi")
        || mimeType.contains("quicktime")
                || mimeType.contains("video")) {
            fileType = FileType.VIDEO_TYPE;
        } else if(mimeType.contains("mp3")
                ||mimeType.contains("wav")
                ||mimeType.contains("aac")
                || mimeType.contains("mpeg")) {
            fileType = FileType.AUDIO_TYPE;
        } else if(mimeType.contains("jpg")
                ||mimeType.contains("jpeg")
                ||mimeType.contains("png")
                ||mimeType.contains("gif")
                ||mimeType.contains("svg")) {
            fileType = FileType.IMAGE_TYPE;
        }
        return fileType;
    }

}
