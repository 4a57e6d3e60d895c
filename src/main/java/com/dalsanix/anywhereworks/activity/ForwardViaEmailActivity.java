/*
 * Collects a recipient address, subject and message and asks the server to email one interaction
 * to that address, optionally with its client notes. onCreate fills the subject from the
 * customer_name extra, keeps includeClientNotes in step with the switch, and recolors the send
 * button whenever the email or message text changes. submitForward validates the input and
 * connectivity and then starts SendForwardTask. On HTTP 200 the task saves the client notes the
 * server returns, flags the interaction as locally updated in shared preferences, and finishes
 * with RESULT_OK. On failure the screen stays open.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;

import app.api.ApiRequests2;
import app.interaction.InteractionParser;
import app.listeners.ActivityNavigationClickListener;
import app.listeners.NavigationClickListener;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardViaEmailActivity extends AppCompatActivity {

    private LatoEditText emailInput;
    private LatoEditText messageInput;
    private LatoEditText subjectInput;

    private LatoTextView sendButton;
    private SwitchCompat includeNotesSwitch;

    /**
     * Mirrors the switch state and is sent as includeClientNotes for the single interaction in the
     * request.
     */
    private boolean includeClientNotes = false;

    /**
     * Set only from the interactionID extra, so it stays null when the intent carries no extras.
     */
    String interactionId;
    /**
     * Assigned in SendForwardTask's constructor, so it stays null until a forward has been
     * started.
     */
    AnalyticsTracker analytics;
    SharedPreferences sharedPreferencesTemp;
    ChatUtils validator = new ChatUtils();
    CallDialogs dialogs = new CallDialogs();

    @Override
    public void onBackPressed() {
        // Clears focus, returns the cancel code to the caller and closes the screen through finish
        // with the slide-out animation.
        emailInput.clearFocus();
        setResult(CANCELED_RESULT_CODE);
        finish();
        overridePendingTransition(R.anim.anim_not_move, R.anim.right_to_left);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forward_via_email);

        emailInput = findViewById(R.id.email_input);
        subjectInput = findViewById(R.id.email_input_subject);
        messageInput = findViewById(R.id.forward_message_input);

        this.sendButton = findViewById(R.id.forward_email_submit_btn);
        this.includeNotesSwitch = findViewById(R.id.switch_compat1);
        this.sharedPreferencesTemp = new PreferenceStore(this).getPreferences();

        emailInput.requestFocus();

        findViewById(R.id.backbutton_interaction).setOnClickListener(new NavigationClickListener(this, 4));

        // Extras are read only when present. Without them the subject stays empty and
        // interactionId stays null.
        if (getIntent().getExtras() != null) {
            this.interactionId = getIntent().getStringExtra("interactionID");
            String str = getIntent().getStringExtra("label_id");

            String subjectInputStr = getIntent().getStringExtra("customer_name");
            subjectInput.setText(subjectInputStr);
        }

        this.sendButton.setOnClickListener(new ActivityNavigationClickListener(this, 7));
        this.includeNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the flag. It is read when doInBackground builds the request, so a
                // change made after sending has started may still be picked up.
                includeClientNotes = isChecked;
            }
        });
        this.emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {

                // Shows the send button in the theme color only when both email and message are
                // non-empty, and in gray otherwise. The message watcher below applies the same
                // rule.
                if (ForwardViaEmailActivity.this.hasRequiredFields())
                    ForwardViaEmailActivity.this.sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.voicecall_theme_color));
                else
                    ForwardViaEmailActivity.this.sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.gray_email));
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        this.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // Same rule as the email watcher, so editing either field updates the button
                // color.
                if (ForwardViaEmailActivity.this.hasRequiredFields())
                    ForwardViaEmailActivity.this.sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.voicecall_theme_color));
                else
                    ForwardViaEmailActivity.this.sendButton.setTextColor(ForwardViaEmailActivity.this.getResources().getColor(R.color.gray_email));
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Checks the raw text, so whitespace-only fields pass here. submitForward trims the text and
     * checks it again.
     */
    private boolean hasRequiredFields() {

        return !this.emailInput.getText().toString().isEmpty() && !this.messageInput.getText().toString().isEmpty();
    }

    /**
     * Equal to Activity.RESULT_CANCELED, which is also 0.
     */
    public static final int CANCELED_RESULT_CODE = 0;

    /**
     * Sends the forward request off the UI thread. The address and message are captured when the
     * task is created, but the subject and switch state are read when doInBackground runs.
     */
    private final class SendForwardTask extends AsyncTask<Void, Void, Boolean> {


        Dialog progressDialog;
        String email;
        String feedbackText;

        public SendForwardTask(String email, String feedbackText) {

            // Sets the activity-level tracker that onPostExecute uses for success and failure
            // events.
            analytics = AnalyticsTracker.getInstance(ForwardViaEmailActivity.this);
            this.email = email;
            this.feedbackText = feedbackText;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressDialog = dialogs.showMessageDialog(ForwardViaEmailActivity.this, "Forwarding via Email...");

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {


                // The request body is {brandId, interactions: [{interactionId,
                // includeClientNotes}], email: [address], feedback, subject, senderInfo:
                // {firstName, lastName, Email}}.
                JSONObject jsonObject = new JSONObject();
                JSONObject senderInfo;
                jsonObject.put("brandId", sharedPreferencesTemp.getString("brand_id", ""));

                JSONObject interactionData = new JSONObject();
                interactionData.put("interactionId", interactionId);
                interactionData.put("includeClientNotes", includeClientNotes);
                JSONArray jsonArray1 = new JSONArray();
                jsonArray1.put(interactionData);

                jsonObject.put("interactions", jsonArray1);
                // The single recipient address is wrapped in a one-element array.
                jsonObject.put("email", new JSONArray(Collections.singletonList(this.email)));
                jsonObject.put("feedback", feedbackText);
                // The subject is trimmed, so "  Acme  " is sent as "Acme".
                jsonObject.put("subject", subjectInput.getText().toString().trim());


                //Assigning sender's info
                senderInfo = new JSONObject();
                senderInfo.put("firstName", sharedPreferencesTemp.getString("first_name", ""));
                senderInfo.put("lastName", sharedPreferencesTemp.getString("last_name", ""));
                senderInfo.put("Email", sharedPreferencesTemp.getString("user_login", ""));
                jsonObject.put("senderInfo", senderInfo);


                ApiRequests2 apiRequests2 = new ApiRequests2();
                // Sends with the stored access token and asset account id; missing preferences
                // become empty strings.
                HttpHelper httpHelper = apiRequests2.submitRecord(sharedPreferencesTemp.getString("fullAuth_accessToken", ""), sharedPreferencesTemp.getString("asset_account_id", ""), jsonObject.toString());

                // Any status other than 200 skips the local updates and ends in false.
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject jsonObject1 = new JSONObject(httpHelper.getResponseData());
                    ObjectMapper objectMapper = new ObjectMapper();
                    JSONArray jsonArray = jsonObject1.getJSONArray("data");

                    // Parses the response's data array into client notes for this interaction and
                    // saves them all to the local note database.
                    ArrayList clientNotes = InteractionParser.parseClientNotes(interactionId, jsonArray);
                    new InteractionNoteDatabase(ForwardViaEmailActivity.this).saveAll(clientNotes);

                    // Records that a note was added and which interaction changed locally. apply
                    // writes the change asynchronously.
                    sharedPreferencesTemp.edit().putBoolean("is_note_added", true).putString("LOCALLY_UPDATED_INTERACTION_ID", interactionId).apply();

                    return true;
                }

            } catch (JSONException e) {
                // Every exception type is reported to Sentry and falls through to return false.
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporting.eventBuilder.reportException(e);
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // On success the task tracks the event, returns RESULT_OK to the caller and closes. On
            // failure it keeps the screen open for a retry and tracks the failure.
            if (aBoolean) {
                dialogs.showToast(ForwardViaEmailActivity.this, "Email Forwarded Successfully");

                analytics.trackEvent("Forward Message Email", "From Message Detail", "Success");

                setResult(Activity.RESULT_OK);

                finish();
            } else {
                dialogs.showToast(ForwardViaEmailActivity.this, "Something went wrong");
                analytics.trackEvent("Forward Message Email", "From Message Detail", "Failure");
            }
        }
    }

    /**
     * A static entry point that takes the activity as a parameter. The checks run in order: empty
     * email, invalid email, empty message, then no connection. Each shows its own toast and stops.
     * Nothing happens at all when hasRequiredFields is false.
     */
    public static void submitForward(ForwardViaEmailActivity forwardViaEmailActivity) {
        if (forwardViaEmailActivity.hasRequiredFields()) {
            String email = forwardViaEmailActivity.emailInput.getText().toString().trim();
            String feedbackText = forwardViaEmailActivity.messageInput.getText().toString().trim();
            // hasRequiredFields ran on untrimmed text, so a whitespace-only email can reach this
            // point and is caught here after trimming.
            if (TextUtils.isEmpty(email)) {
                CallDialogs.showToast(forwardViaEmailActivity, "Enter Email id");
            } else {
                // The format check is delegated to the ChatUtils instance held in validator.
                if (!forwardViaEmailActivity.validator.isValidEmail(email)) {
                    CallDialogs.showToast(forwardViaEmailActivity, "Invalid Email Id");
                } else {
                    if (TextUtils.isEmpty(feedbackText)) {
                        CallDialogs.showToast(forwardViaEmailActivity, "Enter Message");
                    } else {
                        ConnectivityManager cm = (ConnectivityManager) forwardViaEmailActivity.getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                        if (!isConnected) {
                            CallDialogs.showToast(forwardViaEmailActivity, "There is no internet connection");
                        } else {

                            // An outer instance is needed to create the inner task. The task runs
                            // on the thread pool, not the serial executor.
                            forwardViaEmailActivity.new SendForwardTask(email, feedbackText).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            return;
                        }
                    }
                }
            }
        }
    }
}
