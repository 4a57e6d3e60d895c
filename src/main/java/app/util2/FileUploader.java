/*
 * Asks the server for an upload URL for each file and then uploads local content URIs to it. It
 * returns a map that callers read by the keys "success", "data" and "error". uploadFiles drives
 * the loop: for each URI it builds file metadata, calls requestUploadUrl to POST the access
 * settings, then hands the URL to ApiRequests.uploadFile. updateFileAccess separately changes
 * access on files already uploaded. Each request reads the bearer token from the app's private
 * preferences under "fullAuth_accessToken".
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import app.auth.HalftoneHelpers;
import profile.UserProfileType;
import app.util.MiscUtils;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.service.UploadProgressSetter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUploader {
    private Context context;
    private SharedPreferences preferences;

    public FileUploader(Context context) {
        this.context = context;
        // The token is read from these preferences at each request rather than kept in a field, so
        // a new value stored under the same key applies to the next call.
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns a map with "url" on success, or a map with a null "url" and a quota message on a 400
     * full_storage_error. It returns null for every other outcome, including other statuses, an
     * "ok" of false and any exception. userIds and streamIds are only read for PRIVATE and must
     * then be non-null.
     */
    private HashMap requestUploadUrl(@NonNull FileUploader.AccessLevel accessLevel, ArrayList<String> userIds, ArrayList<String> streamIds, ArrayList<String> tags, UserProfileType uploadType, String userId) {
        try {
            JSONObject json = new JSONObject();
            HashMap data = new HashMap();

            // The access level picks the access_type name and extra fields: PRIVATE names the
            // allowed users and streams, ACCOUNT_ACCESS adds nothing, and PUBLIC marks a profile
            // upload.
            if (accessLevel == FileUploader.AccessLevel.PRIVATE) {
                json.put("access_type", HalftoneHelpers.visibilityName(2));
                if (!userIds.isEmpty()) {
                    json.put("users", new JSONArray(userIds));
                }
                if (!streamIds.isEmpty()) {
                    json.put("streams", new JSONArray(streamIds));
                }
            } else if (accessLevel == FileUploader.AccessLevel.ACCOUNT_ACCESS) {
                json.put("access_type", HalftoneHelpers.visibilityName(3));
            } else if (accessLevel == FileUploader.AccessLevel.PUBLIC) {
                json.put("access_type", HalftoneHelpers.visibilityName(1));
                    json.put("uploadType",  "profile");
                    // Tags are optional, and isSystemFile is only sent together with them.
                    if(tags!=null && !tags.isEmpty()){
                        json.put("tags", new JSONArray(tags));
                        json.put("isSystemFile",true);
                    }

            }

            json.put("profileType", uploadType);
            json.put("userId",userId);
            MiscUtils.logInfo("FileUploadPayload",json.toString());
            // An absent token gives an empty string, so the header reads "Bearer " with nothing
            // after it.
            String accessToken = preferences.getString("fullAuth_accessToken", "");
            String payload = json.toString();
            HttpHelper helper = new HttpHelper();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + accessToken);
            helper.setURL(ApiEndpoints.fileUploadUrl);
            helper.setRequestMethod(HttpMethod.POST);
            helper.setHeaders(headers);
            helper.setPayload(payload);

            HttpHelper response = HttpSender.execute(helper);

            if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                json = new JSONObject(response.getResponseData());
                // A 200 with "ok" false falls through to the final null, just like a network
                // failure.
                if (json.getBoolean("ok")) {
                    data.put("url", json.getJSONObject("data").getString("uploadUrl"));
                    return data;
                }
            } else if (response.getResponseStatusCode() == 400) {
                json = new JSONObject(response.getResponseData());

                if (!(json.getBoolean("ok"))) {

                    JSONArray errors = json.getJSONArray("errors");

                    // Only the first error entry is checked, and any other 400 code also ends in
                    // null.
                    if (errors != null && errors.length() > 0) {
                        JSONObject errorObject = errors.getJSONObject(0);

                        String errorCode = errorObject.getString("code");
                        if(errorCode.equalsIgnoreCase("full_storage_error")){
                            // A null url together with "error" lets uploadFiles tell a quota
                            // failure apart from a plain null result. That check compares this
                            // exact message text.
                            data.put("url", null);
                            data.put("error", "File upload failed - you have exceeded your quota");
                            return data;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Grants private access on the files to the given entities and returns the server's "ok" flag.
     * It returns false on a non-200 status, a missing flag, or an I/O or JSON error.
     */
    public final Boolean updateFileAccess(List<String> fileIds, List<EntityJDO> entities){
        ArrayList<String> streams = new ArrayList<>();
        ArrayList<String> users = new ArrayList<>();
        for(EntityJDO entity : entities){
            // CONTACT entities are sent as stream ids, and every other type is sent as user ids.
            if(entity.getType()== EntityJDO.EntityType.CONTACT){
                streams.add(entity.getID());
            }else{
                users.add(entity.getID());
            }
        }

        try {
            String accessToken = preferences.getString("fullAuth_accessToken", "");
                HttpHelper response = ApiRequests.updateFileAccess(accessToken, fileIds, HalftoneHelpers.visibilityName(2), streams, users);

                if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject json = new JSONObject(response.getResponseData());
                    if (json.has("ok")) {
                        return json.getBoolean("ok");
                    }
                }return false;
        }catch (IOException e) {
            SentryReporting.Companion.logException(e);
        } catch (JSONException e) {
            SentryReporting.Companion.logException(e);
        }
        return false;
    }

    /**
     * Uploads each URI in order and returns success with the list of response bodies only when
     * every file got a 200. Unsupported metadata, an oversize file or a quota error stop the loop
     * at that file, and earlier uploads are not undone. Example: if the second of three uploads
     * returns 500, two bodies are collected, 2 != 3, and a failure is returned without those
     * bodies.
     */
    public final HashMap uploadFiles(@NonNull ArrayList<String> fileUris, FileUploader.AccessLevel accessLevel, ArrayList<String> userIds, ArrayList<String> streamIds, ArrayList<String> tags, UploadProgressSetter progressSetter, FileUploader.UploadCallback callback, UserProfileType uploadType, String userId) {
        HashMap data = new HashMap();
        // One intent is reused for every broadcast, so each putExtra overwrites the previous toast
        // text.
        Intent intent = new Intent("action_upload_status");
        ArrayList uploadedData = new ArrayList();


        for (int i = 0; i < fileUris.size(); i++) {
            // Progress is reported before the file is processed and counts from 1, for example (3,
            // 1) when the first of three starts.
            callback.onUploadProgress(fileUris.size(),i+1);
            try {
                Uri fileUri = Uri.parse(fileUris.get(i));
                FileMetaJDO fileMeta = FileUtils.buildFileMeta(context, fileUri);
                if (fileMeta.getFileName() == null || fileMeta.getMIMEType() == null) {
                    data.put("success", false);
                    data.put("error", "Unsupported File");
                    return data;
                }
                // Sizes above 1E08, which the message calls 100MB, are rejected. The rejection is
                // also sent as a local broadcast so a listener can show it.
                if (fileMeta.getFileSize() > 1E08F) {
                    data.put("success", false);
                    String msg = "File size exceeds 100MB. Reduce and try sending again.";
                    intent.putExtra("toast_file_upload", msg);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    data.put("error", msg);
                    return data;
                }

                //get upload url
                HashMap dataObject = requestUploadUrl(accessLevel, userIds, streamIds, tags, uploadType, userId);
                // A new upload URL is requested for every file, each time with the same access
                // settings.
                if(dataObject!=null && dataObject.get("url")!=null) {
                    String uploadUrl = (String) dataObject.get("url");
                    if (uploadUrl != null) {
                        intent.putExtra("toast_file_upload", "Started Uploading...");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        //upload file
                        HttpHelper response = ApiRequests.uploadFile(context, uploadUrl, Uri.parse(fileUris.get(i)), fileMeta, progressSetter);
                        // A non-200 upload is skipped silently and only shows as a shortfall in
                        // the final count.
                        if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                            uploadedData.add(response.getResponseData());
                            callback.onUploadComplete(fileUris.get(i), response.getResponseData());
                        }
                    }
                }else if (dataObject.get("error")!=null){
                    String errorString = (String) dataObject.get("error");
                    if(errorString.equalsIgnoreCase("File upload failed - you have exceeded your quota")){
                        data.put("success", false);
                        data.put("error", "File upload failed - you have exceeded your quota");
                        return data;
                    }
                }
            } catch (Exception e) {
                SentryReporting.Companion.logException(e);
                e.printStackTrace();
            }
        }

        // An empty list passes (0 == 0) and reports success with an empty data list.
        if (uploadedData.size() == fileUris.size()) {
            data.put("success",true);
            data.put("data", uploadedData);
            return data;
        }
        data.put("success",false);
        data.put("error",  "Uploading file failed");
        return data;
    }

    public enum AccessLevel {
        PRIVATE,
        PUBLIC,
        ACCOUNT_ACCESS,
    }

    /**
     * Gets a progress call before each file and the response body after each upload that returned
     * 200.
     */
    public interface UploadCallback {
        public void onUploadProgress(int total, int progress);
        public void onUploadComplete(String fileName, String response);
    }
}
