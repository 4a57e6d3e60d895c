/*
 * Shows the login screen and signs a user in either with email and password or with a Google
 * account. Both paths end in AuthenticateTask. The Google path first goes through the system
 * sign-in screen (request code 1003) and GoogleTokenTask, which turns the chosen account into an
 * OAuth token. AuthenticateTask exchanges the credentials for an access token, fetches the user, a
 * file access token and the user's role, and stores them in preferences, then moves on to the tour
 * or sync screen. On failure it shows a toast and signs out of Google. The Google client built in
 * onCreate is shared by onStart, onClick and that failure path.
 */
package com.dalsanix.anywhereworks.activity;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.answerconnect.mobile.R;
import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import app.util2.AnalyticsTracker;
import app.util2.AnalyticsHelper;
import app.util2.AuthManager;
import app.util2.CallDialogs;
import app.util2.SentryReporting;
import app.util2.ModuleStore;
import app.util2.PreferenceStore;
import app.util2.ChatUtils;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AWLoginActivity extends AppCompatActivity implements View.OnClickListener{

    private LatoEditText usernameField, passwordField;
    private LatoTextView signInButton, forgotPasswordText, callUsText, needHelpText, termsText, agreementText, signUpText, emailIndicator, passwordIndicator;
    private PreferenceStore prefs;
    LinearLayout googleSignInButton;
    GoogleSignInClient googleSignInClient;
    GoogleSignInOptions signInOptions;
    /**
     * Help line number from ChatUtils, dialled by both the call-us and the need-help links in
     * onClick.
     */
    String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aw_login);

        prefs = new PreferenceStore(this);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        signInButton = findViewById(R.id.sigin_btn);
        forgotPasswordText = findViewById(R.id.forgot_password);
        googleSignInButton = findViewById(R.id.google_sign_in);
        emailIndicator = findViewById(R.id.email_indicator);
        passwordIndicator = findViewById(R.id.password_indicator);
        callUsText = findViewById(R.id.call_us);
        needHelpText = findViewById(R.id.need_help);
        agreementText = findViewById(R.id.agreedment_tv);
        termsText = findViewById(R.id.terms_and_privacy);
        signUpText = findViewById(R.id.signup);

        phoneNumber = new ChatUtils(this).getHelpLineNumber(this);

        getString(R.string.help_line_uk).equals(phoneNumber);

        // Default sign-in plus the email scope; the client built from these options is reused for
        // the sign-in intent and for every sign-out call in this class.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestEmail();
        signInOptions = gsoBuilder.build();
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        signInButton.setOnClickListener(this);
        // Pressing Done in the password field runs the same checks as tapping sign-in. Returning
        // true marks that action as handled, and any other action falls through to the default
        // handling.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                signInButton.performClick();
                return true;
            }
            return false;
        });

        googleSignInButton.setOnClickListener(this);
        callUsText.setOnClickListener(this);
        needHelpText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AWLoginActivity.this, AwForgotPasswordActivityNew.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
            }
        });

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AWLoginActivity.this, AWSignUpActivityNew.class);
                startActivity(intent);
                // Sign-up replaces this screen, so it is finished here, while forgot password
                // leaves login on the back stack.
                finish();
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
            }
        });

        usernameField.setOnFocusChangeListener(this::onEmailFocusChanged);
        passwordField.setOnFocusChangeListener(this::onPasswordFocusChanged);
    }

    /**
     * Switches the email field to its active look on the first focus change. Once the indicator is
     * visible, later focus changes do nothing here, and hasFocus is not consulted.
     */
    public void onEmailFocusChanged(View view, boolean hasFocus) {
        if(emailIndicator.getVisibility() != View.VISIBLE){
            usernameField.setBackground(getDrawable(R.drawable.aw_email_pwd_active_bg));
            usernameField.setHint("");
            emailIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same one-time switch as the email field, applied to the password field and its indicator.
     */
    public void onPasswordFocusChanged(View view, boolean hasFocus) {
        if(passwordIndicator.getVisibility() != View.VISIBLE){
            passwordField.setBackground(getDrawable(R.drawable.aw_email_pwd_active_bg));
            passwordField.setHint("");
            passwordIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void  onStart() {
        super.onStart();
        // When the stored user_logged_out flag is true, the cached Google account is signed out so
        // the next Google sign-in starts without a remembered account.
        if(prefs.getPreferences().getBoolean("user_logged_out", false)){
            googleSignInClient.signOut().addOnCompleteListener(AWLoginActivity.this, new SignOutCompleteListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //google sign in result
        if(requestCode == 1003){
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Fetching the OAuth token blocks, so it is handed to GoogleTokenTask instead of
            // running on the main thread.
            new GoogleTokenTask(signInResult).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sigin_btn:
                // Checks run in order and stop at the first failure, so only one toast appears:
                // empty email, then malformed email, then empty password, then no network.
                if(usernameField.getText().toString().trim().equals("")){
                    CallDialogs.showToast(this,
                            "Email cannot be empty");
                    return;
                }

                if(!ChatUtils.isValidEmail(usernameField.getText().toString().trim())){
                    CallDialogs.showToast(this,
                            "Invalid Email");
                    return;
                }

                if(passwordField.getText().toString().trim().equals("")){
                    CallDialogs.showToast(this,
                            "Please Enter a Password");
                    return;
                }

                // A null active network means no connection at all, and a non-null network must
                // also report itself connected.
                ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                boolean isInternetPresent = (activeNetwork != null) && activeNetwork.isConnected();

                if(!isInternetPresent){
                    CallDialogs.showToast(this,
                            "There is no internet connection");
                    return;
                }

                // Normal login passes an empty Google token; AuthenticateTask reads the username
                // and password from the fields itself.
                new AuthenticateTask("normal", "").execute();
                break;

            case R.id.google_sign_in:
                ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = conManager.getActiveNetworkInfo();
                boolean isOnline = activeNetworkInfo != null && activeNetworkInfo.isConnected();

                if(!isOnline){
                    CallDialogs.showToast(this,
                            "There is no internet connection");
                    return;
                }

                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 1003);
                break;
            case R.id.call_us:
            case R.id.need_help:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                break;
            case R.id.agreedment_tv:
            case R.id.terms_and_privacy:
                startActivity(new Intent(this, TermsAndConditionActivity.class));;
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                break;
        }
    }

    /**
     * Maps the server user object into preferences in one saveAll call. A missing required key
     * (id, firstName, lastName, login, accountId) throws before that call, so nothing is stored.
     */
    static void saveUserData(AWLoginActivity context, JSONObject data){
        HashMap<String, Object> userData = new HashMap<>();
        try {
            userData.put("id", data.getString("id"));
            userData.put("first_name",data.getString("firstName"));
            userData.put("last_name",data.getString("lastName"));
            userData.put("user_login",data.getString("login"));

            if(data.has("photoId")){
                String url = data.getString("photoId");
                if(!url.startsWith("http")){
                    url = "https:"+ data.getString("photoId");
                }

                if(!url.startsWith("https")){
                    url = url.replace("http://", "https://");
                }
                userData.put("photo_id", url);
            }

            userData.put("account_id", data.getString("accountId"));
            userData.put("asset_account_id", data.getString("accountId"));
            userData.put("brand_id", context.getString(R.string.brand_id));
            userData.put("user_logged_in", true);
            userData.put("logged_in_verison", 3538);

            // Store user info
            PreferenceStore prefs = new PreferenceStore(context);
            prefs.saveAll(userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a Google sign-in result into an OAuth token for the profile scope, then starts the
     * Google branch of AuthenticateTask with that token.
     */
    private class GoogleTokenTask extends AsyncTask<Void, Void, String> {

        GoogleSignInResult signInResult;
        String authToken;

        GoogleTokenTask(GoogleSignInResult signInResult){
            this.signInResult = signInResult;
        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                GoogleSignInAccount account = signInResult.getSignInAccount();
                // A failed or cancelled sign-in has no account, so the task returns not_success
                // and onPostExecute starts nothing, with no message shown.
                if(account != null){
                    // getResult blocks until the account manager answers, which is why this runs
                    // in doInBackground. The activity is passed so a consent screen can be shown
                    // if one is needed.
                    Bundle results = AccountManager.get(AWLoginActivity.this).getAuthToken(account.getAccount(), "oauth2:https://www.googleapis.com/auth/userinfo.profile", null, AWLoginActivity.this, null, null).getResult();
                    authToken = results.getString("authtoken");
                    return "success";
                }
            } catch (IOException | AuthenticatorException | OperationCanceledException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }

            return "not_success";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s.equals("success")) {
                new AuthenticateTask("google", authToken).execute();
            }
        }
    }


    /**
     * Runs the shared login sequence for both methods and, from its boolean result, either reports
     * failure or opens the next screen.
     */
    private class AuthenticateTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progressDialog;
        private String token;
        private String loginMethod;
        private String username;
        private String password;
        private String googleToken;

        /**
         * The field values are read in the constructor, which runs on the thread that creates the
         * task, rather than later inside doInBackground.
         */
        AuthenticateTask(String loginMethod, String token){

            googleToken = token;
            this.loginMethod = loginMethod;
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
            PreferenceStore helper = new PreferenceStore(AWLoginActivity.this);
            helper.getPreferences().edit().putString("google_token", token);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // loginMethod selects which credentials the login uses: googleToken for "google", and
            // username and password for "normal". A null or empty token ends the attempt with
            // false.
            String token = new AuthManager().loginWithOAuth(AWLoginActivity.this, loginMethod, googleToken, username, password).getToken();
            this.token = token;

            if(token==null || "".equals(token)){
                return false;
            }
            HttpHelper response=null;
            try {
                response = ApiRequests.getCurrentUser(token);

                // Every later step runs only if the current-user request returned 200 and its body
                // has ok set to true.
                if (response != null && response.getResponseStatusCode() == 200) {

                    response.getResponseData();

                    JSONObject jsonObj = new JSONObject(response.getResponseData());
                    boolean success = jsonObj.getBoolean("ok");

                    if(success){

                        // Chat is enabled and inbox disabled on every login that gets this far.
                        // They are stored before the remaining requests, so they stay saved even
                        // if the role check later fails.
                        ModuleJDO modules = new ModuleJDO();
                        modules.setChatModule(true);
                        modules.setInboxModule(false);
                        ModuleStore moduleStore = new ModuleStore(AWLoginActivity.this);
                        moduleStore.saveModules(modules);

                        String currentToken = token;

                        HttpHelper authenticate = new HttpHelper();
                        authenticate.setURL(ApiEndpoints.fileAuthTokenUrl);
                        authenticate.setRequestMethod(HttpMethod.GET);
                        HashMap<String, String> headers = new HashMap<String,String>();
                        headers.put("Authorization", "Bearer " + currentToken);
                        authenticate.setHeaders(headers);

                        HttpHelper authenticateResponse = HttpSender.execute(authenticate);

                        // User details and the file access token are saved only when this request
                        // returns 200 with ok true. The role request below runs either way.
                        if (authenticateResponse.getResponseStatusCode() == 200) {
                            JSONObject authJsonObj = new JSONObject(authenticateResponse.getResponseData());
                            boolean authResult = authJsonObj.getBoolean("ok");

                            if(authResult){

                                JSONObject user = jsonObj.getJSONObject("data").getJSONObject("user");
                                saveUserData(AWLoginActivity.this, user);

                                String fileAccessToken = authJsonObj.getJSONObject("data").getString("authToken");
                                prefs.saveValue(fileAccessToken, "file_access_token");
                            }
                        }

                        // The task's result rests on this call. It returns true only when the
                        // reply holds data.role.role; for example, {"data":{"role":{"role":"x"}}}
                        // stores x as user_role.
                        HttpHelper roleResponse = ApiRequests.getMyRole(currentToken);

                        if (roleResponse.getResponseStatusCode() == 200) {
                            JSONObject roleObject = new JSONObject(roleResponse.getResponseData());
                            if (roleObject.getJSONObject("data").has("role") && roleObject.getJSONObject("data").getJSONObject("role").has("role")) {
                                JSONObject user = roleObject.getJSONObject("data").getJSONObject("role");
                                prefs.saveValue(user.getString("role"), "user_role");
                                return true;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }

            // Reached on a non-200 reply, ok false, a missing role, or a caught IO or JSON error.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog was created in onPreExecute, so it exists by the time this runs on the UI
            // thread.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if(!result){
                CallDialogs.showToast(AWLoginActivity.this,
                        "Not a Valid User");
                // Failure also signs out of Google. This happens on both the email and the Google
                // paths, so a later Google attempt starts without a remembered account.
                googleSignInClient.signOut().addOnCompleteListener(AWLoginActivity.this, new SignOutCompleteListener(AWLoginActivity.this));

            } else {

                // A session is started for both methods; only the event label sent to
                // AnalyticsTracker differs between Google and credential login.
                AnalyticsHelper tracker = new AnalyticsHelper(AWLoginActivity.this);
                tracker.startSession();

                if("google".equals(loginMethod)) {
                    
                    AnalyticsTracker.getInstance(AWLoginActivity.this).trackEvent("Login Method", "Sign in with Google", ""); 
                    tracker.logEvent("Login", tracker.getBaseAttributes());
                } else {

                    tracker.logEvent("Login", tracker.getBaseAttributes());
                    AnalyticsTracker.getInstance(AWLoginActivity.this).trackEvent("Login Method", "Sign in with credential", "");

                
                }
                // Login is finished before the next screen opens, so Back does not return to it.
                finish();
                // The tour_shown flag picks the next screen. If the tour was seen, SyncActivity
                // opens with should_start_service set; otherwise the tour opens and
                // InitialSyncService is started from here.
                if(new PreferenceStore(AWLoginActivity.this).getAppPreferences().getBoolean("tour_shown", false)) {
                    startActivity(new Intent(AWLoginActivity.this, SyncActivity.class).putExtra("should_start_service", true));
                    overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                } else {
                    startActivity(new Intent(AWLoginActivity.this, TourActivity.class).putExtra("fromSettings", false));
                    overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                    Intent intentObj = new Intent(AWLoginActivity.this, InitialSyncService.class);
                    startService(intentObj);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it
            // whatever the result.
            progressDialog=CallDialogs.showMessageDialog(AWLoginActivity.this,
                    "Authenticating... ");
        }
    }

}
