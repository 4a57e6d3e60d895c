/*
 * Runs as a WorkManager job in two phases. It first posts the stored sync key and brand id and
 * passes any successful "data" object to InteractionSyncHandler. It then fetches the account
 * status and compares the admin access level and the account list with what was stored before. If
 * nothing changed, it saves the account data and broadcasts "account_access_changed". If something
 * changed, it sets the force logout flag, sends breadcrumbs to Sentry and broadcasts
 * "admin_access_changed". The prefs and repository fields are set at the start of doWork and are
 * read by both phases.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;

import app.api.ApiRequests2;
import app.interaction.InteractionParser;
import app.util2.InteractionSyncHandler;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.SyncPointHelper;

import io.sentry.protocol.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This worker polls the backend for the branding data and the user's asset accounts.
 * If the admin access or the list of accounts changed, a force logout is flagged
 * and broadcast.
 */
public class BrandingSyncService extends Worker {
    /**
     * Set only inside doWork, so they are null until the worker runs.
     */
    SharedPreferences prefs;
    AssetAccountRepository accountRepository;
    Context context;

    public BrandingSyncService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * Builds one Sentry event named "ForceLogout" with breadcrumbs for the new role, the previous
     * role, every old account and then every new account, in that order.
     */
    private static void sendForceLogoutEvent(ArrayList<AssetAccount> newAssets, List<AssetAccount> oldAssets, String role, Boolean lastAccessWasAdmin) {
        ArrayList breadcrumbList = new ArrayList<>();
        // Add the current role of the user
        breadcrumbList.add(SentryReporting.createForceLogoutBreadcrumb(role, "User Role"));
        breadcrumbList.add(SentryReporting.createForceLogoutBreadcrumb(lastAccessWasAdmin ? "Admin" : "User", "Previous User Role"));
        // Add the old list of asset accounts
        breadcrumbList.addAll(buildAccountEvents("OLD_LIST_OBJECT", oldAssets));
        // Add the new list of asset accounts
        breadcrumbList.addAll(buildAccountEvents("NEW_LIST_OBJECT", newAssets));
        // Build a new event with the report message and breadcrumb list and send it to sentry
        Message sentryEvent = new Message();
        sentryEvent.setFormatted("ForceLogout");
        SentryReporting.SentryEventBuilder.sendListEvent(breadcrumbList, sentryEvent);
    }

    /**
     * Makes one breadcrumb per account, titled with the account number and the list label (for
     * example "123 OLD_LIST_OBJECT"). An empty list gives no breadcrumbs.
     */
    private static ArrayList buildAccountEvents(String title, List<AssetAccount> assetList) {
        ArrayList events = new ArrayList<>();
        for (AssetAccount account : assetList) {
            String srcTitle = account.getAccountNo() + " " + title;
            events.add(SentryReporting.createForceLogoutBreadcrumb(account.toString(), srcTitle));
        }
        return events;
    }

    /**
     * Returns failure only on an IOException in the first phase. Any error in the account phase is
     * reported to Sentry and the worker still returns success.
     */
    @NonNull
    @Override
    public final Result doWork() {
        accountRepository = new AssetAccountRepository(context);
        prefs = new PreferenceStore(this.context).getPreferences();
        JSONObject payload = new JSONObject();
        try {
            // A missing key or brand id is sent as an empty string, not left out.
            payload.put("shaKey", prefs.getString("sync_key", ""));
            payload.put("brandId", prefs.getString("brand_id", ""));
            HttpHelper httpHelper = ApiRequests2.postPayloadToX(payload.toString(), prefs.getString("fullAuth_accessToken", ""));
            // Any status other than 200 skips the sync handling silently and moves on to the
            // account check.
            if (httpHelper.getResponseStatusCode() == 200) {
                ObjectMapper objectMapper = new ObjectMapper();
                String dummy = objectMapper.writeValueAsString(httpHelper);
                dummy = httpHelper.getResponseData();
                JSONObject responseJsonObject = new JSONObject(httpHelper.getResponseData());
                // The status is compared without regard to case, so "SUCCESS" is also accepted.
                if (responseJsonObject.getString("status").equalsIgnoreCase("success")) {
                    JSONObject dataObject = responseJsonObject.getJSONObject("data");
                    new InteractionSyncHandler(context).handleSyncPayload(dataObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The result is not returned, so the account check below still runs
            Result.failure();
        } catch (IOException e) {
            // A network failure here ends the worker before the account check runs.
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return Result.failure();
        }
        try {
            HttpHelper fetchStatusResponse = new ApiRequests2().fetchStatus(
                    prefs.getString("fullAuth_accessToken", ""),
                    prefs.getString("asset_account_id", ""));
            if (fetchStatusResponse.getResponseStatusCode() == 200) {
                // Fetch the access level from the response
                String accessLevel = new JSONObject(fetchStatusResponse.getResponseData()).getString("accessLevel");
                new ObjectMapper();
                ArrayList<AssetAccount> accountsFromBackend = InteractionParser.parseAssetAccounts(fetchStatusResponse.getResponseData());

                ArrayList<String> assetAccountIds = new ArrayList<>();
                // Defaults come from the first account and are replaced by each primary account in
                // turn, so the last primary wins. An empty list throws here, and the handler below
                // reports it.
                String defaultAccountNo = accountsFromBackend.get(0).getAccountNo();
                Boolean isCallRecordingEnabled = accountsFromBackend.get(0).isCallRecordEnabled();

                // Pick the primary account as the default account
                for (AssetAccount account : accountsFromBackend) {
                    if (account.isPrimary()) {
                        defaultAccountNo = account.getAccountNo();
                        isCallRecordingEnabled = account.isCallRecordEnabled();
                    }
                    assetAccountIds.add(account.getAccountNo());
                }

                String currentAccountId = prefs.getString("default_account_no", "");
                boolean isPrevBrandingAdmin = prefs.getBoolean("is_branding_admin", false);
                String currentAccountAccess = prefs.getString("account_access", "");
                // The account numbers are stored as a JSON array string, for example ["A","B"].
                // The later comparison is exact, so a change in order also counts as a change.
                String newAccountAccess = new ObjectMapper().writeValueAsString(assetAccountIds);

                // If the admin status changed or the list of accounts changed,
                // a force logout is triggered; otherwise the new account data is stored

                List<AssetAccount> prevAccounts = AWRoomDatabase.getDatabase(context).assetAccountDao().getAllAssetAccountsSync();
                // The placeholder is removed by list equality. Its effect depends on how
                // AssetAccount.equals matches an entry with only the id "All Accounts".
                AssetAccount dummyAll = new AssetAccount();
                dummyAll.setAssetAccountId("All Accounts");
                prevAccounts.remove(dummyAll);

                // Compare the stored accounts with the ones from the backend
                boolean shouldForce = false;
                // A different count forces logout. With equal counts, each stored account must be
                // found in the backend list, so order does not matter. For example, stored [A,B]
                // against backend [A,C] forces logout because B is missing.
                if (prevAccounts.size() != accountsFromBackend.size()) shouldForce = true;
                else {
                    for (AssetAccount prevAcc : prevAccounts) {
                        if (!accountsFromBackend.contains(prevAcc)) {
                            shouldForce = true;
                            break;
                        }
                    }
                }

                // The normal path needs the stored admin flag to match the new level. For example,
                // a stored false with accessLevel "Admin" takes the logout branch instead.
                if (isPrevBrandingAdmin == accessLevel.equals("Admin") && !shouldForce) {
                    // Always reset the force logout to false
                    prefs.edit()
                            .putBoolean("force_logout_enabled", false)
                            .commit();
                    // With the same default account and the same id string, the accounts are only
                    // written again and local data is kept.
                    if (currentAccountId.equals(defaultAccountNo) && currentAccountAccess.equals(newAccountAccess))
                        accountRepository.insert(accountsFromBackend);
                    else {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("default_account_no", defaultAccountNo);
                        data.put("account_access", newAccountAccess);
                        data.put("is_call_recording_enabled", isCallRecordingEnabled);
                        // The new default account, access list and recording flag are saved before
                        // the local data is cleared.
                        new PreferenceStore(context).saveAll(data);

                        // Clear the locally stored data of the previous accounts
                        InteractionDao interactionDao = new InteractionDao(context);
                        InteractionInfoDatabase interactionInfoDB = new InteractionInfoDatabase(context);
                        InteractionNoteDatabase interactionNoteDB = new InteractionNoteDatabase(context);
                        VoiceStorage contactDao = new VoiceStorage(context);
                        // Local interactions, notes, customers and accounts are wiped before the
                        // new accounts are stored, and sync points are then rebuilt from the same
                        // list.
                        interactionDao.deleteAll();
                        interactionInfoDB.clear();
                        interactionNoteDB.clear();
                        contactDao.deleteCustomers();
                        accountRepository.clearAll();
                        accountRepository.insert(accountsFromBackend);
                        new SyncPointHelper(context).initSyncPoints(accountsFromBackend);
                    }
                    // Sent on both normal paths, whether or not the data was cleared.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("account_access_changed"));
                } else {
                    // The event is sent with the previous accounts after the placeholder was
                    // removed.
                    sendForceLogoutEvent(accountsFromBackend, prevAccounts, accessLevel, isPrevBrandingAdmin);
                    // Committing synchronously means the flags are stored before the broadcast
                    // tells listeners to act on them.
                    prefs.edit()
                            .putBoolean("is_branding_admin", accessLevel.equals("Admin"))
                            .putBoolean("force_logout_enabled", true)
                            .commit();
                    // The extra carries the new admin state, which is true only when the level is
                    // exactly "Admin".
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("admin_access_changed").putExtra("AdminAccess", accessLevel.equals("Admin")));
                }

            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        // Reached after both phases, including when the account phase threw.
        return Result.success();
    }
}
