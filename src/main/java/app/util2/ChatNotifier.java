/*
 * Turns incoming chat push payloads into Android notifications. onMessageReceived parses a payload
 * with Jackson and rewrites its message text by message type. If the sender or conversation is not
 * stored locally, ContactLoadTask or ConversationLoadTask loads it first and then hands off to
 * showNotification. showNotification keeps every pending notification in SharedPreferences as JSON
 * grouped by chat and gives each chat a stable notification id. Before Nougat it posts one
 * combined summary; from Nougat on it posts the per-chat notification from buildNotification, plus
 * a group summary when several chats are pending. All shown callers run showNotification on
 * AsyncTask.THREAD_POOL_EXECUTOR, because it does database reads and blocking image downloads.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.receiver.AWNotificationClearReceiver;
import com.dalsanix.anywhereworks.receiver.AWNotificationReplyReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequests;
import app.cache.WebSocketManager;
import app.crash.CrashReporter;
import com.google.gson.Gson;
import app.media.NetworkUtils;
import app.text.StringChecks;

/**
 * One instance owns a context, a preferences store and a notification manager. The load tasks are
 * inner classes, so they use the enclosing instance's contactLookup, its conversation field and
 * its showNotification.
 */
public final class ChatNotifier {
    // declare the important objects
    Context context;
    /**
     * Private preferences file named after the package. It holds the pending notifications under
     * chat_notifications_json, the currently open chat under current_chatting_user, and any maps
     * written by saveEntityMap.
     */
    SharedPreferences preferences;
    /**
     * Channel id passed to every builder. From Oreo on, a notification posted to a channel that
     * was never created is not shown, so the constructor creates the channel before anything is
     * posted.
     */
    private final String CHANNEL_ID;
    private NotificationManager notificationManager;
    /**
     * Used by the load tasks to fetch contacts and streams that are missing from the local
     * databases.
     */
    ApiRequests contactLookup;
    /**
     * Set only in ConversationLoadTask.doInBackground. Because the field belongs to the notifier
     * and not to the task, every such task of one instance writes the same slot.
     */
    EntityJDO conversation;

    public ChatNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // let's create the notification channel
        this.CHANNEL_ID = "Chat Notification Channel";
        // If we are running on version Oreo and above then we need to create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets messages appear as heads-up banners. Creating a channel whose
            // id already exists keeps any importance the user has changed, so repeating this on
            // each construction leaves user settings in place.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String brandName = context.getResources().getString(R.string.app_name) + ". Message Notifications";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, brandName, importance);
            channel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(channel);
        }
        // Same file name and mode that onMessageReceived opens, so both read the same
        // current_chatting_user value.
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.contactLookup = new ApiRequests();
    }

    // Converts a chat notification into a chat message, attaching the file details for file transfers
    static ChatMessageJDO toChatMessage(ChatNotifier notifier, ChatNotificationJDO chatNotification) {
        ChatMessageJDO chatMessage = new ChatMessageJDO();
        chatMessage.setMessageID(chatNotification.getMessageID());
        chatMessage.setMessage(chatNotification.getChatMessage());
        chatMessage.setDateAdded(chatNotification.getTime());
        chatMessage.setType(chatNotification.getMsgType());
        chatMessage.setSenderId(chatNotification.getSourceID());
        chatMessage.setConversationId(chatNotification.getConvId());
        // For file transfers the chat message text is expected to be the file's JSON. A parse
        // failure is reported, and the message is returned without a file id or file object.
        if (chatNotification.getMsgType().equalsIgnoreCase("file-transfer")) {
            try {
                new ChatUtils();
                FileTransferMessageJDO fileTransfer = ChatUtils.parseFileTransfer(chatNotification.getMessageID(),
                        new JSONObject(chatNotification.getChatMessage()));
                // parseFileTransfer can return null; the file fields then stay unset while the
                // text fields above are still filled.
                if (fileTransfer != null) {
                    chatMessage.setFileId(fileTransfer.getFileId());
                    chatMessage.setFileJDO(fileTransfer);
                }
            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
        }
        return chatMessage;
    }

    /**
     * Builds the per-chat notification used from Nougat on. chatNotifications is the full pending
     * list for one chat, newest first, and fills the expanded text. chatNotification is the
     * message that just arrived; it sets the title, collapsed text, picture and reply action. JSON
     * errors and a failed thumbnail download propagate to showNotification, which then posts
     * nothing for this message.
     */
    private NotificationCompat.Builder buildNotification(@NonNull ArrayList<ChatNotificationJDO> chatNotifications,
                                  ChatNotificationJDO chatNotification) throws Exception {

        // clearIntent fires on dismissal, replyIntent receives inline replies and contentIntent
        // opens NavigationActivity. The branch below puts the chat's id into each of them.
        Intent clearIntent = new Intent(context, AWNotificationClearReceiver.class);
        Intent replyIntent = new Intent(context, AWNotificationReplyReceiver.class);
        Intent contentIntent = new Intent(context, NavigationActivity.class);
        contentIntent.putExtra("aw_notification_type", "single_user");
        contentIntent.putExtra("aw_notification_chat_type", chatNotification.getChatType());

        replyIntent.putExtra("aw_notification_chat_type", chatNotification.getChatType());

        HashMap<String, Integer> emoticonIcons = EmoticonFormatter.emoticonIcons;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Check if we already have this contact saved on the device
        VoiceStorage contactDatabase = new VoiceStorage(context);
        // Add the title of the notification. The title can be a user name or a group chat
        EntityJDO contact = contactDatabase.getEntity(chatNotification.getSourceID());

        String headerName = contact.getFirstName();

        try {
            // A customer contact stored with the first name Unknown is relabelled with the value
            // of its first ACTIVE phone contact method. For example, an active phone method with
            // value 555-0100 turns the title into 555-0100. Only the in-memory entity changes; a
            // failing lookup is reported and the original name is kept.
            if (contact.getType() == EntityJDO.EntityType.CONTACT && contact.getUserType() != null &&
                    contact.getUserType() == EntityJDO.ContactType.CUSTOMER && contact.getFirstName().equalsIgnoreCase("Unknown")) {
                contact.setContactMethods(new ContactMethodDao(context).getContactMethods(contact.getID()));
                if (contact.getContactMethods() != null) {
                    for (ContactMethod contactMethod : contact.getContactMethods()) {
                        if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue() != null && !contactMethod.getValue().equals("")) {
                            if (contactMethod.getType().equals("phone")) {
                                contact.setFirstName(contactMethod.getValue());
                                headerName = contactMethod.getValue();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            SentryReporting.reportException(e);
            e.printStackTrace();
        }

        // One-to-one chats (user or customer) are titled by the sender and keyed by source id.
        // Every other chat type is titled by its conversation and keyed by conversation id. Titles
        // pass through Html.fromHtml, so markup in names is rendered.
        if("user".equalsIgnoreCase(chatNotification.getChatType()) || "customer".equalsIgnoreCase(chatNotification.getChatType())) {
            builder.setContentTitle(Html.fromHtml(headerName));
            contentIntent.putExtra("aw_notification_contacT_id", chatNotification.getSourceID());
            clearIntent.putExtra("aw_notification_conv_id", chatNotification.getSourceID());
            replyIntent.putExtra("aw_notification_conv_id", chatNotification.getSourceID());
        } else {
            EntityJDO conversation = new EntityDatabase(context).getEntity(chatNotification.getConvId());
            builder.setContentTitle(Html.fromHtml(conversation.getName()));
            headerName = conversation.getName();
            contentIntent.putExtra("aw_notification_stream_id", chatNotification.getConvId());
            clearIntent.putExtra("aw_notification_conv_id", chatNotification.getConvId());
            replyIntent.putExtra("aw_notification_conv_id", chatNotification.getConvId());
        }

        // The app logo is the fallback large icon. It stays in place when there is no photo or
        // when the download fails.
        Bitmap photoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);

        // do we have a photo?
        if (contact.getPhotoID() != null && !"null".equalsIgnoreCase(contact.getPhotoID()) && !"".equals(contact.getPhotoID())) {
            try {
                // The download is blocking and authenticated through buildAuthUrl. The decoded
                // bitmap is cropped to a circle before use as the large icon; any failure is
                // reported and the logo stays.
                String photoUrl = NetworkUtils.buildAuthUrl(context, contact.getPhotoID(), 2);
                URL url = new URL(photoUrl);
                InputStream inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream();
                photoBitmap = BitmapUtils.cropToCircle(BitmapFactory.decodeStream(inputStream));
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
        }
        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setLargeIcon(photoBitmap);
        // Same group key as the summary posted in showNotification, so from Nougat on the per-chat
        // notifications are bundled under that summary.
        builder.setGroup("com.dalsanix.chatgroupid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setColor(ContextCompat.getColor(context, R.color.colorFullBlue));
        }
        // Sound, vibration and lights defaults. From Oreo on, these come from the channel instead.
        builder.setDefaults(Notification.DEFAULT_ALL);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // Expanded text: one HTML line per pending message, joined with <br> and rendered once
        // through Html.fromHtml. In stream chats each line starts with the sender's name in bold,
        // since several people post there.
        SpannableStringBuilder messages = new SpannableStringBuilder();
        for (ChatNotificationJDO chat : chatNotifications) {
            StringBuilder prefix = new StringBuilder();
            if ("stream".equalsIgnoreCase(chat.getChatType())) {
                EntityJDO senderContact = contactDatabase.getEntity(chat.getSourceID());
                prefix.append("<b>" + senderContact.getFirstName() + " : </b>");
            }
            if ("sms".equals(chat.getMsgType())
                    || "chat".equals(chat.getMsgType())
                    || "link".equals(chat.getMsgType())) {
                // Text messages are sanitized and run through the emoticon formatter, with the
                // sender prefix included in the formatted text.
                Spanned chatMessage = EmoticonFormatter.formatText(context, StringChecks.sanitize(prefix.append(chat.getChatMessage()).toString()),null);
                messages.append(chatMessage);
                messages.append("<br>");

            } else if ("video_busy".equals(chat.getMsgType())) {
                messages.append(prefix + "\uD83D\uDCF9 Missed video call");
                messages.append("<br>");

            } else if ("file-transfer".equals(chat.getMsgType()) || chat.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
                JSONObject messageJson = null;
                JSONArray files = null;
                String multiContent = null;
                if (chat.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
                    JSONObject metadata = new JSONObject(chat.getChatMessage());
                    if (metadata.has("files")) {
                        files = metadata.getJSONArray("files");
                        multiContent = metadata.has("content") ? metadata.getString("content"): null;
                    }
                    if (files != null && files.length() == 1) {
                        messageJson = files.getJSONObject(0);
                    }
                } else {
                    messageJson = new JSONObject(chat.getChatMessage());
                }
                if (messageJson != null) {
                    // contains matches MIME types such as image/jpeg, audio/mpeg or video/mp4 by
                    // their prefix word.
                    if (messageJson.getString("contentType").contains("image")) {
                        messages.append(prefix + "\uD83D\uDCF7 ").append(multiContent != null && !multiContent.trim().equalsIgnoreCase("")?multiContent:"Image");
                    } else if (messageJson.getString("contentType").contains("audio")) {
                        messages.append(prefix + "\uD83C\uDFA7 ").append(multiContent != null && !multiContent.trim().equalsIgnoreCase("") ? multiContent : "Audio");
                    } else if (messageJson.getString("contentType").contains("video")) {
                        messages.append(prefix + "\uD83C\uDFA5 ").append(multiContent != null && !multiContent.trim().equalsIgnoreCase("") ? multiContent : "Video");
                    } else {
                        messages.append(prefix + "\uD83D\uDCCE Attachment");
                    }
                }else if(files != null){
                    messages.append(prefix + "\uD83D\uDCCE Attachment");
                }
                messages.append("<br>");
            }
        }
        // Every line ends with the four-character <br>, so cutting the last 4 characters drops the
        // trailing break; for example, hi<br>yo<br> becomes hi<br>yo. The guard covers a list
        // whose types added nothing at all.
        if (messages.length() > 0) {
            bigTextStyle.bigText(Html.fromHtml(messages.toString().substring(0, messages.length() - 4)));
        }

        // A count line appears only when the chat has more than one pending message; for example,
        // three pending messages show 3 messages.
        if (chatNotifications.size() > 1)
            bigTextStyle.setSummaryText(chatNotifications.size() + " messages");

        builder.setStyle(bigTextStyle);

        // Collapsed text shows only the newest message. It uses the same type rules as the
        // expanded list, with the sender prefix for streams.
        if ("sms".equals(chatNotification.getMsgType())
                || "chat".equals(chatNotification.getMsgType())
                || "link".equals(chatNotification.getMsgType())) {
            String content = !chatNotification.getChatType().equals("stream") ? chatNotification.getChatMessage() :
                    "<b>" + contact.getFirstName()+ " : </b>" + chatNotification.getChatMessage();

            builder.setContentText(Html.fromHtml(EmoticonFormatter.formatText(context,
                    StringChecks.sanitize(content), null).toString()));
        } else if ("video_busy".equals(chatNotification.getMsgType())) {
            builder.setContentText(Html.fromHtml("\uD83D\uDCF9 Missed video call"));
        } else if ("file-transfer".equals(chatNotification.getMsgType()) || chatNotification.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
            JSONObject messageJson = null;
            JSONArray files = null;
            String multiContent = null;
            if (chatNotification.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
                JSONObject metadata = new JSONObject(chatNotification.getChatMessage());
                if (metadata.has("files")) {
                    files = metadata.getJSONArray("files");
                    multiContent = metadata.has("content") ? metadata.getString("content"): null;
                }
                if (files != null && files.length()==1) {
                    messageJson = files.getJSONObject(0);
                }
            } else {
                messageJson = new JSONObject(chatNotification.getChatMessage());
            }

            Objects.toString(messageJson);

            if (messageJson != null) {
                if (messageJson.getString("contentType").contains("image")) {
                    // An image gets a big-picture preview only when it is the chat's only pending
                    // message. The thumbnail is preferred, with fileLink as the fallback. The
                    // preview replaces the BigTextStyle set above, and a failed download throws
                    // out of this method.
                    if (chatNotifications.size() == 1) {
                        String thumbnailURL = messageJson.has("thumbnail") ? NetworkUtils.buildAuthUrl(context, messageJson.getString("thumbnail"), 2) : NetworkUtils.buildAuthUrl(context, messageJson.getString("fileLink"), 2);
                        URL thumbnailImageURL = new URL(thumbnailURL);
                        InputStream inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(thumbnailImageURL.openConnection())).getInputStream();
                        Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(imageBitmap);
                        builder.setStyle(style);
                    }
                    builder.setContentText(Html.fromHtml("\uD83D\uDCF7 " + (multiContent != null && !multiContent.trim().equalsIgnoreCase("") ? multiContent : "Image")));
                } else if (messageJson.getString("contentType").contains("audio")) {
                    builder.setContentText("\uD83C\uDFA7 " + (multiContent != null && !multiContent.trim().equalsIgnoreCase("") ? multiContent : "Audio"));
                } else if (messageJson.getString("contentType").contains("video")) {
                    builder.setContentText("\uD83C\uDFA5 " + (multiContent != null && !multiContent.trim().equalsIgnoreCase("") ? multiContent : "Video"));
                } else {
                    builder.setContentText("\uD83D\uDCCE Attachment");
                }
            } else if(files != null) {
                builder.setContentText("\uD83D\uDCCE Attachment");
            }
        }
        PendingIntent resultPendingIntent;
        // Despite its name, this holds flags, not a request code. FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing PendingIntent. Above API 22, FLAG_MUTABLE is added so the
        // system can fill the RemoteInput reply text into the reply intent.
        int requestCode = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(contentIntent);
        // Request codes are offsets from the notification id, so each chat gets its own
        // PendingIntents. For example, id 1101 uses 1111 for the content intent, 1211 for delete
        // and 12211 for reply.
        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        chatNotification.getNotificationId() + 10,
                        requestCode
                );
        builder.setContentIntent(resultPendingIntent);
        // Dismissing the notification sends clearIntent with this chat's id to the clear receiver.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, chatNotification.getNotificationId() + 110, clearIntent, requestCode));

        // Inline reply is offered only from Nougat on, where RemoteInput replies appear in the
        // notification, and never for sms or multi-file-transfer messages.
        boolean hasContent = chatNotification.getMsgType().equalsIgnoreCase("sms") || chatNotification.getMsgType().equalsIgnoreCase("multi-file-transfer");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !hasContent) {

            // Gives the reply receiver the id of the notification the reply came from.
            replyIntent.putExtra("notification_id", chatNotification.getNotificationId());
            PendingIntent replyPendingIntent =  PendingIntent.getBroadcast(context, chatNotification.getNotificationId() + 11110, replyIntent, requestCode);

            // Key for the string that's delivered in the direct reply action.
            String KEY_TEXT_REPLY= "remote_reply_key";
            String replyLabel = "Reply to " + headerName;
            // The receiver reads the typed text under remote_reply_key, so this key and the
            // receiver's key must stay equal.
            RemoteInput remoteInput = new RemoteInput.Builder(KEY_TEXT_REPLY).setLabel(replyLabel).build();

            // Create the reply action and add the remote input
            NotificationCompat.Action action =
                    new NotificationCompat.Action.Builder(R.drawable.stat_reply,  replyLabel, replyPendingIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();

            builder.addAction(action);
        }

        return builder;
    }

    /**
     * Stores the notification with the others pending for its chat, then posts notifications for
     * the running platform version. It blocks on database, preferences and network work, so it
     * runs on a pool thread.
     */
    public final void showNotification(ChatNotificationJDO chatNotification, Context context) {
        // RecentUpdateTask is started only while the websocket is not subscribed. It runs on the
        // thread pool alongside the work below.
        if (!WebSocketManager.subscribed) {
            new RecentUpdateTask(this, chatNotification).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        String msgBody = chatNotification.getChatMessage().toLowerCase();

        String chatId;

        // load the notifications
        HashMap<String, ArrayList<ChatNotificationJDO>> entries = null;
        // A missing key or corrupt JSON leaves entries null; it then becomes an empty map, and
        // after corrupt JSON an error is also reported.
        String oldEntriesJson = preferences.getString("chat_notifications_json", null);
        if (oldEntriesJson != null) {
            try {
                Type typeOfT = new ChatNotificationMapType().getType();
                entries = (HashMap<String, ArrayList<ChatNotificationJDO>>) new Gson().fromJson(oldEntriesJson, typeOfT);
            } catch (Exception e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
        }

        if (entries == null) {
            entries = new HashMap<>();
        }
        // totalCount counts stored messages across all chats and chatCount counts chats. For
        // example, two chats holding 2 and 1 messages give 3 and 2.
        int totalCount = 0;
        int chatCount = 0;
        // count
        for (String key : entries.keySet()) {
            totalCount += entries.get(key).size();
            chatCount ++;
        }

        // Only the user chat type is keyed by sender id; every other type, customer included, is
        // keyed by conversation id.
        if("user".equalsIgnoreCase(chatNotification.getChatType())) {
            chatId = chatNotification.getSourceID();
        } else {chatId = chatNotification.getConvId();}

        // A new chat gets 1100 plus the stored message count plus one. In the example above that
        // is 1104. An existing chat reuses the id of its newest stored entry, so new messages
        // replace the chat's notification instead of adding one.
        chatNotification.setNotificationId(1100 + totalCount + 1);
        ArrayList<ChatNotificationJDO> chatNotifications;
        if (entries.containsKey(chatId)) {
            chatNotifications = entries.get(chatId);
            chatNotification.setNotificationId(chatNotifications.size() > 0 ? chatNotifications.get(0).getNotificationId() : chatNotification.getNotificationId());
            // contains and indexOf rely on ChatNotificationJDO equality. A match replaces the
            // stored entry in place and leaves the counts alone; otherwise the message is inserted
            // at index 0, so lists stay newest first.
            if (chatNotifications.contains(chatNotification)){
                // this is an edited message
                chatNotifications.set(chatNotifications.indexOf(chatNotification), chatNotification);
            } else {
                chatNotifications.add(0, chatNotification);
                totalCount ++;
            }
        } else {
            chatNotifications = new ArrayList<>();
            chatNotifications.add(chatNotification);
            chatCount ++;
            totalCount ++;
        }
        entries.put(chatId, chatNotifications);
        // save the notifications to shared preferences
        String newJson;
        try {
            newJson = new Gson().toJson(entries);
            // commit writes before returning. On a serialization failure the error is reported and
            // posting continues from the in-memory map.
            preferences.edit().putString("chat_notifications_json", newJson).commit();
        } catch (Exception e) {
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
        int requestCode = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        // if we are running on lesser than NOUGAT we wanna send an ordinary notification so that
        // the user can still see all the notifications
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            Intent clearIntent = new Intent(this.context, AWNotificationClearReceiver.class);
            clearIntent.putExtra("aw_notification_conv_id", "all");
            // Dismissal sends the conversation id all to the clear receiver; request code 121212
            // is shared with the Nougat group summary.
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this.context, 121212, clearIntent, requestCode);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(this.context.getResources().getString(R.string.app_name))
                    .setGroupSummary(true)
                    .setDeleteIntent(deleteIntent);

            HashMap<String, Integer> emoticonIcons = EmoticonFormatter.emoticonIcons;

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            VoiceStorage database = new VoiceStorage(this.context);
            EntityDatabase entityDatabase = new EntityDatabase(this.context);
            ContactMethodDao contactMethodDao = new ContactMethodDao(this.context);
            // The current chat is moved to the front of a LinkedHashMap, so its lines come first.
            // Because entries was already saved above, removing the chat here does not change the
            // stored data.
            HashMap<String, ArrayList<ChatNotificationJDO>> sorted = new LinkedHashMap<>();
            sorted.put(chatId, entries.get(chatId));
            entries.remove(chatId);
            sorted.putAll(entries);
            EntityJDO conversation = null;
            StringBuilder messages = new StringBuilder();

            // Chats whose stored list is empty are skipped.
            for (String key: sorted.keySet()) {
                if (sorted.get(key).size() < 1) {
                    continue;
                }
                // The contact comes from the chat's newest entry. For one-to-one chats that sender
                // labels every line of the chat.
                EntityJDO contact = database.getEntity(sorted.get(key).get(0).getSourceID());

                try {
                    if (contact.getType() == EntityJDO.EntityType.CONTACT && contact.getUserType() != null &&
                            contact.getUserType() == EntityJDO.ContactType.CUSTOMER && contact.getFirstName().equalsIgnoreCase("Unknown")) {
                        contact.setContactMethods(contactMethodDao.getContactMethods(contact.getID()));
                        if (contact.getContactMethods() != null) {
                            for (ContactMethod contactMethod : contactMethodDao.getContactMethods(contact.getID())) {
                                if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue() != null && !contactMethod.getValue().equals("")) {
                                    if (contactMethod.getType().equals("phone")) {
                                        contact.setFirstName(contactMethod.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
                StringBuilder prefix = new StringBuilder();
                // Non-stream chats use one bold sender prefix for all of their lines. Stream chats
                // load their conversation here and build a prefix per message in the form sender @
                // conversation, for example <b>Sam @ Sales : </b>hello.
                if (!sorted.get(key).get(0).getChatType().equals("stream")){
                    prefix.append("<b>" + contact.getFirstName() + " : </b>");
                } else {
                    conversation =  entityDatabase.getEntity(sorted.get(key).get(0).getConvId());
                }

                for (ChatNotificationJDO chat: sorted.get(key)) {
                    String notificationMessage = "";
                    if (sorted.get(key).get(0).getChatType().equals("stream")) {
                        prefix = new StringBuilder();
                        prefix.append("<b>" + database.getEntity(chat.getSourceID()).getFirstName() + " @ " + conversation.getName()+ " : </b>");
                    }

                    if ("sms".equals(chat.getMsgType())
                            || "chat".equals(chat.getMsgType())
                            || "link".equals(chat.getMsgType())) {
                        Spanned chatMessage = EmoticonFormatter.formatText(this.context,
                                StringChecks.sanitize(prefix + chat.getChatMessage()), null);
                        notificationMessage = chatMessage.toString();
                    } else if ("video_busy".equals(chat.getMsgType())) {
                        notificationMessage = prefix + "\uD83D\uDCF9 Missed video call";
                    } else if ("file-transfer".equals(chat.getMsgType()) || chat.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
                        try {
                            JSONObject messageJson = null;
                            JSONArray files = null;
                            if (chat.getMsgType().equalsIgnoreCase("multi-file-transfer")) {
                                files = new JSONObject(chat.getChatMessage()).optJSONArray("files");
                                if (files != null && files.length() == 1) {
                                    messageJson = files.getJSONObject(0);
                                }
                            } else {
                                messageJson = new JSONObject(chat.getChatMessage());
                            }

                            if (messageJson != null) {
                                if (messageJson.getString("contentType").contains("image")) {
                                    notificationMessage = prefix + "\uD83D\uDCF7 Image";
                                } else if (messageJson.getString("contentType").contains("audio")) {
                                    notificationMessage = prefix + "\uD83C\uDFA7 Audio";
                                } else if (messageJson.getString("contentType").contains("video")) {
                                    notificationMessage = prefix + "\uD83C\uDFA5 Video";
                                } else {
                                    notificationMessage = prefix + "\uD83D\uDCCE Attachment";
                                }
                            } else if(files != null) {
                                notificationMessage = prefix + "\uD83D\uDCCE Attachment";
                            }
                        } catch (JSONException e) {
                            SentryReporting.reportException(e);
                            e.printStackTrace();
                        }

                    }
                    // Each message adds a line even when empty. The line for the message that
                    // triggered this call becomes the collapsed text.
                    messages.append(notificationMessage);
                    messages.append("<br>");
                    if (chatNotification.getMessageID().equals(chat.getMessageID())) {
                        builder.setContentText(Html.fromHtml(notificationMessage));
                    }
                }
            }

            // Drops the final four-character <br>, the same trimming as in buildNotification.
            if (messages.length() > 0) {
                style.bigText(Html.fromHtml(messages.toString().substring(0, messages.length() - 4)));
            }

            // For example, three stored messages in two chats show 3 messages from 2 chats.
            style.setSummaryText(totalCount + " messages from " + chatCount + " chats");

            builder.setStyle(style);

            Intent intent = new Intent(this.context, NavigationActivity.class);

            // With one chat the activity is told which contact or stream to open, as in
            // buildNotification. The sender's photo becomes the large icon of the combined
            // notification.
            if (sorted.keySet().size() == 1 ) {

                intent.putExtra("aw_notification_type", "single_user");
                intent.putExtra("aw_notification_chat_type", chatNotification.getChatType());
                NotificationCompat.Builder singleChatBuilder = new NotificationCompat.Builder(this.context, CHANNEL_ID);

                // let's retrieve the message sender
                VoiceStorage contactDatabase = new VoiceStorage(this.context);
                EntityJDO contact = contactDatabase.getEntity(chatNotification.getSourceID());

                String headerName = contact.getFirstName();

                try {
                    if (contact.getType() == EntityJDO.EntityType.CONTACT && contact.getUserType() != null &&
                            contact.getUserType() == EntityJDO.ContactType.CUSTOMER && contact.getFirstName().equalsIgnoreCase("Unknown")) {
                        contact.setContactMethods(contactMethodDao.getContactMethods(contact.getID()));
                        if (contact.getContactMethods() != null) {
                            for (ContactMethod contactMethod : contactMethodDao.getContactMethods(contact.getID())) {
                                if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue() != null && !contactMethod.getValue().equals("")) {
                                    if (contactMethod.getType().equals("phone")) {
                                        contact.setFirstName(contactMethod.getValue());
                                        headerName = contactMethod.getValue();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }

                if ("user".equalsIgnoreCase(chatNotification.getChatType()) || "customer".equalsIgnoreCase(chatNotification.getChatType())) {
                    singleChatBuilder.setContentTitle(Html.fromHtml(headerName));
                    intent.putExtra("aw_notification_contacT_id", chatNotification.getSourceID());
                } else {
                    EntityJDO conversation1 = new EntityDatabase(this.context).getEntity(chatNotification.getConvId());
                    singleChatBuilder.setContentTitle(Html.fromHtml(conversation1.getName()));
                    intent.putExtra("aw_notification_stream_id", chatNotification.getConvId());
                }
                Bitmap photoBitmap = null;
                // do we have a photo?
                if (contact.getPhotoID() != null && !"null".equalsIgnoreCase(contact.getPhotoID()) && !"".equals(contact.getPhotoID())) {
                    try {
                        String photoUrl = NetworkUtils.buildAuthUrl(this.context, contact.getPhotoID(), 2);
                        URL url = new URL(photoUrl);
                        InputStream inputStream = ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).getInputStream();
                        photoBitmap = BitmapUtils.cropToCircle(BitmapFactory.decodeStream(inputStream));
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        builder.setLargeIcon(photoBitmap);
                    } catch (IOException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    } catch (Exception e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }

                }
            } else {
                // With several chats, the activity is opened in its multiple_chat mode and given
                // no chat id.
                intent.putExtra("aw_notification_type", "multiple_chat");
            }

            // Request code 131313 and notification id 111111 are shared with the Nougat group
            // summary, so each new summary replaces the previous one along with its intents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
            stackBuilder.addNextIntent(intent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            131313,
                            requestCode
                    );
            builder.setContentIntent(resultPendingIntent);
            // finally show the notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Color is set only from Oreo on, matching buildNotification.
                builder.setColor(ContextCompat.getColor(context, R.color.colorFullBlue));
            }
            notificationManager.notify(111111, builder.build());

            return;

        }

        NotificationCompat.Builder builder = null;
        try {
            builder = buildNotification(chatNotifications, chatNotification);
        } catch (Exception e) {
            SentryReporting.reportException(e);
            e.printStackTrace();
        }

        // A failed build has already been reported; nothing is posted for this message.
        if (builder == null)
            return;

        // well, since we have a notification group, we wanna show only one notification that summarizes
        // our notification group
        if (chatCount > 1) {

            Intent clearIntent = new Intent(this.context, AWNotificationClearReceiver.class);
            clearIntent.putExtra("aw_notification_conv_id", "all");
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this.context, 121212, clearIntent, requestCode);
            PendingIntent resultPendingIntent;

            Intent intent = new Intent(this.context, NavigationActivity.class);
            intent.putExtra("aw_notification_type", "multiple_chat");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
            stackBuilder.addNextIntent(intent);
            resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            131313,
                            requestCode
                    );
            // Uses the group key set in buildNotification, so the system bundles the per-chat
            // notifications under this summary. The summary line shows the same counts as the
            // pre-Nougat path.
            NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(this.context.getResources().getString(R.string.app_name))
                    .setGroup("com.dalsanix.chatgroupid")
                    .setGroupSummary(true)
                    .setStyle(new NotificationCompat.InboxStyle().setSummaryText(totalCount + " messages from " + chatCount + " chats"))
                    .setDeleteIntent(deleteIntent)
                    .setContentIntent(resultPendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                groupBuilder.setColor(ContextCompat.getColor(context, R.color.colorFullBlue));
            }
            notificationManager.notify(111111, groupBuilder.build());

        }

        // This priority is used on devices without channels. From Oreo on, the channel's
        // IMPORTANCE_HIGH governs instead.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // finally show the notification
        notificationManager.notify(chatNotification.getNotificationId(), builder.build());
    }

    /**
     * Serializes the map with Jackson under the given preferences key. synchronized makes
     * concurrent callers on one instance write one after another. A serialization failure is
     * reported and nothing is stored.
     */
    public final synchronized void saveEntityMap(HashMap<String, EntityJDO> entityHashMap, String mapValue) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            preferences.edit().putString(mapValue, objectMapper.writeValueAsString(entityHashMap)).commit();
        } catch (JsonProcessingException e) {
            SentryReporting.reportException(e);
        }
    }

    /**
     * Loads the conversation and sender of a non-one-to-one message off the main thread, then
     * shows the notification. Each entity is read locally first and fetched remotely only when
     * missing.
     */
    final class ConversationLoadTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ChatNotificationJDO notification;
        String payload;
        VoiceStorage database;
        EntityJDO contact = null;

        public ConversationLoadTask(ChatNotificationJDO chatNotification, String payload, Context context) {
            this.context = context;
            this.notification = chatNotification;
            this.payload = payload;
            this.database = new VoiceStorage(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            EntityDatabase entityDatabase = new EntityDatabase(context);
            conversation = entityDatabase.getEntity(notification.getConvId());
            if (conversation == null) {
                // The remote fetch result is used as-is and may still be null.
                conversation = contactLookup.fetchStream(context, notification.getConvId());
            }
            contact = database.getContactEntity(notification.getSourceID());
            // The sender is fetched remotely only when its id is non-blank.
            if (contact == null && notification.getSourceID() != null && !notification.getSourceID().trim().equals("")) {
                contact = contactLookup.fetchContact(context, notification.getSourceID());
            }
            // A missing contact or conversation is logged here. Only a missing contact stops the
            // notification below.
            if (contact == null || conversation == null) {
                CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : " + payload);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so showNotification is moved back to the pool
            // for its database and network work.
            if (contact == null) {
                CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : " + payload);
            } else {

                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> showNotification(notification, context));

            }
        }
    }

    /**
     * Fetches the sender of a one-to-one message that VoiceStorage lacks, then shows the
     * notification. User and customer senders use different fetch calls. Any other chat type
     * leaves contact null, so nothing is shown.
     */
    final class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ChatNotificationJDO notification;
        String payload;
        EntityJDO contact = null;
        public ContactLoadTask(ChatNotificationJDO chatNotification, String payload, Context context) {
            this.context = context;
            this.notification = chatNotification;
            this.payload = payload;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (notification.getChatType().equalsIgnoreCase("user")) {
                contact = contactLookup.fetchContact(context, notification.getSourceID());
            } else if(notification.getChatType().equalsIgnoreCase("customer")) {
                contact = contactLookup.fetchCustomerContact(context, notification.getSourceID());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same hand-off as ConversationLoadTask: a missing contact is logged; otherwise
            // showNotification runs on the pool.
            if (contact == null) {
                CrashReporter.getInstance().log("Custom crash - Contact is missing, Notification payload : " + payload);
            } else {

                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> showNotification(notification, context));

            }
        }
    }


    /**
     * Entry point for a raw push payload. All work happens inside the token-refresh callback,
     * after refreshTokenIfNeeded reports back.
     */
    public final void onMessageReceived(String payload) {

        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        FirebaseAnalytics.getInstance(context);

        new AuthManager().refreshTokenIfNeeded(context, new AuthManager.RefreshCallback() {
            @Override
            public void onResult(boolean refreshed) {

                // When the callback reports a refresh, the payload is dropped and no notification
                // is built.
                if (refreshed) {
                    return;
                }

                try {
                    // Fields of the message text are rewritten below from the raw msg object of
                    // the same payload.
                    ChatNotificationJDO chatNotification = new ObjectMapper().readValue(payload, ChatNotificationJDO.class);

                    // Messages from the user whose chat is currently open are not notified. A null
                    // source id throws here and is caught below.
                    if (chatNotification.getSourceID().equals(preferences.getString("current_chatting_user", "")))
                        return;

                    JSONObject json = new JSONObject(payload);
                    // A file transfer that has a fileLink keeps the whole msg JSON, so
                    // buildNotification can read contentType and the link; otherwise only the
                    // content text is kept.
                    if ("file-transfer".equalsIgnoreCase(chatNotification.getMsgType())) {
                        if (json.getJSONObject("msg").has("fileLink")) {
                            chatNotification.setChatMessage(json.getJSONObject("msg").toString());
                        } else {
                            chatNotification.setChatMessage(json.getJSONObject("msg").getString("content"));
                        }
                    } else if ("multi-file-transfer".equalsIgnoreCase(chatNotification.getMsgType())) {
                        // A multi-file message keeps its msg JSON only when that JSON has a files
                        // array; otherwise the message text stays as Jackson parsed it.
                        JSONObject msg = json.has("msg") ? json.getJSONObject("msg") : null;
                        if (msg != null && msg.has("files")) {
                            chatNotification.setChatMessage(msg.toString());
                        }
                    } else if("video_busy".equalsIgnoreCase(chatNotification.getMsgType())) {
                        // Missed video calls get fixed text and are never treated as edited.
                        chatNotification.setChatMessage("Missed a Video Call");
                        chatNotification.setEdited(false);
                    } else {
                        chatNotification.setChatMessage(json.getJSONObject("msg").getString("content"));
                        // The edited flag defaults to false when msg has no edited field.
                        boolean isEdited = json.getJSONObject("msg").has("edited") && json.getJSONObject("msg").getBoolean("edited");
                        chatNotification.setEdited(isEdited);
                    }

                    // Message types outside this list are dropped without a notification.
                    if ("link".equalsIgnoreCase(chatNotification.getMsgType())|| "chat".equalsIgnoreCase(chatNotification.getMsgType())
                            || "sms".equalsIgnoreCase(chatNotification.getMsgType()) || "video_busy".equalsIgnoreCase(chatNotification.getMsgType())
                             || "ext-app-chat".equalsIgnoreCase(chatNotification.getMsgType())
                            || "file-transfer".equalsIgnoreCase(chatNotification.getMsgType()) || chatNotification.getMsgType().equalsIgnoreCase("multi-file-transfer")) {

                        // For one-to-one chats the sender must be in VoiceStorage before building,
                        // because buildNotification dereferences it. An unknown sender with a
                        // non-blank id is loaded first through ContactLoadTask.
                        if ("user".equals(chatNotification.getChatType()) || "customer".equalsIgnoreCase(chatNotification.getChatType())) {
                            if (new VoiceStorage(context).getContactEntity(chatNotification.getSourceID()) == null && chatNotification.getSourceID() != null && !chatNotification.getSourceID().trim().equals("")) {
                                new ContactLoadTask(chatNotification, payload, context).execute();
                                return;
                            }
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> showNotification(chatNotification, context));
                        } else {
                            // Every other chat type always goes through ConversationLoadTask,
                            // which loads the conversation and sender before showing.
                            new ConversationLoadTask(chatNotification, payload, context).execute();
                        }
                    }
                } catch (IOException e) {
                    // Jackson parse failures are reported and the payload is dropped. JSON errors
                    // and other failures are caught by the general handler below.
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                    e.getMessage();
                } catch (Exception e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
            }
        });
    }
}
