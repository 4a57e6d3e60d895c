/*
 * Turns each real-time socket message into local effects. A message is a JSON object with a "data"
 * envelope and usually "userInfo" and "channel". The effects are rows in the message, contact,
 * file and interaction stores, entries in shared preferences and in WebSocketManager's shared
 * entity map, and local broadcasts that screens listen for. onMessage is the single entry and
 * picks a handler by data.type, while presence traffic goes through handleSocketEvent and
 * parsePresence. Others' chat messages are answered over the same socket with delivery or read
 * acks, each recorded by savePendingMessage before sending. The quiet flag of the current call
 * turns off storing and read/delivery handling.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.anywhereworks.object.ReminderInfoJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import app.api.ApiRequests;
import app.cache.WebSocketManager;

import app.util2.ChatNotifier;
import app.util2.ChatUtils;
import app.util2.ModuleStore;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.PresenceStatusPublisher;
import app.util2.ReminderNotifier;
import app.util2.SentryReporting;
import app.util2.InteractionSyncHandler;
import app.util2.TimeUtils;

import app.interaction.ContactParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field initialisers read WebSocketManager's static context, so that context must be set before an
 * instance is created. Preferences, module flags and the presence publisher are captured once per
 * instance and reused by every handler.
 */
public final class MessageSender {
    /**
     * Overwritten at the start of each onMessage call and read later by handleSharedSms,
     * handleChatMessage and the read/delivery case. Between calls it keeps the last call's value.
     */
    private boolean quiet = false;

    private final Context context = WebSocketManager.context;

    /**
     * Most "is this me" decisions compare a payload user id with the "id" entry of these
     * preferences. The same store holds global_settings, muted_streams, pending_messages,
     * recent_users, recent_streams and presence_jdo, which this class both reads and writes.
     */
    private final SharedPreferences prefs = new PreferenceStore(context).getPreferences();
    /**
     * Not final, because constructing a RecentUnreadTask replaces it. Every later server-time
     * lookup in parsePresence, handleDeliveryStatus and handleSocketEvent then goes through the
     * new instance.
     */
    private TimeUtils timeUtils = new TimeUtils(context);

    /**
     * A snapshot taken at construction, so module switches made later are not seen by this
     * instance. They decide whether the inbox sync block and the chat switch in onMessage run at
     * all.
     */
    private final ModuleJDO modules = new ModuleStore(context).getModules();

    private final PresenceStatusPublisher presencePublisher = new PresenceStatusPublisher(context);
    /**
     * Created in the constructor. The reminder path in onMessage recreates it if it has become
     * null before it looks up interactions.
     */
    private com.dalsanix.anywhereworks.database.InteractionDao interactionDao;

    public MessageSender() {
        new ChatUtils(context);
        interactionDao = new com.dalsanix.anywhereworks.database.InteractionDao(context);

    }

    /**
     * Parses the raw text and dispatches on data.type. Most branches return once handled, but the
     * accepted_user_id broadcast, role-sync, the reminder and working-hours block, cwa-sync and
     * user_notification_pref do not return, so later checks still run on the same message. Any
     * exception, including malformed JSON or a missing required key, ends processing and is
     * reported through the outer catch.
     */
    public final void onMessage(String message, boolean quiet) {
        // Stored before anything else so that handlers called from here, and the background tasks
        // they start, see this call's setting.
        this.quiet = quiet;
        try {

            JSONObject json = new JSONObject(message);

            // A message without a data envelope has nothing to route and is dropped silently.
            if (!json.has("data")) {
                return;
            }

            JSONObject data = json.getJSONObject("data");

            // A notification event is forwarded only when its notification.userId equals the
            // signed-in id. Otherwise it is not returned here and goes on to the checks below.
            if (data.has("type") && (data.getString("type").equals("notification"))) {

                if(data.has("notification") && data.getJSONObject("notification").has("userId") && data.getJSONObject("notification").getString("userId").equals(prefs.getString("id",""))){

                    Intent intent = new Intent("notification_socket");
                    // getString yields the text of the nested notification object, which
                    // ObjectMapper then reads into a NotificationJDO for the broadcast.
                    NotificationJDO notificationJDO = new ObjectMapper().readValue(json.getJSONObject("data").getString("notification"), new TypeReference<NotificationJDO>() {});
                    intent.putExtra("notification", notificationJDO);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    return;
                }


            }



            JSONObject reminderJSON = null;
            JSONObject rmmj = null;
            JSONObject cutsomerContactSyncjsonDataItem;

            // The data block itself is handed to handleSocketEvent as text. That block must carry
            // its own "type" and a nested "data" with roomId and peers, which handleCallPeersList
            // reads.
            if (data.has("type") && data.getString("type").equals("video-call-peers-sync")) {
                handleSocketEvent(data.toString());
                return;
            }

            // Both MFA sync types are handled alike. Only an enabling flag causes an effect;
            // mfa-enable false or absent returns with nothing changed.
            if (data.has("type") && (data.getString("type").equals("mfa-account-sync") || data.getString("type").equals("mfa-user-sync"))) {
                // The flag is saved with apply, so it is written asynchronously. The broadcast
                // says the user is not forced out.
                if (data.has("mfa-enable") && data.getBoolean("mfa-enable")) {
                    prefs.edit().putBoolean("mfa_enabled", true).apply();
                    Intent intent = new Intent("mfa_enabled");
                    intent.putExtra("force_logout", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return;
            }

            // Read-count sync is honoured only when userInfo.userId matches the signed-in id.
            // data.info must then exist, or the JSONException ends the whole message.
            if (
                    json.getJSONObject("data").has("type") &&
                            (json.getJSONObject("data").getString("type").equals("notification-count-sync")) &&
                            (json.has("userInfo") && json.getJSONObject("userInfo").has("userId") && prefs.getString("id", "").equals(json.getJSONObject("userInfo").getString("userId")))
            ) {
                // markAll false marks one notification read by its info.id; markAll true tells
                // listeners to mark every notification read.
                if(!json.getJSONObject("data").getJSONObject("info").getBoolean("markAll")) {
                    Intent intent = new Intent("notification_read_socket");
                    intent.putExtra("notification_id", json.getJSONObject("data").getJSONObject("info").getString("id"));
                    String notificationID = json.getJSONObject("data").getJSONObject("info").getString("id");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    Intent intent = new Intent("notification_all_read_socket");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                return;
            }

            // Checked for every type. Any payload with data.data.accepted_user_id triggers this
            // broadcast, and processing continues afterwards.
            if(json.getJSONObject("data").has("data") && json.getJSONObject("data").getJSONObject("data").has("accepted_user_id")){
                String acceptedUserId = json.getJSONObject("data").getJSONObject("data").getString("accepted_user_id");
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("call_accepted_user_id")
                                .putExtra("accepted_user_id",acceptedUserId));
            }


            // The userInfo lookup is evaluated only once the type is role-sync, because of the &&
            // short-circuit. For a role-sync message it must be present, or the JSONException ends
            // processing. A breadcrumb is recorded before listeners are told to resync roles.
            if(json.getJSONObject("data").has("type") && json.getJSONObject("data").getString("type").equalsIgnoreCase("role-sync") && prefs.getString("id","").equals(json.getJSONObject("userInfo").getString("userId"))){

                SentryReporting.sendBreadcrumbEvent(SentryReporting.createForceLogoutBreadcrumb(json,"RTM Response For ForceLogout"));

                Intent intent = new Intent("role_sync");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // Reminder and working-hours handling both need a nested data object; without one the
            // block is skipped.
            if (data.has("data")) {
                cutsomerContactSyncjsonDataItem = data.getJSONObject("data");

                // Each level is null when its key is missing: reminderJSON is data.data.reminder,
                // rmmi its meta and rmmj meta.data. The null checks that follow can therefore skip
                // malformed reminders instead of throwing.
                reminderJSON = cutsomerContactSyncjsonDataItem.has("reminder") ? cutsomerContactSyncjsonDataItem.getJSONObject("reminder") : null;
                JSONObject rmmi = reminderJSON != null && reminderJSON.has("meta") ? reminderJSON.getJSONObject("meta") : null;
                rmmj = (rmmi != null && rmmi.has("data")) ? rmmi.getJSONObject("data") : null;

                // Only a reminder typed "reminder" that carries meta.data is processed. Anything
                // else falls to the working-hours test.
                if (reminderJSON != null && reminderJSON.has("type") && reminderJSON.getString("type").equalsIgnoreCase("reminder") && rmmj != null) {

                    // A reminder whose srcType is CONNECT skips the interaction branch and goes
                    // straight to handleReminderStatus. Any other reminder, or one without
                    // srcType, is treated as attached to an interaction named by meta.ref.typeId.
                    if (!reminderJSON.has("srcType") || !reminderJSON.getString("srcType").equalsIgnoreCase("CONNECT")) {

                        if (interactionDao == null) {
                            interactionDao = new com.dalsanix.anywhereworks.database.InteractionDao(context);
                        }

                        // status must exist here, or the JSONException ends the message. PENDING
                        // merges this reminder into the interaction's stored reminder info.
                        if (reminderJSON.getString("status").equalsIgnoreCase("PENDING")) {
                            ObjectMapper obj = new ObjectMapper();

                            if (rmmi == null) return;
                            try {
                                if (!rmmi.has("ref")) return;
                                JSONObject refs = rmmi.getJSONObject("ref");
                                if (!refs.has("typeId")) return;
                                // If the interaction is not in the local store, nothing is changed
                                // or broadcast, but the branch still returns.
                                Interaction interaction = interactionDao.getInteractionById(refs.getString("typeId"));
                                if (interaction != null) {
                                    JSONObject reminder;
                                    try {
                                        // Reminder info is stored as JSON array text and only its
                                        // first element is used. Empty or unparsable text is
                                        // treated as no previous reminder.
                                        JSONArray reminderArray = new JSONArray(interaction.getReminderInfo());
                                        reminder = reminderArray.length() > 0 ? reminderArray.getJSONObject(0) : null;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        reminder = null;
                                    }

                                    // users and reminders start empty. reminders is replaced below
                                    // only when the existing entry has actionCustomProperty.
                                    ArrayList<String> users = new ArrayList<>();
                                    ArrayList<String> reminders = new ArrayList<>();
                                    // When the first entry has both action and users, its users
                                    // are kept and the signed-in id is appended without a
                                    // duplicate check. Example: users ["u1"] and ReminderId ["r1"]
                                    // with incoming id "r2" become ["u1", own id] and ["r1",
                                    // "r2"]. Without such an entry, users holds only the signed-in
                                    // id and reminders stays empty.
                                    if (reminder != null && reminder.has("action") && reminder.has("users")) {
                                        // getString returns the users array as text, which
                                        // ObjectMapper parses back into a list of ids.
                                        users.addAll(obj.readValue(reminder.getString("users"), new TypeReference<List<String>>() {}));
                                        users.add(prefs.getString("id", ""));
                                        if (reminder.has("actionCustomProperty")) {
                                            reminders = obj.readValue(reminder.getJSONObject("actionCustomProperty").getString("ReminderId"), new TypeReference<ArrayList<String>>() {});
                                            reminders.add(reminderJSON.getString("id"));
                                        }
                                    } else {
                                        users.add(prefs.getString("id", ""));
                                    }


                                    // The stored info is rebuilt as a one-element list with action
                                    // "Reminder", replacing whatever the array held before.
                                    HashMap<String, ArrayList<String>> actionCustomProperty = new HashMap<>();
                                    actionCustomProperty.put("ReminderId", reminders);
                                    ReminderInfoJDO reminderInfoJDO = new ReminderInfoJDO("Reminder", users, actionCustomProperty);
                                    List<ReminderInfoJDO> temp = new ArrayList<>();
                                    temp.add(reminderInfoJDO);

                                    // The object, the database row and both broadcasts all carry
                                    // the same serialised list. Receivers of reminder_set and
                                    // interaction_updated therefore see what was saved.
                                    interaction.setReminderInfo(obj.writeValueAsString(temp));
                                    interactionDao.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                }
                                Objects.toString(interaction);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if (reminderJSON.getString("status").equalsIgnoreCase("SENT")) {

                            try {
                                // Each key is checked before use, so a SENT reminder without
                                // meta.ref.typeId skips the interaction update but is still passed
                                // to handleReminderStatus.
                                if (rmmi != null && rmmi.has("ref")) {
                                    JSONObject refs = rmmi.getJSONObject("ref");
                                    if (refs.has("typeId")) {
                                        Interaction interaction = interactionDao.getInteractionById(refs.getString("typeId"));
                                        if (interaction != null) {
                                            interaction.setReminderInfo("");
                                            interactionDao.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                        }
                                    }
                                }
                                handleReminderStatus(rmmi, rmmj, reminderJSON, cutsomerContactSyncjsonDataItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // Non-CONNECT reminders with any other status, such as SNOOZE or
                        // CANCELLED, stop here without an effect.
                        return;
                    }
                    // Reached only for CONNECT reminders. All statuses are routed inside
                    // handleReminderStatus.
                    handleReminderStatus(rmmi, rmmj, reminderJSON, cutsomerContactSyncjsonDataItem);


                } else if (data.has("type") && data.getString("type").equalsIgnoreCase("aw-hours-sync")) {
                    Intent intent = new Intent();
                    intent.putExtra("working_hour", data.toString());
                    intent.setAction("working_hours_socket_update");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }

            }


            // The condition is true whenever data has a type, so the mapping below runs for nearly
            // every message. If the inbox module is on and type is missing, getString throws and
            // ends processing.
            if (modules.isInboxModuleEnabled() || json.getJSONObject("data").has("type")) {
                int i = -1;
                String string2 = json.getJSONObject("data").getString("type");

                // The type string is first mapped to an index, then the index to an action.
                // customer-sync and customer-contact-sync share the customer path of
                // handleContactSyncBatch.
                switch (string2) {
                    case "contact-sync":
                        i = 0;
                        break;
                    case "customer-sync":
                        i = 1;
                        break;
                    case "customer-contact-sync":
                        i = 2;
                        break;
                    case "cwa-sync":
                        i = 3;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:
                        handleContactSyncBatch(json, false);
                        return;
                    case 1:
                    case 2:
                        handleContactSyncBatch(json, true);
                        return;
                    case 3:

                        // execute() runs the task on AsyncTask's serial executor, so queued tasks
                        // run one at a time in submission order. No return follows, so the message
                        // also reaches the checks below.
                        new InteractionSyncTask(json).execute();

                        break;
                    default:
                        break;
                }
            }


            // The preference object must sit at data.data.notification-preference. A missing key
            // is reported and the message continues to the chat switch.
            if (data.has("type") && data.getString("type").equals("user_notification_pref")) {
                try {
                    JSONObject notificationPreference = data.getJSONObject("data").getJSONObject("notification-preference");
                    String typy = notificationPreference.getString("type");
                    if (notificationPreference.has("data")) {
                        // muted_streams is replaced only when the payload carries a data object.
                        // Otherwise the previous muted list stays.
                        prefs.edit().putString("muted_streams", notificationPreference.getJSONObject("data").getString("muteCollabs")).commit();
                    }
                    // commit writes synchronously, so receivers of the broadcast below already
                    // read the new global_settings and muted_streams.
                    prefs.edit().putString("global_settings", typy).commit();

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("socket_mute_stream"));

                } catch (JSONException e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();

                }
            }

            // All chat-related types need the chat module on and a type field; with the module off
            // they are ignored.
            if (modules.isChatModuleEnabled() && data.has("type")) {

                switch (json.getJSONObject("data").getString("type")) {

                    case "chat":

                        // While offline no notification is built, but storage in the group-change
                        // case still happens.
                        if (NetworkUtils.isOnline(context)) {
                            // A notification is built only when the stored global setting is
                            // "ALL" or not yet set, and never for the user's own messages.
                            if (TextUtils.isEmpty(prefs.getString("global_settings", "")) || prefs.getString("global_settings", "").equalsIgnoreCase("ALL")) {
                                if (!json.getJSONObject("userInfo").getString("userId").equals(prefs.getString("id", ""))) {
                                    // buildChatPayload returns null for stream messages that are
                                    // not notifiable, so a null means no notification.
                                    JSONObject payload = buildChatPayload(json);
                                    // shouldNotify applies mute, focus and mention rules to the
                                    // payload's chatType before ChatNotifier receives the text.
                                    if (payload != null && shouldNotify(payload)) {
                                        new ChatNotifier(context).onMessageReceived(payload.toString());
                                    }
                                }
                            }
                        }


                    // The chat case has no break, so chat messages reach this point after the
                    // notification step and are stored by handleChatMessage like group changes.
                    case "group-change":
                        Object jsonDataItemObject = null;
                        if (data.has("data")) {
                            jsonDataItemObject = data.getJSONObject("data");
                        }
                        // A data block whose msgType is reminder is not stored as a chat message.
                        // Everything else, including a message without data.data, goes to
                        // handleChatMessage.
                        if (jsonDataItemObject == null || !((JSONObject) jsonDataItemObject).has("msgType") || !((JSONObject) jsonDataItemObject).getString("msgType").equalsIgnoreCase("reminder")) {
                            handleChatMessage(json);
                        }
                        return;

                    case "shared-sms":
                        handleSharedSms(json);
                        return;

                    case "typing":
                        broadcastTypingStatus(json);
                        return;

                    // read and delivery are skipped entirely when quiet. sent, delivered and
                    // failed below are handled regardless of quiet.
                    case "read":
                    case "delivery":
                        if (!quiet) {
                            json.getJSONObject("data").getString("type");
                            handleDeliveryStatus(json);
                        }
                        return;
                    case "sent":
                    case "delivered":
                    case "failed":
                        handleDeliveryStatus(json);
                        return;

                    // Marks the message with the event's type as its status.
                    case "deleted":
                        handleDeletedMessage(json);
                        return;

                    case "contact-sync":
                        handleContactSync(json);
                        return;


                    // Pinning needs data.data.msgId. Without it the event is ignored; with it the
                    // change runs on the thread pool and is broadcast only if the message exists
                    // locally.
                    case "pin":
                    case "unpin":
                        if (json.getJSONObject("data").getJSONObject("data").has("msgId")) {
                            String messageID = json.getJSONObject("data").getJSONObject("data").getString("msgId");
                            String event = json.getJSONObject("data").getString("type");
                            new PinMessageTask(messageID, event.equalsIgnoreCase("pin"))
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                        return;

                    case "reminder":
                        handleReminderSync(json);
                        return;

                    // data.data must be present. The three sub-cases are mutually exclusive and
                    // chosen in order.
                    case "synclio-sync":
                        JSONObject dataJsonObject = json.getJSONObject("data").getJSONObject("data");

                        // The test looks for the key name anywhere in the raw message text, not
                        // for a field. The nested data.data.data object is handed to
                        // BusinessLineManager.
                        if (message.contains("interactionStatusList")) {
                            BusinessLineManager.getInstance().handleInteractionStatus(WebSocketManager.context, dataJsonObject.getJSONObject("data").toString());
                        } else {
                            // A call status update needs both call_status and call_sid. Otherwise
                            // call_log_sync must exist as a boolean, or the JSONException ends
                            // processing.
                            if (dataJsonObject.has("call_status")) {
                                Intent intent = new Intent("ACTION_CALL_STATUS_SYNCLIO_AW");
                                intent.putExtra("call_status", dataJsonObject.getString("call_status"));
                                intent.putExtra("call_sid", dataJsonObject.getString("call_sid"));
                                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);

                            } else {
                                if (dataJsonObject.getBoolean("call_log_sync")) {
                                    Intent intent = new Intent("SyncRecentCall");
                                    LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
                                }
                            }

                        }
                        return;

                    case "password-reset-sync":
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("password_reset_sync"));
                        return;

                    default:
                        return;

                }

            }
        } catch (Exception e) {
            // The raw text is attached as a suppressed exception so the error report shows which
            // input failed.
            e.addSuppressed(new Exception("Incoming data : " + message));
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Stores an incoming shared-SMS message and, for messages from others, answers with a delivery
     * ack. The first try block builds the message from data.data and the channel path; any
     * JSONException there drops the message. The second resolves conversation and receiver,
     * persists unless quiet, and acks.
     */
    private void handleSharedSms(JSONObject jSONObject) {
        ChatMessageJDO chatMessageJDO = new ChatMessageJDO();

        String[] split;
        Object jSONObject2;
        JSONObject jSONObject3;
        boolean equalsIgnoreCase;
        EntityJDO entityJDO;
        try {
            JSONObject jSONObject4 = jSONObject.getJSONObject("data").getJSONObject("data");
            // Events that carry this device's Android id are ignored, so the device does not
            // process its own shared SMS a second time.
            if (jSONObject4.has("device") && Settings.Secure.getString(WebSocketManager.context.getContentResolver(), "android_id").equals(jSONObject4.getJSONObject("device").getString("id"))) {
                return;
            }
            // The channel is a slash-separated path. Segment 2 decides stream versus contact, and
            // segments 3 and 4 carry ids used below.
            split = jSONObject.getString("channel").split("/");
            jSONObject2 = jSONObject.getJSONObject("data").getJSONObject("data");
            jSONObject3 = jSONObject.getJSONObject("userInfo");
            chatMessageJDO.setType(((JSONObject) jSONObject2).getString("msgType"));
            // Invite declines are dropped before any field is read.
            if (chatMessageJDO.getType().equalsIgnoreCase("invite-decline")) {
                return;
            }
            // time, msgId and msg are required; a missing one throws and the message is dropped.
            chatMessageJDO.setDateAdded(((JSONObject) jSONObject2).getLong("time"));
            chatMessageJDO.setMessageID(((JSONObject) jSONObject2).getString("msgId"));
            if (((JSONObject) jSONObject2).has("from_number")) {
                chatMessageJDO.setFromContactMethod(((JSONObject) jSONObject2).getString("from_number"));
            }
            if (((JSONObject) jSONObject2).has("to_number")) {
                chatMessageJDO.setToContactMethod(((JSONObject) jSONObject2).getString("to_number"));
            }
            // File transfers and quote feeds keep the whole msg object as text and record a recent
            // image when applicable. Their meta stays unset here, so the meta-type check below may
            // skip them.
            if ("file-transfer".equals(chatMessageJDO.getType()) || "quote-feed".equals(chatMessageJDO.getType())) {
                chatMessageJDO.setMessage(((JSONObject) jSONObject2).getJSONObject("msg").toString());
                addRecentImage(jSONObject);
            } else {
                // Plain messages keep only msg.content. The meta holds just the repliedFor object
                // when present, otherwise "{}".
                chatMessageJDO.setMessage(((JSONObject) jSONObject2).getJSONObject("msg").getString("content"));
                if (((JSONObject) jSONObject2).getJSONObject("msg").has("repliedFor")) {
                    JSONObject jSONObject5 = new JSONObject();
                    jSONObject5.put("repliedFor", ((JSONObject) jSONObject2).getJSONObject("msg").getJSONObject("repliedFor"));
                    chatMessageJDO.setMessageMeta(jSONObject5.toString());
                    chatMessageJDO.getMessageMeta();
                } else {
                    chatMessageJDO.setMessageMeta("{}");
                }
            }
            // Matching is a substring test on the semicolon-joined text, not an exact comparison
            // with each listed type. For membership changes the meta is replaced by the members
            // array, which must then exist.
            if ("add-group-member;remove-group-member;leave-group;join_group".contains(chatMessageJDO.getType())) {
                JSONObject jSONObject6 = new JSONObject();
                jSONObject6.put("members", ((JSONObject) jSONObject2).getJSONArray("members"));
                chatMessageJDO.setMessageMeta(jSONObject6.toString());
            }
            // The meta is parsed again to tag special messages. A meta.callbackAction of the
            // listed type gives "cwa_note_mention"; a meta with attended_participants gives
            // "aw_link_chat_transcript".
            if (!TextUtils.isEmpty(chatMessageJDO.getMessageMeta())) {
                JSONObject jSONObject7 = new JSONObject(chatMessageJDO.getMessageMeta());
                if (jSONObject7.has("meta") && jSONObject7.getJSONObject("meta").has("callbackAction") && jSONObject7.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    chatMessageJDO.setMessageMetaType("cwa_note_mention");
                } else if (jSONObject7.has("meta") && jSONObject7.getJSONObject("meta").has("attended_participants")) {
                    chatMessageJDO.setMessageMetaType("aw_link_chat_transcript");
                }
            }
            boolean z = false;
            // edited is true only when msg.edited exists and is true.
            if (((JSONObject) jSONObject2).getJSONObject("msg").has("edited") && ((JSONObject) jSONObject2).getJSONObject("msg").getBoolean("edited")) {
                z = true;
            }
            chatMessageJDO.setEdited(z);
            // The path must have at least three segments, or the array access throws. An
            // ArrayIndexOutOfBoundsException is not caught by either catch block here.
            equalsIgnoreCase = "stream".equalsIgnoreCase(split[2]);
        } catch (JSONException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return;
        }
        try {
            // For a stream, segment 3 is both the conversation id and the receiver. Example: a
            // path whose third and fourth segments are "stream" and "S1" gives conversation "S1".
            if (equalsIgnoreCase) {
                chatMessageJDO.setConversationId(split[3]);
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
            } else {
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                // When the signed-in user sent it, the receiver comes from the path: segment 3
                // "customer" means the customer id is segment 4, otherwise segment 3 is a staff
                // peer.
                if (jSONObject3.getString("userId").equals(prefs.getString("id", ""))) {
                    if (split[3].equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setReceiverID(split[4]);
                        chatMessageJDO.setConversationId(split[4]);
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setReceiverID(split[3]);
                        chatMessageJDO.setConversationId(new ChatUtils().conversationIdFor(jSONObject3.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                } else {
                    // A message from someone else names its receiver and conversation in the
                    // payload and is always treated as a customer conversation.
                    chatMessageJDO.setReceiverID(((JSONObject) jSONObject2).getString("receiver_id"));
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    chatMessageJDO.setConversationId(((JSONObject) jSONObject2).getString("convId"));
                }
            }
            // senderId must be in the payload; it decides below whether an ack is sent.
            chatMessageJDO.setSenderId(((JSONObject) jSONObject2).getString("senderId"));

            // Quiet mode skips saving and the broadcast, but the delivery ack below is still sent.
            if (!this.quiet) {
                // The file transfer record is saved before the message row that points at it by
                // file id.
                if ("file-transfer".equals(chatMessageJDO.getType())) {
                    FileTransferMessageJDO parseFileTransfer = new ChatUtils().parseFileTransfer(chatMessageJDO.getMessageID(), ((JSONObject) jSONObject2).getJSONObject("msg"));
                    chatMessageJDO.setFileId(parseFileTransfer.getFileId());
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(parseFileTransfer);
                    new FileTransferStore(WebSocketManager.context).saveFileTransfers(arrayList);
                }
                new ChatMessageDao(WebSocketManager.context).saveMessages(Collections.singletonList(chatMessageJDO));
                Intent intent = new Intent();
                // The message travels under the extra "unread_chat_count", and shared_sms true
                // lets listeners tell it from ordinary chat.
                intent.putExtra("unread_chat_count", chatMessageJDO);
                intent.putExtra("shared_sms", true);
                intent.setAction("chat_message");
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
            }
            // Only messages sent by someone else are acknowledged.
            if (!chatMessageJDO.getSenderId().equals(prefs.getString("id", ""))) {
                // The ack goes to the sender for staff contacts, and to the conversation for
                // streams and customers.
                if (chatMessageJDO.getUserOrStream() != EntityJDO.EntityType.COLLAB && chatMessageJDO.getContactType() != EntityJDO.ContactType.CUSTOMER) {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getSenderId());
                } else {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
                }
                // The receiver entity is looked up first in memory, then in the local store, then
                // fetched over the network by its type. If all three fail there is no ack.
                entityJDO = WebSocketManager.userEntities.get(chatMessageJDO.getReceiverID());
                if (entityJDO == null) {
                    entityJDO = new VoiceStorage(context).getContactEntity(chatMessageJDO.getReceiverID());
                    if (entityJDO == null) {
                        if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                            entityJDO = ApiRequests.fetchContact(context, chatMessageJDO.getReceiverID());
                        } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                            entityJDO = ApiRequests.fetchStream(context, chatMessageJDO.getReceiverID());
                        }
                    }
                }
                if (entityJDO != null) {
                    // The delivery ack is stored among pending messages under its meta id before
                    // it is written to the socket.
                    String buildMessagePayload = new MessageBuilder(WebSocketManager.context).build(chatMessageJDO, false, "delivery", entityJDO, null, null);
                    savePendingMessage(buildMessagePayload);
                    WebSocketManager.getInstance(WebSocketManager.context).send(buildMessagePayload, false);
                }
            }
        } catch (JSONException e3) {
            int i4 = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e3);
            e3.printStackTrace();
        }
    }

    /**
     * Marks a stored message pinned or unpinned off the main thread, then tells listeners on the
     * main thread. Messages not in the local store are left alone and produce no broadcast.
     */
    @SuppressLint("StaticFieldLeak")
    private final class PinMessageTask extends AsyncTask<Void, Void, Boolean> {
        ChatMessageJDO pinnedMessage;
        String messageId;
        boolean pin = false;

        public PinMessageTask(String messageId, boolean pin) {
            this.messageId = messageId;
            this.pin = pin;
        }

        /**
         * Any failure in the lookup or save is reported and turns into false.
         */
        protected final Boolean doInBackground(Void... voidArr) {
            try {
                ChatMessageDao chatMessageDao = new ChatMessageDao(context);
                pinnedMessage = chatMessageDao.findPlainMessageById(messageId);
                if (pinnedMessage != null) {
                    this.pinnedMessage.setPinnedMessage(pin);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(this.pinnedMessage);
                    chatMessageDao.saveMessages(arrayList);
                    return true;
                }
            } catch (Exception e) {
                int i = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the main thread after doInBackground. The unboxing is safe because
         * doInBackground returns only true or false.
         */
        protected final void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (bool) {
                Intent intent = new Intent();
                intent.setAction("pin_unpin_chat");
                intent.putExtra("chat_message_jdo", pinnedMessage);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        }
    }

    /**
     * Applies a contact or customer sync. The flag picks the payload key ("customer" or "contact")
     * and the contact type. Only the first contact in the parsed collection is examined: its
     * status decides between delete and upsert, and its id is used for every lookup. An empty
     * collection or parse failure is reported and nothing changes.
     */
    public final void handleContactSyncBatch(JSONObject jSONObject, boolean z) {
        ContactMethodDao contactMethodDao;
        ContactCollection parseCollection;
        ArrayList<ContactMethod> contactMethods;
        EntityJDO contactEntity;
        boolean deleted;
        try {
            parseCollection = ContactParser.parseContacts(jSONObject.getJSONObject("data").getJSONObject("data").getJSONObject(z ? "customer" : "contact").toString(), z ? EntityJDO.ContactType.CUSTOMER : EntityJDO.ContactType.STAFF);
            // The status text must match "DELETED" exactly, including case, to take the delete
            // path.
            deleted = parseCollection.getContactList().get(0).getStatus().equals("DELETED");
        } catch (Exception e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return;
        }
        try {
            VoiceStorage contactDao = new VoiceStorage(context);
            // The entity and its contact methods are read before deletion so the broadcast can
            // still carry them. Only customers get a delete broadcast, but both kinds are removed
            // from the store.
            if (deleted) {
                EntityJDO contactEntity2 = contactDao.getContactEntity(parseCollection.getContactList().get(0).getId());
                contactEntity2.setContactMethods(new ContactMethodDao(context).getContactMethods(parseCollection.getContactList().get(0).getId()));
                Intent intent = new Intent();
                if (z) {
                    intent.setAction("CUSTOMER_PROFILE_DELETE");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", contactEntity2);
                    intent.putExtra("entity", bundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                contactDao.deleteContacts(parseCollection.getContactList());
                return;
            }
            // Contacts are inserted or replaced before the methods, so the reloaded entity below
            // reflects the new row.
            contactDao.insertContacts(parseCollection.getContactList());
            // Contact methods are replaced only when the payload carries at least one. The old ids
            // for the contact are deleted, then the new list is saved; with none in the payload
            // the stored methods stay.
            if (parseCollection.getContactMethodList().size() > 0) {
                contactMethodDao = new ContactMethodDao(context);
                contactMethods = contactMethodDao.getContactMethods(parseCollection.getContactList().get(0).getId());
                ArrayList<String> arrayList = new ArrayList<>();
                Iterator<ContactMethod> it = contactMethods.iterator();
                while (it.hasNext()) {
                    arrayList.add(it.next().getId());
                }
                new ContactMethodDao(context).deleteContactMethods(arrayList);
                new ContactMethodDao(context).saveContactMethods(parseCollection.getContactMethodList());
            }
            // The entity is reloaded from the store rather than taken from the payload, so
            // listeners get the merged stored state with its methods attached.
            contactEntity = contactDao.getContactEntity(parseCollection.getContactList().get(0).getId());
            contactEntity.setContactMethods(new ContactMethodDao(context).getContactMethods(parseCollection.getContactList().get(0).getId()));
            // When the synced contact is the signed-in user, profile fields and the sync time are
            // saved to preferences. Any status other than active ends the session through the
            // application context.
            if (contactEntity.getID().equalsIgnoreCase(prefs.getString("id", ""))) {
                HashMap hashMap = new HashMap();
                hashMap.put("first_name", contactEntity.getFirstName());
                hashMap.put("last_name", contactEntity.getLastName());
                hashMap.put("photo_id", contactEntity.getPhotoID());
                hashMap.put("account_id", contactEntity.getAccountID());
                hashMap.put("aw_last_sync_time", new TimeUtils(WebSocketManager.context).getServerTime());
                new PreferenceStore(WebSocketManager.context).saveAll(hashMap);
                if (!contactEntity.getContactActiveStatus().equalsIgnoreCase("active")) {
                    Intent intent2 = new Intent();
                    intent2.setAction("session_expired");
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent2);
                }
            }
            // Listeners are told by kind which profile changed. SyncRecentCall then asks for the
            // call list to be refreshed with the new names.
            Intent intent3 = new Intent();
            if (z) {
                intent3.setAction("customer_profile_update");
            } else {
                intent3.setAction("contact_profile_update");
            }
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("entity_jdo", contactEntity);
            intent3.putExtra("entity", bundle2);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent3);
            Intent intent4 = new Intent("SyncRecentCall");
            LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent4);
            new ObjectMapper().writeValueAsString(parseCollection);
        } catch (Exception e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Adds an image or multi-file message to the recent-files repository and announces it. The
     * message object must contain fileId, fileName, contentType, size, fileLink, downloadLink and
     * thumbnail (from the first file for multi-file). Any missing one throws, is reported, and
     * nothing is added.
     */
    public static void addRecentImage(JSONObject jSONObject) {
        try {
            JSONObject jSONObject3 = jSONObject.getJSONObject("data").getJSONObject("data");
            JSONObject jSONObject4 = jSONObject3.getJSONObject("msg");
            JSONObject jSONObject5 = null;
            // Only msgType multi-file-transfer selects the first-file path; every other type reads
            // the fields from msg directly.
            boolean z = jSONObject3.has("msgType") && jSONObject3.getString("msgType").equalsIgnoreCase("multi-file-transfer");
            if (z) {
                // a multi-file message is described by its first file
                jSONObject5 = jSONObject4.getJSONArray("files").getJSONObject(0);
            }
            // Grouped as (has contentType and contains "image") or multi-file. A multi-file
            // message is recorded whatever its content type, and a single file only when its
            // content type mentions image in any case.
            if (jSONObject4.has("contentType") && jSONObject4.getString("contentType").toLowerCase().contains("image") || z) {
                RecentFileJDO recentFileJDO = new RecentFileJDO();
                // Each field below uses the same rule: the first file's value for multi-file,
                // otherwise msg's own value.
                recentFileJDO.setFileId(z ? jSONObject5.getString("fileId") : jSONObject4.getString("fileId"));
                // Created and updated both use the current server time, not the message time.
                long serverTime = new TimeUtils(AWApplication.appContext).getServerTime();
                recentFileJDO.setCreatedAt(serverTime);
                recentFileJDO.setUpdatedAt(serverTime);
                if (jSONObject.has("userInfo")) {
                    recentFileJDO.setUserId(jSONObject.getJSONObject("userInfo").getString("userId"));
                }
                recentFileJDO.setSlug(z ? jSONObject5.getString("fileName") : jSONObject4.getString("fileName"));
                recentFileJDO.setTitle(z ? jSONObject5.getString("fileName") : jSONObject4.getString("fileName"));
                recentFileJDO.setMimeType(z ? jSONObject5.getString("contentType") : jSONObject4.getString("contentType"));
                recentFileJDO.setFileSize(z ? jSONObject5.getLong("size") : jSONObject4.getLong("size"));
                recentFileJDO.setFileType(z ? jSONObject5.getString("contentType") : jSONObject4.getString("contentType"));
                // Multi-file entries are marked public and single files private.
                recentFileJDO.setAccessType(z ? "public" : "private");
                // Image metadata is optional. When present it is stored as JSON text.
                if (jSONObject5 != null && jSONObject5.has("imageInfo") || jSONObject4.has("imageInfo")) {
                    recentFileJDO.setImageMetaData((z ? jSONObject5.getJSONObject("imageInfo") : jSONObject4.getJSONObject("imageInfo")).toString());
                }
                recentFileJDO.setFileRAWUrl(z ? jSONObject5.getString("fileLink") : jSONObject4.getString("fileLink"));
                recentFileJDO.setDownloadLink(z ? jSONObject5.getString("downloadLink") : jSONObject4.getString("downloadLink"));
                recentFileJDO.setThumbnail(z ? jSONObject5.getString("thumbnail") : jSONObject4.getString("thumbnail"));
                RecentFileRepository.getInstance().addRecentFile(recentFileJDO);
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(new Intent("action_recent_image"));

            }
        } catch (JSONException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs when a SENT reminder arrives while the device is offline. It marks the message as a
     * reminder and records the reminder id on the receiver entity when one was found. It then
     * broadcasts reminder_complete keyed by the meta ref typeId. Any failure is only printed.
     */
    private void handleReminderComplete(ChatMessageJDO jdoMessage, EntityJDO contactForOffline, JSONObject jSONObject, JSONObject jSONObject2) {
        try {
            jdoMessage.setReminderMessage(true);
            String messageID = jdoMessage.getMessageID();
            HashMap<String, String> dismissedIds = ChatActivity.dismissedIds;
            // A message id equal to "" means nothing is broadcast.
            if (!messageID.equals("")) {
                Intent intent = new Intent();
                // A reminder without an id stores "" as the last reminder id.
                if (contactForOffline != null) contactForOffline.setLastReminderID(jSONObject.has("id") ? jSONObject.getString("id") : "");
                intent.setAction("reminder_complete");
                intent.putExtra("message_id", jSONObject2.getJSONObject("ref").getString("typeId"));
                intent.putExtra("chat_message_jdo", jdoMessage);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a chat message for a reminder event and routes it by reminder status. The parameters
     * are meta, meta.data, the reminder object and the whole data.data block, in that order. Setup
     * failures return silently. PENDING and CANCELLED become chat_message broadcasts, SENT goes to
     * handleSentReminder, SNOOZE and COMPLETED become reminder_snooze, and other statuses do
     * nothing.
     */
    private void handleReminderStatus(JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3, JSONObject jSONObject4) {
        ChatMessageJDO chatMessageJDO;
        String str;
        String str2 = "";
        String lowerCase;
        try {
            chatMessageJDO = new ChatMessageJDO();
            // The reminder's meta.ref.typeId becomes the message id, so it must name the chat
            // message the reminder is attached to.
            chatMessageJDO.setMessageID(jSONObject.getJSONObject("ref").getString("typeId"));
            chatMessageJDO.setConversationId(jSONObject2.has("convId") ? jSONObject2.getString("convId") : str2);
            // A missing createdAt leaves the date at 0. convType is required, and its absence ends
            // the method.
            chatMessageJDO.setDateAdded(jSONObject2.has("createdAt") ? jSONObject2.getLong("createdAt") : 0);
            lowerCase = jSONObject2.getString("convType").toLowerCase();
            lowerCase.getClass();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // c starts at a value no case assigns, so an unknown convType reaches the default and
            // leaves the entity type unset.
            char c = 65535;
            // Each case label is the hash of the string it names, and the equals check inside
            // confirms the match before c is set.
            switch (lowerCase.hashCode()) {
                case -891990144:
                    if (lowerCase.equals("stream")) {
                        c = 0;
                        break;
                    }
                    break;
                case 606175198:
                    if (lowerCase.equals("customer")) {
                        c = 1;
                        break;
                    }
                    break;
                case -1331586071:
                    if (lowerCase.equals("direct")) {
                        c = 2;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                    break;
                case 1:
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    break;
                case 2:
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                    break;
                default:
                    break;
            }
            // File details are attached only for file and multi-file types, keyed by the
            // reminder's ref typeId.
            setFileInfo(chatMessageJDO, jSONObject2, jSONObject);
            String message;
            // meta.data.msg is used when present. Otherwise the text of meta.data.msgMeta is taken
            // from the full data block, which is the same object reached through the reminder.
            if (jSONObject2.has("msg")) {
                message = jSONObject2.getString("msg");
            } else {
                JSONObject jSONObject5 = jSONObject4.getJSONObject("reminder");
                message = jSONObject5.getJSONObject("meta").getJSONObject("data").getJSONObject("msgMeta").toString();
            }
            chatMessageJDO.setMessage(message);
            chatMessageJDO.setType(jSONObject2.getString("msgType"));
            chatMessageJDO.setDeliveryStatus(jSONObject2.has("status") ? jSONObject2.getString("status") : str2);
            chatMessageJDO.setSenderId(jSONObject2.getString("senderId"));
            // msgMeta must exist. Edited is true unless its edited value reads exactly "false", so
            // a missing edited key throws and no broadcast happens.
            chatMessageJDO.setEdited(!jSONObject2.getJSONObject("msgMeta").getString("edited").equals("false"));
            chatMessageJDO.setMessageMeta(jSONObject4.toString());
            // The receiver is the reminder's contextId, else meta.data.convId, else "".
            chatMessageJDO.setReceiverID(jSONObject3.has("contextId") ? jSONObject3.getString("contextId") : jSONObject2.has("convId") ? jSONObject2.getString("convId") : str2);
            if (jSONObject3.has("note")) {
                str = jSONObject3.getString("note");
            } else {
                str = str2;
            }
            // This is a reference comparison. Without a note key, str is the very object held in
            // str2, so setNote is skipped.
            if (str != str2) {
                chatMessageJDO.setNote(str);
            }
            // status is read from the reminder object itself, not from meta.data, whose own status
            // only fills the delivery status above.
            if (jSONObject3.getString("status").equalsIgnoreCase("PENDING")) {
                broadcastReminderMessage(chatMessageJDO, jSONObject);
            } else if (jSONObject3.getString("status").equalsIgnoreCase("SENT")) {
                handleSentReminder(chatMessageJDO, jSONObject2, jSONObject3, jSONObject);
            } else if (jSONObject3.getString("status").equalsIgnoreCase("SNOOZE") || jSONObject3.getString("status").equalsIgnoreCase("COMPLETED")) {
                Intent intent = new Intent();
                chatMessageJDO.setReminderMessage(true);
                intent.setAction("reminder_snooze");
                intent.putExtra("chat_message_jdo", chatMessageJDO);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (jSONObject3.getString("status").equalsIgnoreCase("CANCELLED")) {
                broadcastReminderCancelled(chatMessageJDO, jSONObject);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Attaches the file a reminder points at, keyed by the reminder's ref typeId. A multi-file
     * message contributes only its first file. Other message types leave the file empty, and any
     * parse failure is only printed.
     */
    private void setFileInfo(ChatMessageJDO chatMessageJDO, JSONObject messageData, JSONObject meta) {
        String msgType;
        try {
            // A missing msgType returns before any file work.
            msgType = messageData.getString("msgType").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // For single files the whole msgMeta object is the file description handed to
            // parseFileTransfer.
            if (msgType.equals("file-transfer")) {
                chatMessageJDO.setFileJDO(new ChatUtils(context).parseFileTransfer(meta.getJSONObject("ref").getString("typeId"), messageData.getJSONObject("msgMeta")));
            } else if (msgType.equals("multi-file-transfer")) {
                JSONObject file = messageData.getJSONObject("msgMeta").getJSONArray("files").getJSONObject(0);
                chatMessageJDO.setFileJDO(new ChatUtils(context).parseFileTransfer(meta.getJSONObject("ref").getString("typeId"), file));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a synced contact off the main thread and keeps the shared in-memory entity in step
     * with it. onPostExecute then publishes the change for any user other than the signed-in one.
     */
    @SuppressLint("StaticFieldLeak")
    final class ContactUpdateTask extends AsyncTask<Void, Void, Void> {
        Contact contact = null;
        EntityJDO entity = null;

        public ContactUpdateTask(@NonNull Contact contact2) {
            this.contact = contact2;
        }

        /**
         * The contact is written to the store first, so a reload from the store below returns the
         * updated row.
         */
        protected final Void doInBackground(Void... voidArr) {
            VoiceStorage contactDao = new VoiceStorage(WebSocketManager.context);
            ArrayList<Contact> arrayList = new ArrayList<>();
            arrayList.add(this.contact);
            contactDao.insertContacts(arrayList);
            // An entity already cached in memory is updated in place. Otherwise it is loaded from
            // the store and added to the cache in onPostExecute.
            this.entity = WebSocketManager.userEntities.get(this.contact.getId().trim());
            if (this.entity == null) {
                this.entity = contactDao.getContactEntity(this.contact.getId());
            } else {
                this.entity.setFirstName(this.contact.getFirstName());
                this.entity.setLastName(this.contact.getLastName());
                // The display name drops a last name that is null or the text "null". Example:
                // first "Ana" with last "null" gives "Ana", and last "Lee" gives "Ana Lee".
                this.entity.setName(new StringBuilder().append(this.contact.getFirstName()).append((this.contact.getLastName() == null || "null".equals(this.contact.getLastName())) ? "" : " " + this.contact.getLastName()).toString());
                this.entity.setEmailID(this.contact.getLogin());
                this.entity.setPhotoID(this.contact.getPhotoID());
                this.entity.setContactActiveStatus(this.contact.getStatus());
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void r6) {
            super.onPostExecute(r6);
            // The signed-in user's own entity is not put into the shared map or the recent list,
            // and no status_update is sent for it.
            if (!this.contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
                WebSocketManager.userEntities.put(this.entity.getID(), this.entity);
                new ChatUtils(WebSocketManager.context).updateRecentEntity(this.entity);
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", this.entity);
                    intent.putExtra("change_type", "single");
                    intent.putExtra("bundle_detail", bundle);
                    intent.setAction("status_update");
                    LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
                } catch (Exception e) {
                    int i = SentryReporting.NO_ERROR_CODE;
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same broadcast as broadcastReminderMessage except that the reminder flag is cleared.
     * Listeners therefore redraw the message as an ordinary one when its reminder is cancelled.
     */
    private void broadcastReminderCancelled(ChatMessageJDO jdoMessage, JSONObject jSONObject) {
        try {
            Intent intent = new Intent();
            jdoMessage.setReminderMessage(false);
            intent.setAction("chat_message");
            intent.putExtra("message_id", jSONObject.getJSONObject("ref").getString("typeId"));
            intent.putExtra("unread_chat_count", jdoMessage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the message as a reminder and sends it under the chat_message action. The reminder's
     * ref typeId goes in message_id and the message in unread_chat_count.
     */
    private void broadcastReminderMessage(ChatMessageJDO jdoMessage, JSONObject jSONObject) {
        try {
            Intent intent = new Intent();
            jdoMessage.setReminderMessage(true);
            intent.setAction("chat_message");
            intent.putExtra("message_id", jSONObject.getJSONObject("ref").getString("typeId"));
            intent.putExtra("unread_chat_count", jdoMessage);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a chat reminder event of data.type "reminder". The reminder's status decides whether
     * the referenced message stays flagged as a reminder. The whole data.data block becomes the
     * message's meta through ReminderTask. A reminder without meta.ref.typeId is ignored.
     */
    private void handleReminderSync(JSONObject jSONObject) {
        JSONObject reminderJson = null;
        jSONObject.toString();
        try {
            // data.data.reminder is required; its absence is reported and nothing happens.
            JSONObject jSONObject3 = jSONObject.getJSONObject("data").getJSONObject("data");
            JSONObject jSONObject4 = jSONObject3.getJSONObject("reminder");
            boolean z;
            if (jSONObject4.has("status")) {
                String string = jSONObject4.getString("status");
                // CANCELLED and COMPLETED set their own codes, but like an unmatched or missing
                // status they end with the flag false.
                char c = 65535;
                switch (string.hashCode()) {
                    case -1031784143:
                        if (string.equals("CANCELLED")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 35394935:
                        if (string.equals("PENDING")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 1383663147:
                        if (string.equals("COMPLETED")) {
                            c = 2;
                            break;
                        }
                        break;
                }
                // only a pending reminder keeps the message marked as a reminder
                z = c == 0;
            } else {
                z = false;
            }
            if (jSONObject4.has("meta")) {
                reminderJson = jSONObject4.getJSONObject("meta");
            }
            // Each nested key must be present. A missing meta, ref or typeId at any level yields
            // null and skips the task.
            String str = reminderJson != null ? reminderJson.has("ref") ? reminderJson.getJSONObject("ref").has("typeId") ? reminderJson.getJSONObject("ref").getString("typeId") : null : null : null;

            if (str != null) {
                new ReminderTask(str, z, jSONObject3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } catch (Exception e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Loads a stored message by id on the thread pool, updates its reminder flag and meta, saves
     * it, and broadcasts it on the main thread. A message not found locally produces no broadcast.
     */
    @SuppressLint("StaticFieldLeak")
    private final class ReminderTask extends AsyncTask<Void, Void, ChatMessageJDO> {
        JSONObject data;
        ChatMessageJDO message = null;
        String messageId;
        boolean reminder;

        ReminderTask(String str, boolean z, JSONObject jSONObject) {
            this.messageId = str;
            this.reminder = z;
            this.data = jSONObject;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread because it reads and writes the message store.
         */
        protected final ChatMessageJDO doInBackground(Void... voids) {
            ChatMessageDao chatMessageDao = new ChatMessageDao(context);

            // The meta is replaced with the reminder event's data block, which listeners can read
            // back from the broadcast message.
            message = chatMessageDao.findPlainMessageById(messageId);
            if (message != null) {
                message.setReminderMessage(reminder);
                message.setMessageMeta(data.toString());
            }
            ArrayList arrayList = new ArrayList<>();
            arrayList.add(message);
            chatMessageDao.saveMessages(arrayList);
            return message;
        }

        /**
         * Runs on the main thread after the save, and only a found message is broadcast.
         */
        protected final void onPostExecute(ChatMessageJDO jdoMessage) {
            super.onPostExecute(jdoMessage);
            if (jdoMessage != null) {
                Intent intent = new Intent();
                intent.setAction("chat_message");
                intent.putExtra("unread_chat_count", jdoMessage);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        }
    }

    /**
     * Handles a reminder that has fired. The parameters are the built message, meta.data, the
     * reminder and meta. The receiver entity is looked up in memory, then in the store, then over
     * the network by stream or contact type. Online, a notification is shown; offline, the
     * reminder is marked complete instead.
     */
    private void handleSentReminder(ChatMessageJDO jdoMessage, JSONObject jSONObject, JSONObject jSONObject2, JSONObject jSONObject3) {
        try {
            VoiceStorage contactDao = new VoiceStorage(context);
            EntityJDO entityJDO = WebSocketManager.userEntities.get(jdoMessage.getReceiverID());
            if (entityJDO == null) {
                entityJDO = contactDao.getContactEntity(jdoMessage.getReceiverID());
                if (entityJDO == null) {
                    if (jdoMessage.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                        entityJDO = ApiRequests.fetchStream(context, jdoMessage.getReceiverID());
                    } else if (jdoMessage.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                        entityJDO = ApiRequests.fetchContact(context, jdoMessage.getReceiverID());
                    }
                }
            }
            // The entity may still be null here; the notification path then shows nothing, while
            // the offline path still broadcasts.
            if (NetworkUtils.isOnline(context)) {
                showReminderNotification(jdoMessage, jSONObject, entityJDO);
            } else {
                handleReminderComplete(jdoMessage, entityJDO, jSONObject2, jSONObject3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a local reminder notification whose title is "Reminder - " plus the receiver's first
     * name, for example "Reminder - Ana". File link and name come from the attached file, else "".
     * Nothing is shown when the receiver entity is null.
     */
    private void showReminderNotification(ChatMessageJDO jdoMessage, JSONObject jSONObject, EntityJDO receiverEntity) {
        try {
            String string = jSONObject.has("msg") ? jSONObject.getString("msg") : "";
            String string2 = jdoMessage.getFileJDO() != null ? jdoMessage.getFileJDO().getDownloadLink() : "";
            String string3 = jdoMessage.getFileJDO() != null ? jdoMessage.getFileJDO().getFileName() : "";
            if (receiverEntity != null) {
                // For file-transfer messages the displayed type is msgMeta.fileType; for any other
                // message it is the message type.
                RemainderNotificationJDO remainderNotificationJDO = new RemainderNotificationJDO(jdoMessage.getSenderId(), "", jSONObject.getString("convType"), jdoMessage.getType(), jdoMessage.getReceiverID(), "SENT", "Reminder - " + receiverEntity.getFirstName(), jdoMessage.getDateAdded(), string, string2, string3, jSONObject.getString("msgType").equals("file-transfer") ? jSONObject.getJSONObject("msgMeta").get("fileType").toString() : jdoMessage.getType(), jdoMessage.getNote() != null ? jdoMessage.getNote() : "");
                new ReminderNotifier(context).showReminder(remainderNotificationJDO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the event type as the stored message's status. The broadcast is sent only when
     * updateStatus reports that a row changed, so unknown message ids produce no event.
     */
    private static void handleDeletedMessage(JSONObject jSONObject) {
        try {
            String string = jSONObject.getJSONObject("data").getJSONObject("data").getString("msgId");
            String string2 = jSONObject.getJSONObject("data").getString("type");
            if (new ChatMessageDao(WebSocketManager.context).updateStatus(string, string2)) {
                Intent intent = new Intent();
                intent.putExtra("message_id", string);
                intent.putExtra("deleted_status", string2);
                intent.setAction("deleted_status");
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Relays a typing indicator. The source is userInfo.userId, and the chat type and id are
     * channel segments 2 and 3. typing_status is the inverse of data.data.stop, so stop false
     * means typing. A missing device type or a short channel stops the broadcast.
     */
    public static void broadcastTypingStatus(JSONObject json) {
        try {
            Intent intent = new Intent();
            String[] channelParts = json.getString("channel").split("/");
            intent.putExtra("typing_source", json.getJSONObject("userInfo").getString("userId"));
            intent.putExtra("chat_type", channelParts[2]);
            intent.putExtra("user_id", channelParts[3]);
            intent.putExtra("typing_status", !json.getJSONObject("data").getJSONObject("data").getBoolean("stop"));
            intent.putExtra("typing_device", json.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("type"));
            intent.setAction("typing_status");
            LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a single contact update from data.data.contact. Storage and the in-memory update
     * happen in ContactUpdateTask on the thread pool. The status_update broadcast here is sent at
     * once, built from the payload contact, without waiting for that task.
     */
    public final void handleContactSync(JSONObject json) {
        try {
            Contact contact = (new ObjectMapper()).readValue(json.getJSONObject("data").getJSONObject("data").getJSONObject("contact").toString(), Contact.class);
            (new ContactUpdateTask(contact)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // For the signed-in user, login, names, photo and sync time are saved to preferences.
            // A status other than active ends the session.
            if (contact.getId().equalsIgnoreCase(this.prefs.getString("id", ""))) {
                HashMap map = new HashMap<>();
                map.put("id", contact.getId());
                map.put("user_login", contact.getLogin());
                map.put("first_name", contact.getFirstName());
                map.put("last_name", contact.getLastName());
                map.put("photo_id", contact.getPhotoID());
                map.put("aw_last_sync_time", new TimeUtils(WebSocketManager.context).getServerTime());
                (new PreferenceStore(WebSocketManager.context)).saveAll(map);
                if (!contact.getStatus().equalsIgnoreCase("active")) {
                    Intent intent = new Intent();
                    intent.setAction("session_expired");
                    LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(intent);
                }
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction("status_update");
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_jdo", new ChatUtils(context).contactToPresenceEntity(contact));
            sendIntent.putExtra("change_type", "single");
            sendIntent.putExtra("bundle_detail", bundle);
            LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(sendIntent);
        } catch (Exception e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }


    /**
     * Receives the data block of a call-peers event, not the whole message, and reads roomId and
     * peers from its nested data. Each listed user found in the shared entity map gets a presence
     * whose peer list holds everyone else in the call. Users not in the map are skipped, but the
     * full list is still broadcast.
     */
    private static void handleCallPeersList(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");

            String roomId = "";
            ArrayList<String> peers = new ArrayList<>();
            if (data.has("roomId")) {
                roomId = data.getString("roomId");
            }
            // peers is read as a plain list, so its elements are taken as user-id strings by the
            // loop below.
            if (data.has("peers")) {
                peers = data.has("peers") ? (new ObjectMapper()).readValue(data.get("peers").toString(), ArrayList.class) : null;
            }

            if (peers != null) {
                for (String userId : peers) {
                    EntityJDO receiver = WebSocketManager.userEntities.get(userId);
                    if (receiver != null) {
                        PresenceJDO presenceJDO = receiver.getPresenceJDO();
                        // Each user's list excludes only that user. Example: peers [A, B, C] gives
                        // A the list [B, C] and B the list [A, C].
                        List<String> peerListTemp = new ArrayList<>(peers);
                        peerListTemp.remove(userId);
                        if (presenceJDO == null) {
                            presenceJDO = new PresenceJDO();
                            receiver.setPresenceJDO(presenceJDO);
                        }

                        presenceJDO.setPeersList(peerListTemp);
                        presenceJDO.setRoomID(roomId);

                        WebSocketManager.userEntities.put(userId, receiver);
                    }
                }
            }
            Intent sendIntent = new Intent("call_peers_list");
            sendIntent.putStringArrayListExtra("peers_list", peers);
            sendIntent.putExtra("room_id", roomId);
            LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(sendIntent);
        } catch (Exception e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Routes presence-related events by their type. Subscriber join, leave and presence events
     * update one user; the invalid-presence reply republishes the server's corrected status; the
     * bulk events refresh many users. Other types are ignored, and a JSONException is reported.
     */
    public final void handleSocketEvent(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String str;
            switch (jsonObject.getString("type")) {

                case "video-call-peers-sync":
                    handleCallPeersList(jsonObject);
                    return;

                case "server-subscriberleft":
                case "server-newsubscriber":
                case "presence":
                    JSONObject payload = jsonObject.getJSONObject("data");
                    // parsePresence may return null, for example for users not in the shared map,
                    // and the broadcast is still sent with that null entity.
                    EntityJDO entity = parsePresence(jsonObject.getJSONObject("userInfo").getString("userId"), payload);
                    try {
                        Intent sendIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity_jdo", entity);
                        sendIntent.putExtra("change_type", "single");
                        sendIntent.putExtra("bundle_detail", bundle);
                        sendIntent.setAction("status_update");
                        LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(sendIntent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return;
                // The server rejected a status. An "invalid eventTime" reply carries the accepted
                // state in currentStatus; other replies carry it in status.
                case "server-invalid-presence":
                    if (!jsonObject.has("data"))
                        return;
                    payload = jsonObject.getJSONObject("data");
                    if (payload == null) {
                        return;
                    } else {
                        JSONObject obSerevrInvalidPresence = null;
                        if (payload.has("message") && payload.getString("message").equalsIgnoreCase("invalid eventTime")) {
                            obSerevrInvalidPresence = payload.has("currentStatus") ? payload.getJSONObject("currentStatus") : null;
                        } else {
                            obSerevrInvalidPresence = payload.has("status") ? payload.getJSONObject("status") : null;
                        }

                        PresenceJDO presenceJDO = new PresenceJDO();
                        presenceJDO.setUserStatus(obSerevrInvalidPresence.has("userStatus") ? obSerevrInvalidPresence.getString("userStatus") : "");
                        presenceJDO.setMessage(obSerevrInvalidPresence.has("msg") ? obSerevrInvalidPresence.getString("msg") : "");
                        presenceJDO.setStatusStartsAt(obSerevrInvalidPresence.has("startAt") ? obSerevrInvalidPresence.getLong("startAt") : 0);
                        presenceJDO.setUpdatedTime(obSerevrInvalidPresence.has("time") ? obSerevrInvalidPresence.getLong("time") : 0);
                        presenceJDO.setStatusEndsAt(obSerevrInvalidPresence.has("duration") ? obSerevrInvalidPresence.getLong("duration") : 0);
                        // Missing numbers become 0, and a missing eventTime becomes the current
                        // server time.
                        presenceJDO.setEventTime(obSerevrInvalidPresence.has("eventTime") ? obSerevrInvalidPresence.getLong("eventTime") : timeUtils.getServerTime().longValue());
                        presenceJDO.setTakingCall(obSerevrInvalidPresence.has("receiveCalls") ? obSerevrInvalidPresence.getBoolean("receiveCalls") : false);
                        // The device defaults to "android" only when the device object is absent.
                        // A device object without a type leaves the device unset.
                        if (obSerevrInvalidPresence.has("device")) {
                            JSONObject device = obSerevrInvalidPresence.getJSONObject("device");
                            if (device.has("type"))
                                presenceJDO.setDevice(device.getString("type"));
                        } else
                            presenceJDO.setDevice("android");

                        // Statuses whose message mentions a call are not republished.
                        if (!presenceJDO.getMessage().contains("call")) {
                            presencePublisher.publishStatus(presenceJDO, false);
                        }
                    }
                    return;

                // No break follows, so after requesting everyone's status this case continues into
                // the current-subscribers handling with its own data array.
                case "server-presencebyids":
                    WebSocketManager.fetchAllUserStatus();

                case "server-currentsubscribers":
                    // active is switched on only by a current-subscribers event and is never
                    // switched off here. paused is set for both bulk types.
                    if (!WebSocketManager.active)
                        WebSocketManager.active = jsonObject.getString("type").equals("server-currentsubscribers");
                    str = jsonObject.getString("type");
                    WebSocketManager.paused = true;

                    JSONArray data = jsonObject.getJSONArray("data");
                    handlePresenceList(str, data);
                    return;

                default:

                    return;
            }
        } catch (JSONException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Parses each entry's presence, which updates the shared entity map. A malformed entry is
     * skipped without stopping the others. One status_update follows for the whole batch, with
     * change_type "all" for current subscribers and "recent" otherwise.
     */
    private void handlePresenceList(String type, JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject payload = array.getJSONObject(i);
                EntityJDO entity = parsePresence(array.getJSONObject(i).getJSONObject("userInfo").getString("userId"), payload);
                if (array.getJSONObject(i).getJSONObject("userInfo").getString("userId").equalsIgnoreCase(this.prefs.getString("id", "")))
                    payload = array.getJSONObject(i);

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        try {
            Intent sendIntent = new Intent();
            sendIntent.putExtra("change_type", type.equals("server-currentsubscribers") ? "all" : "recent");
            sendIntent.setAction("status_update");
            LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a presence payload into a PresenceJDO and applies it. For this device's own session it
     * saves and announces the status. For the signed-in user on another device it announces the
     * status, may reset a stale away, and returns the current user entity. For others it updates a
     * cached entity with a sort priority. Unknown users and any failure return null.
     */
    private EntityJDO parsePresence(String userId, JSONObject payload) {


        try {
            PresenceJDO presenceJDO = new PresenceJDO();
            EntityJDO entityJDO = null;
            String str2 = "", str3 = "";
            String roomID = "";
            List<String> peers = null;
            long start = 0;
            long updated = 0;
            long duration = 0;
            boolean v2Enabled = false;
            boolean messengerAvailability = false;
            JSONObject obGeoData = null;
            String strGeoData = null;


            // status is required. Every value below is read from it or from its applicationStatus
            // object.
            JSONObject status = payload.getJSONObject("status");


            presenceJDO.setConnectionStatus(status.has("connectionStatus") ? status.getString("connectionStatus") : "offline");
            // Detailed status is read when the connection is online or an applicationStatus is
            // present. Otherwise the user is offline.
            if ("online".equals(status.getString("connectionStatus")) || status.has("applicationStatus")) {
                // An empty applicationStatus object means no application status has been set, so
                // the user is treated as offline.
                if (status.getJSONObject("applicationStatus").toString().equals("{}")) {
                    str2 = "Offline";
                    str3 = "offline";
                } else {
                    JSONObject applicationStatus = status.getJSONObject("applicationStatus");
                    // userStatus defaults to "Offline" and msg to "offline" when missing.
                    str3 = String.valueOf(applicationStatus.has("userStatus") ? status.getJSONObject("applicationStatus").getString("userStatus") : "Offline");
                    str2 = applicationStatus.has("msg") ? applicationStatus.getString("msg") : "offline";
                    roomID = applicationStatus.has("roomId") ? applicationStatus.getString("roomId") : "";
                    // For startAt, time and duration, a missing key or the text "null" gives 0.
                    start = applicationStatus.has("startAt") && !"null".equals(status.getJSONObject("applicationStatus").getString("startAt")) ? status.getJSONObject("applicationStatus").getLong("startAt") : 0;
                    updated = applicationStatus.has("time") && !"null".equals(status.getJSONObject("applicationStatus").getString("time")) ? status.getJSONObject("applicationStatus").getLong("time") : 0;
                    duration = applicationStatus.has("duration") && !"null".equals(status.getJSONObject("applicationStatus").getString("duration")) ? status.getJSONObject("applicationStatus").getLong("duration") : 0;
                    v2Enabled = applicationStatus.has("v2enabled") && status.getJSONObject("applicationStatus").getBoolean("v2enabled");
                    // receiveCalls defaults to true, so users take calls unless the payload says
                    // otherwise.
                    messengerAvailability = applicationStatus.has("receiveCalls") ? status.getJSONObject("applicationStatus").getBoolean("receiveCalls") : true;
                    obGeoData = applicationStatus.optJSONObject("geoData");
                    strGeoData = obGeoData != null ? applicationStatus.getJSONObject("geoData").toString() : null;
                    peers = applicationStatus.has("peers") ? (new ObjectMapper()).readValue(applicationStatus.get("peers").toString(), List.class) : null;
                    presenceJDO.setStatusStartsAt(start);
                    // The end time is start plus duration. Example: startAt 1000 and duration 600
                    // give an end of 1600.
                    presenceJDO.setStatusEndsAt(start + duration);
                    presenceJDO.setUpdatedTime(updated);
                    presenceJDO.setStatusDuration(duration);
                    presenceJDO.setV2Enabled(v2Enabled);
                    presenceJDO.setTakingCall(messengerAvailability);
                    presenceJDO.setPeersList(peers);
                    presenceJDO.setRoomID(roomID);
                    // A disconnected user whose last message was "available" is shown with the
                    // message "Offline".
                    if (!"online".equals(status.getString("connectionStatus")) && applicationStatus.has("msg"))
                        if (applicationStatus.getString("msg").equalsIgnoreCase("available")) {
                            str2 = "Offline";
                        }
                }
            } else {
                str2 = "Offline";
                str3 = "offline";
            }
            // Only an online connection keeps the parsed user status; every other connection
            // status stores "offline".
            presenceJDO.setUserStatus(("online".equals(status.getString("connectionStatus"))) ? str3 : "offline");
            presenceJDO.setMessage(str2);

            // The signed-in user's presence from this very device is saved to preferences and
            // announced. This branch returns no entity.
            if (prefs.getString("id", "").equalsIgnoreCase(userId.trim()) && status.has("applicationStatus") && status.getJSONObject("applicationStatus").has("device") && status.getJSONObject("applicationStatus").getJSONObject("device").getString("id").equalsIgnoreCase(Settings.Secure.getString(WebSocketManager.context.getContentResolver(), "android_id"))) {
                presenceJDO.setDevice("android");
                prefs.edit().putString("presence_jdo", new ObjectMapper().writeValueAsString(presenceJDO)).commit();
                Intent sendIntent = new Intent("user_current_status");
                sendIntent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(sendIntent);
            } else if (prefs.getString("id", "").equalsIgnoreCase(userId.trim())) {
                Intent sendIntent = new Intent("user_current_status");
                sendIntent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(sendIntent);
                if (status.getJSONObject("applicationStatus").has("device")) {
                    JSONObject device = status.getJSONObject("applicationStatus").getJSONObject("device");
                    presenceJDO.setDevice(device.getString("type").trim());
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timeUtils.getServerTime().longValue()));
                // An away status with no duration is reset to online and Available at the current
                // server time and published again.
                if (str2.equalsIgnoreCase("away") && presenceJDO.getUserStatus().equalsIgnoreCase("away") && duration == 0) {
                    presenceJDO.setUserStatus("online");
                    presenceJDO.setMessage("Available");
                    presenceJDO.setStatusStartsAt(timeUtils.getServerTime());
                    presenceJDO.setStatusEndsAt(timeUtils.getServerTime());
                    presenceJDO.setUpdatedTime(timeUtils.getServerTime());
                    presenceJDO.setEventTime(timeUtils.getServerTime());
                    if (!str2.contains("call")) {
                        presencePublisher.publishStatus(presenceJDO, false);

                    }

                }
                // status_change is sent even when nothing was reset, and the current user is
                // rebuilt from preferences to carry the new presence.
                Intent intent = new Intent();
                intent.setAction("status_change");
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);
                entityJDO = new ChatUtils().loadCurrentUser(prefs);
                entityJDO.setPresenceJDO(presenceJDO);
                return entityJDO;
            } else {

                // Only users already in the shared map are updated; presence for anyone else is
                // dropped.
                EntityJDO receiverEntity = WebSocketManager.userEntities.get(userId);
                if (receiverEntity != null) {

                    String userStatus = presenceJDO.getUserStatus();
                    presenceJDO.setDevice("android");
                    receiverEntity.setPresenceJDO(presenceJDO);
                    receiverEntity.setGeoData(strGeoData);

                    // The priority orders users for display: available, online or on a call is 1,
                    // meeting 2, away 3, offline 4. Any other status keeps the old priority.
                    if (userStatus.equalsIgnoreCase("Available") || userStatus.equalsIgnoreCase("online") || userStatus.equalsIgnoreCase("call")) {
                        receiverEntity.setPresencePriority(1);
                    } else if (userStatus.equalsIgnoreCase("Meeting")) {
                        receiverEntity.setPresencePriority(2);
                    } else if (userStatus.equalsIgnoreCase("Away")) {
                        receiverEntity.setPresencePriority(3);
                    } else if (userStatus.equalsIgnoreCase("Offline")) {
                        receiverEntity.setPresencePriority(4);
                    }

                    // The default "android" device set above is replaced by
                    // applicationStatus.device.type when the payload has one.
                    if (status.has("applicationStatus") && status.getJSONObject("applicationStatus").has("device") && status.getJSONObject("applicationStatus").getJSONObject("device").getString("type") != null)
                        receiverEntity.getPresenceJDO().setDevice(status.getJSONObject("applicationStatus").getJSONObject("device").getString("type"));

                    WebSocketManager.userEntities.put(userId, receiverEntity);
                    return receiverEntity;
                }

            }
        } catch (JSONException jsonException) {
            SentryReporting.reportException(jsonException);
            jsonException.printStackTrace();
        } catch (JsonProcessingException jsonProcessingException) {
            SentryReporting.reportException(jsonProcessingException);
            jsonProcessingException.printStackTrace();
        } catch (Exception exception) {
            SentryReporting.reportException(exception);
            exception.printStackTrace();
        }

        return null;
    }

    public final class RecentUnreadTask extends AsyncTask<Void, Void, Void> {
        long startAt = 0l;

        public RecentUnreadTask(long time) {
            startAt = time;
            // Replaces the enclosing instance's timeUtils, which parsePresence, handleSocketEvent
            // and handleDeliveryStatus also read.
            timeUtils = new TimeUtils(WebSocketManager.context);
        }

        protected final Void doInBackground(Void... voidArr) {

            if (startAt == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(timeUtils.getServerTime().longValue()));
                startAt = calendar.getTimeInMillis();
            }

            return null;
        }


    }


    /**
     * Handles read and delivery events for one message. Events from others are answered with an
     * ack-read or ack-delivery. A read made by the signed-in user on another device instead
     * updates the local unread counters. The stored delivery status is updated in every case and
     * the resulting status is broadcast.
     */
    public final void handleDeliveryStatus(JSONObject jSONObject) {
        String str4 = "read";
        try {
            String str = jSONObject.getJSONObject("data").getJSONObject("data").getString("msgId");
            String string = jSONObject.getJSONObject("data").getJSONObject("data").getString("convId");
            // An outer data.convId takes precedence over the nested one.
            if (jSONObject.getJSONObject("data").has("convId")) {
                string = jSONObject.getJSONObject("data").getString("convId");
            }
            String string5 = jSONObject.getJSONObject("userInfo").getString("userId");
            string5.equals(this.prefs.getString("bot_id", "itsNotABot"));
            EntityJDO entityJDO = WebSocketManager.userEntities.get(string5);
            if (entityJDO == null) {
                entityJDO = new VoiceStorage(context).getContactEntity(string5);
                if (entityJDO == null) {
                    // The entity type comes from the conversation id: a comma means a direct
                    // conversation with a contact, and no comma means a stream.
                    EntityJDO.EntityType entityType = string.contains(",") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB;
                    if (entityType == EntityJDO.EntityType.COLLAB) {
                        entityJDO = ApiRequests.fetchStream(context, string5);
                    } else if (entityType == EntityJDO.EntityType.CONTACT) {
                        entityJDO = ApiRequests.fetchContact(context, string5);
                    }
                }
            }
            String str2;
            if ("read".equals(jSONObject.getJSONObject("data").getString("type"))) {
                // firstUnreadAt becomes 0 when it is missing, JSON null or the text "null".
                long longValue = jSONObject.getJSONObject("data").getJSONObject("data").has("firstUnreadAt") && !jSONObject.getJSONObject("data").getJSONObject("data").isNull("firstUnreadAt") && !jSONObject.getJSONObject("data").getJSONObject("data").get("firstUnreadAt").equals("null") ? jSONObject.getJSONObject("data").getJSONObject("data").getLong("firstUnreadAt") : 0L;
                // The count may carry "@" marks, which are removed before parsing. Example: "12@"
                // gives 12. A count that is still not a number throws NumberFormatException, which
                // this catch does not handle.
                int parseInt = Integer.parseInt(jSONObject.getJSONObject("data").getJSONObject("data").getString("count").replaceAll("@", ""));
                int i3 = jSONObject.getJSONObject("data").getJSONObject("data").has("all_mentions") ? jSONObject.getJSONObject("data").getJSONObject("data").getInt("all_mentions") : 0;
                int j = jSONObject.getJSONObject("data").getJSONObject("data").has("direct_mentions") ? jSONObject.getJSONObject("data").getJSONObject("data").getInt("direct_mentions") : 0;

                EntityJDO.EntityType entityType;
                // A direct conversation id is reduced to the other user's id by removing the
                // signed-in id and the commas. Example: "me,u7" with own id "me" gives "u7".
                if (string.contains(",")) {
                    entityType = EntityJDO.EntityType.CONTACT;
                    string = string.replaceAll(this.prefs.getString("id", ""), "").replaceAll(",", "");
                } else {
                    entityType = EntityJDO.EntityType.COLLAB;
                }
                // Only a read by the signed-in user on a different device syncs unread counts. A
                // read by anyone else, or by this same device, sends an ack-read instead, provided
                // the entity was found.
                if (string5.equals(this.prefs.getString("id", "")) && !jSONObject.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id").equals(Settings.Secure.getString(WebSocketManager.context.getContentResolver(), "android_id"))) {
                    updateUnreadCount(longValue, parseInt, i3, j, string, entityType);
                } else {
                    ChatMessageJDO chatMessageJDO2 = new ChatMessageJDO();
                    chatMessageJDO2.setMessageID(str);
                    chatMessageJDO2.setDateAdded(timeUtils.getServerTime());
                    chatMessageJDO2.setType("ack-read");
                    if (entityJDO != null) {
                        String buildMessagePayload = new MessageBuilder(WebSocketManager.context).build(chatMessageJDO2, false, "ack-read", entityJDO, null, null);
                        savePendingMessage(buildMessagePayload);
                        WebSocketManager.getInstance(WebSocketManager.context).send(buildMessagePayload, false);
                    }
                }
                str2 = "";
            } else if (!"delivery".equals(jSONObject.getJSONObject("data").getString("type")) && !"delivered".equalsIgnoreCase(jSONObject.getJSONObject("data").getString("type")) && !"failed".equalsIgnoreCase(jSONObject.getJSONObject("data").getString("type")) && !"sent".equalsIgnoreCase(jSONObject.getJSONObject("data").getString("type"))) {
                str2 = "";
                str4 = "";
            } else {
                String string6 = jSONObject.getJSONObject("data").getString("type");
                // Each delivery kind is stored under its own name.
                switch (string6) {
                    case "delivery":
                        str4 = "delivery";
                        break;
                    case "delivered":
                        str4 = "delivered";
                        break;
                    case "failed":
                        str4 = "failed";
                        break;
                    case "sent":
                        str4 = "sent";
                        break;
                    default:
                        str4 = "";
                        break;
                }
                ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
                chatMessageJDO.setMessageID(str);
                chatMessageJDO.setDateAdded(timeUtils.getServerTime());
                chatMessageJDO.setType("ack-delivery");
                if (entityJDO != null) {
                    String buildMessagePayload2 = new MessageBuilder(WebSocketManager.context).build(chatMessageJDO, false, "ack-delivery", entityJDO, null, null);
                    savePendingMessage(buildMessagePayload2);
                    WebSocketManager.getInstance(WebSocketManager.context).send(buildMessagePayload2, false);
                }
                str2 = str4;
            }
            // updateDeliveryStatus returns the status now held for the message, which may differ
            // from the one requested.
            String str3 = new ChatMessageDao(WebSocketManager.context).updateDeliveryStatus(str, str4);
            // The broadcast uses the stored status when none was requested (reads) or when it
            // equals the request; otherwise the requested status is sent. Example: request "sent"
            // with stored "delivered" broadcasts "sent".
            if (str2.trim().equalsIgnoreCase("") || str3.trim().equalsIgnoreCase(str2.trim())) {
                str2 = str3;
            }
            if (str2 != null) {
                Intent intent = new Intent();
                intent.putExtra("message_id", str);
                intent.putExtra("read_status", str2);
                intent.setAction("delivery_status");
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);

            }
        } catch (JSONException e) {
            int i4 = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Hands the data.data object of a cwa-sync event to InteractionSyncHandler off the main
     * thread. A missing data level is reported and nothing else happens.
     */
    final class InteractionSyncTask extends AsyncTask {
        JSONObject payload = null;

        public InteractionSyncTask(JSONObject payload) {
            this.payload = payload;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            try {
                new InteractionSyncHandler(AWApplication.appContext).handleUpdatePayload(this.payload.getJSONObject("data").getJSONObject("data"));
            } catch (JSONException e) {
                int i = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Stores an incoming chat or group-change message and sends a delivery ack for direct messages
     * from others. Broadcast channels only refresh the cached stream. Events from this same device
     * are ignored. The first try block builds the message; a JSONException there drops it. The
     * second resolves conversation and receiver, persists unless quiet, and acks.
     */
    public final void handleChatMessage(JSONObject jSONObject) {
        ChatMessageJDO chatMessageJDO;
        String[] split;
        Object jSONObject2;
        JSONObject jSONObject3;
        boolean equalsIgnoreCase;
        EntityJDO entityJDO;
        try {
            chatMessageJDO = new ChatMessageJDO();
            // For a broadcast channel the stream is fetched over the network on the calling thread
            // and cached in the shared map; nothing is stored.
            if (jSONObject.getString("channel").endsWith("broadcast")) {
                EntityJDO fetchStream = ApiRequests.fetchStream(WebSocketManager.context, jSONObject.getJSONObject("data").getJSONObject("data").getString("streamId"));
                WebSocketManager.userEntities.put(fetchStream.getID(), fetchStream);
                return;
            }
            JSONObject jSONObject4 = jSONObject.getJSONObject("data").getJSONObject("data");
            // An event that carries this device's Android id came from this device and is skipped.
            if (jSONObject4.has("device") && Settings.Secure.getString(WebSocketManager.context.getContentResolver(), "android_id").equals(jSONObject4.getJSONObject("device").getString("id"))) {
                return;
            }
            split = jSONObject.getString("channel").split("/");
            jSONObject2 = jSONObject.getJSONObject("data").getJSONObject("data");
            jSONObject3 = jSONObject.getJSONObject("userInfo");
            chatMessageJDO.setType(((JSONObject) jSONObject2).getString("msgType"));
            if (chatMessageJDO.getType().equalsIgnoreCase("invite-decline")) {
                return;
            }
            chatMessageJDO.setDateAdded(((JSONObject) jSONObject2).getLong("time"));
            chatMessageJDO.setMessageID(((JSONObject) jSONObject2).getString("msgId"));
            // File, quote and multi-file messages keep the whole msg object both as the message
            // text and as its meta, and are offered to the recent-image list.
            if ("file-transfer".equals(chatMessageJDO.getType()) || "quote-feed".equals(chatMessageJDO.getType()) || chatMessageJDO.getType().equalsIgnoreCase("multi-file-transfer")) {
                chatMessageJDO.setMessage(((JSONObject) jSONObject2).getJSONObject("msg").toString());
                chatMessageJDO.setMessageMeta(((JSONObject) jSONObject2).getString("msg"));
                addRecentImage(jSONObject);
            } else if ("feed_comment".equals(chatMessageJDO.getType())) {
                chatMessageJDO.setMessage(((JSONObject) jSONObject2).getJSONObject("msg").getString("content"));
                chatMessageJDO.setMessageMeta(((JSONObject) jSONObject2).getString("msg"));
            } else {
                chatMessageJDO.setMessage(((JSONObject) jSONObject2).getJSONObject("msg").getString("content"));
                if (((JSONObject) jSONObject2).getJSONObject("msg").has("repliedFor")) {
                    JSONObject jSONObject5 = new JSONObject();
                    jSONObject5.put("repliedFor", ((JSONObject) jSONObject2).getJSONObject("msg").getJSONObject("repliedFor"));
                    chatMessageJDO.setMessageMeta(jSONObject5.toString());
                    chatMessageJDO.getMessageMeta();
                } else {
                    chatMessageJDO.setMessageMeta("{}");
                }
            }
            if ("add-group-member;remove-group-member;leave-group;join_group".contains(chatMessageJDO.getType())) {
                JSONObject jSONObject6 = new JSONObject();
                jSONObject6.put("members", ((JSONObject) jSONObject2).getJSONArray("members"));
                chatMessageJDO.setMessageMeta(jSONObject6.toString());
            }
            if (!TextUtils.isEmpty(chatMessageJDO.getMessageMeta())) {
                JSONObject jSONObject7 = new JSONObject(chatMessageJDO.getMessageMeta());
                if (jSONObject7.has("meta") && jSONObject7.getJSONObject("meta").has("callbackAction") && jSONObject7.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    chatMessageJDO.setMessageMetaType("cwa_note_mention");
                } else if (jSONObject7.has("meta") && jSONObject7.getJSONObject("meta").has("attended_participants")) {
                    chatMessageJDO.setMessageMetaType("aw_link_chat_transcript");
                }
            }
            boolean z = false;
            if (((JSONObject) jSONObject2).getJSONObject("msg").has("edited") && ((JSONObject) jSONObject2).getJSONObject("msg").getBoolean("edited")) {
                z = true;
            }
            chatMessageJDO.setEdited(z);
            equalsIgnoreCase = "stream".equalsIgnoreCase(split[2]);
        } catch (JSONException e) {
            e.getMessage();
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return;
        }
        try {
            if (equalsIgnoreCase) {
                chatMessageJDO.setConversationId(split[3]);
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
            } else {
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                if (jSONObject3.getString("userId").equals(prefs.getString("id", ""))) {
                    if (split[3].equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setReceiverID(split[4]);
                        chatMessageJDO.setConversationId(split[4]);
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setReceiverID(split[3]);
                        chatMessageJDO.setConversationId(new ChatUtils().conversationIdFor(jSONObject3.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                } else {
                    // A message from someone else is addressed to the signed-in user. A sender
                    // whose userInfo.type is customer has a conversation id equal to the sender's
                    // id; staff conversations use conversationIdFor with the sender and the
                    // signed-in id.
                    chatMessageJDO.setReceiverID(this.prefs.getString("id", ""));
                    if (jSONObject3.has("type") && jSONObject3.getString("type").equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setConversationId(jSONObject3.getString("userId"));
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setConversationId(new ChatUtils().conversationIdFor(jSONObject3.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                }
            }
            chatMessageJDO.setSenderId(jSONObject3.getString("userId"));

            // Messages from others are stored as already delivered, since this device has them.
            if (!jSONObject3.getString("userId").equalsIgnoreCase(this.prefs.getString("id", ""))) {
                chatMessageJDO.setDeliveryStatus("delivered");
            }
            // Quiet mode skips file records, the message row and the chat_message broadcast. The
            // ack logic below still runs.
            if (!this.quiet) {
                ArrayList arrayList = new ArrayList();
                FileTransferStore fileTransferStore = new FileTransferStore(WebSocketManager.context);
                ChatMessageDao chatMessageDao = new ChatMessageDao(WebSocketManager.context);
                // Every file of a multi-file message is stored, and the first one stands for the
                // message in fileId and fileJDO.
                if (chatMessageJDO.getType().equals("multi-file-transfer")) {
                    JSONArray jSONArray = ((JSONObject) jSONObject2).getJSONObject("msg").getJSONArray("files");
                    ChatUtils chatUtils = new ChatUtils();
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        JSONObject jSONObject8 = jSONArray.getJSONObject(i2);
                        arrayList.add(chatUtils.parseFileTransfer(chatMessageJDO.getMessageID(), jSONObject8));
                    }
                    chatMessageJDO.setFileId(((FileTransferMessageJDO) arrayList.get(0)).getFileId());
                    chatMessageJDO.setFileJDO((FileTransferMessageJDO) arrayList.get(0));
                    chatMessageJDO.setFileJdoList(arrayList);
                    fileTransferStore.saveFileTransfers(arrayList);
                    String messageID = chatMessageJDO.getMessageID();
                    // several files are stored under the message id joined with the first file id
                    if (arrayList.size() > 1) {
                        chatMessageJDO.setMessageID(chatMessageJDO.getMessageID() + "," + ((FileTransferMessageJDO) arrayList.get(0)).getFileId());
                    }
                    chatMessageDao.saveMessages(Collections.singletonList(chatMessageJDO));
                    // The plain id is restored after saving, so the broadcast and the ack carry
                    // the msgId from the payload.
                    chatMessageJDO.setMessageID(messageID);
                } else if ("file-transfer".equals(chatMessageJDO.getType())) {
                    JSONObject jSONObject9 = ((JSONObject) jSONObject2).getJSONObject("msg");
                    FileTransferMessageJDO parseFileTransfer = new ChatUtils().parseFileTransfer(chatMessageJDO.getMessageID(), jSONObject9);
                    chatMessageJDO.setFileId(parseFileTransfer.getFileId());
                    chatMessageJDO.setFileJDO(parseFileTransfer);
                    arrayList.add(parseFileTransfer);
                    fileTransferStore.saveFileTransfers(arrayList);
                    chatMessageDao.saveMessages(Collections.singletonList(chatMessageJDO));
                } else {
                    chatMessageDao.saveMessages(Collections.singletonList(chatMessageJDO));
                }
                Intent intent = new Intent();
                intent.putExtra("unread_chat_count", chatMessageJDO);
                intent.setAction("chat_message");
                LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);

            }
            // The user's own messages need no ack.
            if (chatMessageJDO.getSenderId().equals(prefs.getString("id", ""))) {
                return;
            }
            // Streams get no delivery ack here. For direct messages the ack goes to the sender
            // when staff and to the conversation id when customer, which for customers is the
            // sender id.
            if (chatMessageJDO.getUserOrStream() != EntityJDO.EntityType.COLLAB) {
                if (!(chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB || chatMessageJDO.getContactType() == EntityJDO.ContactType.CUSTOMER)) {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getSenderId());
                } else {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
                }
                // The ack target is looked up in memory, then in the store, then over the network.
                entityJDO = WebSocketManager.userEntities.get(chatMessageJDO.getReceiverID());
                if (entityJDO == null) {
                    entityJDO = new VoiceStorage(context).getContactEntity(chatMessageJDO.getReceiverID());
                    if (entityJDO == null) {
                        if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                            entityJDO = ApiRequests.fetchStream(context, chatMessageJDO.getReceiverID());
                        } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                            entityJDO = ApiRequests.fetchContact(context, chatMessageJDO.getReceiverID());
                        }
                    }
                }
                // The ack is sent only for non-stream entities. It is stored among pending
                // messages before it is written to the socket.
                if (entityJDO.getType() != EntityJDO.EntityType.COLLAB) {
                    String buildMessagePayload = new MessageBuilder(WebSocketManager.context).build(chatMessageJDO, false, "delivery", entityJDO, null, null);
                    savePendingMessage(buildMessagePayload);
                    WebSocketManager.getInstance(WebSocketManager.context).send(buildMessagePayload, false);
                }
            }
        } catch (JSONException e4) {
            e4.getMessage();
            int i4 = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e4);
            e4.printStackTrace();
        }
    }


    /**
     * Keeps each outgoing socket payload under its meta.id inside a JSON map stored at
     * pending_messages. A payload with an id already in the map replaces the older one.
     */
    public final void savePendingMessage(String str) {
        HashMap<String, String> map;
        try {
            String string = this.prefs.getString("pending_messages", "");
            // An empty preference means no pending messages yet. Stored text that cannot be read
            // is reported and replaced by a fresh map, so older entries are lost on the next
            // write.
            if (!string.equals("")) {
                map = new ObjectMapper().readValue(string, new TypeReference<HashMap<String, String>>() {});
            } else {
                map = null;
            }
        } catch (IOException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            map = null;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        try {
            // The payload must have meta.id. Otherwise the error is reported and the map is not
            // rewritten. commit makes the write synchronous.
            map.put(new JSONObject(str).getJSONObject("meta").getString("id"), str);
            this.prefs.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(map)).commit();
        } catch (JSONException e2) {
            int i2 = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
        } catch (JsonProcessingException e3) {
            int i3 = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e3);
            e3.printStackTrace();
        }
    }


    /**
     * Copies unread counters that arrived from another of the user's devices into the cached
     * recent entity. Contacts are cached at recent_users and streams at recent_streams. Every path
     * that does not return early ends with an unread_count broadcast carrying the values as
     * received.
     */
    private void updateUnreadCount(long firstUnreadAt, int unReadCount, int allMentions, int directMentionas, String channel, EntityJDO.EntityType entityType) {
        HashMap<String, EntityJDO> hashMap = new HashMap<>();
        EntityJDO entity = null;
        Exception e;

        // Direct conversations read the recent-users map, falling back to the store and then the
        // network.
        if (EntityJDO.EntityType.CONTACT == entityType) {
            String string = this.prefs.getString("recent_users", "");

            try {
                // An empty or unreadable stored map is printed and leaves the map empty, so the
                // lookup falls back to the store.
                hashMap = (new ObjectMapper()).readValue(string, new TypeReference<HashMap<String, EntityJDO>>() {});
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            if (hashMap.containsKey(channel)) {
                entity = hashMap.get(channel);
            } else {
                entity = (new VoiceStorage(WebSocketManager.context)).getEntity(channel);
            }

            // A contact fetch is tried only for a non-blank channel. If the fetch returns null the
            // method returns with no broadcast.
            if (entity == null && channel != null && !channel.trim().equals("")) {

                entity = ApiRequests.fetchContact(WebSocketManager.context, channel);
                if (entity == null) {
                    return;
                }
            }
            RTMRecentJDO rTMRecentJDO = entity.getRtmRecentJDO();
            // Counters are applied when the cached first unread time is earlier than the new one,
            // or when the new one is 0. Example: cached 500 and new 800 apply, new 0 applies,
            // cached 900 and new 800 do not.
            if (rTMRecentJDO != null && (rTMRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rTMRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rTMRecentJDO.setUnreadCount(unReadCount);
                rTMRecentJDO.setAllMentions(allMentions);
                rTMRecentJDO.setDirectMentions(directMentionas);
                (new RecentUnreadTask(firstUnreadAt)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The entity is put back under its channel even when the counters were not changed,
            // and the whole map is saved.
            hashMap.put(channel, entity);
            try {

                int recentCount = hashMap.values().size();


                ObjectMapper objectMapper = new ObjectMapper();
                this.prefs.edit().putString("recent_users", objectMapper.writeValueAsString(hashMap)).commit();

            } catch (JsonProcessingException jsonProcessingException) {
                e = jsonProcessingException;
            }
        } else {
            // Streams read the recent-streams map, falling back to the entity database and then
            // the network.
            String string = this.prefs.getString("recent_streams", "");

            try {
                hashMap = (new ObjectMapper()).readValue(string, new TypeReference<HashMap<String, EntityJDO>>() {});
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }

            if (hashMap.containsKey(channel)) {
                entity = hashMap.get(channel);
            } else {
                entity = (new EntityDatabase(WebSocketManager.context)).getEntity(channel);
            }
            if (entity == null) {
                entity = ApiRequests.fetchStream(WebSocketManager.context, channel);
            }

            RTMRecentJDO rTMRecentJDO = entity.getRtmRecentJDO();
            if (rTMRecentJDO != null && (rTMRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rTMRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rTMRecentJDO.setUnreadCount(unReadCount);
                rTMRecentJDO.setAllMentions(allMentions);
                rTMRecentJDO.setDirectMentions(directMentionas);
                (new RecentUnreadTask(firstUnreadAt)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Only the map itself is saved, so an entity loaded from the database or network is
            // not added to it.
            try {
                ObjectMapper objectMapper1 = new ObjectMapper();
                this.prefs.edit().putString("recent_streams", objectMapper1.writeValueAsString(hashMap)).commit();
            } catch (JsonProcessingException e1) {
                e = e1;

            }
        }

        // Listeners receive the values from the event, whether or not the cached entity accepted
        // them.
        Intent intent = new Intent();
        intent.putExtra("user_id", channel);
        intent.putExtra("user_type", entityType);
        intent.putExtra("unread_count", unReadCount);
        intent.putExtra("first_unread_at", firstUnreadAt);
        intent.putExtra("all_mentions", allMentions);
        intent.putExtra("direct_mentions", directMentionas);
        intent.setAction("unread_count");
        LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent);

    }

    /**
     * Decides whether a built chat payload may raise a notification. Setting "nothing" blocks
     * everything. Stream messages notify freely only when the stream is not muted and focus mode
     * is off; otherwise only when they mention the signed-in user. Direct messages always notify.
     * Any error means no notification.
     */
    private boolean shouldNotify(JSONObject payload) {
        SharedPreferences prefs = this.prefs;
        try {
            String type = payload.getString("chatType");
            String globalSettings = prefs.getString("global_settings", null);
            // A missing or empty setting behaves like ALL.
            if (TextUtils.isEmpty(globalSettings)) {
                globalSettings = "ALL";
            }
            if ("nothing".equalsIgnoreCase(globalSettings)) {
                return false;
            }

            // msg.content must exist, or the catch below turns the result into false.
            String messageContent = payload.getJSONObject("msg").getString("content");
            boolean hasMention = new ChatUtils().containsMention(messageContent, prefs.getString("id", ""));
            // Only chatType "stream" is filtered; buildChatPayload sets "user" for any
            // conversation id with a comma.
            if (type.equalsIgnoreCase("stream")) {
                String channel = payload.getString("convId");
                boolean isMuted = new ChatUtils().isStreamMuted(prefs, channel);
                // muted streams and focus mode only notify on mentions
                if (!isMuted && !"FOCUS".equalsIgnoreCase(globalSettings)) {
                    return true;
                }
                return hasMention;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the object that ChatNotifier expects: msg, sender, convId, msgType, msgId, time, type
     * and chatType. Stream messages qualify only as chat or link messages that mention everyone or
     * the signed-in user; all others return null. A JSON error is reported and the partly filled
     * object is still returned.
     */
    private JSONObject buildChatPayload(JSONObject root) {
        JSONObject notificationPayload = new JSONObject();
        try {
            JSONObject outer = root.getJSONObject("data");
            JSONObject dataBlock = outer.getJSONObject("data");

            notificationPayload.put("msg", dataBlock.getJSONObject("msg"));
            String senderId = root.getJSONObject("userInfo").getString("userId");
            notificationPayload.put("sender", senderId);

            String channel = root.getString("channel");
            String[] channelParts = channel.split("/");
            String convId;
            // Channel segment 2 decides the kind. For streams the conversation id is segment 3,
            // and for direct chats it is built from the sender and the signed-in id.
            if ("stream".equals(channelParts[2])) {
                String msgType = dataBlock.getString("msgType");
                if (!msgType.equals("chat") && !msgType.equals("link")) {
                    return null;
                }
                String content = dataBlock.getJSONObject("msg").getString("content");
                // A stream message must contain a mention of everyone or of the signed-in user to
                // notify.
                if (!ChatUtils.containsAllMention(content) && !ChatUtils.containsMention(content, this.prefs.getString("id", ""))) {
                    return null;
                }
                convId = channelParts[3];
            } else {
                convId = directConversationId(senderId);
            }
            notificationPayload.put("convId", convId);
            notificationPayload.put("msgType", dataBlock.getString("msgType"));
            notificationPayload.put("msgId", dataBlock.getString("msgId"));
            notificationPayload.put("time", dataBlock.getString("time"));
            notificationPayload.put("type", outer.getString("type"));
            // Direct conversation ids contain a comma, so the chat type is derived from the id.
            notificationPayload.put("chatType", convId.contains(",") ? "user" : "stream");
        } catch (org.json.JSONException e) {
            int i = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return notificationPayload;
    }

    /**
     * Builds a direct conversation id from the two user ids in sorted order, so both sides produce
     * the same id. Example: sender "u9" and own id "u2" give "u2,u9".
     */
    private String directConversationId(String senderId) {
        String myId = this.prefs.getString("id", "");
        // The set sorts the strings by natural order and removes duplicates. If the sender is the
        // signed-in user, first and last are the same and the id repeats it, as in "u2,u2".
        TreeSet<String> sorted = new TreeSet<>();
        sorted.add(senderId);
        sorted.add(myId);
        String firstId = sorted.first();
        String lastId = sorted.last();
        String id = firstId + "," + lastId;
        return id;
    }


}
