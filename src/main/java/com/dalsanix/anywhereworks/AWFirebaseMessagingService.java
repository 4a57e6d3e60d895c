/*
 * Receives Firebase Cloud Messaging pushes and new registration tokens. onMessageReceived does
 * nothing until the stored sync_completed flag is true. After that it parses the payload's nested
 * data JSON and dispatches on its type to the chat and SMS notifiers, an inbound-message handler
 * that syncs the inbox, a support-chat notification or a reminder notification, and separately
 * hands voice payloads to BusinessLineManager. onMessageReceived assigns the shared context and
 * preferences fields before any handler runs, and the private handlers read those fields, so they
 * depend on that order.
 */
package com.dalsanix.anywhereworks;

import app.api.ApiRequests2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.BrandingNotificationJDO;
import com.dalsanix.anywhereworks.object.ChatSuppNotificationJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util2.BrandingNotifier;
import app.util2.ChatNotifier;
import app.util2.ChatRegistrar;
import app.util2.EmoticonFormatter;
import app.util2.InteractionSyncHandler;
import app.util2.ModuleStore;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.ReminderNotifier;
import app.util2.SentryReporting;

import org.json.JSONException;
import org.json.JSONObject;

import app.interactions.InteractionRepo;

public class AWFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Application context, assigned only at the start of onMessageReceived;
     * showChatSupportNotification reads it, so it is null before the first message arrives.
     */
    Context context;

    /**
     * Assigned in both onNewToken and onMessageReceived; handleMessageNotification reads it for
     * its global_settings check.
     */
    SharedPreferences preferences;

    /**
     * Builds one support-chat notification that summarises every support message received so far.
     * The stored JSON list under chat_support_notification (an empty list by default) gets the new
     * message appended, each entry becomes one inbox line, and the longer list is written back. A
     * missing key in the message or its meta, or a JSON parse error, throws into the catch, so
     * neither the notification nor the stored list changes.
     */
    private void showChatSupportNotification(JSONObject chatMessage) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String message = "";
            String msgType = "";

            String str = chatMessage.toString();
            msgType = chatMessage.getString("type");
            message = chatMessage.getString("body");
            String senderName = chatMessage.getString("title");
            // meta arrives as a JSON string rather than a nested object, so it is parsed
            // separately below.
            String meta = chatMessage.getString("meta");

            JSONObject obj = new JSONObject(meta);

            ChatSuppNotificationJDO chatSuppNotificationJDO = new ChatSuppNotificationJDO();
            chatSuppNotificationJDO.setChatMessage(chatMessage.getString("body"));
            chatSuppNotificationJDO.setConvId(obj.getString("conversationId"));
            chatSuppNotificationJDO.setMessageID(obj.getString("messageId"));
            chatSuppNotificationJDO.setMsgType(obj.getString("type"));
            chatSuppNotificationJDO.setTime(obj.getLong("createdDate"));
            chatSuppNotificationJDO.setSenderID(obj.getString("senderId"));

            PreferenceStore preferenceStore = new PreferenceStore(context);
            SharedPreferences sharedPreferences = preferenceStore.getPreferences();
            String chatResponse = sharedPreferences.getString("chat_support_notification", "[]");

            ObjectMapper mapper = new ObjectMapper();
            List<ChatSuppNotificationJDO> notificationJDObj = mapper.readValue(chatResponse, new TypeReference<List<ChatSuppNotificationJDO>>() {
            });
            notificationJDObj.add(chatSuppNotificationJDO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // NotificationChannel is only available on API 26+
                CharSequence name = "Messages Notification";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id is the package name, the same id passed to the builder below, so
                // the notification posts to this channel.
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), name, importance);
                channel.setLightColor(Color.CYAN);
                // Register the channel with the system
                mNotificationManager.createNotificationChannel(channel);
            }

            int requestCode = 0;
            int flags;

            // API 23 and above get FLAG_IMMUTABLE, which older versions lack; older versions get
            // FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            } else
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            Intent i = new Intent(context, NavigationActivity.class);
            i.putExtra("support_notification", true);
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, i, flags);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, context.getPackageName())
                            .setContentIntent(contentIntent)
                            .setContentText(chatMessage.getString("body"))
                            .setContentTitle(context.getString(R.string.chat_support_title))
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.bubble_icon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder.setColor(ContextCompat.getColor(context, R.color.colorDarkPrimary));
            // Example: with two stored messages and a new one, the list holds three entries and
            // the inbox style shows three lines, oldest first.
            for (int i1 = 0; i1 < notificationJDObj.size(); i1++) {
                inboxStyle.addLine(notificationJDObj.get(i1).getChatMessage());
            }

            mBuilder.setStyle(inboxStyle);

            // The fixed id 1 makes each support notification replace the previous one rather than
            // stack beside it.
            mNotificationManager.notify(1, mBuilder.build());

            ObjectMapper objectMapper = new ObjectMapper();
            String notifications = objectMapper.writeValueAsString(notificationJDObj);

            PreferenceStore prefStore = new PreferenceStore(context);
            SharedPreferences sharedPref = prefStore.getPreferences();
            SharedPreferences.Editor edPref = sharedPref.edit();
            edPref.putString("chat_support_notification", notifications);
            // commit() writes synchronously, so the grown list is stored before the method
            // returns.
            edPref.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the payload type is messages, in any case; other types do nothing. It
     * resolves the interaction id into ids grouped by account, prepends the stored interactions to
     * the inbox repository, and sends a clear request for the grouped ids. It then shows a
     * branding notification only when the network is up and global_settings is ALL. Any exception
     * outside the inner repository step is reported to SentryReporting and skips the remaining
     * steps.
     */
    private void handleMessageNotification(JSONObject notification) {
        try {
            String interactionString;
            String notificationText;
            interactionString = notification.optString("type");
            SharedPreferences sharedPreferences = new PreferenceStore(this).getPreferences();
            if (interactionString.equalsIgnoreCase("messages")) {
                // interactionString is reused: from here on it holds the interaction id instead of
                // the type.
                interactionString = notification.optString("interactionId");
                notificationText = notification.getString("notificationTitle");
                InteractionSyncHandler interactionSyncHandler = new InteractionSyncHandler(this);
                HashMap<String, List<String>> hashMap = interactionSyncHandler.fetchAndGroupByAccount(Collections.singletonList(interactionString));
                // Flattens the account-to-ids map into one list for the database lookup; the map
                // itself is kept for the clear request.
                ArrayList<String> listallId = new ArrayList();
                for (HashMap.Entry<String, List<String>> entry : hashMap.entrySet()) {
                    listallId.addAll(entry.getValue());
                }
                try {
                    InteractionRepo repo = InteractionRepo.RepoFactory.INSTANCE.forFolder(InteractionRepo.Folder.INBOX);
                    ArrayList<Interaction> interactionList = new InteractionDao(this).getInteractionsByIds(listallId);
                    repo.prependInteractions(interactionList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new ApiRequests2();
                ApiRequests2.sendClearRequest(sharedPreferences.getString("sync_key", ""), hashMap, null, false, sharedPreferences.getString("fullAuth_accessToken", ""));

                // Reads the preferences field that onMessageReceived set before dispatching here.
                if (NetworkUtils.isNetworkAvailable(this) && preferences.getString("global_settings", "").equalsIgnoreCase("ALL")) {
                    // send notification to OS only if notification has to be shown
                    Interaction interaction = new InteractionDao(this).getInteractionById(interactionString);

                    BrandingNotificationJDO brandingNotificationJDO = new BrandingNotificationJDO();
                    brandingNotificationJDO.setInteractionID(interaction.getInteractionId());
                    brandingNotificationJDO.setAccountNumber(interaction.getAccountNumber());
                    brandingNotificationJDO.setTimeStamp(System.currentTimeMillis());
                    brandingNotificationJDO.setNotificationText(notificationText);
                    new BrandingNotifier(getApplicationContext()).showNotification(brandingNotificationJDO);
                }

            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a reminder notification from the payload, and only when the network is available.
     * Every field starts empty or zero and is filled only when its key exists, so a payload with
     * nothing but a title still yields a reminder. The nested path is meta, then reminder, then
     * meta, then data, and the data object's msgType decides where the message body comes from. A
     * JSONException, including a wrong value type under a present key, is reported and no reminder
     * is shown.
     */
    private void handleReminderNotification(JSONObject messageObj) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                String messageBody = "";
                String notificationTitle = "";
                String reminderId = "";
                // This local String hides the context field for the rest of the method; it holds
                // the reminder's context value from meta.
                String context = "";
                String contextId = "";
                String senderId = "";
                String messageType = "";
                String fileLink = "";
                String fileName = "";
                String contentType = "";
                long reminderTime = 0;
                String reminderNote = "";
                String reminderStatus = "";
                if (messageObj.has("body")) {
                    messageBody = messageObj.getString("body");
                }
                if (messageObj.has("title")) {
                    notificationTitle = messageObj.getString("title");
                }
                if (messageObj.has("meta")) {
                    JSONObject metaObj = messageObj.getJSONObject("meta");
                    if (metaObj.has("reminderId")) {
                        reminderId = metaObj.getString("reminderId");
                    }
                    if (metaObj.has("context")) {
                        context = metaObj.getString("context");
                    }
                    if (metaObj.has("contextId")) {
                        contextId = metaObj.getString("contextId");
                    }
                    if (metaObj.has("reminder")) {
                        JSONObject reminderObj = metaObj.getJSONObject("reminder");
                        if (reminderObj.has("time")) {
                            reminderTime = reminderObj.getLong("time");
                        }
                        if (reminderObj.has("note")) {
                            reminderNote = reminderObj.getString("note");
                        }
                        if (reminderObj.has("meta")) {
                            JSONObject reminderMetaObj = reminderObj.getJSONObject("meta");
                            if (reminderMetaObj.has("data")) {
                                JSONObject dataObj = reminderMetaObj.getJSONObject("data");
                                if (dataObj.has("msgType")) {
                                    String msgType = dataObj.getString("msgType");
                                    // Maps msgType to a case number. An unlisted type stays -1,
                                    // matches no case below and keeps the top-level body; for
                                    // example, sms gives 4 and takes the body from msg.
                                    int messageTypeInt = -1;
                                    switch (msgType) {
                                        case "file-transfer":
                                            messageTypeInt = 0;
                                            break;
                                        case "chat":
                                            messageTypeInt = 1;
                                            break;
                                        case "inbound-view-message":
                                            messageTypeInt = 2;
                                            break;
                                        case "inbound":
                                            messageTypeInt = 3;
                                            break;
                                        case "sms":
                                            messageTypeInt = 4;
                                            break;

                                    }
                                    switch (messageTypeInt) {
                                        case 0:
                                            // File transfers must carry msgMeta, because
                                            // getJSONObject throws when it is absent; fileName and
                                            // contentType are read only together with fileLink.
                                            JSONObject metaData = dataObj.getJSONObject("msgMeta");

                                            if (metaData.has("fileLink")) {
                                                fileLink = metaData.getString("fileLink");
                                                fileName = metaData.getString("fileName");
                                                contentType = metaData.getString("contentType");
                                            }
                                            if (dataObj.has("msg")) {
                                                messageBody = dataObj.getString("msg");
                                            }
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (dataObj.has("msg")) {
                                                messageBody = dataObj.getString("msg");
                                                // Text containing <, > and @ is treated as holding
                                                // mentions and replaced by copied_string from
                                                // EmoticonFormatter; if that key is missing, the raw
                                                // msg is kept.
                                                if (messageBody.contains("<") && messageBody.contains(">") && messageBody.contains("@")) {
                                                    JSONObject jsonObject1 = EmoticonFormatter.extractMentionsFromText(messageBody);
                                                    if (jsonObject1 != null) {
                                                        try {
                                                            messageBody = jsonObject1.getString("copied_string");
                                                        } catch (JSONException e) {
                                                            SentryReporting.SentryEventBuilder.reportException(e);
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            break;


                                    }

                                    if (dataObj.has("status")) {
                                        reminderStatus = dataObj.getString("status");
                                    }
                                    if (dataObj.has("senderId")) {
                                        senderId = dataObj.getString("senderId");
                                    }
                                    if (dataObj.has("msgType")) {
                                        // messageType keeps the raw msgType string, not the case
                                        // number chosen above.
                                        messageType = dataObj.getString("msgType");
                                    }


                                }
                            }
                        }
                    }
                }

                RemainderNotificationJDO remainderNotificationJDO = new RemainderNotificationJDO(senderId, reminderId, context, messageType, contextId, reminderStatus, notificationTitle,
                        reminderTime, messageBody, fileLink, fileName, contentType, reminderNote);
                new ReminderNotifier(this).showReminder(remainderNotificationJDO);
            } catch (JSONException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs when Firebase issues a new token. For a logged-in user with stored modules, the token
     * is registered for the inbox (with the stored sync_key, or null if it is absent) and for chat
     * (with update), each only when its module is enabled. The token is then stored under
     * firebase_token and passed to BusinessLineManager with the stored access token, whether or
     * not the user is logged in.
     */
    @Override
    public final void onNewToken(String token) {
        Boolean isLoggedin;
        ModuleJDO moduleJDO = new ModuleStore(this).getModules();
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();
        isLoggedin = preferences.getBoolean("user_logged_in", false);

        if (isLoggedin) {
            if (moduleJDO != null) {
                if (moduleJDO.isInboxModuleEnabled()) {
                    ChatRegistrar.registerInbox(this, token, preferences.getString("sync_key", null));
                }

                if (moduleJDO.isChatModuleEnabled()) {
                    ChatRegistrar.registerChat(this, token, "update");
                }
            }

        }
        preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();
        // apply() writes to disk asynchronously, but the token is visible in the in-memory
        // preferences at once.
        preferences.edit().putString("firebase_token", token).apply();
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        BusinessLineManager.getInstance().updateToken(getApplicationContext(), accessToken, token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        context = getApplicationContext();
        PreferenceStore preferenceStore = new PreferenceStore(this);
        preferences = preferenceStore.getPreferences();
        // Pushes that arrive before the first sync completes are dropped entirely, voice payloads
        // included.
        if (preferences.getBoolean("sync_completed", false)) {
            try {
                JSONObject obj = new JSONObject(remoteMessage.getData());
                remoteMessage.getFrom();
                obj.toString();
                Objects.toString(remoteMessage.getMessageId());
                JSONObject dataObject = null;
                remoteMessage.getFrom();
                // The map's data entry is itself a JSON string, so it is parsed a second time;
                // without it, only the voice check below applies.
                if (obj.has("data"))
                    dataObject = new JSONObject(obj.getString("data"));
                if (dataObject != null) {
                    dataObject.getString("type");
                    // The type is lower-cased, so Chat and CHAT dispatch as chat; an unknown type
                    // does nothing, and a missing type throws into the catch.
                    switch (dataObject.getString("type").toLowerCase()) {
                        case "chat":
                            // Chat gives the notifier the whole data object as a string, while sms
                            // below passes only its meta string.
                            String contactInfo = dataObject.toString();

                            if (NetworkUtils.isNetworkAvailable(this)) {
                                ChatNotifier chatNotifier = new ChatNotifier(this);
                                chatNotifier.onMessageReceived(contactInfo);
                            }
                            break;
                        case "sms":
                            String smsInfo = dataObject.getString("meta");
                            if (NetworkUtils.isNetworkAvailable(this)) {
                                ChatNotifier chatNotifier = new ChatNotifier(this);
                                chatNotifier.onMessageReceived(smsInfo);
                            }
                            break;
                        case "inbound":
                            // Inbound uses the meta object when present and the data object
                            // otherwise; handleMessageNotification then acts only when that
                            // object's type is messages.
                            JSONObject temp = dataObject.has("meta") ? dataObject.getJSONObject("meta") : dataObject;
                            handleMessageNotification(temp);
                            break;
                        case "support":
                            showChatSupportNotification(dataObject);
                            break;
                        case "reminder":
                            // Reminders are on by default: a missing is_reminder_enabled
                            // preference counts as enabled.
                            if (preferences.getBoolean("is_reminder_enabled", true))
                                handleReminderNotification(dataObject);
                            break;
                    }
                }
                // Voice payloads are recognised from the top-level map, apart from the switch, so
                // one push can trigger both a notification above and this hand-off. A twi_to key
                // qualifies, as does a source of synclio in any case.
                boolean handleSuccess = false;
                if (obj.has("twi_to"))
                    handleSuccess = true;
                else if (obj.has("source") && obj.getString("source").equalsIgnoreCase("synclio"))
                    handleSuccess = true;


                if (handleSuccess) {
                    BusinessLineManager businessLineManager = BusinessLineManager.getInstance();
                    // The raw data map is passed on, not the parsed JSON.
                    businessLineManager.handleMessage(this, remoteMessage.getData());
                }
            } catch (Exception e) {
                // Any failure, including a malformed data string, is reported and the push is
                // otherwise ignored.
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }

        }
    }

}
