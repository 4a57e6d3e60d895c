/*
 * Uploads files attached to an interaction, using the same per-file loop and result map as
 * FileUploader.uploadFiles. Each upload URL comes from ApiRequests2.fetchLiveInteraction instead.
 * The token and brand id come from the app's private preferences, and the token is also passed to
 * the upload itself. This class sends no broadcasts and reports exceptions only to the stack
 * trace.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.api.ApiRequests2;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.service.UploadProgressSetter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class InteractionFileUploader {
    private Context context;
    private SharedPreferences preferences;

    public InteractionFileUploader(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public final HashMap uploadInteractionFiles(@NonNull Interaction newInteraction, @NonNull ArrayList<String> fileUris, UploadProgressSetter progressSetter, FileUploader.UploadCallback callback) {
        HashMap data = new HashMap();
        ApiRequests2 apiRequests = new ApiRequests2();
        ArrayList uploadedData = new ArrayList();

        for (int i = 0; i < fileUris.size(); i++) {
            callback.onUploadProgress(fileUris.size(),i+1);
            try {
                Uri fileUri = Uri.parse(fileUris.get(i));
                FileMetaJDO fileMeta = FileUtils.buildFileMeta(context, fileUri);
                if (fileMeta.getFileName() == null || fileMeta.getMIMEType()==null) {
                    data.put("success", false);
                    data.put("error", "Unsupported File");
                    return data;
                }
                // The size error is only returned here, not broadcast.
                if (fileMeta.getFileSize() > 1E08F) {
                    data.put("success", false);
                    data.put("error", "File size exceeds 100MB. Reduce and try sending again.");
                    return data;
                }

                //get upload url
                HttpHelper response = ApiRequests2.fetchLiveInteraction(preferences.getString("fullAuth_accessToken", ""), newInteraction, preferences.getString("brand_id", ""));
                String uploadUrl = null;
                JSONObject json;
                if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    json = new JSONObject(response.getResponseData());
                    if(json.has("uploadUrl"))
                    uploadUrl = json.getString("uploadUrl");
                    }     

                // With no URL the file is skipped without an early return, so it only counts
                // against the final total and the result becomes "Uploading file failed".
                if (uploadUrl != null) {
                    //upload file
                    HttpHelper response2 = ApiRequests2.uploadFile(context, uploadUrl, Uri.parse(fileUris.get(i)), fileMeta, progressSetter, preferences.getString("fullAuth_accessToken", ""));
                    if (response2.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                        uploadedData.add(response2.getResponseData());
                        callback.onUploadComplete(fileUris.get(i), response2.getResponseData());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Success needs a 200 for every URI, and an empty list succeeds with an empty data list.
        if (uploadedData.size() == fileUris.size()) {
            data.put("success",true);
            data.put("data", uploadedData);
            return data;
        }
        data.put("success",false);
        data.put("error", "Uploading file failed");
        return data;
    }
}
