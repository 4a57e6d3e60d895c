/*
 * Lets a user type feedback and posts it to a server, with device, user and app details appended
 * as HTML, then reports an analytics event. onCreate wires the send button. The button rejects
 * blank text, checks connectivity, logs an analytics event and starts SubmitFeedbackTask. That
 * task builds the body with buildFeedbackBody and posts it with the stored access token. Only on
 * success does it show a toast, start ReportEventTask to post the JSON from buildEventJson, and
 * close the screen. Every part reads user values from sharedPreferencesTemp, which onCreate
 * assigns before any click can happen.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.voiceclientsdk.AppConfig;

import app.api.ApiRequests2;
import app.api.constant.BrandResolver;
import app.api.constant.BrandResolver;
import app.util2.AnalyticsHelper;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

    AppCompatImageView backButton;
    LatoTextView sendButton;
    LatoEditText feedbackInput;
    /**
     * Loaded from PreferenceStore in onCreate. Both builders and both tasks read user, brand and
     * token values from it, so it is null until onCreate has run.
     */
    SharedPreferences sharedPreferencesTemp;

    // Feedback text followed by device, user and application details as HTML
    static StringBuilder buildFeedbackBody(FeedbackActivity feedbackActivity) {
        StringBuilder stringBuilder = new StringBuilder();
        // The trimmed user text comes first and is separated from the details block by two HTML
        // line breaks.
        stringBuilder.append(feedbackActivity.feedbackInput.getText().toString().trim() + "<br><br>");
        stringBuilder.append("============ Device Info ============ <br>");
        // Reads the device's android_id value from Settings.Secure through the activity's content
        // resolver.
        stringBuilder.append("Device ID      - <b>" + Settings.Secure.getString(feedbackActivity.getContentResolver(), "android_id") + "</b><br>");
        stringBuilder.append("Device       - <b>" + android.os.Build.DEVICE + "</b><br>");
        stringBuilder.append("Model       - <b>" + Build.MODEL + "</b><br>");
        stringBuilder.append("Android Sdk Release   - <b>" + Build.VERSION.RELEASE + "</b><br>");
        stringBuilder.append("Android Sdk Version   - <b>" + Build.VERSION.SDK_INT + "</b><br><br>");
        stringBuilder.append("============ User Info ============ <br>");
        // Missing preference keys give empty strings, so an unset user yields blank fields rather
        // than an exception.
        stringBuilder.append("Email Id  - <b>" + feedbackActivity.sharedPreferencesTemp.getString("user_login", "") + "</b><br>");
        stringBuilder.append("User Name  - <b>" + feedbackActivity.sharedPreferencesTemp.getString("first_name", "") + " " + feedbackActivity.sharedPreferencesTemp.getString("last_name", "") + "</b><br>");
        stringBuilder.append("User Id  - <b>" + feedbackActivity.sharedPreferencesTemp.getString("id", "") + "</b><br>");
        // Uses the ID of the device's default time zone, taken from a fresh Calendar, for example
        // "Europe/London".
        stringBuilder.append("TimeZone  - <b>" + Calendar.getInstance().getTimeZone().getID() + "</b><br>");
        stringBuilder.append("============ Application Info ============ <br>");
        // Both lines share this try. If the package lookup throws NameNotFoundException, neither
        // the version nor the brand line is added, and the body is returned without them.
        try {
            stringBuilder.append("Application version  - <b>" + feedbackActivity.getPackageManager().getPackageInfo(feedbackActivity.getPackageName(), 0).versionName + "</b><br>");
            // The brand value here comes from AppConfig and BrandResolver.resolve, not from the
            // brand_id preference that the other requests send.
            stringBuilder.append("Brand ID  - <b>" + BrandResolver.resolve(new AppConfig(feedbackActivity).getBrandId()) + "</b><br>");
        } catch (PackageManager.NameNotFoundException e) {
            SentryReporting.eventBuilder.reportException(e);
            e.printStackTrace();
        }
        return stringBuilder;
    }

    // Analytics event payload reporting that in-app feedback was sent
    static String buildEventJson(FeedbackActivity feedbackActivity) {
        feedbackActivity.getClass();

        // The resulting shape is {projectId, userId, event: {name: "IN_APP_FEEDBACK"}}, with
        // projectId derived from the stored brand_id through BrandResolver.getProjectId.
        JSONObject eventJson = new JSONObject();

        try {
            String brandId = feedbackActivity.sharedPreferencesTemp.getString("brand_id", "");
            JSONObject event = new JSONObject();
            event.put("name", "IN_APP_FEEDBACK");

            eventJson.put("projectId", BrandResolver.getProjectId(brandId));
            eventJson.put("userId", feedbackActivity.sharedPreferencesTemp.getString("id", ""));
            eventJson.put("event", event);

            String postBody = eventJson.toString();
        } catch (Exception e) {
            SentryReporting.eventBuilder.reportException(e);
            e.printStackTrace();
        }

        return eventJson.toString();
    }

    /**
     * Runs the feedback POST off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread around it, so the progress dialog shows before the request and is dismissed after it.
     */
    final class SubmitFeedbackTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;
        String accountNumber;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = CallDialogs.showMessageDialog(FeedbackActivity.this, "Sending...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            // When the selected account type is "All Accounts", ignoring case, the default account
            // number is sent. Otherwise the selected value itself is used as the account number.
            if (sharedPreferencesTemp.getString("selected_acc_type", "").equalsIgnoreCase("All Accounts"))
                accountNumber = sharedPreferencesTemp.getString("default_account_no", "");
            else
                accountNumber = sharedPreferencesTemp.getString("selected_acc_type", "");

            try {
                HttpHelper httpRequest = new HttpHelper();

                StringBuilder stringBuilder = buildFeedbackBody(FeedbackActivity.this);

                JSONObject postData = new JSONObject();
                // The same HTML body fills both feedBacktext and comments, and it is serialized as
                // its text.
                postData.put("feedBacktext", stringBuilder);
                postData.put("comments", stringBuilder);
                postData.put("accountnumber", accountNumber);
                // The browser and page fields are sent as empty strings, and source marks the
                // request as coming from Android.
                postData.put("browsername", "");
                postData.put("browswerver", "");
                postData.put("os", "");
                postData.put("windowloc", "");
                postData.put("currentPage", "");
                postData.put("source", "Android");
                postData.put("firstName", sharedPreferencesTemp.getString("first_name", ""));
                postData.put("lastName", sharedPreferencesTemp.getString("last_name", ""));
                postData.put("brandTitle", getResources().getString(R.string.app_name));
                postData.put("brandId", sharedPreferencesTemp.getString("brand_id", ""));
                postData.put("userLogin", sharedPreferencesTemp.getString("user_login", ""));
                postData.put("uniquePin", sharedPreferencesTemp.getString("asset_account_id", ""));
                postData.put("uploadedImagedata", "");

                String requestBody = postData.toString();

                ApiRequests2 apiRequests2 = new ApiRequests2();
                // Posts with the stored access token; when none is stored, an empty string is
                // sent.
                HttpHelper httpHelper = apiRequests2.postPayloadQuietly(postData.toString(), sharedPreferencesTemp.getString("fullAuth_accessToken", ""));

                // Success needs both HTTP 200 and a JSON body whose status equals "success",
                // ignoring case. Any other code or status falls through to the final return false.
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject responseJson = new JSONObject(httpHelper.getResponseData());
                    String status = responseJson.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        return true;
                    }

                }
            } catch (JSONException e) {
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
                return false;

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (aBoolean) {
                CallDialogs.showToast(FeedbackActivity.this, "Feedback sent successfully");

                // The event report starts on AsyncTask's default serial executor and is not
                // awaited before finish closes the screen.
                new ReportEventTask().execute();

                finish();
                overridePendingTransition(R.anim.anim_not_move, R.anim.right_to_left);
            } else {
                CallDialogs.showToast(FeedbackActivity.this, "Something went wrong");
            }

        }
    }

    /**
     * Posts the IN_APP_FEEDBACK event through the server-token request variant and returns null
     * whatever the response.
     */
    private final class ReportEventTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            try {


                ApiRequests2 apiRequests2 = new ApiRequests2();
                HttpHelper httpHelper = apiRequests2.postWithServerToken(buildEventJson(FeedbackActivity.this), sharedPreferencesTemp.getString("fullAuth_accessToken", ""), true);

                // Jackson serialization can throw JsonProcessingException, an IOException subtype,
                // which is what the catch below handles.
                String responseBody = new ObjectMapper().writeValueAsString(httpHelper);
                String responseData = httpHelper.getResponseData();
            } catch (IOException e) {
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the back button and the success path, so every exit
        // looks alike.
        overridePendingTransition(R.anim.anim_not_move, R.anim.right_to_left);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_interaction_feedback);


        backButton = findViewById(R.id.back_btn);
        feedbackInput = findViewById(R.id.feedback_input);
        sendButton = findViewById(R.id.submit_btn);
        // Gives focus to the input so the user can start typing at once.
        feedbackInput.requestFocus();
        // This must be set before the listeners below can fire, because the tasks started from
        // them read it.
        sharedPreferencesTemp = new PreferenceStore(this).getPreferences();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty: for example, "   " trims to "" and shows
                // the toast instead of sending.
                if (feedbackInput.getText().toString().equalsIgnoreCase("") || feedbackInput.getText().toString().trim().equals("")) {
                    CallDialogs.showToast(FeedbackActivity.this, "Enter some text");
                } else {

                    ConnectivityManager cm = (ConnectivityManager)
                            getSystemService(CONNECTIVITY_SERVICE);

                    // getActiveNetworkInfo returns null when no network is active, so null is
                    // treated as offline.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnected();

                    if (!isConnected) {
                        CallDialogs.showToast(FeedbackActivity.this, "There is no internet connection");
                        return;
                    }
                    AnalyticsHelper analyticsUtil = new AnalyticsHelper(FeedbackActivity.this);

                    // The attributes come from AnalyticsHelper's stored preferences and are logged
                    // with the event before the request starts.
                    HashMap attributes = analyticsUtil.getPreferences();

                    new AnalyticsHelper(FeedbackActivity.this).logEvent("Branding Feedback", attributes);

                    // Runs on the thread pool rather than the serial executor, so it does not
                    // queue behind other AsyncTasks.
                    new SubmitFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_not_move, R.anim.right_to_left);
            }
        });
    }
}
