/*
 * Runs one conversation screen. onCreate takes the "entity" extra and derives conversationId from
 * it, wires the views and adapters, and registers chatReceiver for local broadcasts. It then
 * starts LoadMessagesTask and a ReminderLoadTask. Every path that changes the visible list goes
 * through the single newest-first messages list, and mergeMessage replaces rows by message id or
 * inserts them at the top. Edits, deletes and pins are sent as extra messages carrying a meta
 * object; the store copy of that extra message is deleted and only the target message is updated.
 * Drafts live in the static stringMap across instances. The receiver and any running load task are
 * released in onDestroy.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.ChatMessageAdapter;
import app.adapter.PhoneNumberAdapter;
import app.api.ApiRequests;
import app.callbacks.ChatActionListener;
import app.callbacks.ChatEventListener;
import app.callbacks.RetryListener;
import app.chat.share.ContactCardSheet;
import app.chat.share.MessageOptionsSheet;
import app.chat.share.ReminderBottomSheet;
import app.listeners.MultiCallbackListener;
import app.util2.CallDialogs;
import app.ui.DateTimeFragment;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.util2.FileUploader.AccessLevel;
import app.util2.ReminderHelper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.Gson;
import org.json.JSONArray;
import org.json.JSONObject;
import app.media.NetworkUtils;

/**
 * Chat with a teammate, a collab or a customer (SMS). Started with the extra "entity" (EntityJDO),
 * and optionally "remainder_id", "source_activity", "phone_number", "google_meeting_link",
 * "new_sms" and "need_early_access". The message rows are ChatMessageAdapter's; sending goes
 * through ChatUtils.createChatMessage, and incoming messages arrive as the local broadcasts that
 * MessageSender sends. The click, scroll, upload, reminder and option handlers of this screen are
 * the small classes beside it in this package.
 */
public class ChatActivity extends AppCompatActivity implements ChatEventListener, ChatActionListener, RetryListener, DateTimeFragment.ResponseListener {

    /** Ids of reminder banners dismissed in this process: message id to reminder id. */
    public static HashMap<String, String> dismissedIds = new HashMap<>();
    /** Drafts typed in a conversation and not sent: conversation id to text. */
    public static HashMap<String, String> stringMap = new HashMap<>();

    /**
     * Result code for the profile or collab-info screen. REQUEST_PROFILE + 1 (2003) is reused for
     * the contact picker that forwards selectedMessage.
     */
    static final int REQUEST_PROFILE = 2002;
    /**
     * Result code of the system file chooser; onActivityResult adds the picked URIs to
     * attachmentPaths2.
     */
    static final int REQUEST_PICK_FILES = 3003;
    static final int PAGE_SIZE = 20;

    public Context context;
    public SharedPreferences prefs;
    public EntityJDO entity;
    /**
     * Starts as "" rather than null, so the receiver's conversationId.equals(...) checks cannot
     * throw before onCreate sets the real id.
     */
    public String conversationId = "";
    /** chatMessages and messages are the one list the adapter shows, newest first. */
    public final ArrayList<ChatMessageJDO> chatMessages = new ArrayList<>();
    /**
     * Same object as chatMessages, which the adapter was given in onCreate. Any add, remove or set
     * through either name must be followed by a notify call on messageAdapter, or the rows go
     * stale.
     */
    public final ArrayList<ChatMessageJDO> messages = chatMessages;
    /**
     * Sender id to contact, read by the adapter for names and photos. onCreate seeds it with the
     * chat's entity, and syncContactsIfNeeded adds cached senders. openEntityDetail indexes its
     * values by insertion order.
     */
    public final LinkedHashMap<String, EntityJDO> entitiesBySenderId = new LinkedHashMap<>();
    /**
     * Set while an older page is loading; LoadOlderMessagesTask clears it when the page arrives.
     */
    public boolean loadingMore;
    /**
     * False once a load returns no rows, which marks the end of the history; resetState sets it
     * back to true.
     */
    public boolean hasMessages = true;
    /**
     * True while an existing message is being edited. sendTypedMessage then sends an edit instead
     * of a new message, and onPause drops the stored draft instead of saving the edit text.
     */
    public boolean hasPendingDraft;
    /**
     * When false, sendTypedMessage refuses typed text with a toast; attachments already queued
     * above that check still go out.
     */
    public boolean isContactActive = true;
    /**
     * Toggled by toggleActionSheet; true means the attachment strip is hidden.
     */
    public boolean emptyHintVisible = true;
    public int pendingCount;
    /**
     * Position in reminders of the reminder currently on the banner.
     */
    public int reminderIndex;
    /**
     * Last valid index in reminders, recomputed after each fetched reminder.
     */
    public int lastIndex;
    public String phoneNumber;
    public String originalMessage;
    public String contentField = "content";
    /**
     * Matched as a substring of a file's content type, so "image/png" or "image/jpeg" open the
     * image viewer in openMessageAt.
     */
    public String imageContentType = "image";
    public String videoKeyword = "video";
    /**
     * Message being replied to. Its id, sender, text and type go into the "reply" meta of the next
     * sent message, and clearReply nulls it.
     */
    public ChatMessageJDO pendingMessage;
    /**
     * Message being edited; it is used only together with hasPendingDraft, and cancelEdit clears
     * both.
     */
    public ChatMessageJDO pendingMessage2;
    /**
     * Message to forward. After the contact picker returns, onActivityResult sends it once per
     * chosen person.
     */
    public ChatMessageJDO selectedMessage;
    /**
     * Reminder on the banner and the target of the done button. It is still null when the adapter
     * is built in onCreate.
     */
    public ReminderJDO reminder;
    /**
     * Reminders fetched for this screen, kept unique by id in onReminderFetched.
     */
    public final ArrayList<ReminderJDO> reminders = new ArrayList<>();
    public final HashMap<String, String> mentionMap = new HashMap<>();
    public final ArrayList<String> attachmentPaths = new ArrayList<>();
    public final ArrayList<String> attachmentPaths2 = new ArrayList<>();
    /**
     * Copy of the attachments sent last. RetryUploadTask resends these URIs.
     */
    public final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Customer phone numbers shown by phoneNumberAdapter; it stays empty for non-customers.
     */
    public final ArrayList<String> selectedIds2 = new ArrayList<>();
    /**
     * Upload rows to retry, keyed by an int. RetryUploadTask copies and clears it before calling
     * uploadFiles.
     */
    public final LinkedHashMap<Integer, Map<String, Long>> failedUploads = new LinkedHashMap<>();
    /**
     * Accumulates every map of retried rows handed to uploadFiles; nothing is removed from it.
     */
    public final LinkedHashMap<Integer, Map<String, Long>> pendingUploads = new LinkedHashMap<>();

    public final NetworkUtils networkChecker = new NetworkUtils();
    public final CallDialogs toastHelper = null;
    /**
     * Sends messages (createChatMessage) and saves recents; it is built in onCreate with this
     * activity.
     */
    public ChatUtils contactHelper;
    public final EmoticonFormatter jsonHelper = new EmoticonFormatter();
    public DateHelper dateHelper;
    public LayoutBinding layoutBinding = new LayoutBinding();

    /**
     * The message list (chatRecycler). Its layout is reversed, so position 0, the newest message,
     * sits at the bottom.
     */
    public RecyclerView fileRecycler;
    public RecyclerView attachmentListView;
    public RecyclerView phoneNumberList;
    public ChatMessageAdapter messageAdapter;
    public PhoneNumberAdapter phoneNumberAdapter;
    public EditText messageInput;
    /**
     * Bound to the attach button. updateAttachments swaps its icon between attach and upload.
     */
    public ImageView callButton;
    public ImageView attachmentPreview;
    public ImageView attachmentPreview2;
    public TextView attachmentLabel;
    public TextView bannerText;
    public TextView replyHeaderText;
    public TextView reminderCountText;
    public TextView reminderText;
    public TextView titleView;
    public TextView typingView;
    public View reminderDoneButton;
    public View contentFrame;
    public View contentLayout3;
    public View bottomBarLayout;
    public View pendingLayout;
    /**
     * Last dialog opened by MessageOptionsListener, kept so other code of the activity can reach
     * it.
     */
    public Dialog bottomSheet;
    /**
     * Progress dialog created in LoadMessagesTask.onPreExecute and dismissed by finishLoading.
     */
    private Dialog loadingDialog;
    /**
     * The load currently running. It is cancelled before a new one starts, so an old result never
     * replaces a newer one.
     */
    private LoadMessagesTask loadTask;

    /** Holder for the views the reminder handlers reach through the layout. */
    public static final class LayoutBinding {
        public View reminderContainer;
    }

    /** Server-aligned clock: device time minus the stored "time_diff", as sent messages use. */
    public static final class DateHelper {
        private final SharedPreferences prefs;

        DateHelper(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Device time corrected by the stored offset. With a device time of 1,000,000 ms and a
         * time_diff of 2,000, the result is 998,000. With no stored offset the default 0 leaves
         * the device time unchanged.
         */
        public Long getCurrentTime() {
            return System.currentTimeMillis() - prefs.getLong("time_diff", 0);
        }
    }

    /**
     * Registered in onCreate for exactly the eight actions in the switch below, and unregistered
     * in onDestroy. LocalBroadcastManager calls it on the main thread, so the list and adapter can
     * be touched directly.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "chat_message":
                case "chat_message_local": {
                    // The message arrives as a Parcelable under the key "unread_chat_count".
                    // Messages of other conversations are ignored.
                    ChatMessageJDO message = (ChatMessageJDO) intent.getParcelableExtra("unread_chat_count");
                    if (message != null && conversationId.equals(message.getConversationId())) {
                        mergeMessage(message);
                    }
                    break;
                }
                case "delivery_status":
                case "deleted_status": {
                    String id = intent.getStringExtra("message_id");
                    // Status broadcasts carry only an id, so the stored row is read again to get
                    // its current status before it replaces the row on screen.
                    ChatMessageJDO stored = id == null ? null : new ChatMessageDao(context).findMessageById(id);
                    if (stored != null && conversationId.equals(stored.getConversationId())) {
                        mergeMessage(stored);
                    }
                    break;
                }
                case "typing_status": {
                    boolean typing = intent.getBooleanExtra("typing_status", false);
                    String source = intent.getStringExtra("typing_source");
                    // A typing_source extra is required. The indicator then changes if either the
                    // source or the "user_id" extra equals the chat entity's id.
                    if (entity != null && source != null && typingView != null
                            && (source.equals(entity.getID()) || entity.getID().equals(intent.getStringExtra("user_id")))) {
                        typingView.setVisibility(typing ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
                case "action_aw_file_upload_progress":
                case "reminder_complete":
                case "reminder_snooze": {
                    ChatMessageJDO message = (ChatMessageJDO) intent.getParcelableExtra("chat_message_jdo");
                    if (message != null && conversationId.equals(message.getConversationId())) {
                        mergeMessage(message);
                    }
                    // Upload progress only refreshes the row. Reminder completion or snooze also
                    // runs ReminderLoadTask with an empty id, which hides the banner when no
                    // reminders are left.
                    if (action.equals("action_aw_file_upload_progress")) {
                        break;
                    }
                    new ReminderLoadTask("", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;
        // The app's private preferences, named after the package. They hold the user's "id",
        // "first_name" and "time_diff".
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        dateHelper = new DateHelper(prefs);
        contactHelper = new ChatUtils(this);
        // Null when the screen was opened to start a new SMS; the branch below handles that.
        entity = getIntent().getParcelableExtra("entity");
        phoneNumber = getIntent().getStringExtra("phone_number");

        titleView = findViewById(R.id.chatTitle);
        typingView = findViewById(R.id.chatTyping);
        callButton = findViewById(R.id.chatAttachButton);
        fileRecycler = findViewById(R.id.chatRecycler);
        messageInput = findViewById(R.id.chatMessageInput);
        pendingLayout = findViewById(R.id.chatReplyLayout);
        bannerText = findViewById(R.id.chatReplyName);
        replyHeaderText = findViewById(R.id.chatReplyHeader);
        attachmentLabel = findViewById(R.id.chatReplyText);
        contentFrame = findViewById(R.id.chatReplyImageFrame);
        attachmentPreview = findViewById(R.id.chatReplyImage);
        attachmentPreview2 = findViewById(R.id.chatAttachmentPreview);
        attachmentListView = findViewById(R.id.chatAttachmentList);
        bottomBarLayout = findViewById(R.id.chatEditBar);
        contentLayout3 = findViewById(R.id.chatInputLayout);
        layoutBinding.reminderContainer = findViewById(R.id.chatReminderContainer);
        reminderCountText = findViewById(R.id.chatReminderCount);
        reminderText = findViewById(R.id.chatReminderText);
        reminderDoneButton = findViewById(R.id.chatReminderDone);
        phoneNumberList = findViewById(R.id.chatPhoneNumberList);

        if (entity == null) {
            // "new_sms" opens the screen without a recipient: pick one first.
            CallDialogs.showToast(this, "Choose a contact to message");
            startActivity(new Intent(this, ContactListActivity.class));
            // Finishing here keeps Back from returning to a chat with no recipient, and the return
            // skips all the setup that needs entity.
            finish();
            return;
        }
        // The signed-in user's id; it is "" if none is stored.
        String myId = prefs.getString("id", "");
        // One-to-one chats get an id derived from both user ids through conversationIdFor. Collabs
        // and customers use the entity's own id. The receiver's filters and every store query use
        // whichever id results.
        if (entity.getType() != EntityJDO.EntityType.COLLAB && entity.getUserType() != EntityJDO.ContactType.CUSTOMER) {
            conversationId = ChatUtils.conversationIdFor(myId, entity.getID());
        } else {
            conversationId = entity.getID();
        }
        titleView.setText(entity.getName());
        titleView.setOnClickListener(v -> openProfile());
        // Seeds the sender map so the other party's rows show a name before syncContactsIfNeeded
        // runs.
        entitiesBySenderId.put(entity.getID(), entity);
        // Restores text that onPause saved for this conversation.
        String draft = stringMap.get(conversationId);
        if (draft != null) {
            messageInput.setText(draft);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reversed so index 0 of the newest-first list draws at the bottom and scrollToPosition(0)
        // shows the latest message.
        layoutManager.setReverseLayout(true);
        fileRecycler.setLayoutManager(layoutManager);
        // The adapter shares chatMessages and entitiesBySenderId by reference, so later changes to
        // them show up after a notify.
        messageAdapter = new ChatMessageAdapter(this, reminder, entitiesBySenderId, chatMessages, null,
                0L, entity.getUserType(), "ChatActivity", new MultiCallbackListener(this, 0), this, this, this, null);
        fileRecycler.setAdapter(messageAdapter);
        // The scroll listener gets the conversation id as it is now; it is not told if the id
        // changes later.
        fileRecycler.addOnScrollListener(new ChatScrollListener(this, conversationId));

        // Customer numbers for SMS: a tap picks the number the messages go to.
        if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            selectedIds2.addAll(ChatUtils.getPhoneNumbers(entity.getContactMethods()));
            // Without a "phone_number" extra, the customer's first number is used.
            if (phoneNumber == null && !selectedIds2.isEmpty()) {
                phoneNumber = selectedIds2.get(0);
            }
        }
        // indexOf gives -1 for a null or unknown number, and Math.max turns that into 0. With
        // numbers [A, B], phone B selects 1; phone C highlights row 0 while phoneNumber stays C.
        phoneNumberAdapter = new PhoneNumberAdapter(Math.max(0, selectedIds2.indexOf(phoneNumber)), this, selectedIds2);
        phoneNumberList.setLayoutManager(new LinearLayoutManager(this));
        phoneNumberList.setAdapter(phoneNumberAdapter);
        // Rows are tap-only, through the gesture-based listener defined at the end of the class.
        addItemTapListener(phoneNumberList, new ListItemClickListener(this));

        // The image strip: attachmentPaths2 are the candidates, attachmentPaths the chosen ones.
        attachmentListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addItemTapListener(attachmentListView, new ImagePickerCallback(this));

        findViewById(R.id.chatBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.chatSendButton).setOnClickListener(v -> sendTypedMessage());
        callButton.setOnClickListener(v -> openFilePicker());
        findViewById(R.id.chatReplyClose).setOnClickListener(v -> clearReply());
        findViewById(R.id.chatEditCancel).setOnClickListener(v -> cancelEdit());
        findViewById(R.id.chatRegisterBanner).setOnClickListener(new ChatClickListener(this, 0));
        findViewById(R.id.chatRemindersButton).setOnClickListener(new ChatClickListener(this, 1));
        findViewById(R.id.chatRefresh).setOnClickListener(new ClickActionDispatcher(this, 2));
        // The button stays disabled while markAsDone runs; showReminderBanner enables it again
        // when the next reminder is shown.
        reminderDoneButton.setOnClickListener(v -> {
            if (reminder != null) {
                reminderDoneButton.setEnabled(false);
                ReminderHelper.Companion.getInstance(this).markAsDone(reminder);
            }
        });
        // Observed with this activity as lifecycle owner, so both observers stop when the screen
        // is destroyed.
        ReminderHelper.Companion.getInstance(this).getReminderLiveData().observe(this, new ReminderObserver(this));
        // Answers to fetchReminderId arrive here on the main thread.
        ReminderHelper.Companion.getInstance(this).getReminderJdoData().observe(this, this::onReminderFetched);

        IntentFilter filter = new IntentFilter();
        // Must list the same actions as the receiver's switch. A case added there without an entry
        // here is never delivered.
        for (String action : new String[]{"chat_message", "chat_message_local", "delivery_status", "deleted_status", "typing_status", "reminder_complete", "reminder_snooze", "action_aw_file_upload_progress"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter);

        broadcastRecentlyViewed(entity, null, getIntent().getStringExtra("source_activity"));
        String meetingLink = getIntent().getStringExtra("google_meeting_link");
        // Set after the draft restore, so a meeting link replaces any restored draft.
        if (meetingLink != null && !meetingLink.isEmpty()) {
            messageInput.setText(meetingLink);
        }
        if (getIntent().getBooleanExtra("need_early_access", false)) {
            startActivityForResult(new Intent(this, RequestEarlyAccess.class), RequestEarlyAccess.defaultCode);
        }
        restartConversationTask();
        // The extra's key is "remainder_id". A missing id becomes "", which makes the task only
        // hide an empty banner.
        new ReminderLoadTask(getIntent().getStringExtra("remainder_id") == null ? "" : getIntent().getStringExtra("remainder_id"), false)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops broadcasts from touching views after destruction. The dialog
        // is dismissed so its window does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        finishLoading(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (messageInput != null && conversationId != null) {
            String text = messageInput.getText().toString();
            // A blank draft, for example "   ", or edit text left open in edit mode, removes the
            // entry instead of saving it.
            if (text.trim().isEmpty() || hasPendingDraft) {
                stringMap.remove(conversationId);
            } else {
                stringMap.put(conversationId, text);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The profile chose a phone number. It is always stored, but the picker highlight moves
        // only if the number is in selectedIds2.
        if (requestCode == REQUEST_PROFILE && data.hasExtra("phone_number")) {
            phoneNumber = data.getStringExtra("phone_number");
            int index = selectedIds2.indexOf(phoneNumber);
            if (index >= 0) {
                phoneNumberAdapter.setSelectedPosition(index);
                phoneNumberAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_PROFILE && data.getBundleExtra("bundle_detail") != null) {
            // The collab as its info screen left it (members added, or the user left).
            entity = data.getBundleExtra("bundle_detail").getParcelable("entity_jdo");
            titleView.setText(entity.getName());
        } else if (requestCode == REQUEST_PROFILE + 1 && selectedMessage != null && data.getBundleExtra("bundle_detail") != null) {
            // Each chosen person gets selectedMessage as a new message. Receivers outside this
            // conversation produce a "Message forwarded" toast each.
            for (Object receiver : (ArrayList<?>) data.getBundleExtra("bundle_detail").getSerializable("selected_user_list")) {
                addMessageToList(this, selectedMessage, false, selectedMessage.getType(), (EntityJDO) receiver, null);
            }
        } else if (requestCode == REQUEST_PICK_FILES) {
            ArrayList<String> uris = new ArrayList<>();
            // A multi-select result comes in ClipData and a single pick in getData, so both are
            // read.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri().toString());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData().toString());
            }
            for (String uri : uris) {
                // Skips URIs already listed, so picking the same file twice adds one thumbnail.
                if (!attachmentPaths2.contains(uri)) {
                    attachmentPaths2.add(uri);
                }
            }
            attachmentListView.setVisibility(attachmentPaths2.isEmpty() ? View.GONE : View.VISIBLE);
            updateAttachments();
        }
    }

    // ---- sending ----

    private void sendTypedMessage() {
        String text = messageInput.getText().toString().trim();
        // Chosen attachments are uploaded first, whether or not text was typed. selectedIds keeps
        // a copy for retries, and the upload gets its own list so the clears below do not affect
        // it.
        if (!attachmentPaths.isEmpty()) {
            selectedIds.clear();
            selectedIds.addAll(attachmentPaths);
            uploadFiles(new LinkedHashMap<>(), new ArrayList<>(attachmentPaths), "");
            attachmentPaths.clear();
            attachmentPaths2.clear();
            updateAttachments();
            showAttachmentPreview(this);
        }
        // With blank text, only the attachment upload above happens.
        if (text.isEmpty()) {
            return;
        }
        if (!isContactActive) {
            CallDialogs.showToast(this, "You are not part of this team");
            return;
        }
        if (hasPendingDraft && pendingMessage2 != null) {
            // An edit keeps the message id and sends the new text as an "edit" meta.
            try {
                // Builds {"edit":{"id":<edited message id>}} as the meta of the message that
                // carries the new text.
                JSONObject meta = new JSONObject().put("edit", new JSONObject().put("id", pendingMessage2.getMessageID()));
                // The edit travels as a message of its own; only the edited one stays in the store.
                new ChatMessageDao(this).deleteMessage(contactHelper.createChatMessage(this, text, entity, pendingMessage2.getType(), meta, null, null).getMessageID());
                // Updates the local copy, then saves it and redraws its row through
                // UpdateMessagesTask.
                pendingMessage2.setMessage(text);
                new UpdateMessagesTask(java.util.Collections.singletonList(pendingMessage2), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the edit failed, so the screen always leaves edit mode.
            cancelEdit();
            messageInput.setText("");
            return;
        }
        JSONObject meta = null;
        // Builds {"reply":{"id","senderId","message","type"}} from the message being replied to; a
        // JSON failure sends the message without a reply.
        if (pendingMessage != null) {
            try {
                meta = new JSONObject().put("reply", new JSONObject()
                        .put("id", pendingMessage.getMessageID())
                        .put("senderId", pendingMessage.getSenderId())
                        .put("message", pendingMessage.getMessage())
                        .put("type", pendingMessage.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Customers get "sms" to the selected phoneNumber; everyone else gets "chat".
        String type = entity.getUserType() == EntityJDO.ContactType.CUSTOMER ? "sms" : "chat";
        ChatMessageJDO sent = contactHelper.createChatMessage(this, text, entity, type, meta, phoneNumber, null);
        messageInput.setText("");
        stringMap.remove(conversationId);
        clearReply();
        // The new message has a new id, so it is inserted at the top and the list scrolls to it.
        mergeMessage(sent);
    }

    /** Sends a message to a receiver and shows it when it belongs to this conversation. */
    public static void addMessageToList(ChatActivity a, ChatMessageJDO message, boolean quiet, String type, EntityJDO receiver, Object meta) {
        // Only a JSONObject meta is passed on; any other meta object is dropped.
        ChatMessageJDO sent = a.contactHelper.createChatMessage(a, message.getMessage(), receiver, type,
                meta instanceof JSONObject ? (JSONObject) meta : null, a.phoneNumber, null);
        // quiet sends without touching the list or showing a toast.
        if (!quiet) {
            if (a.conversationId.equals(sent.getConversationId())) {
                // A resend replaces the failed copy.
                int old = a.messages.indexOf(message);
                if (old >= 0) {
                    new ChatMessageDao(a).deleteMessage(message.getMessageID());
                    a.messages.remove(old);
                    a.messageAdapter.notifyItemRemoved(old);
                }
                a.mergeMessage(sent);
            } else {
                CallDialogs.showToast(a, "Message forwarded");
            }
        }
    }

    /** Puts a message in the list by id (replacing an older copy) or at the top. */
    void mergeMessage(ChatMessageJDO message) {
        // Linear scan by id. A known id, such as a status update, replaces the row in place with
        // no scrolling. A new id goes to index 0, the list scrolls to it, and the empty
        // placeholder is hidden.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageID().equals(message.getMessageID())) {
                messages.set(i, message);
                messageAdapter.notifyItemChanged(i);
                return;
            }
        }
        messages.add(0, message);
        messageAdapter.notifyItemInserted(0);
        fileRecycler.scrollToPosition(0);
        findViewById(R.id.chatEmpty).setVisibility(View.GONE);
    }

    /**
     * Entry point for other classes; same behaviour as mergeMessage.
     */
    public void refreshMessage(ChatMessageJDO message) {
        mergeMessage(message);
    }

    private void clearReply() {
        pendingMessage = null;
        pendingLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the selection highlight from the edited row, hides the edit bar and resets the input
     * background to transparent (0).
     */
    private void cancelEdit() {
        hasPendingDraft = false;
        if (pendingMessage2 != null) {
            pendingMessage2.setSelected(false);
            int index = messages.indexOf(pendingMessage2);
            if (index >= 0) {
                messageAdapter.notifyItemChanged(index);
            }
        }
        pendingMessage2 = null;
        originalMessage = null;
        bottomBarLayout.setVisibility(View.GONE);
        contentLayout3.setBackgroundColor(0);
    }

    private void openFilePicker() {
        // Any MIME type, with multiple selection allowed; the result comes back under
        // REQUEST_PICK_FILES.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Attach"), REQUEST_PICK_FILES);
    }

    private void openProfile() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entity);
        bundle.putString("source_activity", "ChatActivity");
        if (entity.getType() == EntityJDO.EntityType.COLLAB) {
            // A collab's title opens the collab's info, as a member's when the user is one.
            bundle.putBoolean("part_of_collab", entity.getLinkedContacts().contains(prefs.getString("id", "")));
            startActivityForResult(new Intent(this, CollabInfoActivity.class).putExtra("bundle_detail", bundle), REQUEST_PROFILE);
            return;
        }
        startActivityForResult(new Intent(this, ViewProfileActivity.class).putExtra("bundle_detail", bundle), REQUEST_PROFILE);
    }

    /** Uploads files through FileUploaderService; failed holds the rows retried by this upload. */
    public void uploadFiles(Map<Integer, Map<String, Long>> failed, List<String> uris, String path) {
        // Nothing is started for an empty list.
        if (uris.isEmpty()) {
            return;
        }
        // Files always go to the one entity of this chat.
        ArrayList<EntityJDO> receivers = new ArrayList<>();
        receivers.add(entity);
        Intent intent = new Intent(this, FileUploaderService.class);
        intent.putStringArrayListExtra("file_uris", new ArrayList<>(uris));
        intent.putExtra("is_aw_file", "uploading_aw_file");
        intent.putExtra("is_customer", entity.getUserType() == EntityJDO.ContactType.CUSTOMER);
        intent.putExtra("file_upload_type", AccessLevel.PRIVATE);
        intent.putParcelableArrayListExtra("user_entities", receivers);
        intent.putExtra("sender_name", prefs.getString("first_name", ""));
        // Rows being retried are sent to the service as Gson JSON, together with an empty
        // fileUploadData list.
        if (!failed.isEmpty()) {
            intent.putExtra("TempMessageJDOMapGson", new Gson().toJson(failed));
            intent.putExtra("fileUploadData", new ArrayList<>());
        }
        pendingUploads.putAll(failed);
        startService(intent);
    }

    public boolean isValidUpload(Uri uri) {
        // Customers get SMS/MMS: images up to 5 MB.
        String size = ChatUtils.getFileSize(this, uri);
        // Both conditions must hold: an image MIME type and a size within the 5.0 limit of
        // ChatUtils.isWithinSizeLimit. A small video fails on type.
        return ChatUtils.isImageMime(ChatUtils.getMimeType(this, uri)) && ChatUtils.isWithinSizeLimit(size, 5.0);
    }

    public void updateAttachments() {
        // A fresh adapter is set on each call instead of a notify, so every thumbnail is rebound.
        attachmentListView.setAdapter(new AttachmentStripAdapter());
        callButton.setImageResource(attachmentPaths.isEmpty() ? R.drawable.ic_attachment_gray_24dp : R.drawable.ic_upload_24dp);
    }

    /** Thumbnails of attachmentPaths2; a chosen one is drawn at full opacity. */
    final class AttachmentStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each thumbnail is a 64 dp square, center-cropped.
            int size = ChatUtils.dpToPx(64);
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String path = attachmentPaths2.get(position);
            com.bumptech.glide.Glide.with(ChatActivity.this).load(path).into((ImageView) holder.itemView);
            // Candidates not yet chosen are drawn at half opacity.
            holder.itemView.setAlpha(attachmentPaths.contains(path) ? 1f : 0.5f);
        }

        @Override
        public int getItemCount() {
            return attachmentPaths2.size();
        }
    }

    public void toggleActionSheet() {
        // Each call flips the strip between shown and hidden.
        emptyHintVisible = !emptyHintVisible;
        attachmentListView.setVisibility(emptyHintVisible ? View.GONE : View.VISIBLE);
    }

    public static void showAttachmentPreview(ChatActivity a) {
        a.attachmentPreview2.setVisibility(a.attachmentPaths.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static void removeAttachmentAt(ChatActivity a, int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < a.attachmentPaths.size()) {
            a.attachmentPaths.remove(position);
            a.updateAttachments();
            showAttachmentPreview(a);
        }
    }

    public void shareFileList(ArrayList files) {
        Intent intent = new Intent(this, ContactChooserActivity.class);
        // Only the first file is passed on; an empty list sends "".
        intent.putExtra("file_url", files.isEmpty() ? "" : String.valueOf(files.get(0)));
        intent.putExtra("user_id", prefs.getString("id", ""));
        startActivity(intent);
    }

    // ---- loading ----

    public void restartConversationTask() {
        if (loadTask != null) {
            // cancel(true) keeps the old task's onPostExecute from running, so its result cannot
            // overwrite the new load.
            loadTask.cancel(true);
        }
        finishLoading(this);
        loadTask = new LoadMessagesTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchMessages(String id) {
        // A tap on a message link: scroll to it when loaded, else reload the conversation.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageID().equals(id)) {
                fileRecycler.scrollToPosition(i);
                return;
            }
        }
        restartConversationTask();
    }

    public int[] getVisibleItemRange() {
        LinearLayoutManager lm = (LinearLayoutManager) fileRecycler.getLayoutManager();
        // Adapter positions of the first and last visible rows; in the reversed layout the first
        // is the newest visible message.
        return new int[]{lm.findFirstVisibleItemPosition(), lm.findLastVisibleItemPosition()};
    }

    /** Marks the visible messages from others as read, and tells the sender. */
    public static void collectUnreadMessages(ChatActivity a, int first, int last) {
        String myId = a.prefs.getString("id", "");
        ArrayList<ChatMessageJDO> changed = new ArrayList<>();
        // Also stops at the list's end; for the range 0..4 on a three-row list it checks 0..2.
        for (int i = first; i <= last && i < a.messages.size(); i++) {
            ChatMessageJDO m = a.messages.get(i);
            // Messages whose sender is not the user and whose status is not "read" (in any letter
            // case) are changed. A null sender counts as someone else.
            if (!myId.equalsIgnoreCase(m.getSenderId()) && !"read".equalsIgnoreCase(m.getDeliveryStatus())) {
                m.setDeliveryStatus("read");
                changed.add(m);
            }
        }
        if (!changed.isEmpty()) {
            // One background save for all changed rows, which also redraws them.
            a.new UpdateMessagesTask(changed, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Fetches sender entities not yet known, so rows show names and photos. */
    public void syncContactsIfNeeded() {
        VoiceStorage contactDao = new VoiceStorage(this);
        boolean added = false;
        for (ChatMessageJDO m : messages) {
            String sender = m.getSenderId();
            // Only senders found in the local contact store are added; unknown ones stay missing
            // and are looked up again on the next call.
            if (sender != null && !entitiesBySenderId.containsKey(sender)) {
                EntityJDO e = contactDao.getEntity(sender);
                if (e != null) {
                    entitiesBySenderId.put(sender, e);
                    added = true;
                }
            }
        }
        if (added) {
            // One full redraw, only when at least one sender was added.
            messageAdapter.notifyDataSetChanged();
        }
    }

    public static Context getHostContext(ChatActivity a) {
        return a.context;
    }

    public static void setLoading(ChatActivity a, boolean loading) {
        a.loadingMore = loading;
    }

    public static void resetState(ChatActivity a) {
        a.hasMessages = true;
        a.messageAdapter.notifyDataSetChanged();
    }

    public static void cancelPending(ChatActivity a) {
        if (a.loadTask != null) {
            a.loadTask.cancel(true);
            // Nulling the field keeps restartConversationTask from cancelling the same task a
            // second time.
            a.loadTask = null;
        }
    }

    public static void finishLoading(ChatActivity a) {
        // Safe to call when no dialog was ever created or it is already closed.
        if (a.loadingDialog != null && a.loadingDialog.isShowing()) {
            a.loadingDialog.dismiss();
        }
    }

    public static void refreshItemAt(ChatActivity a, int position) {
        a.messageAdapter.notifyItemChanged(position);
    }

    public static FileTransferMessageJDO toFileTransfer(ChatActivity a, ChatMessageJDO message) {
        try {
            // A file message's body is JSON. If parsing fails, an object with empty content type
            // and name is returned, so callers can call contains on it. In openMessageAt, "" does
            // not contain "image", so the options sheet opens instead.
            JSONObject json = new JSONObject(message.getMessage());
            return ChatUtils.parseFileTransfer(message.getMessageID(), json);
        } catch (Exception e) {
            e.printStackTrace();
            FileTransferMessageJDO empty = new FileTransferMessageJDO();
            empty.setFileContentType("");
            empty.setFileName("");
            return empty;
        }
    }

    /** Loads the newest page of the conversation from the local store. */
    final class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessageJDO>> {
        final ChatActivity activity;

        LoadMessagesTask(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The spinner shows only when the list is empty, as on the first load; a reload keeps
            // the current rows visible.
            loadingDialog = new Dialog(activity);
            loadingDialog.setContentView(new android.widget.ProgressBar(activity));
            loadingDialog.setOnCancelListener(new ChatDialogCancelListener(activity));
            if (messages.isEmpty()) {
                loadingDialog.show();
            }
        }

        @Override
        protected ArrayList<ChatMessageJDO> doInBackground(Void... voids) {
            return new ChatMessageDao(activity).getConversationMessages(conversationId);
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMessageJDO> result) {
            finishLoading(activity);
            // The list is cleared and rebuilt in reverse. Store order [m1, m2, m3] becomes [m3,
            // m2, m1].
            messages.clear();
            // The store returns oldest first; the list shows newest first.
            for (int i = result.size() - 1; i >= 0; i--) {
                messages.add(result.get(i));
            }
            hasMessages = !messages.isEmpty();
            findViewById(R.id.chatEmpty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            messageAdapter.notifyDataSetChanged();
            // Posted to the main looper so the scroll restore runs after this layout pass.
            new Handler(Looper.getMainLooper()).post(new ScrollRestoreTask(this));
        }
    }

    /** Loads messages older than `before` from the local store. */
    final class LoadOlderMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessageJDO>> {
        private final String id;
        private final Long before;
        private final Long now;
        private final boolean reset;

        LoadOlderMessagesTask(String id, Long before, Long now, boolean reset) {
            this.id = id;
            this.before = before;
            this.now = now;
            this.reset = reset;
        }

        @Override
        protected ArrayList<ChatMessageJDO> doInBackground(Void... voids) {
            return new ChatMessageDao(context).getMessagesBefore(id, before);
        }

        @Override
        protected void onPostExecute(ArrayList<ChatMessageJDO> older) {
            if (reset) {
                messages.clear();
            }
            // Older rows are appended after the current ones, which the reversed layout draws
            // above them. With 20 rows shown and 20 older ones loaded, positions 20 to 39 are
            // inserted.
            int start = messages.size();
            // Newest first, to continue the list downwards.
            for (int i = older.size() - 1; i >= 0; i--) {
                messages.add(older.get(i));
            }
            // An empty page marks the start of the history.
            hasMessages = !older.isEmpty();
            messageAdapter.notifyItemRangeInserted(start, older.size());
            setLoading(ChatActivity.this, false);
            loadingMore = false;
        }
    }

    /** Reloads the conversation (the refresh control). */
    final class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // No work off the main thread; the task only delays the reload to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            restartConversationTask();
        }
    }

    /** Saves changed messages, then redraws their rows. */
    final class UpdateMessagesTask extends AsyncTask<Void, Void, Void> {
        private final List<ChatMessageJDO> changed;
        private final Runnable after;

        UpdateMessagesTask(List<ChatMessageJDO> changed, Runnable after) {
            this.changed = changed;
            this.after = after;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Saved off the main thread; rows are redrawn afterwards only if they are still in the
            // list.
            new ChatMessageDao(context).saveMessages(changed);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            for (ChatMessageJDO m : changed) {
                int index = messages.indexOf(m);
                if (index >= 0) {
                    messageAdapter.notifyItemChanged(index);
                }
            }
            // The optional follow-up runs on the main thread after the redraw.
            if (after != null) {
                after.run();
            }
        }
    }

    /** Retries every failed upload with the rows they belong to. */
    final class RetryUploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (!failedUploads.isEmpty()) {
                // Copied and cleared before the upload, so failures reported during it start a new
                // set. The URIs are the last ones sent (selectedIds).
                LinkedHashMap<Integer, Map<String, Long>> retry = new LinkedHashMap<>(failedUploads);
                failedUploads.clear();
                uploadFiles(retry, new ArrayList<>(selectedIds), "");
            }
        }
    }

    /** Deletes a message for everyone: the delete is sent as a "delete" meta, then stored. */
    final class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
        private final ChatMessageJDO message;

        DeleteMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Sends {"delete":{"id":<message id>}}, removes that delete message from the
                // store, then marks the target "deleted". The row leaves the list only if
                // updateStatus returns true and the row is still present.
                JSONObject meta = new JSONObject().put("delete", new JSONObject().put("id", message.getMessageID()));
                new ChatMessageDao(context).deleteMessage(contactHelper.createChatMessage(context, "", entity, message.getType(), meta, null, null).getMessageID());
                return new ChatMessageDao(context).updateStatus(message.getMessageID(), "deleted");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            int index = messages.indexOf(message);
            if (Boolean.TRUE.equals(done) && index >= 0) {
                messages.remove(index);
                messageAdapter.notifyItemRemoved(index);
            }
        }
    }

    /** Option 5 of the message sheet: pins or unpins the message. */
    final class MessageActionTask extends AsyncTask<Void, Void, Void> {
        private final ChatMessageJDO message;

        MessageActionTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sends {"pin":{"id","pinned"}} with pinned set to the opposite of the current
                // state. The flag is then flipped and saved, so the toast below reads the new
                // state.
                JSONObject meta = new JSONObject().put("pin", new JSONObject().put("id", message.getMessageID()).put("pinned", !message.isPinnedMessage()));
                new ChatMessageDao(context).deleteMessage(contactHelper.createChatMessage(context, "", entity, message.getType(), meta, null, null).getMessageID());
                message.setPinnedMessage(!message.isPinnedMessage());
                new ChatMessageDao(context).saveMessages(java.util.Collections.singletonList(message));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            int index = messages.indexOf(message);
            if (index >= 0) {
                messageAdapter.notifyItemChanged(index);
            }
            CallDialogs.showToast(context, message.isPinnedMessage() ? "Message pinned" : "Message unpinned");
        }
    }

    /** Copies a message's text to the clipboard. */
    final class CopyChatMessageTask extends AsyncTask<Void, Void, String> {
        private final ChatMessageJDO message;

        CopyChatMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String text = message.getMessage();
            // Text containing "<" is treated as holding mention markup. Its "copied_string" is
            // used when present, otherwise the raw text.
            if (text != null && text.contains("<")) {
                JSONObject json = EmoticonFormatter.extractMentionsFromText(text);
                if (json != null) {
                    text = json.optString("copied_string", text);
                }
            }
            return text;
        }

        @Override
        protected void onPostExecute(String text) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
            CallDialogs.showToast(context, "Copied");
        }
    }

    // ---- reminders ----

    /**
     * Fetches one reminder by id through ReminderHelper; the answer arrives in onReminderFetched.
     * An empty id only clears the banner when no reminder is left.
     */
    final class ReminderLoadTask extends AsyncTask<Void, Void, Void> {
        private final String reminderId;
        private final boolean openSheet;

        ReminderLoadTask(String reminderId, boolean openSheet) {
            this.reminderId = reminderId;
            this.openSheet = openSheet;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // No background work; the fetch is started from onPostExecute on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (reminderId == null || reminderId.trim().isEmpty()) {
                if (reminders.isEmpty()) {
                    layoutBinding.reminderContainer.setVisibility(View.GONE);
                }
                return;
            }
            // Tells onReminderFetched whether to open the list once this reminder arrives.
            openSheetOnLoad = openSheet;
            ReminderHelper.Companion.getInstance(context).fetchReminderId(reminderId);
        }
    }

    /**
     * Set just before a fetch and cleared the first time a reminder arrives, so the list opens at
     * most once per request.
     */
    private boolean openSheetOnLoad;

    private void onReminderFetched(com.dalsanix.anywhereworks.data_model.ReminderJDO fetched) {
        if (fetched == null) {
            return;
        }
        // Converted to this package's ReminderJDO for the given entity before its id is compared.
        ReminderJDO r = ReminderHelper.Companion.convertReminder(fetched, entity);
        int index = -1;
        // Reminders are kept unique by id. With [r1, r2], fetching r2 again keeps index 1;
        // fetching r3 appends it at index 2, and lastIndex becomes 2.
        for (int i = 0; i < reminders.size(); i++) {
            if (reminders.get(i).getId().equals(r.getId())) {
                index = i;
            }
        }
        if (index < 0) {
            reminders.add(r);
            index = reminders.size() - 1;
        }
        lastIndex = reminders.size() - 1;
        applyReminderToMessage(r);
        showReminderBanner(this, r, index);
        if (openSheetOnLoad) {
            openSheetOnLoad = false;
            showRemindersDialog(this);
        }
    }

    public static void showReminderBanner(ChatActivity a, ReminderJDO r, int index) {
        a.reminder = r;
        a.reminderIndex = index;
        a.layoutBinding.reminderContainer.setVisibility(View.VISIBLE);
        // The count is the total number of reminders held, not the position of this one.
        a.reminderCountText.setText(String.valueOf(a.reminders.size()));
        // A null or empty note shows "Reminder".
        a.reminderText.setText(r.getNote() == null || r.getNote().isEmpty() ? "Reminder" : r.getNote());
        a.reminderDoneButton.setEnabled(true);
    }

    /**
     * The reminder sheet (DateTimeFragment, opened from the message options and the reminder
     * list) hands its result text back here; a non-blank text is shown to the user.
     */
    @Override
    public void onResponse(String response) {
        if (response != null && !response.trim().isEmpty()) {
            CallDialogs.showToast(this, response);
        }
    }

    public static void resetReminder(ChatActivity a) {
        a.reminder = null;
        a.reminderDoneButton.setEnabled(false);
    }

    public static void showRemindersDialog(ChatActivity a) {
        // The sheet gets a copy, so later fetches do not change the list it shows.
        new ReminderBottomSheet(a, new ArrayList<>(a.reminders), a.entity).show(a.getSupportFragmentManager(), "reminders");
    }

    /** Marks the reminder's message row, so it draws with the reminder icon. */
    public void applyReminderToMessage(ReminderJDO r) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessageJDO m = messages.get(i);
            // Every row whose id equals the reminder's target is flagged and redrawn.
            if (m.getMessageID().equals(reminderMessageId(r))) {
                m.setReminderMessage(true);
                messageAdapter.notifyItemChanged(i);
            }
        }
    }

    /** The id of the message a reminder was set on: meta.ref.typeId. */
    static String reminderMessageId(ReminderJDO r) {
        // For meta {"ref":{"typeId":"m42"}} this gives "m42". A missing ref or meta gives "". A
        // ref without typeId gives the string "null".
        Object ref = r.getMeta() == null ? null : r.getMeta().get("ref");
        return ref instanceof Map ? String.valueOf(((Map) ref).get("typeId")) : "";
    }

    public String getReminderId(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        try {
            // Reads {"reminder":{"id":...}} from the row's meta. A bad or missing meta gives null;
            // a reminder object without an id gives "", which onItemAction ignores.
            JSONObject meta = new JSONObject(messages.get(position).getMessageMeta());
            return meta.has("reminder") ? meta.getJSONObject("reminder").optString("id") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows or hides the customer number picker. */
    public static void toggleReminderSheet(ChatActivity a) {
        // Flips the visibility of the phone number list.
        a.phoneNumberList.setVisibility(a.phoneNumberList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    // ---- adapter callbacks ----

    private FileUploadCallback uploadCallback;

    /** The retry icon of an upload row. */
    public void retryUpload(int position) {
        uploadCallback().onRetry(position);
    }

    /** The cancel icon of an upload row. */
    public void cancelUpload(int position) {
        uploadCallback().onCancel(position);
    }

    private FileUploadCallback uploadCallback() {
        // Created lazily once, so retry and cancel share the same callback.
        if (uploadCallback == null) {
            uploadCallback = new FileUploadCallback(this);
        }
        return uploadCallback;
    }

    public void onItemAction(int position) {
        // The reminder button of a reminder row.
        String id = getReminderId(position);
        if (id != null && !id.isEmpty()) {
            // The true flag opens the reminder list as soon as the fetched reminder arrives.
            new ReminderLoadTask(id, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** A tap on a file's preview opens an image in the viewer; a long press on a text, the message's options. */
    public void openMessageAt(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        ChatMessageJDO message = messages.get(position);
        // Only "file-transfer" messages with an image content type open the viewer. Any other
        // message, including non-image files, opens the options sheet.
        FileTransferMessageJDO file = "file-transfer".equals(message.getType()) ? toFileTransfer(this, message) : null;
        if (file != null && file.getFileContentType().contains(imageContentType)) {
            startActivity(new Intent(this, ImageDetailActivity.class).putExtra("file_jdo", file)
                    .putExtra("file_url", file.getFileLink()).putExtra("thumbnail_url", file.getThumbnail())
                    .putExtra("file_download_link", file.getDownloadLink()).putExtra("file_name", file.getFileName())
                    .putExtra("file_type", message.getType()).putExtra("image_details", message.getMessage())
                    .putExtra("user_id", prefs.getString("id", "")));
            return;
        }
        MessageOptionsSheet sheet = new MessageOptionsSheet();
        sheet.setListener(new MessageActionListener(this));
        sheet.showFor(messages.get(position), getSupportFragmentManager());
    }

    /** The status icon of an own message: a failed one can be sent again or deleted. */
    public void onMessageStatusClick(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        ChatMessageJDO message = messages.get(position);
        // Only messages whose status is "failed" or "pending" (in any letter case) get the resend
        // or delete dialog.
        if ("failed".equalsIgnoreCase(message.getDeliveryStatus()) || "pending".equalsIgnoreCase(message.getDeliveryStatus())) {
            new MessageOptionsListener(this).show(message, position);
        }
    }

    /** The options dialog of a message that did not go out. */
    public static final class MessageOptionsListener {
        public final ChatActivity chatActivity;

        MessageOptionsListener(ChatActivity chatActivity) {
            this.chatActivity = chatActivity;
        }

        void show(ChatMessageJDO message, int position) {
            Dialog dialog = new Dialog(chatActivity);
            LinearLayout list = new LinearLayout(chatActivity);
            list.setOrientation(LinearLayout.VERTICAL);
            // 16 dp padding on both rows of this two-row dialog.
            int pad = ChatUtils.dpToPx(16);
            TextView resend = new TextView(chatActivity);
            resend.setText("Send again");
            resend.setPadding(pad, pad, pad, pad);
            resend.setOnClickListener(new ChatMessageClickListener(this, message));
            TextView delete = new TextView(chatActivity);
            delete.setText("Delete");
            delete.setPadding(pad, pad, pad, pad);
            delete.setOnClickListener(new MessageDeleteClickListener(this, message, position));
            list.addView(resend);
            list.addView(delete);
            dialog.setContentView(list);
            chatActivity.bottomSheet = dialog;
            dialog.show();
        }
    }

    public static void openEntityDetail(ChatActivity a, int position) {
        // The position counts through the map's insertion order; index 0 is the chat's own entity,
        // added in onCreate. Out-of-range positions do nothing.
        ArrayList<EntityJDO> people = new ArrayList<>(a.entitiesBySenderId.values());
        if (position >= 0 && position < people.size()) {
            ContactCardSheet sheet = new ContactCardSheet();
            sheet.setListener(new app.listeners.ChatAttachmentListener(a));
            sheet.showFor(people.get(position), a.getSupportFragmentManager());
        }
    }

    /** The actions of the contact card: 4 opens a chat with the person, others the profile. */
    public static void handleChatAction(ChatActivity a, int action, EntityJDO contact) {
        if (action == 4) {
            // Action 4 on the person this chat is already with does nothing instead of opening a
            // second copy.
            if (a.entity != null && contact.getID().equals(a.entity.getID())) {
                return;
            }
            a.startActivity(new Intent(a, ChatActivity.class).putExtra("entity", contact));
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_jdo", contact);
            bundle.putString("source_activity", "ChatActivity");
            a.startActivity(new Intent(a, ViewProfileActivity.class).putExtra("bundle_detail", bundle));
        }
    }

    /** Picks the people to forward selectedMessage to (onActivityResult sends it to each). */
    public static void openContactPicker(ChatActivity a) {
        Bundle bundle = new Bundle();
        // The picker starts with no one selected; its result returns under REQUEST_PROFILE + 1.
        bundle.putParcelableArrayList("selected_user_list", new ArrayList<EntityJDO>());
        a.startActivityForResult(new Intent(a, ContactListActivity.class).putExtra("bundle_detail", bundle), REQUEST_PROFILE + 1);
    }

    /** Reloads the collab's members into entitiesBySenderId. */
    public static void refreshPeerList(ChatActivity a) {
        new Thread(() -> {
            try {
                // Only collabs are refetched, on a new thread because the request goes to the
                // network. Only a.entity and the title change; entitiesBySenderId is left as it
                // is.
                if (a.entity.getType() == EntityJDO.EntityType.COLLAB) {
                    EntityJDO fresh = ApiRequests.fetchStream(a, a.entity.getID());
                    if (fresh != null) {
                        a.runOnUiThread(() -> {
                            a.entity = fresh;
                            a.titleView.setText(fresh.getName());
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static void applyText(ChatActivity a, String text) {
        a.messageInput.setText(text);
        // Puts the cursor at the end; for "hi" the selection is 2.
        a.messageInput.setSelection(text.length());
    }

    /** Tells the recents lists that this conversation was opened. */
    public void broadcastRecentlyViewed(EntityJDO e, Object extra, String source) {
        if (e == null) {
            return;
        }
        // Saved to recents first, then announced as the local broadcast "recently_viewed_entity".
        // The source extra is added only when non-empty.
        contactHelper.saveRecentEntity(e);
        Intent intent = new Intent("recently_viewed_entity");
        intent.putExtra("entity", e);
        if (!TextUtils.isEmpty(source)) {
            intent.putExtra("source_activity", source);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Turns a tap on a row into the listener's onItemClick(position, view). */
    private void addItemTapListener(RecyclerView list, recycler.ItemActionListener listener) {
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true only on a completed single tap lets the detector tell taps apart
                // from scrolls and long presses.
                return true;
            }
        });
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // Every event is fed to the detector, but the listener fires only for a tap over a
                // row. Returning false keeps scrolling and the row's own touch handling working.
                // The adapter position can be -1 for a row that is being removed.
                if (child != null && detector.onTouchEvent(e)) {
                    listener.onItemClick(rv.getChildAdapterPosition(child), child);
                }
                return false;
            }
        });
    }
}
