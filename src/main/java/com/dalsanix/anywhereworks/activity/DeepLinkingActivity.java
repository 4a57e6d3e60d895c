/*
 * Routes an incoming link to a screen. It shows an interaction, a contact profile, a billing web
 * page or the home screen, and sends users to the splash screen if they are not logged in or sync
 * has not completed. Message and contact ids are cut out of the link by fixed substring offsets.
 * Each id is looked up in local storage first and is fetched from the API only when it is missing
 * there. The fetched record must belong to the user's account before it is saved. Two AsyncTasks
 * do the lookups and show a progress bar while they run. Their onPostExecute either opens the
 * detail screen or shows a toast and falls back to openHome, and either way this activity
 * finishes.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;

import app.api.ApiRequests2;
import app.api.constant.ApiEndpoints;
import app.auth.HalftoneHelpers;
import app.interaction.ContactParser;
import app.interaction.InteractionParser;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.InteractionSyncHandler;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkingActivity extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Holds this activity so that the inner tasks can use it as a Context and as the source for
     * new intents.
     */
    DeepLinkingActivity activity;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_linking);
        activity = this;
        prefs = new PreferenceStore(this).getPreferences();
        progressBar = findViewById(R.id.progress_bar);
        getIntent().getData().toString();
        // A user who is not logged in, or whose sync has not completed, is sent to SplashActivity,
        // and finishAffinity closes the whole task stack.
        if (prefs.getBoolean("user_logged_in", false)) {
            if (prefs.getBoolean("sync_completed", false)) {
                String incomingUrl = getIntent().getData().toString();
                if (!TextUtils.isEmpty(incomingUrl)) {
                    // The type is detected with lowercase matches, but the id markers below are
                    // found with case-sensitive indexOf.
                    if (incomingUrl.toLowerCase().contains("web/messages/") || incomingUrl.toLowerCase().contains("inbound")) {
                        String id = "";
                        // Path form ".../accountId/ACC/interactionId/ID": "accountId" is 9
                        // characters, so +10 also skips the separator. Example:
                        // ".../accountId/ACC/interactionId/ID" yields "ACC" up to
                        // "/interactionId".
                        if (incomingUrl.contains("accountId") && incomingUrl.contains("interactionId")) {
                            String accountId = incomingUrl.substring(incomingUrl.indexOf("accountId") + 10, incomingUrl.indexOf("/interactionId"));
                            accountId = accountId.replaceAll("/", "").trim();
                            // The account in the link must equal the logged-in asset account,
                            // ignoring case; otherwise the user sees a refusal toast and is sent
                            // home.
                            if (accountId.equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                                // "interactionId" is 13 characters, so +14 skips it and one
                                // separator; slashes are then removed, so "/ID/" becomes "ID".
                                id = incomingUrl.substring(incomingUrl.indexOf("interactionId") + 14);
                                id = id.replaceAll("/", "").trim();
                                if (!TextUtils.isEmpty(id)) {
                                    InteractionFetchTask task = new InteractionFetchTask(id);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    openHome();
                                }
                            } else {
                                CallDialogs.showToast(this, "You are not authorized to view this message");
                                openHome();
                            }
                        } else if (incomingUrl.contains("inbound/")) {
                            // "inbound" plus one separator is 8 characters, so
                            // ".../inbound/ACC/ID" leaves "ACC/ID" and splits into ["ACC","ID"]; a
                            // trailing slash adds no piece because split drops trailing empty
                            // strings.
                            String[] splits = incomingUrl.substring(incomingUrl.indexOf("inbound") + 8).split("/");
                            // Any other segment count, such as "inbound/ACC" alone, is not treated
                            // as a message link and goes home.
                            if (splits.length == 2) {
                                String accountId = splits[0];
                                if (accountId.equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                                    id = splits[1];
                                    if (!TextUtils.isEmpty(id)) {
                                        InteractionFetchTask task = new InteractionFetchTask(id);
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        openHome();
                                    }
                                } else {
                                    CallDialogs.showToast(this, "You are not authorized to view this message");
                                    openHome();
                                }
                            } else {
                                openHome();
                            }
                        } else {
                            // Remaining message links take everything after "inbox/", which is 6
                            // characters, with slashes removed as the interaction id.
                            id = incomingUrl.substring(incomingUrl.indexOf("inbox/") + 6);
                            id = id.replaceAll("/", "").trim();
                            if (!TextUtils.isEmpty(id)) {
                                InteractionFetchTask task = new InteractionFetchTask(id);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                openHome();
                            }
                        }
                    } else if (incomingUrl.toLowerCase().contains("web/contacts/")) {
                        // "contacts/" is 9 characters; the rest of the link, with slashes removed,
                        // is the contact id, which is opened without the verification flag.
                        String contactId = incomingUrl.substring(incomingUrl.indexOf("contacts/") + 9);
                        contactId = contactId.replaceAll("/", "").trim();
                        if (!TextUtils.isEmpty(contactId)) {
                            ContactFetchTask task = new ContactFetchTask(contactId, false);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            openHome();
                        }
                    } else if (incomingUrl.toLowerCase().contains("verify-contact")) {
                        String contactId = "";
                        String pin = "";
                        try {
                            URL url2 = new URL(incomingUrl);
                            // Each query pair with key "uniquepin" sets pin, and every other key
                            // sets contactId, so the last such pair wins. A malformed URL is only
                            // printed, and both values stay empty.
                            String[] pairs = url2.getQuery().split("&");
                            for (String keyValue : pairs) {
                                String[] queryStringPair = keyValue.split("=");
                                if (queryStringPair[0].equals("uniquepin")) {
                                    pin = queryStringPair[1];
                                } else {
                                    contactId = queryStringPair[1];
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        // Continues only when the link has a contactid parameter after another one
                        // and the pin equals the stored asset account id; otherwise this branch
                        // starts no task and opens no screen.
                        if (incomingUrl.contains("&contactid")) {
                            if (pin.equals(prefs.getString("asset_account_id", ""))) {
                                Log.d("DeepLinkingActivity", "The incoming data is : " + contactId);
                                if (!TextUtils.isEmpty(contactId)) {
                                    ContactFetchTask task = new ContactFetchTask(contactId, true);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    openHome();
                                }
                            }
                        }
                    } else if (incomingUrl.toLowerCase().contains("web/billing")) {
                        boolean isConnected;
                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        isConnected = networkInfo != null && networkInfo.isConnected();
                        // The billing page is opened only with an active network; offline, a toast
                        // is shown and the user goes home.
                        if (isConnected) {
                            Intent navIntent = new Intent(this, WebviewActivity.class);
                            navIntent.putExtra("web_view_title", "Billing");
                            // The URL is the billing base plus the asset account id and
                            // "&brandId=", and the builder is handed to
                            // HalftoneHelpers.appendPreference with the brand_id key and an empty
                            // default.
                            StringBuilder url2 = new StringBuilder();
                            url2.append(ApiEndpoints.mobileBillingUrl);
                            url2.append(prefs.getString("asset_account_id", ""));
                            url2.append("&brandId=");
                            navIntent.putExtra("web_view_url", HalftoneHelpers.appendPreference(prefs, "brand_id", "", url2));
                            navIntent.putExtra("web_view_download", false);
                            startActivity(navIntent);
                            finish();
                            overridePendingTransition(2130772021, 2130772026);
                        } else {
                            CallDialogs.showToast(this, "There is no internet connection");
                            openHome();
                        }
                    } else {
                        openHome();
                    }
                } else {
                    finish();
                }
            } else {
                Intent mIntent = new Intent(this, SplashActivity.class);
                startActivity(mIntent);
                finishAffinity();
                overridePendingTransition(2130772021, 2130772026);
            }
        } else {
            Intent mIntent = new Intent(this, SplashActivity.class);
            startActivity(mIntent);
            finishAffinity();
            overridePendingTransition(2130772021, 2130772026);
        }
    }

    /**
     * Common fallback: opens NavigationActivity and finishes this activity so that back does not
     * return to the link handler.
     */
    private void openHome() {
        Intent intent = new Intent(DeepLinkingActivity.this, NavigationActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(2130772021, 2130772026);
    }

    /**
     * Resolves an interaction id to an Interaction and records the result in success and
     * errorMessage. onPostExecute reads those fields to open the message screen or to show the
     * message and go home.
     */
    private final class InteractionFetchTask extends AsyncTask<Void, Void, Void> {

        String interactionId;
        Interaction interaction = null;
        boolean success = false;
        String errorMessage = "Something went wrong";

        public InteractionFetchTask(@NonNull String interactionId) {
            this.interactionId = interactionId.trim();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                InteractionDao interactionDao = new InteractionDao(activity);
                interaction = interactionDao.getInteractionById(interactionId);
                // A record already stored locally counts as success without any network call.
                if (interaction == null) {
                    ApiRequests2 apiRequests2 = new ApiRequests2();
                    HttpHelper httpHelper = ApiRequests2.fetchInteractionById(prefs.getString("fullAuth_accessToken", ""), prefs.getString("asset_account_id", ""), interactionId);

                    // Any status other than 200 is reported as not authorized.
                    if (httpHelper.getResponseStatusCode() == 200) {
                        ObjectMapper mapper = new ObjectMapper();
                        InteractionCollection interactionCollection = InteractionParser.parseInteractions(httpHelper.getResponseData());
                        List<Interaction> interactionList = interactionCollection.getInteractionList();
                        if (interactionList != null && interactionList.size() > 0) {

                            // account_access is a JSON list of account numbers: more than one
                            // means "All Accounts", and otherwise its single entry is used. If
                            // reading it fails, the value stays empty and the equality check below
                            // runs against "".
                            String assignedAccountNumber = "";
                            try {
                                String userAccountNumbers = prefs.getString("account_access", "");
                                List<String> accountAccess = new ObjectMapper().readValue(userAccountNumbers, new AccountAccessTypeRef());
                                if (accountAccess.size() > 1) {
                                    assignedAccountNumber = "All Accounts";
                                } else {
                                    assignedAccountNumber = accountAccess.get(0);
                                }
                            } catch (IOException e) {
                                SentryReporting.Companion.notifyError(e);
                                e.printStackTrace();
                            }

                            boolean isValidAccount;
                            // With "All Accounts", the first interaction's account number only has
                            // to be known to the local account repository; otherwise it must equal
                            // the single assigned number.
                            if ("All Accounts".equalsIgnoreCase(assignedAccountNumber)) {
                                AssetAccountRepository accountRepository = new AssetAccountRepository(activity);
                                isValidAccount = accountRepository.isAccountNumberAvailable(interactionList.get(0).getAccountNumber());
                            } else {
                                isValidAccount = assignedAccountNumber.equals(interactionList.get(0).getAccountNumber());
                            }

                            // Only an authorized result is stored: the interactions, their info
                            // and note records, and a customer sync for the contact ids they
                            // reference.
                            if (isValidAccount) {
                                interactionDao.saveInteractions(interactionList);
                                interaction = interactionList.get(0);
                                new InteractionInfoDatabase(activity).saveAll(interactionCollection.getInteractionInfoList());
                                new InteractionNoteDatabase(activity).saveAll(interactionCollection.getInteractionNoteList());
                                InteractionSyncHandler interactionSyncHandler = new InteractionSyncHandler(activity);
                                interactionSyncHandler.syncCustomers(interactionCollection.getContactIds());
                                success = interaction != null;
                            } else {
                                success = false;
                                errorMessage = "You are not authorized to view this message";
                            }
                        } else {
                            success = false;
                            errorMessage = "You are not authorized to view this message";
                        }
                    } else {
                        success = false;
                        errorMessage = "You are not authorized to view this message";
                    }
                } else {
                    success = true;
                }
            } catch (IOException e) {
                SentryReporting.Companion.notifyError(e);
                e.printStackTrace();
                success = false;
                errorMessage = "You are not authorized to view this message";
            } catch (JSONException e) {
                SentryReporting.Companion.notifyError(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // Both the flag and the object are checked, because success may stay false with an
            // interaction found locally only when an exception was thrown.
            if (success && interaction != null) {
                Intent intent = new Intent(activity, MessageDetailActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("message_detail_intent", interaction);
                intent.putExtra("bundle_detail", bundle);
                intent.putExtra("show_single_interaction", true);
                startActivity(intent);
                finish();
                overridePendingTransition(2130772021, 2130772026);
            } else {
                CallDialogs.showToast(activity, errorMessage);
                openHome();
            }
        }
    }

    /**
     * Resolves a contact id to a Contact. A null result means it could not be fetched, and found
     * false means it belongs to another account. verifyMode adds the contact's verification state
     * to the profile intent.
     */
    private final class ContactFetchTask extends AsyncTask<Void, Void, Contact> {

        String contactId;
        /**
         * Starts true, so a contact found locally is always shown.
         */
        boolean found = true;
        boolean verifyMode;

        public ContactFetchTask(@NonNull String contactId, boolean verifyMode) {
            this.contactId = contactId.trim();
            this.verifyMode = verifyMode;
        }

        @Override
        protected Contact doInBackground(Void... params) {
            try {
                VoiceStorage dao = new VoiceStorage(activity);
                Contact contact = dao.getContactRecord(contactId);
                // Missing contacts are requested from the API by id; only a 200 response whose
                // JSON has success true and a non-empty "contact" array produces a result.
                if (contact == null) {
                    ApiRequests2 apiRequests2 = new ApiRequests2();
                    List<String> contactIds = Collections.singletonList(contactId);
                    HttpHelper httpHelper = ApiRequests2.uploadContacts(prefs.getString("asset_account_id", ""), prefs.getString("fullAuth_accessToken", ""), contactIds);
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject responseJson = new JSONObject(httpHelper.getResponseData());
                        if (responseJson.getBoolean("success")) {
                            // Fetched contacts are parsed as CUSTOMER entities.
                            ContactCollection contactCollection = ContactParser.parseContacts(responseJson.getJSONArray("contact").toString(), EntityJDO.ContactType.CUSTOMER);
                            if (contactCollection.getContactList() != null && contactCollection.getContactList().size() > 0) {
                                // Only a contact from the user's own asset account, matched
                                // ignoring case, is saved with its contact methods. A foreign one
                                // is still returned, but with found false.
                                if (contactCollection.getContactList().get(0).getAccountId().equalsIgnoreCase(prefs.getString("asset_account_id", ""))) {
                                    VoiceStorage contactDao = new VoiceStorage(activity);
                                    contactDao.insertContacts(contactCollection.getContactList());
                                    ContactMethodDao contactMethodDao = new ContactMethodDao(activity);
                                    contactMethodDao.saveContactMethods(contactCollection.getContactMethodList());
                                    found = true;
                                } else {
                                    found = false;
                                }
                                return contactCollection.getContactList().get(0);
                            }
                        }
                    }
                } else {
                    return contact;
                }
            } catch (JSONException e) {
                SentryReporting.Companion.notifyError(e);
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporting.Companion.notifyError(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Contact contact) {
            super.onPostExecute(contact);
            progressBar.setVisibility(View.GONE);
            // The null check comes first because found stays true whenever nothing was fetched.
            if (contact == null) {
                CallDialogs.showToast(activity, "Unable to fetch updates");
                openHome();
            } else if (!found) {
                CallDialogs.showToast(activity, "You are not authorized to view this contact");
                openHome();
            } else {
                boolean verifyMode = this.verifyMode;
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("contact_id_intent", contact);
                bundle.putString("source_activity", "DeepLinkingActivity");
                ChatUtils chatUtils = new ChatUtils(activity);
                bundle.putParcelable("entity_jdo", ChatUtils.contactToEntity(contact));
                // Only verify-contact links add the contact_verification flag, which holds the
                // contact's verification state.
                if (verifyMode) {
                    bundle.putBoolean("contact_verification", contact.getContactIsVerifiedOrNot());
                }
                intent.putExtra("bundle_detail", bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(2130772021, 2130772026);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
