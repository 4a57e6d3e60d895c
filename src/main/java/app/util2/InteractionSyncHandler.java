/*
 * Keeps local interaction data in step with server sync messages. handleSyncPayload and
 * handleUpdatePayload read a pushed JSON payload and store interactions, their info and notes
 * through the database classes. Customers those interactions reference are fetched with
 * syncCustomers. Each handler then sends a clear request carrying the handled ids grouped by
 * account key, and announces changes with local broadcasts. fetchAndGroupByAccount pulls
 * interactions by id from the server in batches of ten, while groupInteractionIds only filters ids
 * against interactions already parsed from a payload. Tokens, account ids and the sync key all
 * come from the package-named preferences file that the constructor also opens.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiRequests;
import app.api.ApiRequests2;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase;
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionCollection;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import events.RatingEvents;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.interaction.CollabParser;
import app.interaction.InteractionParser;

public final class InteractionSyncHandler {
    /**
     * Package-named private preferences file holding the access token, account id, sync key and
     * the flags read by the handlers; handleSyncPayload opens a second handle to the same file.
     */
    SharedPreferences preferences;
    Context context;
    /**
     * Shared by fetchAndGroupByAccount and both payload handlers for fetching interactions and
     * sending clear requests.
     */
    ApiRequests2 syncService;

    public InteractionSyncHandler(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.syncService = new ApiRequests2();
        new ObjectMapper();
    }

    /**
     * Builds a map with at most one key, account, listing the ids that also appear in
     * allInteractions. The match uses List.contains, so it rests on Interaction's equals applied
     * to a probe that carries only the id. Example: account "A", ids ["1","2","3"] and parsed
     * interactions 1 and 3 give {"A": ["1","3"]}. With no match the map is empty, so a caller's
     * get(account) yields null.
     */
    private static HashMap<String, List<String>> groupInteractionIds(String account, ArrayList<String> interactions, List<Interaction> allInteractions) {
        HashMap<String, List<String>> interactionMap = new HashMap<>();
        for (int interactionIndex = 0; interactionIndex < interactions.size(); interactionIndex++) {
            String interactionId = interactions.get(interactionIndex);
            Interaction interaction = new Interaction();
            interaction.setInteractionId(interactionId);

            if (allInteractions.contains(interaction)) {
                List<String> interactionList = null;

                if (interactionMap.containsKey(account)) {
                    interactionList = interactionMap.get(account);
                }
                // The first match creates and stores the list; later matches append to that same
                // list object.
                if (interactionList == null) {
                    interactionList = new ArrayList<>();
                    interactionList.add(interactionId);
                    interactionMap.put(account, interactionList);
                } else {
                    interactionList.add(interactionId);
                }
            }
        }
        return interactionMap;
    }

    /**
     * Fetches customer records for contactIds in batches of up to ten and stores them through
     * CollabParser as CUSTOMER contacts. The caller's list is changed in place, because each
     * successful batch is removed from it, so it must be mutable.
     */
    public final void syncCustomers(List<String> contactIds) {
        VoiceStorage contactDatabase = new VoiceStorage(context);
        ContactMethodDao methodDb = new ContactMethodDao(context);
        CollabParser parser = new CollabParser();
        List<String> subList = new ArrayList<>();

        // Called with the whole list before batching; batches are cut from contactIds as it stands
        // afterwards.
        contactDatabase.removeKnownContacts(contactIds);

        // The loop repeats only while the last pass shrank contactIds and ids remain. A failed
        // batch (bad status, "ok" not true, or an exception) therefore ends the loop with the rest
        // unfetched. Example: 25 ids give passes of 25→15, 15→5 and 5→0; if the second batch
        // fails, requests 15 equals size 15 and the loop stops.
        int requests;
        do {
            // requests records the list size at the start of the pass; an empty list leaves it 0,
            // which ends the loop after one pass.
            requests = 0;
            try {
                if (contactIds.size() > 10) {
                    subList.addAll(contactIds.subList(0, 10));
                } else {
                    subList.addAll(contactIds);
                }
                requests = contactIds.size();

                if (subList.size() > 0) {
                    // The token and "account_id" come from preferences, with empty strings when
                    // absent; the third argument is passed as null.
                    HttpHelper response = ApiRequests.fetchCustomersBatch(preferences.getString("fullAuth_accessToken", ""),
                            preferences.getString("account_id", ""),
                            null, subList);
                    if (response.getResponseStatusCode() == HttpURLConnection.HTTP_OK || response.getResponseStatusCode() == HttpURLConnection.HTTP_CREATED) {
                        JSONObject customerJson = new JSONObject(response.getResponseData());
                        // Only a body with "ok" set to true counts as success; a 200 or 201
                        // without it leaves contactIds unchanged and so ends the loop.
                        if (customerJson.has("ok") && customerJson.getBoolean("ok")) {
                            String array = customerJson.getJSONObject("data").getJSONArray("customers").toString();
                            parser.parseContacts(customerJson.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER, context, false);
                            // removeAll drops every copy of the batch ids, so an id repeated in
                            // the input is fetched once.
                            contactIds.removeAll(subList);
                            subList.clear();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including JSON errors on the body, is reported and leaves the
                // list as it was, which stops the loop.
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } while (requests != 0 && requests != contactIds.size() && contactIds.size() > 0);
    }

    /**
     * Fetches the given interactions from the server in batches of ten, saves each batch's
     * interactions, info and notes, and syncs the customers they reference. It returns the fetched
     * ids grouped by each interaction's account number; the input list is copied, not changed.
     * Example: three ids whose interactions have account numbers A, A and B give {"A": [id1, id2],
     * "B": [id3]}. Ids the server did not return are absent.
     */
    public final HashMap<String, List<String>> fetchAndGroupByAccount(List<String> ids) {
        Context context = this.context;
        ArrayList<String> idList = new ArrayList<>();
        ArrayList<Interaction> list = new ArrayList<>();
        idList.addAll(ids);

        Context context1 = context;
        SharedPreferences prefs = context1.getSharedPreferences(context1.getPackageName(), Context.MODE_PRIVATE);
        // Uses "asset_account_id", while syncCustomers sends "account_id".
        String accountId = prefs.getString("asset_account_id", "");
        String accessToken = prefs.getString("fullAuth_accessToken", "");

        // Each pass removes at least one id, so the loop ends; a failed batch is not retried
        // because its ids are already gone.
        while (idList.size() > 0) {
            List<String> interactionList = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            int d = 10;
            if (idList.size() < 10) {
                d = idList.size();
            }

            interactionList.addAll(idList.subList(0, d));
            // removeAll also drops later copies of the batch ids, so a duplicated id is requested
            // once.
            idList.removeAll(interactionList);
            int index = 0;

            // Join the batch as a comma separated list
            while (true) {
                // With ids a, b and c the text is "a,b,c": a comma follows every id but the last.
                int packageName = interactionList.size();
                if (index >= packageName) {
                    break;
                }

                builder.append(interactionList.get(index));
                index += 1;
                if (index != interactionList.size()) {
                    builder.append(",");
                }
            }

            try {
                HttpHelper httpHelper = syncService.fetchInteractionById(accessToken, accountId, builder.toString());
                // Only HTTP 200 is handled; any other status skips the batch without a report.
                if (httpHelper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    ObjectMapper mapper = new ObjectMapper();
                    InteractionCollection interactionCollection = InteractionParser.parseInteractions(httpHelper.getResponseData());
                    InteractionDao interactionDatabase = new InteractionDao(context);
                    // Interactions, info and notes are all saved before customers are synced for
                    // the batch.
                    interactionDatabase.saveInteractions(interactionCollection.getInteractionList());
                    InteractionInfoDatabase infoDatabase = new InteractionInfoDatabase(context);
                    infoDatabase.saveAll(interactionCollection.getInteractionInfoList());
                    InteractionNoteDatabase noteDatabase = new InteractionNoteDatabase(context);
                    noteDatabase.saveAll(interactionCollection.getInteractionNoteList());
                    list.addAll(interactionCollection.getInteractionList());

                    // syncCustomers runs on a new handler built from the same context, once per
                    // saved batch.
                    InteractionSyncHandler interactionSyncHandler = new InteractionSyncHandler(context);
                    interactionSyncHandler.syncCustomers(interactionCollection.getContactIds());
                }
            } catch (IOException e) {
                // Only IO and JSON errors are caught per batch; the loop goes on with the next
                // batch, and the lost ids are left out of the result.
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        }

        HashMap<String, List<String>> interactionMap = new HashMap<>();
        // Ids of the same account keep the order in which they were fetched.
        for (int i = 0; i < list.size(); i++) {
            Interaction interaction = list.get(i);
            String accountNumber = interaction.getAccountNumber();

            List<String> interactionList;

            if (interactionMap.containsKey(accountNumber) && interactionMap.get(accountNumber) != null) {
                interactionList = interactionMap.get(accountNumber);
                interactionList.add(interaction.getInteractionId());
                interactionMap.put(accountNumber, interactionList);
            } else {
                interactionList = new ArrayList<>();
                interactionList.add(interaction.getInteractionId());
                interactionMap.put(accountNumber, interactionList);
            }
        }
        return interactionMap;
    }

    /**
     * Handles a sync push. Logout and MFA payloads only broadcast and return. Otherwise a
     * "re-sync" key calls deleteAll or clear on the three interaction stores, then calls
     * ChatRegistrar.resync. "messages" and "historyUpdate" map account keys to id arrays, whose
     * interactions are fetched and stored. "businessLine" passes its caller-id list to
     * BusinessLineManager. A clear request is then sent, followed by an update broadcast when ids
     * were handled or a re-sync ran.
     */
    public final void handleSyncPayload(JSONObject jsonObject) {
        try {
            ArrayList<String> updatedInteractionIds = new ArrayList<>();
            HashMap<String, List<String>> hashMap = new HashMap<>();
            HashMap<String, List<String>> interactionHistory = new HashMap<>();
            ArrayList<String> list = new ArrayList<>();

            Context context1 = this.context;
            SharedPreferences preferences1 = context1.getSharedPreferences(context1.getPackageName(), Context.MODE_PRIVATE);
            AccountSyncManager accountSyncManager = new AccountSyncManager(this.context);
            Objects.toString(jsonObject);

            if (jsonObject.has("re-sync")) {
            }

            // Checked before anything is stored, so a logout payload changes no data and sends no
            // clear request.
            if (jsonObject.has("logoutUser")) {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("session_expired"));
                return;
            }

            // MFA counts only when its string value is "true" in any case; the flag is stored
            // before the broadcast asks for a forced logout.
            if (jsonObject.has("MFA") && jsonObject.getString("MFA").equalsIgnoreCase("true")) {
                preferences.edit().putBoolean("mfa_enabled", true).apply();
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("mfa_enabled").putExtra("force_logout", true));
                return;
            }

            boolean resync = false;
            String syncKey;

            // The stores are emptied before the "messages" below are fetched, so the payload's
            // interactions are saved into emptied tables.
            if (jsonObject.has("re-sync")) {
                InteractionDao interactionDatabase = new InteractionDao(this.context);
                interactionDatabase.deleteAll();
                InteractionInfoDatabase interactionInfoDatabase = new InteractionInfoDatabase(this.context);
                interactionInfoDatabase.clear();
                InteractionNoteDatabase interactionNoteDatabase = new InteractionNoteDatabase(this.context);
                interactionNoteDatabase.clear();
                syncKey = preferences1.getString("sync_key", "");
                ChatRegistrar.resync(this.context, syncKey);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("action_re_sync"));
                resync = true;
            }

            if (jsonObject.has("messages")) {
                JSONObject messageData = jsonObject.getJSONObject("messages");
                Iterator<String> keys = messageData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The key's ids go to the update broadcast as one JSON array text, as its
                    // receivers read them, and are fetched one by one.
                    ArrayList<String> array = new ArrayList<>(Arrays.asList(messageData.getJSONArray(key).toString()));
                    updatedInteractionIds.addAll(array);
                    // fetchAndGroupByAccount groups by the fetched interactions' account numbers,
                    // and only the group matching this key is kept. When none match, the key is
                    // stored with null, which still counts in hashMap.size().
                    hashMap.put(key, fetchAndGroupByAccount(Arrays.asList(new ObjectMapper().readValue(array.get(0), String[].class))).get(key));
                    if (hashMap.get(key) != null) {
                        list.addAll(hashMap.get(key));
                    }
                }
            }
            if (jsonObject.has("historyUpdate")) {
                JSONObject historyData = jsonObject.getJSONObject("historyUpdate");
                Iterator<String> keys = historyData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    ArrayList<String> array = new ArrayList<>(Arrays.asList(historyData.getJSONArray(key).toString()));
                    updatedInteractionIds.addAll(array);
                    // Same flow as "messages", but these ids are not added to list.
                    interactionHistory.put(key, fetchAndGroupByAccount(Arrays.asList(new ObjectMapper().readValue(array.get(0), String[].class))).get(key));
                    // Sent once per history key. The id is the first id of the first entry in
                    // updatedInteractionIds, which is the first "messages" array when that key was
                    // present. Example: messages {"A":["1"]} with historyUpdate {"B":["9"]}
                    // broadcasts "1".
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("interaction_sync_needed").putExtra("interactionID", new JSONArray(updatedInteractionIds.get(0)).optString(0)));
                }
            }
            if (jsonObject.has("businessLine")) {
                // syncKey is reused here to carry the caller-id array as JSON text.
                syncKey = jsonObject.getJSONObject("businessLine").getJSONArray("listOfCallerIDS").toString();
                BusinessLineManager.getInstance().setCallerIds(this.context, syncKey);
            }
            if (jsonObject.has("skillUpdate")) {
            }
            if (jsonObject.has("contact")) {
            }

            syncKey = preferences1.getString("sync_key", "");
            String access = preferences1.getString("fullAuth_accessToken", "");
            // Sent on every payload that gets this far, even when both maps are empty; the logout
            // argument is the literal false here.
            syncService.sendClearRequest(syncKey, hashMap, interactionHistory, false, access);

            // The update broadcast carries each handled key's ids as one JSON array text per
            // entry, not as single ids.
            if ((hashMap.size() > 0 || interactionHistory.size() > 0) || resync) {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("action_sync_update").putStringArrayListExtra("updated_interaction_ids", updatedInteractionIds));
            }
        } catch (JsonParseException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } catch (JsonMappingException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles a pushed interaction update. For "forwardnote" or "clientnote" actions, only the
     * client notes of a one-element "data" array are stored. Any other action parses the whole
     * payload as interactions, stores them with their info and notes, and syncs customers. The
     * "messages" and "historyUpdate" ids are then filtered to the interactions in this payload,
     * and a clear request is sent. An update broadcast follows when either map has a key.
     */
    public final void handleUpdatePayload(JSONObject jsonObject) {
        try {
            HashMap<String, List<String>> hashMap = new HashMap<>();
            HashMap<String, List<String>> interactionHistory = new HashMap<>();
            JSONObject interaction = null;
            ArrayList<String> interactions = new ArrayList<>();

            // The action is null when the payload has no "action" key; each equalsIgnoreCase check
            // below tests for null first.
            String[] action = new String[1];
            if (jsonObject.has("action")) {
                action[0] = jsonObject.getString("action");
            } else {
                action[0] = null;
            }

            InteractionCollection interactionCollection;
            if (action[0] != null && (action[0].equalsIgnoreCase("forwardnote") || action[0].equalsIgnoreCase("clientnote"))) {
                List interactionNotes = new ArrayList<>();
                Interaction interactions1 = new Interaction();
                JSONArray data = jsonObject.getJSONArray("data");

                interaction = null;
                // With zero or several data entries interaction stays null, so no notes are parsed
                // and an empty list is saved.
                if (data.length() == 1) {
                    interaction = jsonObject.getJSONArray("data").getJSONObject(0);
                }

                if (interaction != null) {
                    interactions1.setInteractionId(interaction.getString("interactionId"));
                    ObjectMapper mapper = new ObjectMapper();
                    JSONArray interactionInfo = interaction.getJSONArray("clientNotes");
                    interactionNotes = InteractionParser.parseClientNotes(interactions1.getInteractionId(), interactionInfo);
                }

                // The "messages" and "historyUpdate" steps below match ids against this
                // one-interaction list.
                interactionCollection = new InteractionCollection(Collections.singletonList(interactions1), null, interactionNotes, null);
                InteractionNoteDatabase noteDatabase = new InteractionNoteDatabase(context);
                noteDatabase.saveAll(interactionCollection.getInteractionNoteList());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notes_added"));
            } else {
                if (action[0] != null && action[0].equalsIgnoreCase("rating")) {
                    RatingEvents.getRatingUpdates().postValue(true);
                    // Rating updates notify RatingEvents and ask for the interaction to be
                    // re-synced, then still go through the normal parse and save below.
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("interaction_sync_needed").putExtra("interactionID", jsonObject.getJSONArray("data").getJSONObject(0).getString("interactionId")));
                }

                ObjectMapper mapper = new ObjectMapper();
                interactionCollection = InteractionParser.parseInteractions(jsonObject.toString());

                InteractionDao interactionDatabase = new InteractionDao(this.context);
                interactionDatabase.saveInteractions(interactionCollection.getInteractionList());
                InteractionInfoDatabase infoDatabase = new InteractionInfoDatabase(this.context);
                infoDatabase.saveAll(interactionCollection.getInteractionInfoList());
                InteractionNoteDatabase noteDatabase = new InteractionNoteDatabase(this.context);
                noteDatabase.saveAll(interactionCollection.getInteractionNoteList());
                syncCustomers(interactionCollection.getContactIds());

                // Unless global_settings is "ALL" in any case, the first data entry's id is
                // broadcast. A missing or empty "data" array throws JSONException here, which
                // skips the clear request and the update broadcast.
                if (!this.preferences.getString("global_settings", "").equalsIgnoreCase("ALL")) {
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("interaction_sync").putExtra("interactionID", jsonObject.getJSONArray("data").getJSONObject(0).getString("interactionId")));
                }
            }

            ArrayList<String> list = new ArrayList<>();
            if (jsonObject.has("messages")) {
                JSONObject messageData = jsonObject.getJSONObject("messages");

                Iterator<String> messageKeys = messageData.keys();
                while (messageKeys.hasNext()) {
                    String key = messageKeys.next();
                    ArrayList<String> messageInteractionIds = new ArrayList<>(Arrays.asList(messageData.getJSONArray(key).toString()));
                    interactions.addAll(messageInteractionIds);
                    // groupInteractionIds keeps only ids found among this payload's parsed
                    // interactions, and get(key) gives null when none match; that null still
                    // counts in hashMap.size().
                    hashMap.put(key, groupInteractionIds(key, new ArrayList<>(Arrays.asList(new ObjectMapper().readValue(messageInteractionIds.get(0), String[].class))), interactionCollection.getInteractionList()).get(key));
                    if (hashMap.get(key) != null) {
                        list.addAll(hashMap.get(key));
                    }
                }
            }
            if (jsonObject.has("historyUpdate")) {
                JSONObject historyData = jsonObject.getJSONObject("historyUpdate");
                Iterator<String> historyKeys = historyData.keys();
                while (historyKeys.hasNext()) {
                    String key= historyKeys.next();
                    SharedPreferences preferences1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    // The key is checked against the stored "account_access" text with
                    // String.contains, a substring test; keys not found there are skipped and not
                    // cleared.
                    if (preferences1.getString("account_access", "").contains(key)) {
                        ArrayList<String> historyInteractionIds = new ArrayList<>(Arrays.asList(historyData.getJSONArray(key).toString()));
                        interactions.addAll(historyInteractionIds);
                        interactionHistory.put(key, groupInteractionIds(key, new ArrayList<>(Arrays.asList(new ObjectMapper().readValue(historyInteractionIds.get(0), String[].class))), interactionCollection.getInteractionList()).get(key));
                    }
                }
            }

            boolean logoutUser = false;
            if (jsonObject.has("logoutUser")) {
                // Here logoutUser is read as a boolean and only passed on to the clear request,
                // unlike in handleSyncPayload.
                logoutUser = jsonObject.getBoolean("logoutUser");
            }

            ApiRequests2 apiRequests2 = this.syncService;
            String syncKey = this.preferences.getString("sync_key", "");
            String accessToken = this.preferences.getString("fullAuth_accessToken", "");
            apiRequests2.sendClearRequest(syncKey, hashMap, interactionHistory, logoutUser, accessToken);

            if (hashMap.size() > 0 || interactionHistory.size() > 0) {
                String locallyUpdatedInteractionId = this.preferences.getString("LOCALLY_UPDATED_INTERACTION_ID", null);
                boolean isNoteAdded = this.preferences.getBoolean("is_note_added", false);
                boolean ignoreLocalUpdates = false;
                // interaction is set only for a one-entry note payload, so this can match only for
                // "forwardnote" and "clientnote" actions. When the note belongs to the locally
                // updated interaction, both flags are reset and the broadcast carries
                // ignore_locale_updates as true.
                if (isNoteAdded && locallyUpdatedInteractionId != null && interaction != null && locallyUpdatedInteractionId.equals(interaction.getString("interactionId"))) {
                    this.preferences.edit().putString("LOCALLY_UPDATED_INTERACTION_ID", null).putBoolean("is_note_added", false).apply();
                    ignoreLocalUpdates = true;
                }

                Intent intent = new Intent("action_sync_update")
                        .putStringArrayListExtra("updated_interaction_ids", interactions)
                        .putExtra("ignore_locale_updates", ignoreLocalUpdates);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            }
        } catch (JsonParseException e) {
            SentryReporting.logException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryReporting.logException(e);
            e.printStackTrace();
        } catch (JsonMappingException e) {
            SentryReporting.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryReporting.logException(e);
            e.printStackTrace();
        }
    }
}
