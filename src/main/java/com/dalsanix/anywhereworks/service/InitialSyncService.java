/*
 * Runs the initial data sync as an ordered list of named steps on the IntentService worker thread,
 * with the auth token, account id and paging cursor read from preferences. When a step succeeds it
 * is removed from the pending list, and the shortened list is saved at once, so a later run starts
 * with only the unfinished steps. The first step that reports failure ends the loop. Every status
 * change goes through the shared SyncProgress object, which broadcasts an "initial_sync" local
 * intent. When nothing is left pending, the server time is stored as the last sync time and a
 * completion status is broadcast.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.api.ApiRequests2;
import app.api.constant.ApiEndpoints;
import app.interaction.CollabParser;
import presenters.CallbackAdapter;
import app.sync.SyncStepStore;
import app.util2.AccountSyncManager;
import app.util2.AnalyticsHelper;
import app.util2.ChatRegistrar;
import app.util2.PreferenceStore;
import app.util2.TimeUtils;

import org.json.JSONObject;

/**
 * This class is used to fetch the initial data for the user.
 */

public class InitialSyncService extends IntentService {
	private PreferenceStore authSettings;
	private SharedPreferences prefs;
	private ObjectMapper mapper = new ObjectMapper();
	private CollabParser collabParser = new CollabParser();
	/**
	 * Paging cursor passed to the Stream, Team, Contacts and Guests steps. It is reset to empty
	 * after Stream, Contacts or Guests succeed, but not after Team, so the next step starts from
	 * the first page.
	 */
	private String cursor = "";
	/**
	 * Cleared by any failing case. It stops the loop, and it is reset to true at the start of each
	 * run.
	 */
	boolean syncSucceeded = true;
	/**
	 * Working copy of the steps that are still pending. Removing from this list rather than from
	 * syncSteps keeps the for-each loop over syncSteps valid.
	 */
	private ArrayList pendingSteps = new ArrayList();
	private int totalSteps = 0;
	/**
	 * Number of steps finished in earlier runs. It is added to each broadcast step number so that
	 * progress continues from where it stopped.
	 */
	private int stepOffset = 0;
	/**
	 * True only while the first step of this run is being processed.
	 */
	private boolean isLaunch = false;
	private AnalyticsHelper eventTracker;
	/**
	 * Shared between the worker thread and the receiver. Its synchronized setStatus locks the same
	 * object the receiver locks.
	 */
	SyncProgress progress = new SyncProgress();
	private String accessToken;
	private Set<String> syncSteps;

	public InitialSyncService() {
		super("InitialSyncService");
	}

	/**
	 * Lets a sync page that opens in the middle of a run get the current status again at once,
	 * instead of waiting for the next step.
	 */
	private BroadcastReceiver syncPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Send the progress update for current step
			synchronized (progress) {
				broadcastProgress(InitialSyncService.this);
			}
		}
	};

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		authSettings = new PreferenceStore(this);
		prefs = authSettings.getPreferences();
		prefs.edit();

		eventTracker = new AnalyticsHelper(this);

		accessToken = prefs.getString("fullAuth_accessToken", "");
		String accountId = prefs.getString("account_id", "");
		cursor = prefs.getString("cursor", "");

		// The token arrives asynchronously, so the registration steps below read whatever
		// "firebase_token" value is already stored in preferences.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener((OnCompleteListener) new CallbackAdapter(this));

		AnalyticsHelper analyticsHelper = new AnalyticsHelper(this);
		Map<String, String> eventParams = analyticsHelper.getEventParams();

		SyncStepStore syncStepStore = new SyncStepStore(this);
		syncSteps = syncStepStore.getSyncSteps();

		pendingSteps.clear();
		pendingSteps.addAll(syncSteps);
		syncSucceeded = true;

		// Example: a stored total of 10 with 4 steps remaining gives an offset of 6, so this run's
		// step 1 is broadcast as 7.
		totalSteps = prefs.getInt("sync_steps_count", 0);
		stepOffset = totalSteps - syncSteps.size();

		// Registered before the loop and unregistered after it, so page-open requests are answered
		// only while steps are running.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncPageReceiver, new IntentFilter("sync_page_opened"));

		AccountSyncManager accountSync = new AccountSyncManager(this);

		// Position within this run, starting at 1. It is passed to setStatus as the percentage
		// value.
		int stepNumber = 1;
		for (String step : syncSteps) {
			isLaunch = stepNumber == 1;
			switch (step) {
				case "Accounts":
					// Each case first broadcasts a "running" status. On success it removes the
					// step, saves the list and logs an event; on failure it broadcasts an error.
					progress.setStatus("Syncing Accounts...", stepNumber, true, false);
					if(accountSync.refreshAccountInfo()) {
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("AW Account Synced", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;
				case "RegInbox":
					progress.setStatus("Syncing Messages...", stepNumber, true, false);
					if(ChatRegistrar.registerForInbox(this, prefs.getString("firebase_token", ""), null)) {
						HashMap<String,Object> accountInfo = new HashMap<>();
						authSettings.saveAll(accountInfo);

						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Device Registered in CWA", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
				break;

				case "Interactions":
					progress.setStatus("Syncing Messages...", stepNumber, true, false);
					// Both folders must succeed. Because of short-circuiting, Archive is not
					// fetched when Inbox fails, and the whole step is retried next run.
					if(accountSync.syncInteractions("Inbox") &&
							accountSync.syncInteractions("Archive"))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Inbox Message Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "Stream":
					progress.setStatus("Syncing Collabs...", stepNumber, true, false);
					if(accountSync.syncStreams(accountId, cursor, false))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						cursor = "";
						eventTracker
								.trackEvent("Stream Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "Team":
					progress.setStatus("Syncing Teams...", stepNumber, true, false);
					// Uses the same stream sync as Stream, with the last flag set to true, and
					// leaves the cursor unchanged.
					if(accountSync.syncStreams(accountId, cursor, true))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Team Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "Bot":
					progress.setStatus("Syncing Teams...", stepNumber, true, false);
					if(accountSync.syncBotContacts(accountId))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Bot Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "Contacts":
					progress.setStatus("Syncing Contacts...", stepNumber, true, false);
					if(accountSync.syncContacts(accountId, cursor, EntityJDO.ContactType.STAFF))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						cursor = "";
						eventTracker
								.trackEvent("Staff Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "Guests":
					progress.setStatus("Syncing Guests...", stepNumber, true, false);
					if(accountSync.syncContacts(accountId, cursor, EntityJDO.ContactType.GUEST))
					{
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						cursor = "";
						eventTracker
								.trackEvent("Guest Fetched", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "AssetsAccounts":
					progress.setStatus("Syncing Assets...", stepNumber, true, false);
					if(accountSync.syncAssetAccounts())
					{
						pendingSteps.remove(step);
						// The contact fetch is queued only after asset accounts have synced
						// successfully.
						accountSync.enqueueContactFetch();
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Asset Account Synced", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
					}
					break;

				case "RegChat":
					progress.setStatus("Registering Device For Chat...", stepNumber, true, false);
					if(ChatRegistrar.registerForChat(this, prefs.getString("firebase_token", ""), "new")) {
						pendingSteps.remove(step);
						syncStepStore.saveSyncSteps(pendingSteps);
						eventTracker
								.trackEvent("Device Registered in AW", eventParams);
					}
					else
					{
						progress.setStatus("Error occurred while syncing", stepNumber, false, false);
						syncSucceeded = false;
						// Only the failure path breaks here. On success, control falls through
						// into default.
						break;
					}
					// After a successful chat registration, fall through to fetch the file access tokens

				default:
					// Runs after a successful RegChat and also for any step name without its own
					// case; such a name is never removed from pendingSteps. Errors here are only
					// printed and never stop the loop. Both requests share one try, so an
					// exception in the profile fetch skips the file-token request.
					try {
						ApiRequests2 apiRequests = new ApiRequests2();

						HttpHelper fetchProfileResponse = apiRequests.fetchProfile(accessToken, prefs.getString("asset_account_id", ""));
						if (fetchProfileResponse.getResponseStatusCode() == 200) {
							JSONObject profileResponseObject = new JSONObject(fetchProfileResponse.getResponseData());
							if (profileResponseObject.has("token")) {
								String brandingFileAccessToken = profileResponseObject.getString("token");
								authSettings.saveValue(brandingFileAccessToken, "branding_file_access_token");
							}
						}

						// Built by hand as a bearer-authenticated GET. The token is saved only
						// when the body's "ok" is true.
						HttpHelper request = new HttpHelper();
						request.setURL(ApiEndpoints.fileAuthTokenUrl);
						request.setRequestMethod(HttpMethod.GET);
						HashMap<String, String> headers = new HashMap<>();
						headers.put("Authorization", "Bearer " + accessToken);
						request.setHeaders(headers);
						HttpHelper response = HttpSender.execute(request);
						if (response.getResponseStatusCode() == 200) {
							JSONObject responseObject = new JSONObject(response.getResponseData());
							if (responseObject.getBoolean("ok")) {
								JSONObject responseData = responseObject.getJSONObject("data");
								String fileAccessToken = responseData.getString("authToken");
								authSettings.saveValue(fileAccessToken, "file_access_token");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}

			// The step counter is not advanced, and the failed step and all later ones stay in the
			// saved list.
			if(!syncSucceeded)
				break;

			stepNumber++;
		}

		// Empty only when every step in this run removed itself from the pending list.
		if(pendingSteps.size() == 0)
		{
			Long serverTime = new TimeUtils(getApplicationContext()).getServerTime();
			// commit writes synchronously, so the timestamps are on disk before the completion
			// broadcast.
			prefs.edit().putLong("aw_last_sync_time", serverTime).putLong("customer_sync_time", serverTime).commit();

			// complete=true is the only way a broadcast reports error_occurred as false.
			progress.setStatus("Successfully completed", 0, false, true);
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				syncPageReceiver);
	}

	/**
	 * Holds the latest status so the receiver can resend it. setStatus updates the fields and
	 * broadcasts them under one lock.
	 */
	final class SyncProgress{
		private boolean progressUpdate = true;
		private boolean completed = false;
		private String message = "Syncing ...";
		private int percentage = 1;

		public int getPercentage() {
			return percentage;
		}

		public String getMessage() {
			return message;
		}

		public boolean isProgressUpdate() {
			return progressUpdate;
		}

		public boolean isCompleted() {
			return completed;
		}

		public synchronized void setStatus(String message, int percentage, boolean progress, boolean complete){
			this.progressUpdate = progress;
			this.completed = complete;
			this.message = message;
			this.percentage = percentage;

			//Send the progress update for current step
			broadcastProgress(InitialSyncService.this);
		}
	}

	/**
	 * Builds the status broadcast. syncing_percentage is the step number plus stepOffset, and the
	 * total comes from totalSteps.
	 */
	static void broadcastProgress(InitialSyncService service) {
		service.progress.getPercentage();
		service.progress.getMessage();

		service.progress.isProgressUpdate();
		service.progress.isCompleted();

		Intent localIntent = new Intent("initial_sync");

		localIntent.putExtra("is_progress_update", service.progress.isProgressUpdate());

		localIntent.putExtra("error_message", service.progress.getMessage());
		localIntent.putExtra("syncing_percentage", service.progress.getPercentage() + service.stepOffset);
		localIntent.putExtra("sync_progress_total", service.totalSteps);
		localIntent.putExtra("sync_progress_is_launch", service.isLaunch);

		HashMap<String, Object> accountInfo = new HashMap<>();

		// Any status that is not completed, including normal progress, is sent with error_occurred
		// true. Receivers tell a running sync (is_progress_update true) from a failure (false).
		// Each broadcast also stores sync_completed.
		if (!service.progress.isCompleted()) {
			//completed with error
			localIntent.putExtra("error_occurred", true);
			accountInfo.put("sync_completed", false);

		} else {
			//Completed successfully
			localIntent.putExtra("error_occurred", false);
			accountInfo.put("sync_completed", true);
			accountInfo.put("logged_in_verison", 3659);
		}
		service.authSettings.saveAll(accountInfo);

		// Broadcasts the Intent to receivers in this app.
		LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(localIntent);
	}

	/**
	 * On failure it returns and keeps any previously stored token. On success, apply writes the
	 * new token in the background.
	 */
	public static void storeFirebaseToken(InitialSyncService service, Task<String> task) {
		if (!task.isSuccessful()) {

			task.getException();
			return;
		}
		String token = task.getResult();
		service.prefs.edit().putString("firebase_token", token).apply();
	}


}
