/*
 * Validates a new password and its confirmation on screen, then sends the password to the user
 * service in a background task. On submit, the click handler clears earlier errors, checks the new
 * password against fixed rules and stops at the first one that fails. It then compares the
 * password with the confirmation and checks for a network before starting PasswordUpdateTask. The
 * task shows a progress dialog and issues an authenticated PUT with the password as JSON. Back on
 * the main thread, it closes the screen when the server answers 200 and shows a failure toast
 * otherwise.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.constant.ApiEndpoints;
import app.common.Platform;
import app.text.EditTextUtils;
import app.util2.CallDialogs;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Input fields, their layouts and the underline views whose colour signals an error.
     */
    TextInputEditText newPasswordInput;
    TextInputEditText confirmPasswordInput;
    TextInputLayout newPasswordLayout;
    TextInputLayout confirmPasswordLayout;
    View confirmPasswordLine;
    View newPasswordLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        newPasswordInput = findViewById(R.id.passwordInput);
        confirmPasswordInput = findViewById(R.id.cpasswordInput);
        newPasswordLine = findViewById(R.id.line);
        confirmPasswordLine = findViewById(R.id.line2);
        newPasswordLayout = findViewById(R.id.passwordInputLayout);
        confirmPasswordLayout = findViewById(R.id.cpasswordInputLayout);
    }

    /**
     * Handles back and submit by view id; other ids do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            onBackPressed();

        } else if (id == R.id.submitButton) {




            // Both underlines and error texts are reset first, so only this attempt's problems are
            // shown.
            newPasswordLine.setBackground(ContextCompat.getDrawable(this, R.color.line));
            confirmPasswordLine.setBackground(ContextCompat.getDrawable(this, R.color.line));
            newPasswordLayout.setError(null);
            confirmPasswordLayout.setError(null);

            TextInputEditText passwordInput = newPasswordInput;
            TextInputLayout passwordLayout = newPasswordLayout;
            String password = passwordInput.getText().toString();
            String trimmedPassword = passwordInput.getText().toString().trim();

            // Errors go to the layout when present, otherwise to the field itself
            boolean isPasswordValid;
            // Rules run in order and only the first failure is reported: leading or trailing
            // spaces, fewer than 6 characters, no digit, then no letter. For example, " abc12"
            // fails the space rule, "abc12" the length rule, "abcdef" the digit rule and "123456"
            // the letter rule.
            if (password.length() != trimmedPassword.length()) {
                if (passwordLayout != null) {
                    passwordLayout.setError("Password can't start or end with a blank space");
                } else {
                    passwordInput.setError("Password can't start or end with a blank space");
                }
                isPasswordValid = false;
            } else if (trimmedPassword.length() < 6) {
                if (passwordLayout != null) {
                    passwordLayout.setError("Password must contain at least 6 characters");
                } else {
                    passwordInput.setError("Password must contain at least 6 characters");
                }
                isPasswordValid = false;
            } else if (!Pattern.compile(".*[0-9].*").matcher(trimmedPassword).matches()) {
                if (passwordLayout != null) {
                    passwordLayout.setError("Password must contain at least 1 number");
                } else {
                    passwordInput.setError("Password must contain at least 1 number");
                }
                isPasswordValid = false;
            } else if (Pattern.compile(".*[a-zA-Z].*").matcher(trimmedPassword).matches()) {
                isPasswordValid = true;
            } else {
                if (passwordLayout != null) {
                    passwordLayout.setError("Password must contain at least 1 letter");
                } else {
                    passwordInput.setError("Password must contain at least 1 letter");
                }
                isPasswordValid = false;
            }

            if(isPasswordValid){

                String newPassword = newPasswordInput.getText().toString().trim();
                String confirmPassword = confirmPasswordInput.getText().toString().trim();


                // Both values are trimmed. By this point the new password has no outer spaces, so
                // trimming only affects the confirmation.
                if (newPassword.equals(confirmPassword)) {
                    // Without a connected active network, only a toast is shown and no request is
                    // made.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                    if (isConnected) {

                        new PasswordUpdateTask(newPassword).execute();
                    } else {
                        Toast.makeText(this, "There is no internet connection", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // A mismatch marks only the confirmation field.
                    confirmPasswordLine.setBackground(ContextCompat.getDrawable(this, R.color.line_error));

                    confirmPasswordLayout.setError("Confirm password must be same as the new password entered");
                }

            }
            else{
                // A validation failure marks the new-password underline; its message was already
                // set above.
                newPasswordLine.setBackground(ContextCompat.getDrawable(this, R.color.line_error));

            }
        }
    }



    /**
     * Sends the password change off the main thread, with the progress dialog and the result
     * handling on the main thread around it.
     */
    private final class PasswordUpdateTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        String newPassword;

        public PasswordUpdateTask(String newPassword) {
            this.newPassword = newPassword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChangePasswordActivity activity = ChangePasswordActivity.this;
            this.progressDialog = CallDialogs.showMessageDialog(activity,"Updating Password...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {

                SharedPreferences sharedPreferences = new PreferenceStore(ChangePasswordActivity.this).getPreferences();

                // Falls back to an empty token when none is stored, and the request is still
                // built.
                String accessToken = sharedPreferences.getString("fullAuth_accessToken", "");


                String newPassword = this.newPassword;

                HttpHelper HttpHelper = new HttpHelper();

                HttpHelper.setURL(Platform.appendPath(new StringBuilder(), ApiEndpoints.userUrl, "/pwd/reset"));

                HttpHelper.setRequestMethod(HttpMethod.PUT);

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
                HttpHelper.setHeaders(headers);


            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("newPassword", newPassword);

                HttpHelper.setPayload(jsonObject.toString());


                // The variable is replaced by the helper that HttpSender.execute returns, and the
                // status code below is read from it.
                HttpHelper = HttpSender.execute(HttpHelper);


                }
            catch (IOException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            // Only an exact 200 counts as success; any other status reports failure.
            return HttpHelper.getResponseStatusCode() == 200;




        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);

            // Dismisses the dialog only when it exists and is still showing.
            if (!(progressDialog == null || !progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            // Success closes the screen, while failure leaves it open so the user can try again.
            if (status) {
                Toast.makeText(ChangePasswordActivity.this, "Password Updated Successfully", Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
                return;
            }
            Toast.makeText(ChangePasswordActivity.this, "Password Update failed. Please try later.", Toast.LENGTH_SHORT).show();
        }
    }
}
