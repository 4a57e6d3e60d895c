/*
 * Collects a name and an email and sends one invitation in the background through one of two
 * server calls, picked by which option row the user last tapped. The rows set the shared
 * useHttpInvite flag that InviteTask reads on its worker thread, and prefs, jsonMapper and
 * brandId, set up in onCreate, supply the token, account id and brand. Input is checked in order
 * (name present, email present, email valid, network up) before InviteTask starts. The task's HTTP
 * result becomes a toast read from the response body, and the screen closes only on status 200 or
 * 400.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import app.text.StringChecks;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMemberActivity extends FragmentActivity {
    LinearLayout emailOptionLayout, userOptionLayout;
    AppCompatImageView closeButton, userOptionCheck, emailOptionCheck;
    SharedPreferences prefs;
    /**
     * Used here only for isValidEmail.
     */
    ChatUtils validator;
    EditText nameInput, emailInput;
    Button inviteButton;
    TextView userOptionText, emailOptionText;

    /**
     * false sends through ApiRequests.signUpAccount, true posts to ApiEndpoints.vendorInviteUrl;
     * the user and email option rows set it to false and true respectively.
     */
    boolean useHttpInvite = false;
    ObjectMapper jsonMapper;
    /**
     * Filled from the brand_id preference in onCreate and passed to signUpAccount.
     */
    String brandId = "";

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        this.nameInput = findViewById(R.id.name_input);
        this.emailInput = findViewById(R.id.email_input);
        this.emailOptionLayout = findViewById(R.id.email_option_layout);
        this.userOptionLayout = findViewById(R.id.user_option_layout);
        this.closeButton = findViewById(R.id.back_button);
        this.userOptionCheck = findViewById(R.id.user_option_check);
        this.emailOptionCheck = findViewById(R.id.email_option_check);
        this.inviteButton = findViewById(R.id.invite_btn);
        this.userOptionText = findViewById(R.id.user_option_text);
        this.emailOptionText = findViewById(R.id.email_option_text);

        this.validator = new ChatUtils();
        this.prefs = new PreferenceStore(this).getPreferences();
        jsonMapper = new ObjectMapper();

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        this.brandId = prefs.getString("brand_id", "");

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteMemberActivity.this.finish();
                InviteMemberActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        this.userOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two option listeners mirror each other: the tapped row's text darkens and
                // shows its check, the other row's text lightens and its check is hidden.
                InviteMemberActivity.this.userOptionText.setTextColor(getResources().getColor(R.color.colorGreyDark));
                InviteMemberActivity.this.emailOptionText.setTextColor(getResources().getColor(R.color.colorGreyWhite));
                InviteMemberActivity.this.userOptionCheck.setVisibility(View.VISIBLE);
                InviteMemberActivity.this.emailOptionCheck.setVisibility(View.GONE);
                InviteMemberActivity.this.useHttpInvite = false;

            }
        });

        this.emailOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteMemberActivity.this.emailOptionText.setTextColor(getResources().getColor(R.color.colorGreyDark));
                InviteMemberActivity.this.userOptionText.setTextColor(getResources().getColor(R.color.colorGreyWhite));
                InviteMemberActivity.this.emailOptionCheck.setVisibility(View.VISIBLE);
                InviteMemberActivity.this.userOptionCheck.setVisibility(View.GONE);
                InviteMemberActivity.this.useHttpInvite = true;

            }
        });

        this.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty.
                String email = emailInput.getText().toString().trim();
                String name = nameInput.getText().toString().trim();

                if(name.isEmpty()){
                    Toast.makeText(InviteMemberActivity.this, "User Name Should not be empty", Toast.LENGTH_SHORT).show();
                }
                else if (email.isEmpty()) {
                    Toast.makeText(InviteMemberActivity.this, "Email Should not be empty", Toast.LENGTH_SHORT).show();
                } else if (!InviteMemberActivity.this.validator.isValidEmail(email)) {
                    Toast.makeText(InviteMemberActivity.this, "Please Enter a valid email ", Toast.LENGTH_SHORT).show();
                    // Puts the cursor at the end of the email so the user can correct it.
                    emailInput.setSelection(email.length());
                } else {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    boolean isConnected = false;
                    if (netInfo != null && netInfo.isConnected()) {
                        isConnected = true;
                    }

                    if (!isConnected) {
                        Toast.makeText(InviteMemberActivity.this, "No Internet Available.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The thread pool executor lets this task run in parallel rather than on
                        // AsyncTask's default serial executor; each tap that passes every check
                        // starts a new task.
                        new InviteTask(email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            }
        });
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground makes the HTTP call, and onPostExecute
     * dismisses the dialog and reports the result; a null HttpHelper means the request could not
     * be built or sent.
     */
    final class InviteTask extends AsyncTask<Void, Void, HttpHelper> {
        String email;
        Dialog progressDialog;

        public InviteTask(String email) {
            this.email = email;
        }

        @Override
        protected HttpHelper doInBackground(final Void... voids) {
            HttpHelper inviteStatus = null;
            try {
                // payloadMap wraps the one-address set as {"emails": [...]} for signUpAccount.
                Set<String> emailAddresses = new HashSet<>();
                emailAddresses.add(email);
                Map<String, Set<String>> payloadMap = new HashMap<>();
                payloadMap.put("emails", emailAddresses);
                if (useHttpInvite) {
                    String token = prefs.getString("fullAuth_accessToken", "");
                    String payload = jsonMapper.writeValueAsString(emailAddresses);
                    HttpHelper helper = new HttpHelper();
                    helper.setURL(ApiEndpoints.vendorInviteUrl);
                    helper.setRequestMethod(HttpMethod.POST);
                    helper.setPayload(payload);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer "+ token);
                    headers.put("Content-Type", "application/json");
                    helper.setHeaders(headers);
                    inviteStatus = HttpSender.execute(helper);
                } else {
                    inviteStatus = ApiRequests.signUpAccount(
                            prefs.getString("fullAuth_accessToken", ""),
                            prefs.getString("account_id", ""), jsonMapper.writeValueAsString(payloadMap), brandId);
                }
            } catch (IOException e1) {
                SentryReporting.Companion.captureException(e1);
                e1.printStackTrace();
                inviteStatus = null;
            }
            return inviteStatus;
        }

        @Override
        protected void onPostExecute(HttpHelper inviteStatus) {
            super.onPostExecute(inviteStatus);
            // Dismissed first so the dialog closes on every outcome, including a JSON parse
            // failure.
            progressDialog.dismiss();
            if (inviteStatus != null) {
                try {
                    inviteStatus.getResponseStatusCode();
                    // The body is parsed before the status is checked, so a body that is not a
                    // JSON object throws, leaves the screen open and shows no toast.
                    JSONObject jsonResponse = new JSONObject(inviteStatus.getResponseData());
                    int responseStatusCode = inviteStatus.getResponseStatusCode();
                    // On 200 the toast text comes from data.invitations[0].msg, e.g.
                    // {"data":{"invitations":[{"msg":"Invite sent"}]}} shows
                    // StringChecks.sanitize("Invite sent"); an empty msg shows a default success
                    // text, a missing data, invitations or first entry shows no toast, and the
                    // screen closes in every case.
                    if (responseStatusCode == 200) {
                        InviteMemberActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        JSONObject data = jsonResponse.optJSONObject("data");
                        if (data != null) {
                            JSONArray invitations = data.optJSONArray("invitations");
                            if (invitations != null) {
                                JSONObject obj = invitations.optJSONObject(0);
                                if (obj != null) {
                                    String msg = obj.optString("msg");
                                    if (!TextUtils.isEmpty(msg)) {
                                        CallDialogs.showToast(InviteMemberActivity.this,  StringChecks.sanitize(msg));
                                    } else {
                                        CallDialogs.showToast(InviteMemberActivity.this, "Successfully Invited");
                                    }
                                }
                            }
                        }
                        InviteMemberActivity.this.finish();
                    } else if (inviteStatus.getResponseStatusCode() == 400) {
                        JSONArray errors = jsonResponse.optJSONArray("errors");
                        if (errors != null) {
                            JSONObject error = errors.optJSONObject(0);
                            if (error != null) {
                                String message = error.optString("message");
                                if (!TextUtils.isEmpty(message)) {
                                    CallDialogs.showToast(InviteMemberActivity.this,  StringChecks.sanitize(message));
                                }
                            }
                        } else {
                            CallDialogs.showToast(InviteMemberActivity.this, "Unable to invite.");
                        }
                        InviteMemberActivity.this.finish();
                    } else {
                        // Any other status keeps the screen open so the user can try again.
                        CallDialogs.showToast(InviteMemberActivity.this, "Some Error Occurred");
                    }
                } catch (JSONException e1) {
                    SentryReporting.Companion.captureException(e1);
                    e1.printStackTrace();
                }
            } else {
                CallDialogs.showToast(InviteMemberActivity.this, "Some Error Occurred");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showMessageDialog(InviteMemberActivity.this, "Authenticating... ");
            // Not cancelable, so the user cannot dismiss it while the request is running.
            progressDialog.setCancelable(false);
        }
    }
}
