/*
 * Runs a three-page sign-up flow after login: the user picks a team address, enters a name, then
 * invites members or skips, and each step becomes a server call. Each page fragment reports input
 * through the OnBoardingCallback methods, which store it in fields and set canProceed; the next
 * button acts only when that flag is set and chooses its step by pageIndex. Pages advance only
 * from task results: CheckSpaceNameTask moves to page 1, CreateAccountTask stores accountId and
 * moves to page 2, and LoginTask, run on finish or skip, signs in, saves the user and opens the
 * setup-done screen. InviteMembersTask and LoginTask build their URLs from the accountId that
 * CreateAccountTask sets, so they rely on account creation having run first.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.answerconnect.mobile.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.adapter.NavigationPagerAdapter;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.interfaces.OnBoardingCallback;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.fragment.InviteFragment;
import com.dalsanix.anywhereworks.fragment.NameFragment;
import com.dalsanix.anywhereworks.fragment.SpaceNameFragment;
import app.api.constant.ApiEndpoints;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import app.util2.AnalyticsHelper;
import app.util2.AuthManager;
import app.util2.CallDialogs;
import app.util2.SentryReporting;
import app.util2.ModuleStore;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.TimeUtils;
import app.util2.ChatUtils;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnBoardingActivity extends FragmentActivity implements OnBoardingCallback {
    ViewPager                pager;
    NavigationPagerAdapter   pagerAdapter;
    ImageView                nextButton;
    ImageView                progressImage;
    LatoTextView             skipButton;
    /**
     * True when the "type" extra is "google"; it decides which extra fills password, what password
     * the sign-up sends and which token LoginTask stores.
     */
    boolean                  isGoogleSignIn = false;
    /**
     * Gate for the next button. setSpaceName and setFullName set it as input changes, every
     * address check clears it, and every account creation attempt sets it again.
     */
    boolean                  canProceed     = false;
    /**
     * Last list handed over by setEmails; it stays null until the invite page calls it, and
     * InviteMembersTask accepts null.
     */
    ArrayList<String>        emails;
    ArrayList<Fragment>      fragments      = new ArrayList<Fragment>();
    /**
     * Page the next button acts on, taken from pager scroll callbacks: 0 is the space name, 1 the
     * person's name, 2 the invites.
     */
    int                      pageIndex      = 0;
    SpaceNameFragment        spaceNameFragment;
    NameFragment             nameFragment;
    InviteFragment           inviteFragment;

    /**
     * Raw text from the space-name page. The address check trims and lowercases it, while the
     * sign-up only lowercases it for subDomain.
     */
    String spaceName = "";

    NetworkUtils            networkHelper;
    CallDialogs             dialogHelper;
    AnalyticsHelper         analytics;
    /**
     * Empty until CreateAccountTask succeeds; the account setup and invite URLs are built from it.
     */
    String                   accountId;
    String                   email;
    String                   userId;
    String                   loginType;
    /**
     * Holds the Google token for Google sign-ins and the typed password otherwise.
     */
    String                   password;
    /**
     * Bearer token for the address check, sign-up, account setup and invite calls; the user-info
     * request uses the token returned by the OAuth login instead.
     */
    String                   serviceToken;
    String                   firstName      = "";
    String                   lastName       = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        pager = findViewById(R.id.onboarding_pager);
        nextButton = findViewById(R.id.next);
        progressImage = findViewById(R.id.progress);
        skipButton = findViewById(R.id.skip_now_tv);

        networkHelper = new NetworkUtils();
        dialogHelper = new CallDialogs();
        analytics = new AnalyticsHelper(this);
        FirebaseAnalytics.getInstance(this);

        // Every extra falls back to "" when absent, so a missing value reaches the requests as an
        // empty string rather than null.
        Intent intent = getIntent();
        this.email = intent.getExtras().getString("email", "");
        this.serviceToken = intent.getExtras().getString("service_token", "");
        this.loginType = intent.getExtras().getString("type", "");
        this.userId = intent.getExtras().getString("user_id", "");
        if ("google".equals(loginType)) {
            this.password = intent.getExtras().getString("g_token", "");
            isGoogleSignIn = true;
        } else {
            isGoogleSignIn = false;
            this.password = intent.getExtras().getString("password", "");
        }

        // The order of these adds fixes the adapter positions, which match the pageIndex cases 0,
        // 1, 2 and the setCurrentItem(1) and setCurrentItem(2) calls in the tasks.
        spaceNameFragment = new SpaceNameFragment(this);
        nameFragment = new NameFragment(this);
        inviteFragment = new InviteFragment(this);
        fragments.add(spaceNameFragment);
        fragments.add(nameFragment);
        fragments.add(inviteFragment);

        pagerAdapter = new NavigationPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 keeps all three page fragments alive, so typed input survives while the
        // pager moves between them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so during a smooth scroll from
                // setCurrentItem it still holds the old page and equals the new one once the
                // scroll settles.
                pageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // below code prevent the swipe of viewpager
        //to control using next button
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Taps do nothing while canProceed is false, even though the button stays visible.
                if (canProceed) {
                    switch (pageIndex) {
                    case 0: {
                        // This length check comes first because setSpaceName lets short names
                        // through: "ab" fails the pattern but is too short to flag there, so
                        // canProceed is true and the error is shown here with no server call.
                        if (spaceName.length() < 4) {
                            spaceNameFragment.showError("At least 4 characters");
                        } else {
                            if (networkHelper.isNetworkAvailable(OnBoardingActivity.this)) {
                                spaceNameFragment.hideKeyboard();
                                // Whether the pager advances is decided in the task's
                                // onPostExecute, not here.
                                new CheckSpaceNameTask().execute();
                            } else {
                                dialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");
                            }
                        }
                    }
                    break;
                    case 1: {
                        if (networkHelper.isNetworkAvailable(OnBoardingActivity.this)) {
                            // No name check is repeated here; canProceed already requires a first
                            // name of at least two characters.
                            new CreateAccountTask().execute();
                        } else {
                            dialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");
                        }
                    }
                    break;
                    case 2: {
                        if (networkHelper.isNetworkAvailable(OnBoardingActivity.this)) {
                            // Both tasks start only when the invite page accepts its addresses.
                            if (inviteFragment.validateEmails(true)) {
                                // Both tasks go to the thread pool executor, so the invite request
                                // and the login run side by side rather than queued one after the
                                // other on AsyncTask's serial executor.
                                new InviteMembersTask(emails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            dialogHelper.showToast(OnBoardingActivity.this, "There is no internet connection");
                        }
                    }
                    break;
                    }
                }
            }
        });

        // Skipping logs in without any invite request, so the invite analytics event is not sent
        // on this path.
        skipButton.setOnClickListener(v -> {
            if (networkHelper.isNetworkAvailable(OnBoardingActivity.this)) {
                new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                dialogHelper.showToast(this, "There is no internet connection");
            }

        });

    }

    @Override
    public void setEmails(List<String> emails) {
        // Keeps the caller's list object itself, not a copy.
        this.emails = (ArrayList<String>) emails;

    }

    @Override
    public void setFullName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
        // Example: "Al" has length 2 and enables next, while "A" disables it; lastName is not
        // checked and may be empty.
        if (firstName.length() > 1) {
            canProceed = true;
        } else {
            canProceed = false;
        }
        updateNextButton();
    }

    @Override
    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
        // An empty name disables next without showing an error.
        if (spaceName.equals("")) {
            canProceed = false;
        } else {
            ChatUtils validator = new ChatUtils();
            String   name       = this.spaceName.toLowerCase();
            // Accepts 3 to 31 characters: a letter or digit first, then letters, digits or
            // hyphens.
            Pattern  sPattern   = Pattern.compile("^[a-z0-9][a-z0-9-]{2,30}$", Pattern.CASE_INSENSITIVE);
            // Example: "my-team" matches and enables next; "my team" fails and is longer than 3,
            // so the error shows and next is disabled.
            if (!sPattern.matcher(name).matches() && this.spaceName.length() > 3) {
                spaceNameFragment.showError("Space name would allow only alphabets and numbers");
                canProceed = false;
            } else {
                canProceed = true;

            }
        }
        updateNextButton();
    }

    @Override
    public void showSkipButton(boolean b) {
        // After each call exactly one of the two buttons is visible.
        if (b) {
            nextButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);

        } else {
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);

        }
    }

    public void updateNextButton() {
        // Only the icon changes here; the click handler reads canProceed itself.
        if (canProceed) {
            nextButton.setImageResource(R.drawable.ic_next_dark);
        } else {
            nextButton.setImageResource(R.drawable.ic_next_light);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during onboarding
    }

    /**
     * Asks the server whether the chosen address is free and moves to page 1 when it is.
     * requestFailed separates a request that got no answer from an answered "taken", so the error
     * text differs.
     */
    class CheckSpaceNameTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        boolean requestFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showMessageDialog(OnBoardingActivity.this, "Checking... ");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpHelper httpHelper      = new HttpHelper();
            // Example: " MyTeam " becomes "myteam" and is appended directly to checkSubdomainUrl.
            String     accountDomain   = spaceName.trim().toLowerCase();
            String     endPoint        = ApiEndpoints.checkSubdomainUrl + accountDomain;
            String     contentType     = "application/json";
            String     accessToken     = serviceToken;
            String     authorization   = "Bearer " + accessToken;
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", contentType);
            headers.put("Authorization", authorization);
            httpHelper.setURL(endPoint);
            httpHelper.setRequestMethod(HttpMethod.GET);
            httpHelper.setHeaders(headers);
            try {
                httpHelper = HttpSender.execute(httpHelper);
                // HttpSender catches connection errors itself and leaves the status at 0.
                requestFailed = httpHelper.getResponseStatusCode() == 0;
            } catch (IOException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
                // Set before returning so onPostExecute shows "Something went wrong" instead of
                // "Team address already taken".
                requestFailed = true;
                return false;
            }
            try {
                int responseStatusCode = httpHelper.getResponseStatusCode();
                String responseBody  = httpHelper.getResponseData();
                // Any answered status other than 200 falls through to false.
                // onPostExecute reports that as "Team address already taken".
                if (responseStatusCode == 200) {
                    // The domain is free when the lookup answers ok == false
                    JSONObject checkAccountDomainResponse = new JSONObject(responseBody);
                    boolean    ok                         = checkAccountDomainResponse.getBoolean("ok");
                    if (!ok) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
            // Reached for any status other than 200 and for a body that is not the expected JSON.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Next is disabled after every check; after a failure only an edit through
            // setSpaceName enables it again, and after success only a later setFullName call does.
            canProceed = false;
            updateNextButton();
            if (!success) {
                spaceNameFragment.showError(requestFailed ? "Something went wrong" : "Team address already taken");
            } else {
                // Success also swaps the step indicator image and logs the chosen space name with
                // the email.
                pager.setCurrentItem(1, true);
                progressImage.setImageResource(R.drawable.ic_step_two);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Email", email);
                properties.put("Space Name ", spaceName.trim());
                analytics.trackEvent("Space  Chosen", properties);
            }

        }
    }

    /**
     * Creates the contact and account in one POST. On success it stores accountId from
     * data.account.id, which the later setup and invite calls need.
     */
    class CreateAccountTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject contact = new JSONObject();
                contact.put("id", userId);
                contact.put("firstName", firstName);
                contact.put("lastName", lastName);
                // Google sign-ins send a fixed literal here instead of the password field, because
                // that field holds their Google token.
                contact.put("password", isGoogleSignIn ? "awpassword" : password);

                JSONObject account = new JSONObject();
                account.put("name", spaceName);
                // Only lowercased, not trimmed, unlike the value the address check sent.
                account.put("subDomain", spaceName.toLowerCase());

                JSONObject payLoad = new JSONObject();
                payLoad.put("contact", contact);
                payLoad.put("account", account);
                // These two ids are constants sent unchanged with every sign-up.
                payLoad.put("brandId", "0db91e28-1e09-4420-9390-faac4ab2c931");
                payLoad.put("skillSetId", "b02ca930-00c5-4837-9d57-fffc2e28dc90");
                payLoad.put("social_signup", isGoogleSignIn);
                try {
                    HttpHelper httpHelper = new HttpHelper();
                    String     endPoint   = ApiEndpoints.signupUrl;
                    String     contentType = "application/json";
                    String     authorization = "Bearer " + serviceToken;
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", contentType);
                    headers.put("Authorization", authorization);
                    httpHelper.setURL(endPoint);
                    httpHelper.setRequestMethod(HttpMethod.POST);
                    httpHelper.setHeaders(headers);
                    payLoad.toString();
                    try {
                        httpHelper.setPayload(payLoad.toString());
                        httpHelper = HttpSender.execute(httpHelper);
                    } catch (IOException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }
                    int    responseStatusCode   = httpHelper.getResponseStatusCode();
                    String responseBodyReturned = httpHelper.getResponseData();
                    // Both 200 and 201 count; the body must then have ok true and a string
                    // data.account.id, otherwise the result is false.
                    if (responseStatusCode == 200 || responseStatusCode == 201) {
                        JSONObject accountCreationResponse = new JSONObject(responseBodyReturned);
                        boolean    ok                      = accountCreationResponse.getBoolean("ok");
                        if (ok) {
                            JSONObject data = accountCreationResponse.getJSONObject("data");
                            // The local account variable is reused for the response's account
                            // object.
                            account = data.getJSONObject("account");
                            accountId = account.getString("id");
                            return true;
                        } else {
                            return false;
                        }
                    }

                } catch (JSONException e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
            // Reached for any other status and for JSON errors while building the payload or
            // reading the response.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showMessageDialog(OnBoardingActivity.this, "Processing... ");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (aBoolean) {
                // Success moves to the invite page and swaps the next button for skip; on failure
                // the pager stays on the name page and only the toast shows.
                pager.setCurrentItem(2, true);
                progressImage.setImageResource(R.drawable.ic_step_three);
                showSkipButton(true);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Email", email);
                properties.put("User Id ", userId);
                analytics.trackEvent("SignUp Completed", properties);

            } else {
                dialogHelper.showToast(OnBoardingActivity.this, "Something went wrong");
            }
            // Re-enabled in both cases, so the user can retry from the name page or use next on
            // the invite page.
            canProceed = true;
            updateNextButton();

        }
    }

    /**
     * Raw AsyncTask: doInBackground returns a Boolean boxed as Object, and onPostExecute casts it
     * back. The work runs in order: OAuth login, account setup, current-user fetch, then local
     * storage of the user.
     */
    private class LoginTask extends AsyncTask {
        Dialog progressDialog;
        String response       = null;
        String errorMessage   = "";
        HttpHelper httpHelper = new HttpHelper();

        /**
         * The constructor runs on the thread that creates the task, the UI thread in both callers,
         * and commit writes synchronously before the login starts. Google sign-ins store their
         * token; others store an empty string.
         */
        LoginTask() {

            PreferenceStore preferenceHelper = new PreferenceStore(OnBoardingActivity.this);
            SharedPreferences appPreferences    = preferenceHelper.getPreferences();
            SharedPreferences.Editor appEditor  = appPreferences.edit();
            appEditor.putString("fullAuth_accessToken", isGoogleSignIn ? password : "");
            appEditor.commit();
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showMessageDialog(OnBoardingActivity.this, "Processing... " );
        }

        @Override protected Object doInBackground(Object[] params) {

            AuthManager authService = new AuthManager();

            /* Check with the auth server whether the given credentials are valid */
            String responseFromServer = authService.loginWithOAuth(OnBoardingActivity.this, loginType, password, email, password).getToken();
            // A null or empty token ends the flow with "Not a Valid User".
            response = responseFromServer;
            try {
                if (response != null && !"".equals(response)) {
                    /* Set up the newly created account */

                    String   contactId    = userId;
                    // Copies the accountId set by CreateAccountTask into the setup URL.
                    String   accountId    = OnBoardingActivity.this.accountId;
                    String   contentType  = "application/json";
                    String   accessToken  = serviceToken;
                    String   authorization = "Bearer " + accessToken;
                    HttpHelper httpHelper  = new HttpHelper();
                    // A failed setup request ends the login. JSON errors are only logged,
                    // and the flow goes on to fetch user info.
                    String     endPoint    = ApiEndpoints.accountUrl + "/" + accountId + "/setup";
                    HashMap<String, String> headers               = new HashMap<String, String>();
                    headers.put("Content-Type", contentType);
                    headers.put("Authorization", authorization);
                    httpHelper.setURL(endPoint);
                    httpHelper.setRequestMethod(HttpMethod.POST);
                    httpHelper.setHeaders(headers);
                    try {
                        JSONObject payload = new JSONObject();
                        payload.put("contactId", contactId);

                        httpHelper.setPayload(payload.toString());

                        httpHelper = HttpSender.execute(httpHelper);
                        // Any status outside 200 to 299 ends the login with "Something went
                        // wrong".
                        if (httpHelper.getResponseStatusCode() < 200 || httpHelper.getResponseStatusCode() >= 300) {
                            errorMessage = "Something went wrong";
                            return false;
                        }
                    } catch (IOException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                        errorMessage = "Something went wrong";
                        return false;
                    } catch (JSONException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }

                    // check if the login exists and sign in
                    String loginAccessToken = response;
                    // This request is authenticated with the token from the OAuth login, not
                    // serviceToken.
                    HttpHelper  httpHelerObj   = new HttpHelper();
                    String      endPointAw     = ApiEndpoints.currentUserUrl;
                    String      accessTokenAw  = loginAccessToken;
                    String      authorizationAw = "Bearer " + accessTokenAw;
                    HashMap<String, String> headersAw = new HashMap<String, String>();
                    headersAw.put("Authorization", authorizationAw);
                    headersAw.put("Content-Type", "application/json");
                    httpHelerObj.setURL(endPointAw);
                    httpHelerObj.setRequestMethod(HttpMethod.GET);
                    httpHelerObj.setHeaders(headersAw);
                    // httpHelper now holds the user-info response; the setup response is not read
                    // after its status check.
                    httpHelper = HttpSender.execute(httpHelerObj);

                    if (httpHelper.getResponseStatusCode() == 200) {
                        try {
                            ObjectMapper  objectMapper  = new ObjectMapper();
                            JSONObject    jsonObject    = new JSONObject(httpHelper.getResponseData());
                            boolean       ok            = jsonObject.getBoolean("ok");
                            if (ok) {
                                // data arrives as a string holding JSON, so it is parsed a second
                                // time, and user is likewise a JSON string that Jackson maps into
                                // Contact.
                                JSONObject contactData = new JSONObject(jsonObject.getString("data"));
                                String userResponseString = contactData.getString("user");
                                Contact contact           = objectMapper.readValue(userResponseString, Contact.class);
                                ArrayList<Contact> contactl1   = new ArrayList<>();
                                contactl1.add(contact);
                                VoiceStorage contactDatabase = new VoiceStorage(OnBoardingActivity.this);
                                // A one-item list is built because insertContacts takes a list.
                                contactDatabase.insertContacts(contactl1);
                                HashMap<String, Object> userInfoMap         = new HashMap<>();
                                userInfoMap.put("id", contact.getId());
                                userInfoMap.put("user_login", contact.getLogin());
                                userInfoMap.put("first_name", contact.getFirstName());
                                userInfoMap.put("last_name", contact.getLastName());
                                userInfoMap.put("photo_id", contact.getPhotoID());
                                userInfoMap.put("account_id", contact.getAccountId());
                                // account_id and asset_account_id both get the contact's account
                                // id.
                                userInfoMap.put("asset_account_id", contact.getAccountId());
                                TimeUtils serverTimeProvider = new TimeUtils(OnBoardingActivity.this);
                                long               serverTime         = serverTimeProvider.getServerTime();
                                // Both sync timestamps start from the same server time.
                                userInfoMap.put("aw_last_sync_time", serverTime);
                                userInfoMap.put("customer_sync_time", serverTime);
                                // This is the flag PhoneCallActivity checks before it places a
                                // call.
                                userInfoMap.put("user_logged_in", true);
                                PreferenceStore helper = new PreferenceStore(OnBoardingActivity.this);
                                helper.saveAll(userInfoMap);
                                ModuleJDO moduleJDO = new ModuleJDO();
                                // The saved module set turns chat on and inbox off.
                                moduleJDO.setChatModule(true);
                                moduleJDO.setInboxModule(false);
                                ModuleStore moduleStore = new ModuleStore(OnBoardingActivity.this);
                                moduleStore.saveModules(moduleJDO);
                                return true;
                            } else {
                                return false;
                            }
                        } catch (JSONException e) {
                            // Parse or mapping failures inside the 200 branch report "Not a Valid
                            // User"; failures elsewhere reach the outer catch and report "Login
                            // doesn't exist".
                            SentryReporting.reportException(e);
                            e.printStackTrace();
                            errorMessage = "Not a Valid User";
                            return false;
                        } catch (Exception e) {
                            SentryReporting.reportException(e);
                            e.printStackTrace();
                            errorMessage = "Not a Valid User";
                            return false;
                        }

                    } else {
                        // Any user-info status other than 200 means the login is treated as
                        // missing.
                        errorMessage = "Login doesn't exist";
                        return false;
                    }

                } else {
                    errorMessage = "Not a Valid User";
                    return false;
                }
            } catch (Exception e) {
                // Also catches an IOException from the user-info request.
                SentryReporting.reportException(e);
                e.printStackTrace();
                errorMessage = "Login doesn't exist";
                return false;
            }

        }

        @Override protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if ((Boolean) o) {
                // The initial sync service starts first, then the setup-done screen opens.
                Intent intent = new Intent(OnBoardingActivity.this, InitialSyncService.class);
                startService(intent);
                startActivity(new Intent(OnBoardingActivity.this, SetupDoneActivity.class));
                // finishAffinity closes this activity and those below it in its task, so back
                // cannot return to onboarding.
                finishAffinity();
            } else {
                dialogHelper.showToast(OnBoardingActivity.this, errorMessage);
            }
        }
    }

    /**
     * Sends the invite page's valid addresses in one POST. The result affects only which analytics
     * property is logged.
     */
    class InviteMembersTask extends AsyncTask {

        JSONArray            emailsJson = new JSONArray();
        boolean              invited    = false;
        ArrayList<String>    emails;

        InviteMembersTask(ArrayList<String> emails) {
            this.emails = emails;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected Object doInBackground(Object[] params) {
            try {
                ChatUtils validator = new ChatUtils();

                // A null or empty list leaves the array empty, so no request is made and the task
                // returns false.
                if (emails != null && emails.size() > 0) {

                    for (int i = 0; i < emails.size(); i++) {

                        String email = emails.get(i);
                        if (!"".equals(email) && validator.isValidEmail(email)) {
                            emailsJson.put(email);
                        }
                    }
                }

                if (emailsJson.length() >= 1) {

                    JSONObject payload = new JSONObject();
                    // invited is set before the request, so it records that addresses were found,
                    // not that the server accepted them.
                    invited = true;
                    payload.put("emails", emailsJson);
                    payload.toString();
                    String     payloadBody       = payload.toString();
                    String     accountId         = OnBoardingActivity.this.accountId;
                    String     userId            = OnBoardingActivity.this.userId;
                    String     accessToken       = serviceToken;
                    HttpHelper httpHelper        = new HttpHelper();
                    // The URL puts the accountId from CreateAccountTask in the path and the userId
                    // in the query string.
                    String     endPoint          = ApiEndpoints.signupUrl + "/" + accountId + "/user/invite/member?userId=" + userId;
                    String     contentType       = "application/json";
                    String     authorization     = "Bearer " + accessToken;
                    HashMap<String, String> headers           = new HashMap<String, String>();
                    headers.put("Content-Type", contentType);
                    headers.put("Authorization", authorization);
                    httpHelper.setURL(endPoint);
                    httpHelper.setRequestMethod(HttpMethod.POST);
                    httpHelper.setHeaders(headers);
                    try {
                        httpHelper.setPayload(payloadBody);
                        httpHelper = HttpSender.execute(httpHelper);
                    } catch (IOException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }
                    int    responseStatusCode   = httpHelper.getResponseStatusCode();
                    String responseBodyReturned = httpHelper.getResponseData();

                    // For 200 or 201 the body's ok field is returned; any other status gives
                    // false.
                    if (httpHelper.getResponseStatusCode() == 200|| httpHelper.getResponseStatusCode() == 201) {
                        JSONObject responseJson = new JSONObject(httpHelper.getResponseData());
                        boolean    ok           = responseJson.getBoolean("ok");

                        return ok;
                    } else {
                        return false;
                    }

                }
            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object sent) {
            super.onPostExecute((Boolean)sent);
            // Both branches send the same event name and differ only in the property key; the
            // returned value is not used here.
            if(invited) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Email - Members invited", email);
                analytics.trackEvent("Member Invited In SignUp", map);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("Email - Inviting members skipped ", email);
                analytics.trackEvent("Member Invited In SignUp", map);
            }
        }

    }
}
