/*
 * Runs a one-shot background sync when online. It pages through users and streams from the API,
 * stores them in the contact, role and entity databases, and updates the shared
 * WebSocketManager.userEntities cache through ChatUtils. When any of the four passes returns data,
 * it broadcasts "api_sync_done" and saves the server time as "aw_last_sync_time", which the next
 * run starts from. It then pages through customers changed since "customer_sync_time" and may
 * enqueue a contact fetch.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.RoleStore;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;

import java.io.IOException;
import java.util.ArrayList;

import app.api.ApiRequests;
import app.cache.WebSocketManager;
import app.interaction.CollabParser;
import app.util2.AccountSyncManager;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AWAPISyncService extends IntentService {

	/**
	 * Set in onHandleIntent; both sync methods dereference it, so they must not run before it is
	 * assigned.
	 */
	ChatUtils entityManager;
	SharedPreferences preferences;


	public AWAPISyncService() {
		super("AWAPISyncService");
	}

	/**
	 * Pages through streams until the response has no usable cursor or a request fails; returns
	 * true if any page held at least one stream.
	 */
	private boolean syncStreams(String apiVersion, String accountId,
			boolean recent) {
		JSONArray streamsArray = null;
		int hasMore = 0;
		boolean isSyncSuccesfull = false;
		SharedPreferences preferences = new PreferenceStore(this)
				.getPreferences();
		// A value of 0 means no sync has finished yet, so every page is fetched by cursor,
		// starting from an empty one. Otherwise the first page asks only for streams changed since
		// that time.
		final long lastSyncTime = preferences.getLong("aw_last_sync_time", 0);
		String cursor = "";
		do {
			try {
				HttpHelper helper = null;
				if (lastSyncTime > 0 && cursor.equals(""))
					helper = ApiRequests.getPublicStreamsSince(lastSyncTime,
							apiVersion, accountId, recent);
				else
					helper = ApiRequests.getPublicStreams(apiVersion, accountId,
							cursor, recent);


				if (helper.getResponseStatusCode() == 200
						&& helper.getResponseData() != null) {
					JSONObject responseJson = new JSONObject(
							helper.getResponseData());

					ObjectMapper objectMapper = new ObjectMapper();
					JSONObject data = null;

					if (responseJson.getBoolean("ok")) {
						try {
							data = new JSONObject(responseJson.getString("data"));
							// A cursor counts only if it is present, non-empty and not the text
							// "null". For example, cursor "abc" sets hasMore and the next pass
							// requests page "abc", while "null" ends the loop.
							if (data.has("cursor")
									&& data.getString("cursor") != null
									&& !data.getString("cursor")
									.equalsIgnoreCase("null")
									&& !data.getString("cursor").equals("")) {
								cursor = data.getString("cursor");
								hasMore = 1;
							} else {
								hasMore = 0;
							}
							streamsArray = data.getJSONArray("streams");
							// Roles arrive with each page and are saved per page, before the
							// streams.
							JSONArray roleArray = data.getJSONArray("roles");
							ArrayList<RoleJDONew> roles = new ArrayList<RoleJDONew>();
							for(int i = 0; i < roleArray.length(); i++)  {
								RoleJDONew role = objectMapper.readValue(
										roleArray.getJSONObject(i).toString(),
										RoleJDONew.class);
								roles.add(role);
							}
							RoleStore roleStore = new RoleStore(this);
							roleStore.saveRoles(roles);
							if (streamsArray.length() > 0) {
								isSyncSuccesfull = true;
							}

							ArrayList<StreamJDO> streams = new ArrayList<StreamJDO>();

							for (int i = 0; i < streamsArray.length(); i++) {

								StreamJDO streamJDO = objectMapper.readValue(
										streamsArray.getJSONObject(i)
												.toString(), StreamJDO.class);
								// A stream is marked as a guest stream when its acctMembers object
								// holds more than one entry, so one entry gives false and two give
								// true.
								streamJDO
										.setGuestStream(streamsArray
												.getJSONObject(i).has(
														"acctMembers")
												&& streamsArray
														.getJSONObject(i)
														.getJSONObject(
																"acctMembers")
														.length() > 1);
								streams.add(streamJDO);
								EntityJDO entityJDO = WebSocketManager.userEntities.get(streamJDO.getId());
								EntityJDO newEntity = entityManager
										.streamToEntity(streamJDO);
								// Keeps recent-chat time and priority from the in-memory entity, when
								// it has them, so a sync does not reorder recents.
								if (entityJDO != null && entityJDO.getRtmRecentJDO() != null) {
									newEntity
											.getRtmRecentJDO()
											.setRecentChattedTime(
													entityJDO.getRtmRecentJDO()
															.getRecentChattedTime());
									newEntity
											.getRtmRecentJDO()
											.setPriority(
													entityJDO
															.getRtmRecentJDO()
															.getPriority());
								}
								entityManager.updateRecentEntity(newEntity);
								// The socket's cache (search, chats) takes the changed stream too,
								// as the user sync above updates its cached teammates.
								WebSocketManager.userEntities.put(streamJDO.getId(), newEntity);

							}
							// Streams are written once per page, after the loop, so a parse error
							// midway skips saving the rest of that page.
							EntityDatabase entityStore = new EntityDatabase(this);
							entityStore.saveStreams(streams);
						} catch (Exception e) {
							// This catch leaves hasMore as the cursor check set it, so a page that
							// fails to parse is skipped and paging continues.
							SentryReporting.Companion.reportException(e);
							e.printStackTrace();
						}
					} else {
						hasMore = 0;
					}

				} else {
					hasMore = 0;
				}

			} catch (IOException e) {
				// An IO or top-level JSON failure stops paging; pages already saved stay saved.
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
				hasMore = 0;
			} catch (JSONException e2) {
				SentryReporting.Companion.reportException(e2);
				e2.printStackTrace();
				hasMore = 0;
			}

		} while (hasMore != 0);
		return isSyncSuccesfull;
	}

	/**
	 * With isActive false it asks for users since the last sync; with isActive true it asks for
	 * streams since then and afterwards by cursor. Both modes read the "users" array. Returns true
	 * if any page had users, or false at once if the signed-in user's own record is not active.
	 */
	private boolean syncContacts(String apiVersion, String accountId,
			boolean isActive) {
		boolean isSyncSuccesfull = false;
		JSONArray streamsArray = null;
		int hasMore = 0;
		SharedPreferences preferences = new PreferenceStore(this)
				.getPreferences();
		TimeUtils time = new TimeUtils(getApplicationContext());
		// Without a stored sync time, the server's current time is used, so a first run asks only
		// for changes from now on.
		final long lastContactSyncTime = preferences
				.getLong(
						"aw_last_sync_time",
						time.getServerTime());

		String cursor = "";

		do {
			try {
				HttpHelper helper = null;
				if (isActive) {
					if (cursor.isEmpty())
						helper = ApiRequests.getStreamsSince(lastContactSyncTime, apiVersion);
					else helper = ApiRequests.getStreamsByCursor(apiVersion, cursor);
				}
					else {
					helper = ApiRequests.getUsersSince(lastContactSyncTime,
							apiVersion, accountId, cursor);

				}
				if (helper.getResponseStatusCode() == 200
						&& !TextUtils.isEmpty(helper.getResponseData())) {
					ObjectMapper objectMapper = new ObjectMapper();
					String responseData = null;

						JSONObject responseJson = new JSONObject(
								helper.getResponseData());
						if (responseJson.getBoolean("ok")) {

						responseData = responseJson.getString("data");
						JSONObject usersJson = new JSONObject(responseJson.getString("data"));
						if (usersJson.has("cursor") &&
								usersJson.getString("cursor") != null
										&& !usersJson.getString("cursor").equalsIgnoreCase("null")
										&& !usersJson.getString("cursor").equals("")) {
							cursor = usersJson.getString("cursor");
							hasMore = 1;
						} else {
							hasMore = 0;
						}
						try {
							streamsArray = usersJson.getJSONArray("users");
							ArrayList<Contact> contacts = new ArrayList<Contact>();
							if (streamsArray.length() > 0) {
								isSyncSuccesfull = true;
							}
							for (int i = 0; i < streamsArray.length(); i++) {
								Contact contact = objectMapper.readValue(streamsArray
										.getJSONObject(i).toString(), Contact.class);
								// The signed-in user's own record updates the stored profile
								// fields instead of the contact list; each field is committed
								// separately.
								if(contact.getId().equalsIgnoreCase(preferences.getString("id", ""))){
									if(contact.getStatus().equalsIgnoreCase("active")){
										preferences
												.edit()
												.putString("first_name", contact.getFirstName())
												.commit();
										preferences.edit()
												.putString("last_name", contact.getLastName())
												.commit();
										preferences.edit()
												.putString("photo_id", contact.getPhotoID())
												.commit();
										preferences
												.edit()
												.putString("user_login", contact.getLogin())
												.commit();									}
									else{
										// An inactive own account broadcasts "session_expired" and
										// returns at once, so the contacts collected on this page
										// are not stored.
										Intent intent = new Intent();
										intent.setAction("session_expired");
										LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
										return false;
									}
								}else {
									// For other users, the cached entity is updated in place when
									// one exists; otherwise a new entity is built from the
									// contact. Either way, it goes to updateRecentEntity.
									EntityJDO entityJDO = WebSocketManager.userEntities.get(contact
										.getId());
									if (entityJDO == null) {

										entityJDO = entityManager
												.contactToPresenceEntity(contact);
									} else {
										entityJDO
												.setFirstName(contact.getFirstName());
										// The stored last name keeps a leading space, or is empty
										// when the contact has none or has the text "null".
										entityJDO
												.setLastName(contact.getLastName() == null
														|| "null".equals(contact
														.getLastName()) ? ""
														: " " + contact.getLastName());
										entityJDO.setName(contact.getFirstName()
												+ " " + entityJDO.getLastName());
										entityJDO.setEmailID(contact.getLogin());
										entityJDO.setPhotoID(contact.getPhotoID());
									}
									contacts.add(contact);
									// setUserType runs after contacts.add, but insertContacts runs
									// after the loop, so the stored contacts include the type:
									// STAFF for the signed-in account, GUEST for any other.
									if (preferences.getString("account_id", "")
											.equals(contact.getAccountId())) {
										contact.setUserType(EntityJDO.ContactType.STAFF);
									} else {
										contact.setUserType(EntityJDO.ContactType.GUEST);
									}
									entityManager
											.updateRecentEntity(entityJDO);
								}
							}
							VoiceStorage contactStore = new VoiceStorage(this);
							contactStore.insertContacts(contacts);

						} catch (Exception e) {
							// Unlike the stream sync, a parse error here stops paging.
							SentryReporting.Companion.reportException(e);
							e.printStackTrace();
							hasMore = 0;
						}

					} else {
						hasMore = 0;
					}

				} else {
					hasMore = 0;
				}

			} catch (Exception e) {
				SentryReporting.Companion.reportException(e);
				e.printStackTrace();
				hasMore = 0;
			}
		} while (hasMore != 0);
		return isSyncSuccesfull;
	}

	/**
	 * Does nothing without an active network. Otherwise the fields must be set before the sync
	 * calls, which use them.
	 */
	@Override
	protected void onHandleIntent(Intent arg0) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext()
				.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean hasInternet = false;
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			hasInternet = true;
		}
		if (hasInternet) {
			PreferenceStore prefStore = new PreferenceStore(
					getApplicationContext());
			preferences = prefStore.getPreferences();
			entityManager = new ChatUtils(this);

			String acctId = preferences.getString("account_id", null);
			// The access token read here is what the sync methods receive in their apiVersion
			// parameter and what the customer request receives after the account id.
			String ver = preferences.getString("fullAuth_accessToken", null);
			String accountId = preferences.getString("account_id", null);
			// The passes run in order: users, then active streams, then stream passes with recent
			// false and then true. Their results only decide the broadcast below.
			boolean statusSyncOk = syncContacts(ver, accountId, false);
			boolean contactSyncOk = syncContacts(ver, accountId, true);
			boolean privateSyncOk = syncStreams(ver, accountId, false);
			boolean publicSyncOk = syncStreams(ver, accountId, true);

			// When every pass came back empty or failed, the old sync time is kept, so the next
			// run asks for the same window again.
			if (statusSyncOk || contactSyncOk || privateSyncOk || publicSyncOk) {
				Intent i = new Intent();
				i.setAction("api_sync_done");
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
				preferences
						.edit()
						.putLong("aw_last_sync_time",
								new TimeUtils(getApplicationContext()).getServerTime())
						.commit();
			}

			CollabParser parser = new CollabParser();
			PreferenceStore prefStore1 = new PreferenceStore(this);
			SharedPreferences preferencesCollab = prefStore1.getPreferences();

			final long customerSyncTime = preferencesCollab.getLong("customer_sync_time", 0);
			HttpHelper helper = null;
			// Customer paging runs only after a customer sync time has been stored; 0 skips it.
			if (customerSyncTime != 0) {
				String cursor = null;
				do {
					try {
						helper = ApiRequests.getCustomersSince(
								customerSyncTime, accountId, ver, cursor);
						// Reset before each response, so the loop ends unless the data object
						// carries a cursor; a failed request or non-ok response leaves it null and
						// stops paging.
						cursor = null;
						if (helper.getResponseStatusCode() == 200 || helper.getResponseStatusCode() == 201) {
							JSONObject responseJson = new JSONObject(
									helper.getResponseData());
							if (responseJson.getBoolean("ok")) {
								if (responseJson.getJSONObject("data").has("customers")) {
									parser.parseContacts(responseJson
												.getJSONObject("data")
												.getJSONArray("customers")
												.toString(),
											EntityJDO.ContactType.CUSTOMER, this, true);
								}
								if (responseJson.getJSONObject("data").has("cursor")) {
									cursor = responseJson
											.getJSONObject("data").get("cursor")
											.toString();
								}
							}
						}
					} catch (Exception e) {
						SentryReporting.Companion.reportException(e);
						e.printStackTrace();
					}
				} while (cursor != null);
			}
			String customersCursor = preferences
					.getString("customer_cursor", null);
			// Only a stored customer cursor queues a contact fetch through AccountSyncManager; the
			// cursor value itself is not passed on.
			if (customersCursor != null){
				new AccountSyncManager(this).enqueueContactFetch();
			}

		}

	}
}
