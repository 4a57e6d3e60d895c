/*
 * Lets the user send an early access request and then shows that it was sent. onCreateView hides
 * the button when the stored flag already covers the current login, and otherwise wires it to a
 * click handler. sendRequestIfOnline checks connectivity and starts SendEarlyAccessTask, which
 * posts a JSON request carrying an HTML device report from buildDeviceInfoHtml. On success the
 * task stores the flag, swaps the button for the sent label and broadcasts a tracking event. A
 * "sent_early_access" local broadcast also swaps the views; its receiver is registered here and
 * unregistered in onDestroy.
 */
package app.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiRequests2;
import app.auth.HalftoneHelpers;
import app.api.constant.BrandResolver;
import app.chat.share.ActivityClickListener;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.voiceclientsdk.AppConfig;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class EarlyAccessFragment extends Fragment {

    private LatoTextView requestButton;
    private LatoTextView sentLabel;
    private SharedPreferences prefs;
    /**
     * This is set in onCreateView and used by the task, the receiver cleanup and both static
     * helpers, so none of them work before the view has been created.
     */
    private Context context;

    /**
     * The filter it is registered with admits only "sent_early_access". On that action it hides
     * the request button and shows the sent label.
     */
    BroadcastReceiver earlyAccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("sent_early_access")) {
                requestButton.setVisibility(View.GONE);
                sentLabel.setVisibility(View.VISIBLE);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_early_access, container, false);
        LatoTextView infoLabel = view.findViewById(R.id.infoLabel);
        requestButton = view.findViewById(R.id.requestButton);
        sentLabel = view.findViewById(R.id.sentLabel);
        context = getContext();
        prefs = new PreferenceStore(context).getPreferences();
        // This is read from the getForeverPreferences store rather than from prefs, and defaults
        // to "false" when never set.
        String isEarlyAccessSent = new PreferenceStore(context).getForeverPreferences().getString("has_sent_early_access", "false");
        // The button stays active unless the stored string contains both "true" and the current
        // user_login. With no saved login, the second test becomes contains(""), which is always
        // true, so only the "true" part decides.
        if (!isEarlyAccessSent.contains("true") || !isEarlyAccessSent.contains(prefs.getString("user_login", ""))) {
            requestButton.setOnClickListener(new ActivityClickListener(this, 6));
        } else {
            requestButton.setVisibility(View.GONE);
            sentLabel.setVisibility(View.VISIBLE);
        }

        // The receiver is registered with context, and onDestroy unregisters it with the same
        // context.
        LocalBroadcastManager.getInstance(context).registerReceiver(earlyAccessReceiver, new IntentFilter("sent_early_access"));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(earlyAccessReceiver);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active; that counts as offline and only
     * shows a toast. fragment.context must already be set by onCreateView.
     */
    public static void sendRequestIfOnline(EarlyAccessFragment fragment) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) fragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();

        if (isConnected) {
            fragment.new SendEarlyAccessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CallDialogs.showToast(fragment.context, "There is no internet connection");
        }
    }

    /**
     * Shows a progress dialog, then posts the request on a background thread. Back on the main
     * thread it dismisses the dialog and either records success or shows an error toast.
     */
    private final class SendEarlyAccessTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = CallDialogs.showMessageDialog(context, "Sending Request.. ");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSent = false;
            try {
                JSONObject obj1 = new JSONObject();
                // These are the lookup keys: the asset account ID and the login email, each an
                // empty string when unset.
                obj1.put("accountsID", prefs.getString("asset_account_id", "")).put("email", prefs.getString("user_login", ""));

                JSONObject obj2 = new JSONObject();
                // These keys include trailing spaces and are sent exactly as written. The last
                // value is the HTML report.
                obj2.put("User Platform ", "Android")
                        .put("Email ID ", prefs.getString("user_login", ""))
                        .put("Business Line already exist ", "No")
                        .put("Additional information ", buildDeviceInfoHtml(EarlyAccessFragment.this));

                JSONObject obj3 = new JSONObject();
                obj3.put("copyPasteMap", obj2);

                JSONObject obj = new JSONObject();
                // The top-level body holds fixed source and comment text, fixed department and
                // type identifiers, history generation switched on, and the two nested objects.
                obj.put("source", "Answering Service Mobile App")
                        .put("comments", "Business ID Update")
                        .put("department", "0abcfb41-d89d-496f-b397-df31eee51c0d")
                        .put("departmentID", "486a0382-b82c-4c4c-9e15-4051f58eeaba")
                        .put("type", "d2a59f00-d76f-4ca3-a9b4-5322659518eb")
                        .put("generateHistory", true)
                        .put("searchRelationships", obj1)
                        .put("historyProperties", obj3);

                ApiRequests2 httpClient = new ApiRequests2();
                // The request is sent with the stored fullAuth_accessToken, or with an empty token
                // when none is saved.
                HttpHelper resp = httpClient.postAuthenticated(obj.toString(), prefs.getString("fullAuth_accessToken", ""));
                resp.getResponseData();
                // Only HTTP 200 or 201 counts as sent. Any other status, or any exception
                // (reported to Sentry), leaves isSent false.
                if (resp.getResponseStatusCode() == HttpURLConnection.HTTP_OK || resp.getResponseStatusCode() == HttpURLConnection.HTTP_CREATED) {
                    isSent = true;
                }
            } catch (Exception ex) {
                SentryReporting.SentryEventBuilder.reportException(ex);
                ex.printStackTrace();
            }
            return isSent;
        }

        @Override
        protected void onPostExecute(Boolean isSent) {
            // The dialog is closed before either outcome is shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (isSent) {
                SharedPreferences foreverPrefs = new PreferenceStore(context).getForeverPreferences();
                // The value starts as "true " and is passed, together with the user_login
                // preference, to HalftoneHelpers.appendPreference. The returned string is what
                // onCreateView later tests, and commit writes it synchronously.
                String value = "true ";
                value = HalftoneHelpers.appendPreference(prefs, "user_login", "", new StringBuilder(value));
                foreverPrefs.edit().putString("has_sent_early_access", value).commit();
                requestButton.setVisibility(View.GONE);
                sentLabel.setVisibility(View.VISIBLE);
                // This local "track_user_info" broadcast carries early_access_sent set to true.
                Intent intent = new Intent("track_user_info").putExtra("early_access_sent", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                CallDialogs.showToast(context, "Error occurred Please try again");
            }
        }
    }

    /**
     * Builds an HTML block of device, user and application details, one line per item ending in
     * <br>, with each value in <b>. It reads context and prefs from the fragment, so onCreateView
     * must have run.
     */
    static String buildDeviceInfoHtml(EarlyAccessFragment fragment) {
        StringBuilder builder = new StringBuilder();
        builder.append("============ Device Info ============ <br>");
        String androidId = Settings.Secure.getString(fragment.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        builder.append("Device ID      - " + "<b>" + androidId + "</b>" + "<br>");
        builder.append("Device       - " + "<b>" + Build.DEVICE + "</b>" + "<br>");
        builder.append("Model       - " + "<b>" + Build.MODEL + "</b>" + "<br>");
        builder.append("Android Sdk Release   - " + "<b>" + Build.VERSION.RELEASE + "</b>" + "<br>");
        builder.append("Android Sdk Version   - " + "<b>" + Build.VERSION.SDK_INT + "</b>" + "<br><br>");
        builder.append("============ User Info ============ <br>");
        builder.append("Email Id " + " - " + "<b>" + fragment.prefs.getString("user_login", "") + "</b>" + "<br>");
        builder.append("User Name " + " - " + "<b>" + fragment.prefs.getString("first_name", "") + " " + fragment.prefs.getString("last_name", "") + "</b>" + "<br>");
        builder.append("User Id " + " - " + "<b>" + fragment.prefs.getString("id", "") + "</b>" + "<br>");
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        builder.append("TimeZone " + " - " + "<b>" + timeZone.getID() + "</b>" + "<br>");
        builder.append("============ Application Info ============ <br>");
        // If the package lookup throws NameNotFoundException, the version and brand lines are left
        // out and the error is reported. The text built so far is still returned.
        try {
            PackageInfo pInfo = fragment.context.getPackageManager().getPackageInfo(fragment.context.getPackageName(), 0);
            String version = pInfo.versionName;
            builder.append("Application version " + " - " + "<b>" + version + "</b>" + "<br>");
            AppConfig config = new AppConfig(fragment.context);
            builder.append("Brand ID " + " - " + "<b>" + BrandResolver.resolve(config.getBrandId()) + "</b>" + "<br>");
        } catch (PackageManager.NameNotFoundException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return builder.toString();
    }


}
