/*
 * Binds a chat conversation's messages to RecyclerView rows. getItemViewType turns each message's
 * type string into one of nine codes, and for otherwise plain messages it also reads the JSON
 * meta. onCreateViewHolder inflates one layout and holder per code, and onBindViewHolder hands the
 * message and its position to that holder's bind. Each holder's bind first calls
 * BaseMessageHolder.bind, which sets the day header and the isNewDay flag that the subclasses read
 * for margins and sender grouping. All holders share the adapter's date and time formatters, its
 * preferences and entityMap, a sender cache that rows fill from the contact database and
 * WebSocketManager.userEntities as they bind.
 */
package app.adapter;

import android.graphics.Typeface;
import android.text.Spanned;
import android.util.TypedValue;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.PreviewDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import app.cache.WebSocketManager;
import app.callbacks.ChatActionListener;
import app.callbacks.ChatEventListener;
import app.callbacks.ChatStateListener;
import app.listener.ChatStore;
import app.callbacks.RetryListener;
import app.imagerequest.GlideRequestListener;
import com.bumptech.glide.request.RequestOptions;
import app.imagetarget.ImageTarget;
import app.imagetransition.ImageTransition;
import app.interaction.CollabParser;
import app.listeners.MultiCallbackListener;
import app.textutil.HtmlDecoder;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, stored by reference in the constructor. getItemCount, the bind methods
     * and the click handlers index into it directly, so a change the caller makes to it shows up
     * on the next bind. For rows to match, the caller has to notify the adapter of the change.
     */
    List<ChatMessageJDO> messages;
    Activity activity;
    /**
     * Sender cache keyed by entity id. It is the LinkedHashMap given to the constructor. senderOf,
     * FeedCommentHolder, QuoteFeedHolder and addEntities put entries into it while rows bind.
     * CallMessageHolder reads the first key in insertion order as the call peer on the user's own
     * call rows, so the order of entries matters.
     */
    Map<String, EntityJDO> entityMap;
    AdapterListener listener;
    ChatStateListener stateListener;
    String currentScreen;
    ChatEventListener eventListener;
    RetryListener retryListener;
    /**
     * Read from the "id" preference in every onCreateViewHolder call and empty until the first
     * holder is made. Bind methods compare sender ids against it to tell own messages from others,
     * mostly ignoring case, and some of them trim the sender id first.
     */
    String currentUserId;
    ChatActionListener actionListener;
    SharedPreferences prefs;
    private EmoticonFormatter formatter;
    /**
     * The pattern "d MMM yyyy" serves both as the visible header text and as the day-equality key:
     * two messages count as the same day when their formatted strings are equal. The month name
     * follows the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Comes from the constructor's j argument. BaseMessageHolder.bind shows the item separator
     * only on a message whose dateAdded equals this value to the millisecond.
     */
    private long lastDateMillis;
    private TimeUtils timeUtils;
    private VoiceStorage contactDatabase;
    private PreviewDao chatDatabase;
    private EntityJDO.ContactType contactType;
    private NetworkUtils networkUtils;
    /**
     * Adapter-wide and written by showAD on every reply render. It holds the sender of the reply
     * that was rendered last, whichever row that was.
     */
    EntityJDO currentEntity = null;
    private ChatUtils chatUtils;
    private ChatStore chatStore;
    ReminderJDO reminder;
    /**
     * userPhotoId and userFirstName are filled from preferences each time a FeedCommentHolder is
     * constructed. Only FeedCommentHolder.bind reads them, for the user's own rows.
     */
    private String userPhotoId;
    private String userFirstName;
    private EmoticonFormatter emoticonFormatter = new EmoticonFormatter();

    /**
     * Arguments are positional: j becomes lastDateMillis, and str becomes currentScreen, which the
     * profile click handlers compare with "ViewProfileActivity". Listeners are stored as given.
     * Click handlers later cast them to ChatActivity or MultiCallbackListener, and a cast fails at
     * click time unless the object passed in has that class. Both date formats use the default
     * locale.
     */
    public ChatMessageAdapter(Activity activity2, ReminderJDO reminderJDO, LinkedHashMap linkedHashMap, ArrayList arrayList, ChatStore chatStore2, long j, EntityJDO.ContactType contactType2, String str, MultiCallbackListener multiCallbackListener, RetryListener retryListener2, ChatEventListener chatEventListener, ChatActionListener chatActionListener, ChatStateListener chatStateListener) {
        this.activity = activity2;
        this.entityMap = linkedHashMap;
        this.messages = arrayList;
        this.reminder = reminderJDO;
        this.chatUtils = new ChatUtils();
        this.formatter = new EmoticonFormatter();
        this.timeUtils = new TimeUtils(activity2);
        this.chatStore = chatStore2;
        this.stateListener = chatStateListener;
        this.lastDateMillis = j;
        // "h:mm a" gives, for example, "3:05 pm" in a locale with lowercase markers. Every bind
        // site chains replace("am","AM").replace("pm","PM"), so that text shows as "3:05 PM".
        this.timeFormat = new SimpleDateFormat("h:mm a");
        this.dateFormat = new SimpleDateFormat("d MMM yyyy");
        this.chatDatabase = new PreviewDao(activity2);
        this.contactDatabase = new VoiceStorage(activity2);
        this.contactType = contactType2;
        this.currentScreen = str;
        this.listener = multiCallbackListener;
        this.retryListener = retryListener2;
        this.eventListener = chatEventListener;
        this.actionListener = chatActionListener;
        // Shared preferences read throughout: "id", "first_name", "photo_id", and the
        // "is_reminder_enabled" and "is_fhir" flags that decide whether a reminder button appears.
        this.prefs = new PreferenceStore(activity2).getPreferences();
        this.networkUtils = new NetworkUtils();
    }

    /**
     * Case-insensitive membership test over thirteen call, invite, group and stream event types.
     * The adapter argument is not read. The file, multi-file and text holders use it so that a
     * message right after one of these events is not grouped under that event's sender and shows
     * its own name and avatar.
     */
    static boolean isSystemMessage(ChatMessageAdapter chatMessageAdapter, String str) {
        return str.equalsIgnoreCase("video_disconnected") || str.equalsIgnoreCase("video_busy") || str.equalsIgnoreCase("invite-accept") || str.equalsIgnoreCase("guest-invite") || str.equalsIgnoreCase("group-change") || str.equalsIgnoreCase("add-group") || str.equalsIgnoreCase("add-group-member") || str.equalsIgnoreCase("remove-group-member") || str.equalsIgnoreCase("group-name-change") || str.equalsIgnoreCase("group-desc-change") || str.equalsIgnoreCase("leave-group") || str.equalsIgnoreCase("join_group") || str.equalsIgnoreCase("delete_stream");
    }

    /**
     * Builds the sender label. A first name that is non-null, not blank and not "Unknown" is
     * returned with a trailing space. If that name is a phone number, it is normalized through
     * ChatUtils, and the spaced raw name is the fallback if that throws. Without a usable first
     * name, the primary phone from the contact methods is returned. "unKnown" is returned when the
     * list is empty or reading it throws. Example: first name "Ann" returns "Ann ".
     */
    static String displayName(ChatMessageAdapter chatMessageAdapter, EntityJDO entityJDO) {
        String str;
        if (entityJDO.getFirstName() != null && !entityJDO.getFirstName().trim().equalsIgnoreCase("") && !entityJDO.getFirstName().trim().equalsIgnoreCase("Unknown")) {
            str = entityJDO.getFirstName() + " ";
        }
        else {
            str = "";
        }
        if (!str.equals("")) {
            // trim removes the appended space before the phone test, so a numeric first name is
            // tested without it.
            if (ChatUtils.isPhoneNumber(str.trim())) {
                try {
                    return ChatUtils.normalizePhone(chatMessageAdapter.activity, str.trim());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return str;
                }
            }
            return str;
        }
        try {
            // A null contact method list throws inside the try block and falls through to
            // "unKnown", the same as an empty list.
            if (entityJDO.getContactMethods().size() != 0) {
                List<ContactMethod> contactMethods = entityJDO.getContactMethods();
                return ChatUtils.getPrimaryPhoneNumber(chatMessageAdapter.activity, contactMethods);
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        return "unKnown";
    }

    /**
     * The sender is looked up in entityMap first and falls back to the contact database. A sender
     * found in neither gets a placeholder "Anonymous" entity with the sender id. The entity is
     * cached under its own id, not under the sender id, so later lookups by sender id hit the
     * cache only when the two ids match.
     */
    EntityJDO senderOf(ChatMessageJDO chatMessageJDO) {
        EntityJDO entityJDO = entityMap.get(chatMessageJDO.getSenderId());
        if (entityJDO == null) {
            // The contact database is queried only on a cache miss. Whatever comes back, including
            // the placeholder below, is put into entityMap, so later binds for the same id skip
            // the database.
            entityJDO = contactDatabase.getContactEntity(chatMessageJDO.getSenderId());
            if (entityJDO == null) {
                // The profile click handlers compare the first name with "Anonymous" to decide
                // whether to open a profile, so tapping this placeholder does nothing.
                entityJDO = new EntityJDO();
                entityJDO.setFirstName("Anonymous");
                entityJDO.setID(chatMessageJDO.getSenderId());
            }
            entityMap.put(entityJDO.getID(), entityJDO);
        }
        return entityJDO;
    }

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    /**
     * Codes are checked in this order: 2 file-transfer, 9 multi-file-transfer, 3 aw_link, 6
     * quote-feed, and 4 for video_disconnected or video_busy, all ignoring case. Then come
     * case-sensitive 7 feed_comment and 8 reminder. Next is 5 for a cwa_note_mention meta type or
     * an inbound meta. Everything else is 1. onCreateViewHolder must build a holder for every code
     * returned here.
     */
    @Override
    public final int getItemViewType(int i) {
        ChatMessageJDO message = this.messages.get(i);
        boolean isInbound = false;
        if (message != null) {
            // The meta is parsed only to set isInbound. Malformed JSON is printed and counts as
            // not inbound. Only the presence of the key is tested: a meta of
            // {"meta":{"inbound":false}} still counts as inbound.
            try {
                if (message.getMessageMeta() != null) {
                    JSONObject jSONObject = new JSONObject(message.getMessageMeta());
                    if (jSONObject.has("meta")) {
                        isInbound = jSONObject.getJSONObject("meta").has("inbound");
                    }
                }
            }
            catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
        }
        if (message.getType().equalsIgnoreCase("file-transfer")) {
            return 2;
        }
        if (message.getType().equalsIgnoreCase("multi-file-transfer")) {
            return 9;
        }
        if (message.getType().equalsIgnoreCase("aw_link")) {
            return 3;
        }
        if (message.getType().equalsIgnoreCase("quote-feed")) {
            return 6;
        }
        if (!message.getType().equalsIgnoreCase("video_disconnected") && !message.getType().equalsIgnoreCase("video_busy")) {
            if (message.getType().equals("feed_comment")) {
                return 7;
            }
            if (message.getType().equals("reminder")) {
                return 8;
            }
            // A mention needs a non-empty meta and the exact meta type. It is tested before the
            // inbound flag, and both cases go to the feed-comment layout.
            if (message.getMessageMeta() != null && !"".equals(message.getMessageMeta()) && message.getMessageMetaType() != null && message.getMessageMetaType().equals("cwa_note_mention")) {
                return 5;
            }
            if (message.getMessageMeta() != null && isInbound) {
                return 5;
            }
            // Everything left lands here: chat, sms, link, ext-app-chat, location, unknown and the
            // group events. TextMessageHolder's own switch then decides which sections of its
            // layout to show.
            return 1;
        }
        // Reached only for video_disconnected or video_busy (either case). Both share the call
        // layout with aw_link.
        return 4;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BaseMessageHolder baseMessageHolder = (BaseMessageHolder) viewHolder;
        System.currentTimeMillis();
        baseMessageHolder.bind(this.messages.get(i), i);
        System.currentTimeMillis();
        baseMessageHolder.getItemViewType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentUserId = new PreferenceStore(activity).getPreferences().getString("id", "");
        BaseMessageHolder baseMessageHolder;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_text, parent, false);
                baseMessageHolder = new TextMessageHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_file, parent, false);
                baseMessageHolder = new FileMessageHolder(view);
                break;
            case 3:
            case 4:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_call, parent, false);
                baseMessageHolder = new CallMessageHolder(view);
                break;
            case 5:
            case 7:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_feed_comment, parent, false);
                baseMessageHolder = new FeedCommentHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_quote_feed, parent, false);
                baseMessageHolder = new QuoteFeedHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_reminder, parent, false);
                baseMessageHolder = new ReminderHolder(view);
                break;
            case 9:
                view = LayoutInflater.from(this.activity).inflate(R.layout.chat_message_multi_file, parent, false);
                baseMessageHolder = new MultiFileHolder(view);
                break;
            default:
                baseMessageHolder = null;
                break;
        }
        return baseMessageHolder;
    }

    /**
     * Callback for leaving the chat. The profile click handlers call finishChat through a cast of
     * the stored listener to MultiCallbackListener.
     */
    public interface AdapterListener {
        void finishChat();
    }

    /**
     * State shared by all rows: the day header view, the separator view and isNewDay. bind resets
     * isNewDay and computes it again on every call, so a subclass must call super.bind before
     * reading it, as every holder here does.
     */
    abstract class BaseMessageHolder extends RecyclerView.ViewHolder {
        boolean isNewDay = false;
        private LatoTextView previousHeaderDate;
        private final View itemSeparator;

        /**
         * Every layout that onCreateViewHolder inflates needs previous_header_date and
         * item_separator, because bind calls methods on both with no null check.
         */
        BaseMessageHolder(View view) {
            super(view);
            this.previousHeaderDate = view.findViewById(R.id.previous_header_date);
            this.itemSeparator = view.findViewById(R.id.item_separator);
        }

        ChatMessageAdapter getAdapter() {
            return ChatMessageAdapter.this;
        }

        /**
         * The header depends only on the previous list element. Position 0 never gets one, and a
         * header appears only when the formatted dates of this message and the previous one
         * differ.
         */
        void bind(ChatMessageJDO chatMessageJDO, int i) {
            int previousIndex = i - 1;
            ChatMessageJDO chatMessageJDO2;
            if (previousIndex >= 0) {
                chatMessageJDO2 = ChatMessageAdapter.this.messages.get(previousIndex);
            }
            else {
                chatMessageJDO2 = null;
            }
            // Header and flag are reset before any early return, so a recycled holder never keeps
            // the header of a row it showed earlier.
            this.previousHeaderDate.setVisibility(View.GONE);
            this.isNewDay = false;
            // Exact millisecond match with lastDateMillis. A message one millisecond away gets no
            // separator.
            if (chatMessageJDO.getDateAdded() == ChatMessageAdapter.this.lastDateMillis) {
                this.itemSeparator.setVisibility(View.VISIBLE);
            }
            else {
                this.itemSeparator.setVisibility(View.GONE);
            }
            if (i <= 0 || chatMessageJDO2 == null) {
                return;
            }
            // Comparing "d MMM yyyy" strings compares calendar days in the default time zone:
            // 23:59 and 00:01 on the next day give different strings, and the later message gets a
            // header.
            if (!ChatMessageAdapter.this.dateFormat.format(Long.valueOf(chatMessageJDO.getDateAdded())).equalsIgnoreCase(ChatMessageAdapter.this.dateFormat.format(Long.valueOf(chatMessageJDO2.getDateAdded())))) {
                this.previousHeaderDate.setVisibility(View.VISIBLE);
                this.isNewDay = true;
                // calendar is set to the current server time with fields 11, 12 and 13
                // (Calendar.HOUR_OF_DAY, MINUTE, SECOND) set to zero, which makes it today's
                // midnight. calendar2 keeps the current server time, so "Today" covers midnight up
                // to now.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(ChatMessageAdapter.this.timeUtils.getServerTime().longValue()));
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(new Date(ChatMessageAdapter.this.timeUtils.getServerTime().longValue()));
                // Yesterday's window starts 86,400,000 ms (24 hours) before today's midnight M and
                // ends just before M. Example: a message stamped M minus 3 hours falls in [M−24h,
                // M) and is labelled "Yesterday".
                long timeInMillis = calendar.getTimeInMillis() - 86400000L;
                // A message stamped later than the current server time fails both windows and
                // shows its formatted date instead.
                if (chatMessageJDO.getDateAdded() >= calendar.getTimeInMillis() && chatMessageJDO.getDateAdded() <= calendar2.getTimeInMillis()) {
                    this.previousHeaderDate.setText("Today");
                    return;
                }
                if (chatMessageJDO.getDateAdded() >= timeInMillis && chatMessageJDO.getDateAdded() < calendar.getTimeInMillis()) {
                    this.previousHeaderDate.setText("Yesterday");
                    return;
                }
                this.previousHeaderDate.setText(ChatMessageAdapter.this.dateFormat.format(Long.valueOf(chatMessageJDO.getDateAdded())));
                return;
            }
            this.previousHeaderDate.setVisibility(View.GONE);
        }
    }

    /**
     * Renders call rows. video_disconnected shows an ended call with the peer's avatar. video_busy
     * shows busy or missed wording. aw_link shows the link, up to four attendee avatars and a join
     * action. The attendee list and joining go through ChatActivity by casting eventListener.
     */
    final class CallMessageHolder extends BaseMessageHolder {
        AvatarView avatar;
        AppCompatImageView statusIcon;
        AppCompatImageView directionIcon;
        LatoTextView titleText;
        LatoTextView statusText;
        LatoTextView lastText;
        RelativeLayout moreInviteeLayout;
        AppCompatImageView inviteeAvatar1;
        AppCompatImageView inviteeAvatar2;
        AppCompatImageView inviteeAvatar3;
        AppCompatImageView inviteeAvatar4;
        LatoTextView joinText;
        LatoTextView moreInvitees;

        CallMessageHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.call_avatar);
            this.statusIcon = view.findViewById(R.id.call_status_icon);
            this.directionIcon = view.findViewById(R.id.call_direction_icon);
            this.titleText = view.findViewById(R.id.call_title_text);
            this.statusText = view.findViewById(R.id.call_status_text);
            this.lastText = view.findViewById(R.id.last_time_text);
            this.moreInviteeLayout = view.findViewById(R.id.more_invitee_layout);
            this.inviteeAvatar1 = view.findViewById(R.id.invitee_avatar1);
            this.inviteeAvatar2 = view.findViewById(R.id.invitee_avatar2);
            this.inviteeAvatar3 = view.findViewById(R.id.invitee_avatar3);
            this.inviteeAvatar4 = view.findViewById(R.id.invitee_avatar4);
            LatoTextView inviteeLabel = view.findViewById(R.id.invitee_label);
            this.joinText = view.findViewById(R.id.join_text);
            this.moreInvitees = view.findViewById(R.id.more_invitees);
        }

        /**
         * Maps slot 1 to 4 to inviteeAvatar1 to 4 and makes that slot visible as it returns it.
         * Any other number returns null and changes nothing. bind fills the slots from the highest
         * number downwards.
         */
        private AppCompatImageView getAvatarView(int i) {
            if (i == 1) {
                AppCompatImageView appCompatImageView = this.inviteeAvatar1;
                appCompatImageView.setVisibility(View.VISIBLE);
                return appCompatImageView;
            }
            if (i == 2) {
                AppCompatImageView appCompatImageView2 = this.inviteeAvatar2;
                appCompatImageView2.setVisibility(View.VISIBLE);
                return appCompatImageView2;
            }
            if (i != 3) {
                if (i != 4) {
                    return null;
                }
                AppCompatImageView appCompatImageView3 = this.inviteeAvatar4;
                appCompatImageView3.setVisibility(View.VISIBLE);
                return appCompatImageView3;
            }
            AppCompatImageView appCompatImageView4 = this.inviteeAvatar3;
            appCompatImageView4.setVisibility(View.VISIBLE);
            return appCompatImageView4;
        }

        /**
         * Loads the photo circle-cropped with the avatar placeholder while it loads. The only
         * callers already skip entities without a usable photo before they claim a slot.
         */
        private void loadAvatar(EntityJDO entityJDO, AppCompatImageView appCompatImageView) {
            if (entityJDO.getPhotoID() == null || entityJDO.getPhotoID().trim().equalsIgnoreCase("null")) {
                return;
            }
            Glide.with(ChatMessageAdapter.this.activity).load(entityJDO.getPhotoID()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_placeholder)).into(appCompatImageView);
        }

        @Override
        final void bind(final ChatMessageJDO chatMessageJDO, int i) {
            JSONArray jSONArray;
            super.bind(chatMessageJDO, i);
            String message = chatMessageJDO.getMessage();
            // Comes from the cache only. When the user is the sender, the first entityMap entry is
            // used instead, so the row shows the entity inserted first. The map must then be
            // non-empty, since iterator().next() throws on an empty map.
            EntityJDO entityJDO = ChatMessageAdapter.this.entityMap.get(chatMessageJDO.getSenderId());
            if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(ChatMessageAdapter.this.currentUserId)) {
                String firstKey = ChatMessageAdapter.this.entityMap.keySet().iterator().next();
                entityJDO = ChatMessageAdapter.this.entityMap.get(firstKey);
            }
            // All four slots start hidden on every bind. getAvatarView makes a slot visible when
            // it fills it.
            this.inviteeAvatar1.setVisibility(View.GONE);
            this.inviteeAvatar2.setVisibility(View.GONE);
            this.inviteeAvatar3.setVisibility(View.GONE);
            this.inviteeAvatar4.setVisibility(View.GONE);
            if (chatMessageJDO.getType().equalsIgnoreCase("video_disconnected")) {
                this.statusText.setTextColor(ContextCompat.getColor(ChatMessageAdapter.this.activity, R.color.text_primary_dark));
                this.statusIcon.setImageResource(R.drawable.ic_video_call_ended);
                this.moreInviteeLayout.setVisibility(View.GONE);
                this.joinText.setVisibility(View.GONE);
                this.titleText.setText("Call ended");
                // Outgoing or answered icon, chosen by whether the trimmed sender id equals the
                // current user's id, ignoring case.
                if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(ChatMessageAdapter.this.currentUserId)) {
                    this.directionIcon.setImageResource(R.drawable.ic_call_outgoing);
                }
                else {
                    this.directionIcon.setImageResource(R.drawable.ic_call_answered);
                }
                this.statusText.setText(message);
                if (entityJDO != null) {
                    // A photo id of the literal string "null" counts as missing and loads the
                    // placeholder drawable. Without an entity, the avatar is left as it was.
                    if (entityJDO.getPhotoID() != null && !"null".equals(entityJDO.getPhotoID())) {
                        Glide.with(ChatMessageAdapter.this.activity).load(entityJDO.getPhotoID()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_placeholder)).into(this.avatar);
                    }
                    else {
                        Glide.with(ChatMessageAdapter.this.activity).load(ChatMessageAdapter.this.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_placeholder)).into(this.avatar);
                    }
                }
            }
            else if (chatMessageJDO.getType().equalsIgnoreCase("aw_link")) {
                this.moreInviteeLayout.setVisibility(View.VISIBLE);
                this.statusIcon.setImageResource(R.drawable.ic_video_link);
                this.statusText.setTextColor(ContextCompat.getColor(ChatMessageAdapter.this.activity, R.color.text_primary_dark));
                this.avatar.setVisibility(View.GONE);
                this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                this.directionIcon.setImageResource(R.drawable.ic_call_answered);
                this.joinText.setVisibility(View.VISIBLE);
                try {
                    // The meta must be JSON. A parse failure is reported through SentryReporting
                    // and printed, and the link text for this bind is not set, although the title
                    // below is still set.
                    JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessageMeta());
                    String link = chatMessageJDO.getMessage().toLowerCase().replace("https://", "");
                    this.statusText.setText(link);
                    if (jSONObject.has("attended_participants") && (jSONArray = jSONObject.getJSONArray("attended_participants")) != null && jSONArray.length() > 0) {
                        int length = jSONArray.length();
                        // i2 is the next slot to fill. It starts at the smaller of the attendee
                        // count and 4 and goes down by one for each avatar placed. Example: 2
                        // attendees with photos fill slot 2 and then slot 1. With 6 attendees,
                        // filling starts at slot 4.
                        int i2 = length >= 4 ? 4 : length;
                        // The loop covers all attendees but breaks once i2 reaches 0. An attendee
                        // without a usable photo, or with an entity that could not be found, takes
                        // no slot, so a later attendee can still use it.
                        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i3);
                            if (jSONObject2 != null && jSONObject2.has("id")) {
                                EntityJDO entityJDO2 = ChatMessageAdapter.this.entityMap.get(jSONObject2.getString("id"));
                                if (entityJDO2 == null) {
                                    // Lookup order is entityMap, then the
                                    // WebSocketManager.userEntities map. Nothing found here is
                                    // cached.
                                    entityJDO2 = WebSocketManager.userEntities.get(jSONObject2.getString("id"));
                                }
                                if (jSONObject2.getString("id").trim().equalsIgnoreCase(ChatMessageAdapter.this.currentUserId.trim())) {
                                    if (entityJDO2 == null) {
                                        // Only the current user gets a fallback entity, built from
                                        // preferences by loadCurrentUser.
                                        entityJDO2 = ChatMessageAdapter.this.chatUtils.loadCurrentUser(ChatMessageAdapter.this.prefs);
                                    }
                                    if (entityJDO2.getPhotoID() != null && !entityJDO2.getPhotoID().trim().equalsIgnoreCase("null")) {
                                        AppCompatImageView avatarView = getAvatarView(i2);
                                        i2--;
                                        if (avatarView != null) {
                                            loadAvatar(entityJDO2, avatarView);
                                        }
                                    }
                                }
                                else if (entityJDO2 != null && entityJDO2.getPhotoID() != null && !entityJDO2.getPhotoID().trim().equalsIgnoreCase("null")) {
                                    AppCompatImageView avatarView2 = getAvatarView(i2);
                                    i2--;
                                    if (avatarView2 != null) {
                                        loadAvatar(entityJDO2, avatarView2);
                                    }
                                }
                            }
                            if (i2 <= 0) {
                                break;
                            }
                        }
                        // The "+N" label counts every attendee beyond four, whether or not they
                        // had photos: 7 attendees give "+3". Four or fewer give a bare "+".
                        if (length > 4) {
                            this.moreInvitees.setText("+" + (length - 4));
                        }
                        else {
                            this.moreInvitees.setText("+");
                        }
                    }
                }
                catch (JSONException e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                this.titleText.setText("Call ended");
            }
            else if (chatMessageJDO.getType().equalsIgnoreCase("video_busy")) {
                this.statusText.setText(message);
                this.statusText.setText("Call back");
                this.statusText.setTextColor(ContextCompat.getColor(ChatMessageAdapter.this.activity, R.color.search_highlight_name));
                this.directionIcon.setImageResource(R.drawable.ic_call_back);
                if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(ChatMessageAdapter.this.currentUserId)) {
                    this.statusIcon.setImageResource(R.drawable.ic_video_call_ended);
                    this.titleText.setText("Call busy");
                }
                else {
                    this.statusIcon.setImageResource(R.drawable.ic_video_call_missed);
                    this.titleText.setText("Missed call");
                }
            }
            this.lastText.setText(ChatMessageAdapter.this.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
            // Click time builds the attendee list from the message captured at bind time, not from
            // the current adapter position. Each id is looked up in entityMap, then in
            // userEntities, and, only for the current user's id, built from preferences. Ids that
            // are not found are dropped. The list goes to ChatActivity.shareFileList, so
            // eventListener must be a ChatActivity.
            this.moreInviteeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList arrayList = new ArrayList<>();
                        JSONObject jSONObject3 = new JSONObject(chatMessageJDO.getMessageMeta());
                        if (jSONObject3.has("attended_participants")) {
                            jSONObject3.toString();
                            JSONArray jSONArray2 = jSONObject3.getJSONArray("attended_participants");
                            for (int i4 = 0; i4 < jSONArray2.length(); i4++) {
                                JSONObject jSONObject4 = jSONArray2.getJSONObject(i4);
                                if (jSONObject4 != null && jSONObject4.has("id")) {
                                    EntityJDO entityJDO3 = getAdapter().entityMap.get(jSONObject4.getString("id"));
                                    if (entityJDO3 != null) {
                                        arrayList.add(entityJDO3);
                                    }
                                    else {
                                        EntityJDO entityJDO4 = WebSocketManager.userEntities.get(jSONObject4.getString("id"));
                                        if (entityJDO4 != null) {
                                            arrayList.add(entityJDO4);
                                        }
                                        else if (jSONObject4.getString("id").equalsIgnoreCase(getAdapter().currentUserId)) {
                                            arrayList.add(getAdapter().chatUtils.loadCurrentUser(getAdapter().prefs));
                                        }
                                    }
                                }
                            }
                            ((ChatActivity) getAdapter().eventListener).shareFileList(arrayList);
                        }
                    }
                    catch (JSONException e2) {
                        SentryReporting.SentryEventBuilder.reportException(e2);
                        e2.printStackTrace();
                    }
                }
            });
            // Needs a network connection, otherwise a toast is shown. The message is read again at
            // the current adapter position, so the click acts on what the row holds now, not on
            // the message from bind time.
            this.joinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatMessageAdapter chatMessageAdapter = getAdapter();
                    if (NetworkUtils.isNetworkConnected(chatMessageAdapter.activity)) {
                        String str = "";
                        // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the
                        // holder is not bound to a position. The message lookup is then skipped
                        // and str stays empty.
                        if (getAdapterPosition() >= 0) {
                            ChatMessageJDO chatMessageJDO = chatMessageAdapter.messages.get(getAdapterPosition());
                            if (!(chatMessageJDO == null || chatMessageJDO.getMessageMeta() == null || chatMessageJDO.getMessageMeta().trim().equalsIgnoreCase(""))) {
                                try {
                                    JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessageMeta());
                                    if (jSONObject.has("conversationId")) {
                                        str = jSONObject.getString("conversationId");
                                    }
                                }
                                catch (JSONException e) {
                                    SentryReporting.SentryEventBuilder.reportException(e);
                                    e.printStackTrace();
                                    str = "";
                                }
                            }
                        }
                        // Only a conversationId that is not blank reaches
                        // ChatActivity.fetchMessages. A missing key, a blank meta or bad JSON
                        // leave str empty, and the click does nothing.
                        if (!str.trim().equalsIgnoreCase("")) {
                            ((ChatActivity) chatMessageAdapter.eventListener).fetchMessages(str);
                        }
                        return;
                    }
                    CallDialogs.showToast(chatMessageAdapter.activity, "There is no internet connection");
                }
            });
        }

        final ChatMessageAdapter getAdapter() {
            return ChatMessageAdapter.this;
        }
    }

    /**
     * Shows feed comments (code 7), and note mentions and inbound-meta messages (code 5). Each row
     * has a header sentence, the comment text, the sender's avatar and a "View in Feeds" or "View
     * Message" action, and may have a pinned style.
     */
    final class FeedCommentHolder extends BaseMessageHolder {
        AvatarView avatar;
        LatoTextView lastText;
        LatoTextView headerText;
        LatoTextView commentText;
        LatoTextView viewMessageText;
        RelativeLayout pinnedMessage;
        LinearLayout messageLayout;
        RelativeLayout viewFeedLayout;

        /**
         * Each construction refreshes the adapter-wide userPhotoId and userFirstName from
         * preferences. bind reads them for the user's own rows, so changes to these preferences
         * show only in holders created after the change.
         */
        FeedCommentHolder(View view) {
            super(view);
            ChatMessageAdapter.this.userPhotoId = ChatMessageAdapter.this.prefs.getString("photo_id", "");
            ChatMessageAdapter.this.userFirstName = ChatMessageAdapter.this.prefs.getString("first_name", "");
            this.avatar = view.findViewById(R.id.comment_avatar);
            this.lastText = view.findViewById(R.id.last_time_text);
            this.headerText = view.findViewById(R.id.header_text);
            this.commentText = view.findViewById(R.id.comment_text);
            this.viewMessageText = view.findViewById(R.id.view_comment_text);
            this.pinnedMessage = view.findViewById(R.id.pinned_message);
            this.messageLayout = view.findViewById(R.id.comment_message_layout);
            this.viewFeedLayout = view.findViewById(R.id.view_feed_layout);
        }

        @Override
        final void bind(final ChatMessageJDO chatMessageJDO, int i) {
            super.bind(chatMessageJDO, i);
            String str = chatMessageJDO.getMessage();
            // The same exact, case-sensitive test as in getItemViewType. Code 5 rows have other
            // types and take the "View Message" path.
            boolean equals = chatMessageJDO.getType().equals("feed_comment");
            this.viewMessageText.setText(equals ? "View in Feeds" : "View Message");
            try {
                if (equals && chatMessageJDO.getMessageMeta() != null) {
                    // For feed comments the text is the content of the first entry in
                    // feed.comments inside the meta. If any level is missing, the JSON error is
                    // printed and str keeps the raw message read above.
                    str = new JSONObject(chatMessageJDO.getMessageMeta()).getJSONObject("feed").getJSONArray("comments").getJSONObject(0).getString("content");
                }
                else {
                    str = chatMessageJDO.getMessage();
                    if (chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat")) {
                        // An ext-app-chat body is JSON with the text in its msg field. Without
                        // msg, the error is printed and the raw body is kept.
                        str = new JSONObject(chatMessageJDO.getMessage()).getString("msg");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            this.lastText.setText(chatMessageAdapter.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
            this.commentText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, str, null));
            // The user's own rows use the photo_id preference, unless it is null or the string
            // "null". A numeric first name shows '#' as the initial. Otherwise charAt(0) is used,
            // which needs a non-empty first_name preference. The color comes from
            // randomAvatarColor on every bind.
            if (chatMessageJDO.getSenderId().equalsIgnoreCase(chatMessageAdapter.currentUserId)) {
                if (chatMessageAdapter.userPhotoId != null && !"null".equals(chatMessageAdapter.userPhotoId)) {
                    Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.userPhotoId).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_placeholder)).into(this.avatar);
                }
                else if (ChatUtils.isNumeric(chatMessageAdapter.userFirstName)) {
                    this.avatar.setInitialAndColor('#', ChatUtils.randomAvatarColor(chatMessageAdapter.activity));
                }
                else {
                    this.avatar.setInitialAndColor(chatMessageAdapter.userFirstName.charAt(0), ChatUtils.randomAvatarColor(chatMessageAdapter.activity));
                }
            }
            else {
                // Other senders are looked up in entityMap, then userEntities, then the contact
                // database. Any hit is cached under the sender id. If nothing is found, the avatar
                // shows '#'.
                EntityJDO entityJDO = chatMessageAdapter.entityMap.get(chatMessageJDO.getSenderId());
                if (entityJDO == null) {
                    entityJDO = WebSocketManager.userEntities.get(chatMessageJDO.getSenderId());
                    if (entityJDO == null) {
                        entityJDO = chatMessageAdapter.contactDatabase.getEntity(chatMessageJDO.getSenderId());
                    }
                    if (entityJDO != null) {
                        chatMessageAdapter.entityMap.put(chatMessageJDO.getSenderId(), entityJDO);
                    }
                }
                if (entityJDO != null) {
                    // Here a blank photo id, not the string "null", selects the placeholder
                    // drawable.
                    if (entityJDO.getPhotoID() != null && !entityJDO.getPhotoID().trim().equalsIgnoreCase("")) {
                        Glide.with(chatMessageAdapter.activity).load(entityJDO.getPhotoID()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_placeholder)).into(this.avatar);
                    }
                    else {
                        Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                    }
                }
                else {
                    this.avatar.setInitialAndColor('#', ChatUtils.randomAvatarColor(chatMessageAdapter.activity));
                }
            }
            boolean isOwnMessage = chatMessageJDO.getSenderId().equals(chatMessageAdapter.currentUserId);
            String sharedText = "Shared a message with you";
            if (isOwnMessage) {
                // Header names are read straight from entityMap: the receiver for your own feed
                // comments, the sender for others. The id used must be cached, because
                // getFirstName is called on the result. Non-feed rows always read "Shared a
                // message with you".
                this.headerText.setText(equals ? "You commented on " + chatMessageAdapter.entityMap.get(chatMessageJDO.getReceiverID()).getFirstName() + "'s Feed" : sharedText);
            }
            else {
                this.headerText.setText(equals ? chatMessageAdapter.entityMap.get(chatMessageJDO.getSenderId()).getFirstName() + " commented on your feed" : sharedText);
            }
            // Pinned rows show the pinned marker and background. The action row gets 3 dp top and
            // bottom margins only when no day header is shown, and its bottom margin is then set
            // to 20 dp, which replaces the 3 dp just set.
            if (chatMessageJDO.isPinnedMessage()) {
                if (!this.isNewDay) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.viewFeedLayout.getLayoutParams();
                    layoutParams.topMargin = ChatUtils.dpToPx(3);
                    layoutParams.bottomMargin = ChatUtils.dpToPx(3);
                    this.viewFeedLayout.setLayoutParams(layoutParams);
                }
                this.pinnedMessage.setVisibility(View.VISIBLE);
                this.messageLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.viewFeedLayout.getLayoutParams();
                layoutParams2.bottomMargin = ChatUtils.dpToPx(20);
                this.viewFeedLayout.setLayoutParams(layoutParams2);
            }
            else {
                this.pinnedMessage.setVisibility(View.GONE);
                this.messageLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
            }
            // The click handler gets the feed flag and the message from this bind, so it acts on
            // that message even if the list changes later.
            this.viewMessageText.setOnClickListener(new ChatMessageClickListener(this, equals, chatMessageJDO));
        }
    }

    /**
     * Renders a single file-transfer row: a sender header, an own-message delivery icon, and
     * either a file card (type icon, name, size) or an image preview with an upload overlay for
     * pending or failed uploads. File data comes from the message's FileTransferMessageJDO when
     * there is one. Otherwise it comes from the HTML-decoded JSON body.
     */
    public final class FileMessageHolder extends BaseMessageHolder {
        LatoTextView senderName;
        LatoTextView lastText;
        LatoTextView filename;
        LatoTextView size;
        ImageView statusIcon;
        LatoTextView deleteText;
        RelativeLayout fileContainer;
        LinearLayout reminderParent;
        AvatarView avatar;
        ImageView fileIcon;
        AppCompatImageView preview;
        RelativeLayout chatMsgRowItem;
        RelativeLayout fileSizeLayout;
        LinearLayout fileRowLayout;
        RelativeLayout progressbarRootView;
        AppCompatImageView reminderButton;
        RelativeLayout progressLayout;
        AppCompatImageView cancelButton;
        ProgressBar progressBar;
        AppCompatImageView retryButton;
        ImageTarget<Drawable> previewTarget;

        public FileMessageHolder(View view) {
            super(view);
            this.senderName = view.findViewById(R.id.user_name_tv);
            this.lastText = view.findViewById(R.id.last_text);
            this.filename = view.findViewById(R.id.filename);
            this.size = view.findViewById(R.id.file_size);
            this.statusIcon = view.findViewById(R.id.read_status_icon);
            this.deleteText = view.findViewById(R.id.delete_text);
            this.fileContainer = view.findViewById(R.id.file_container);
            this.reminderParent = this.fileContainer.findViewById(R.id.pinned_message);
            LinearLayout fileInfoLayout = this.fileContainer.findViewById(R.id.file_info_layout);
            this.avatar = view.findViewById(R.id.sender_avatar);
            this.fileIcon = view.findViewById(R.id.file_icon);
            this.preview = view.findViewById(R.id.attachment_preview);
            this.preview.setClipToOutline(true);
            this.chatMsgRowItem = view.findViewById(R.id.chat_msg_row_item);
            this.fileSizeLayout = view.findViewById(R.id.file_size_layout);
            this.fileRowLayout = view.findViewById(R.id.file_row_layout);
            this.progressbarRootView = view.findViewById(R.id.progressbar_root_view);
            this.reminderButton = view.findViewById(R.id.reminder_button);
            // progressbarRootView already has the id progressbar_root_view, and View.findViewById
            // returns the view itself when its own id matches, so progressLayout and
            // progressbarRootView are the same view.
            this.progressLayout = this.progressbarRootView.findViewById(R.id.progressbar_root_view);
            this.cancelButton = this.progressbarRootView.findViewById(R.id.progress_cancel_button);
            this.progressBar = this.progressbarRootView.findViewById(R.id.file_progress_bar);
            this.retryButton = this.progressbarRootView.findViewById(R.id.progress_retry_button);
            this.reminderButton.setOnClickListener(new ClickDispatcher(this, 0));
        }

        @Override
        public final void bind(final ChatMessageJDO chatMessageJDO, int i) {
            super.bind(chatMessageJDO, i);
            int previousIndex = i - 1;
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            ChatMessageJDO chatMessageJDO2;
            if (previousIndex >= 0) {
                chatMessageJDO2 = chatMessageAdapter.messages.get(previousIndex);
            }
            else {
                chatMessageJDO2 = null;
            }
            // Row visibility, the deleted text and the pinned marker are reset on every bind, so a
            // recycled holder does not keep the state of its previous message.
            this.chatMsgRowItem.setVisibility(View.VISIBLE);
            this.deleteText.setVisibility(View.GONE);
            this.reminderParent.setVisibility(View.GONE);
            // Clears a preview request left over from the message this holder showed before, so
            // that image cannot arrive on the current row. previewTarget is set again only on the
            // image path.
            if (this.previewTarget != null) {
                Glide.with(chatMessageAdapter.activity).clear(this.previewTarget);
                this.previewTarget = null;
            }
            EntityJDO entityJDO = chatMessageAdapter.senderOf(chatMessageJDO);
            this.avatar.setContentDescription(entityJDO.getName() + " Profile Image");
            this.reminderButton.setVisibility(View.GONE);
            // The reminder button shows only when "is_reminder_enabled" is on, "is_fhir" is off
            // and the message is a reminder message. The text and multi-file holders use the same
            // rule.
            boolean z = chatMessageAdapter.prefs.getBoolean("is_reminder_enabled", false);
            boolean z2 = chatMessageAdapter.prefs.getBoolean("is_fhir", false);
            if (z && !z2 && chatMessageJDO.isReminderMessage()) {
                this.reminderButton.setVisibility(View.VISIBLE);
            }
            final EntityJDO entityJDO2 = entityJDO;
            // Tapping another user's avatar while currentScreen is "ViewProfileActivity" finishes
            // the chat through MultiCallbackListener. Otherwise any sender not named "Anonymous"
            // opens ViewProfileActivity. A CUSTOMER gets the extra keys contact_id_intent and
            // is_entity_type and the source CustomersContactsFragment, and everyone else gets the
            // source ChatActivity.
            this.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = entityJDO2.getID();
                    if (!id.equals(getAdapter().currentUserId) && getAdapter().currentScreen.equals("ViewProfileActivity")) {
                        ((MultiCallbackListener) getAdapter().listener).finishChat();
                    }
                    else if (!entityJDO2.getFirstName().equalsIgnoreCase("Anonymous")) {
                        Intent intent = new Intent(getAdapter().activity, ViewProfileActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("bundle_detail", bundle);
                        if (entityJDO2.getUserType() != null && entityJDO2.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            bundle.putParcelable("contact_id_intent", entityJDO2);
                            bundle.putBoolean("is_entity_type", true);
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "CustomersContactsFragment");
                        }
                        else {
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "ChatActivity");
                        }
                        getAdapter().activity.startActivity(intent);
                        getAdapter().activity.overridePendingTransition(2130772021, 2130772026);
                    }
                }
            });
            // Opens the message at the current adapter position through
            // ChatActivity.openMessageAt, so actionListener must be a ChatActivity.
            this.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) getAdapter().actionListener).openMessageAt(getAdapterPosition());
                }
            });
            // Retry switches the overlay to uploading (spinner and cancel) before calling
            // retryListener.retryUpload. It only acts for a position inside the list. Cancel below
            // does the reverse and needs only a non-negative position.
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < getAdapter().messages.size()) {
                        FileMessageHolder.this.retryButton.setVisibility(View.GONE);
                        FileMessageHolder.this.progressBar.setVisibility(View.VISIBLE);
                        FileMessageHolder.this.cancelButton.setVisibility(View.VISIBLE);
                        getAdapter().retryListener.retryUpload(getAdapterPosition());
                    }
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        FileMessageHolder.this.retryButton.setVisibility(View.VISIBLE);
                        FileMessageHolder.this.progressBar.setVisibility(View.GONE);
                        FileMessageHolder.this.cancelButton.setVisibility(View.GONE);
                        getAdapter().retryListener.cancelUpload(getAdapterPosition());
                    }
                }
            });
            this.senderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = entityJDO2.getID();
                    if (!id.equals(getAdapter().currentUserId) && getAdapter().currentScreen.equals("ViewProfileActivity")) {
                        ((MultiCallbackListener) getAdapter().listener).finishChat();
                    }
                    else if (!entityJDO2.getFirstName().equalsIgnoreCase("Anonymous")) {
                        Intent intent = new Intent(getAdapter().activity, ViewProfileActivity.class);
                        Bundle bundle = new Bundle();
                        if (entityJDO2.getUserType() != null && entityJDO2.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            bundle.putParcelable("contact_id_intent", entityJDO2);
                            bundle.putBoolean("is_entity_type", true);
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "CustomersContactsFragment");
                        }
                        else {
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "ChatActivity");
                        }
                        intent.putExtra("bundle_detail", bundle);
                        getAdapter().activity.startActivity(intent);
                        getAdapter().activity.overridePendingTransition(2130772021, 2130772026);
                    }
                }
            });
            // On a day change, avatar and name are hidden for types outside the listed chat-like
            // ones. The grouping block that follows sets both views again on each of its branches,
            // so its result is the visibility that stays.
            if (i > 0 && !chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO.getDateAdded())).equalsIgnoreCase(chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO2.getDateAdded())))) {
                if (!chatMessageJDO.getType().equalsIgnoreCase("chat") && !chatMessageJDO.getType().equalsIgnoreCase("sms") && !chatMessageJDO.getType().equalsIgnoreCase("unknown") && !chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat") && !chatMessageJDO.getType().equalsIgnoreCase("file-transfer") && !chatMessageJDO.getType().equalsIgnoreCase("location")) {
                    this.avatar.setVisibility(View.GONE);
                    this.senderName.setVisibility(View.GONE);
                }
                else {
                    this.avatar.setVisibility(View.VISIBLE);
                    this.senderName.setVisibility(View.VISIBLE);
                }
            }
            // The row joins the previous sender's block when the previous message has the same
            // sender id (ignoring case), no day header is shown, this message is not
            // add-group-member and the previous message is not a system event. The name, avatar
            // and time are then hidden and the top margin is zero. Otherwise the row starts a new
            // block with a 10 dp top margin after a day header, or 27 dp otherwise.
            if (previousIndex >= 0 && chatMessageJDO2.getSenderId().equalsIgnoreCase(chatMessageJDO.getSenderId()) && !this.isNewDay && !chatMessageJDO.getType().equalsIgnoreCase("add-group-member") && (previousIndex < 0 || !ChatMessageAdapter.isSystemMessage(chatMessageAdapter, chatMessageJDO2.getType()))) {
                this.senderName.setVisibility(View.GONE);
                this.avatar.setVisibility(View.GONE);
                this.lastText.setVisibility(View.GONE);
                // New LayoutParams are built on every bind.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.attach_layout);
                this.chatMsgRowItem.setLayoutParams(layoutParams);
            }
            else {
                // −1 is MATCH_PARENT and rule 3 is RelativeLayout.BELOW, the same values the
                // grouped branch spells out with constants.
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
                if (this.isNewDay) {
                    layoutParams2.setMargins(0, ChatUtils.dpToPx(10), 0, 0);
                }
                else {
                    layoutParams2.setMargins(0, ChatUtils.dpToPx(27), 0, 0);
                }
                layoutParams2.addRule(3, R.id.attach_layout);
                this.chatMsgRowItem.setLayoutParams(layoutParams2);
                this.senderName.setVisibility(View.VISIBLE);
                this.avatar.setVisibility(View.VISIBLE);
                this.senderName.setText(ChatMessageAdapter.displayName(chatMessageAdapter, entityJDO2));
                this.lastText.setVisibility(View.VISIBLE);
                this.lastText.setText(chatMessageAdapter.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
                if (entityJDO2.getPhotoID() != null && !"null".equals(entityJDO2.getPhotoID())) {
                    Glide.with(chatMessageAdapter.activity).load(entityJDO2.getPhotoID()).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
                else {
                    Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
            }
            // Only your own messages with a delivery status show an icon: "delivered" or
            // "delivery" gives delivered, "read" gives read, "sent" gives sent, and anything else
            // gives pending. The string switch is case-sensitive, so "Sent" shows pending. Other
            // rows use INVISIBLE, which keeps the icon's space in the layout.
            if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(chatMessageAdapter.currentUserId) && chatMessageJDO.getDeliveryStatus() != null) {
                this.statusIcon.setVisibility(View.VISIBLE);
                switch (chatMessageJDO.getDeliveryStatus()) {
                    case "delivered":
                    case "delivery":
                        this.statusIcon.setImageResource(R.drawable.ic_msg_delivered);
                        break;
                    case "read":
                        this.statusIcon.setImageResource(R.drawable.ic_msg_read);
                        break;
                    case "sent":
                        this.statusIcon.setImageResource(R.drawable.ic_msg_sent);
                        break;
                    default:
                        this.statusIcon.setImageResource(R.drawable.ic_msg_pending);
                        break;
                }
            }
            else {
                this.statusIcon.setVisibility(View.INVISIBLE);
            }
            // A deleted message hides the preview, file card, status icon and reminder button,
            // shows the deleted text and returns before any file data is parsed.
            if (chatMessageJDO.getStatus() != null && chatMessageJDO.getStatus().equalsIgnoreCase("deleted")) {
                this.statusIcon.setVisibility(View.INVISIBLE);
                this.preview.setVisibility(View.GONE);
                this.fileSizeLayout.setVisibility(View.GONE);
                this.deleteText.setVisibility(View.VISIBLE);
                this.reminderButton.setVisibility(View.GONE);
                return;
            }
            String message = chatMessageJDO.getMessage();
            if (chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat")) {
                try {
                    message = new JSONObject(chatMessageJDO.getMessage()).getString("msg");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Parsing works on the HtmlDecoder output, not on the raw message.
            String decoded = HtmlDecoder.decode(message);
            try {
                FileTransferMessageJDO fileJDO = chatMessageJDO.getFileJDO();
                String fileName;
                long fileSize;
                String fileLink;
                String contentType;
                int height;
                int width;
                // Without a FileTransferMessageJDO, the keys fileName, fileLink and contentType
                // are required: a missing key throws to the catch at the end and the rest of the
                // bind is skipped. The size is read from "size", then from "fileSize", and an
                // empty string or a missing key means 0. Dimensions stay 0, which skips the resize
                // below.
                if (fileJDO == null) {
                    JSONObject jSONObject = new JSONObject(decoded);
                    fileName = jSONObject.getString("fileName");
                    if (jSONObject.has("size")) {
                        if (!jSONObject.getString("size").equals("")) {
                            fileSize = jSONObject.getLong("size");
                        }
                        else {
                            fileSize = 0L;
                        }
                    }
                    else if (jSONObject.has("fileSize") && !jSONObject.getString("fileSize").equals("")) {
                        fileSize = jSONObject.getLong("fileSize");
                    }
                    else {
                        fileSize = 0L;
                    }
                    fileLink = jSONObject.getString("fileLink");
                    contentType = jSONObject.getString("contentType").toLowerCase();
                    height = 0;
                    width = 0;
                }
                else {
                    // With a FileTransferMessageJDO, the thumbnail is used as the link. fileInfo,
                    // when present, must be JSON with integer height and width.
                    fileName = fileJDO.getFileName();
                    fileSize = fileJDO.getFileSize();
                    fileLink = fileJDO.getThumbnail();
                    contentType = fileJDO.getFileContentType();
                    if (fileJDO.getFileInfo() != null) {
                        JSONObject jSONObject2 = new JSONObject(fileJDO.getFileInfo());
                        height = jSONObject2.getInt("height");
                        width = jSONObject2.getInt("width");
                    }
                    else {
                        height = 0;
                        width = 0;
                    }
                }
                // The preview path is taken when the content type contains "image", or contains
                // "jpg" but not "svg". "image/svg+xml" contains "image", so this holder previews
                // it, while the multi-file and reminder holders send svg to the file card.
                if (!contentType.contains("image") && (!contentType.contains("jpg") || contentType.contains("svg"))) {
                    this.fileSizeLayout.setVisibility(View.VISIBLE);
                    this.filename.setVisibility(View.VISIBLE);
                    this.preview.setVisibility(View.GONE);
                    this.filename.setText(HtmlDecoder.decode(fileName));
                    this.size.setText(ChatUtils.formatFileSize(fileSize));
                    // The first matching test picks the icon: zip/rar, then audio (mp3, wav, aac,
                    // mpeg), video (mp4, mov, avi, quicktime), word (".doc", text, msword),
                    // spreadsheet (xls variants, vnd.ms-excel, sheet), pdf, a ".sketch" file name,
                    // and finally the generic icon. Example: "text/plain" gets the word icon, and
                    // a wordprocessingml type matches ".doc" through ".document".
                    if (!contentType.contains("zip") && !contentType.contains("rar")) {
                        if (!contentType.contains("mp3") && !contentType.contains("wav") && !contentType.contains("aac") && !contentType.contains("mpeg")) {
                            if (!contentType.contains("mp4") && !contentType.contains("mov") && !contentType.contains("avi") && !contentType.contains("quicktime")) {
                                if (!contentType.contains(".doc") && !contentType.contains("text") && !contentType.contains("msword")) {
                                    if (!contentType.contains("xls") && !contentType.contains("xlsx") && !contentType.contains("xlsm") && !contentType.contains("vnd.ms-excel") && !contentType.contains("sheet")) {
                                        if (contentType.contains("pdf")) {
                                            this.fileIcon.setImageResource(R.drawable.ic_file_pdf);
                                        }
                                        else if (fileName.contains(".sketch")) {
                                            this.fileIcon.setImageResource(R.drawable.ic_file_sketch);
                                        }
                                        else {
                                            this.fileIcon.setImageResource(R.drawable.ic_file_other);
                                        }
                                    }
                                    else {
                                        this.fileIcon.setImageResource(R.drawable.ic_file_excel);
                                    }
                                }
                                else {
                                    this.fileIcon.setImageResource(R.drawable.ic_file_word);
                                }
                            }
                            else {
                                this.fileIcon.setImageResource(R.drawable.ic_file_video);
                            }
                        }
                        else {
                            this.fileIcon.setImageResource(R.drawable.ic_file_audio);
                        }
                    }
                    else {
                        this.fileIcon.setImageResource(R.drawable.ic_file_zip);
                    }
                    // Pinned file cards get the pinned marker and background. The 3 dp margins
                    // apply only when no day header is shown.
                    if (chatMessageJDO.isPinnedMessage()) {
                        if (!this.isNewDay) {
                            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.fileRowLayout.getLayoutParams();
                            layoutParams4.topMargin = ChatUtils.dpToPx(3);
                            layoutParams4.bottomMargin = ChatUtils.dpToPx(3);
                            this.fileRowLayout.setLayoutParams(layoutParams4);
                        }
                        this.reminderParent.setVisibility(View.VISIBLE);
                        this.fileRowLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) this.fileSizeLayout.getLayoutParams();
                        layoutParams5.bottomMargin = ChatUtils.dpToPx(20);
                    }
                    else {
                        this.fileRowLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                    }
                }
                else {
                    this.fileSizeLayout.setVisibility(View.GONE);
                    this.preview.setVisibility(View.VISIBLE);
                    if (chatMessageJDO.isPinnedMessage()) {
                        this.reminderParent.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.preview.getLayoutParams();
                        layoutParams3.bottomMargin = ChatUtils.dpToPx(20);
                        this.preview.setLayoutParams(layoutParams3);
                        this.fileRowLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                    }
                    else {
                        this.fileRowLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                    }
                    // Local media-documents content URIs are loaded as they are. Every other link,
                    // including null, goes through NetworkUtils.buildAuthUrl.
                    RequestBuilder<Drawable> request = Glide.with(chatMessageAdapter.activity).load(fileLink == null || !fileLink.contains("content://com.android.providers.media.documents/document") ? NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, fileLink, 2) : fileLink);
                    // Raw fileInfo pixel sizes are compared with bounds converted by dpToPx: a
                    // 300×400 dp maximum and a 150 dp minimum. A width over the maximum keeps the
                    // maximum width and scales the height. Example: if dpToPx(300) is 900, a
                    // 1800×1200 image becomes 900×600. A height over the maximum scales the width.
                    // A small image is scaled up to 150 dp. Otherwise the width and height
                    // themselves go through dpToPx.
                    if (height != 0 && width != 0) {
                        int targetWidth = ChatUtils.dpToPx(300);
                        int targetHeight = ChatUtils.dpToPx(400);
                        int minWidth = ChatUtils.dpToPx(150);
                        int minHeight = ChatUtils.dpToPx(150);
                        int scaledWidth = ChatUtils.dpToPx(width);
                        int scaledHeight = ChatUtils.dpToPx(height);
                        if (width > targetWidth) {
                            targetHeight = height * targetWidth / width;
                        }
                        else if (height > targetHeight) {
                            targetWidth = width * targetHeight / height;
                        }
                        else if (width < minWidth) {
                            targetHeight = height * minWidth / width;
                            targetWidth = minWidth;
                        }
                        else if (height < minHeight) {
                            targetWidth = width * minHeight / height;
                            targetHeight = minHeight;
                        }
                        else {
                            targetWidth = scaledWidth;
                            targetHeight = scaledHeight;
                        }
                        request = request.apply(new RequestOptions().override(targetWidth, targetHeight).placeholder(R.drawable.image_placeholder));
                    }
                    // The first request decodes into an ImageTarget. Its onResourceReady starts a
                    // second Glide load of that drawable into preview, limited to 500×500.
                    // previewTarget keeps the first request so the next bind can clear it.
                    this.previewTarget = request.into(new ImageTarget<Drawable>() {
                        @Override
                        public final void onResourceReady(Object resource, ImageTransition transition) {
                            Drawable drawable = (Drawable) resource;
                            Glide.with(getAdapter().activity).load(drawable).apply(new RequestOptions().override(500, 500).placeholder(R.drawable.image_placeholder)).into(FileMessageHolder.this.preview);
                        }
                    });
                    // "pending" shows the spinner and cancel, and "failed" shows retry. Any other
                    // status hides the whole overlay root. The overlay is set only on this image
                    // branch.
                    if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("pending")) {
                        this.progressLayout.setVisibility(View.VISIBLE);
                        this.cancelButton.setVisibility(View.VISIBLE);
                        this.progressBar.setVisibility(View.VISIBLE);
                        this.retryButton.setVisibility(View.GONE);
                    }
                    else if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus() != "" && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("failed")) {
                        this.progressLayout.setVisibility(View.VISIBLE);
                        this.cancelButton.setVisibility(View.GONE);
                        this.progressBar.setVisibility(View.GONE);
                        this.retryButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.progressbarRootView.setVisibility(View.GONE);
                    }
                }
            }
            catch (JSONException e3) {
                e3.printStackTrace();
            }
        }

        final ChatMessageAdapter getAdapter() {
            return ChatMessageAdapter.this;
        }
    }

    /**
     * Renders a multi-file message: an optional caption and the attached files. The files come
     * from the FileTransferMessageJDO, from the message meta, or from a JSON body with "content"
     * and "files". showFileItem writes each file into the same set of views, so each call replaces
     * what the previous file put there.
     */
    final class MultiFileHolder extends BaseMessageHolder {
        LatoTextView senderName;
        AvatarView avatar;
        LatoTextView lastText;
        LatoTextView filename;
        LatoTextView size;
        LatoTextView deleteText;
        LinearLayout chatFileLayout;
        ImageView imageTypeicon;
        ImageView readIcon;
        LinearLayout reminderParent;
        LatoTextView messageText;
        LinearLayout chatImageLayout;
        AppCompatImageView reminderButton;
        AppCompatImageView preview;
        RelativeLayout rowLayout;
        RelativeLayout fileshareLayout1;
        RelativeLayout progressRoot;
        AppCompatImageView cancelButton;
        ProgressBar progressBar;
        AppCompatImageView retryButton;
        AppCompatImageView progressFailedIcon;

        public MultiFileHolder(View view) {
            super(view);
            this.senderName = view.findViewById(R.id.multi_sender_name);
            this.avatar = view.findViewById(R.id.multi_avatar);
            this.lastText = view.findViewById(R.id.multi_last_text);
            this.filename = view.findViewById(R.id.filename);
            this.size = view.findViewById(R.id.file_size);
            this.deleteText = view.findViewById(R.id.delete_text);
            this.chatFileLayout = view.findViewById(R.id.chat_file_layout);
            this.imageTypeicon = view.findViewById(R.id.file_icon);
            this.readIcon = view.findViewById(R.id.read_status_icon);
            this.reminderParent = view.findViewById(R.id.pinned_message);
            RelativeLayout messageLayout = view.findViewById(R.id.multi_message_layout);
            this.messageText = view.findViewById(R.id.multi_message_text);
            this.chatImageLayout = view.findViewById(R.id.chat_image_layout);
            this.reminderButton = view.findViewById(R.id.reminder_button);
            LinearLayout fileInfoLayout = view.findViewById(R.id.file_info_layout);
            this.preview = this.chatImageLayout.findViewById(R.id.attachment_preview);
            this.preview.setClipToOutline(true);
            this.rowLayout = view.findViewById(R.id.chat_msg_row_item);
            this.fileshareLayout1 = view.findViewById(R.id.file_size_layout);
            this.progressRoot = view.findViewById(R.id.progressbar_root_view);
            // As in FileMessageHolder, searching progressRoot for its own id returns progressRoot
            // itself.
            RelativeLayout progressLayout = this.progressRoot.findViewById(R.id.progressbar_root_view);
            this.cancelButton = this.progressRoot.findViewById(R.id.progress_cancel_button);
            this.progressBar = this.progressRoot.findViewById(R.id.file_progress_bar);
            this.retryButton = this.progressRoot.findViewById(R.id.progress_retry_button);
            this.progressFailedIcon = view.findViewById(R.id.progress_failed_icon);
            this.reminderButton.setOnClickListener(new PositionClickListener(this));
        }

        /**
         * Arguments are in the order name, size, link, content type, height (i), width (i2). i is
         * reused for the target height. Every call writes into the same preview, file card and
         * icon views.
         */
        private void showFileItem(ChatMessageJDO chatMessageJDO, String str, Long l, String str2, String str3, int i, int i2) {
            String originalLink = str2;
            boolean isImage = str3.contains("image");
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            // Any image type except svg shows the preview. Everything else, svg included, shows
            // the file card.
            if (isImage && !str3.contains("svg")) {
                this.fileshareLayout1.setVisibility(View.GONE);
                this.chatImageLayout.setVisibility(View.VISIBLE);
                if (chatMessageJDO.isPinnedMessage()) {
                    this.reminderParent.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.preview.getLayoutParams();
                    layoutParams.bottomMargin = ChatUtils.dpToPx(20);
                    this.preview.setLayoutParams(layoutParams);
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                }
                else if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("failed")) {
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.chatFileLayout.getLayoutParams();
                    layoutParams2.topMargin = ChatUtils.dpToPx(3);
                    layoutParams2.bottomMargin = ChatUtils.dpToPx(3);
                    this.chatFileLayout.setLayoutParams(layoutParams2);
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.failed_message_bg));
                }
                else {
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                }
                this.preview.setVisibility(View.VISIBLE);
                int targetWidth;
                // Same bounds as the single-file holder. In the over-wide case targetWidth stays
                // at the 300 dp bound and only i is scaled. If either dimension is 0, override
                // gets the width and height as given.
                if (i != 0 && i2 != 0) {
                    targetWidth = ChatUtils.dpToPx(300);
                    int maxHeight = ChatUtils.dpToPx(400);
                    int minWidth = ChatUtils.dpToPx(150);
                    int minHeight = ChatUtils.dpToPx(150);
                    int scaledWidth = ChatUtils.dpToPx(i2);
                    int scaledHeight = ChatUtils.dpToPx(i);
                    if (i2 > targetWidth) {
                        i = i * targetWidth / i2;
                    }
                    else if (i > maxHeight) {
                        targetWidth = i2 * maxHeight / i;
                        i = maxHeight;
                    }
                    else if (i2 < minWidth) {
                        i = i * minWidth / i2;
                        targetWidth = minWidth;
                    }
                    else if (i < minHeight) {
                        targetWidth = i2 * minHeight / i;
                        i = minHeight;
                    }
                    else {
                        targetWidth = scaledWidth;
                        i = scaledHeight;
                    }
                }
                else {
                    targetWidth = i2;
                }
                // A media-documents content URI is loaded as it is, and any other link goes
                // through buildAuthUrl. This load goes straight into the ImageView, and Glide
                // cancels an earlier request on the same view when a new one starts.
                Glide.with(chatMessageAdapter.activity).load(!str2.contains("content://com.android.providers.media.documents/document") ? NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, str2, 2) : originalLink).apply(new RequestOptions().override(targetWidth, i).placeholder(R.drawable.image_placeholder)).into(this.preview);
                if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("pending")) {
                    this.progressRoot.setVisibility(View.VISIBLE);
                    this.cancelButton.setVisibility(View.VISIBLE);
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.retryButton.setVisibility(View.GONE);
                }
                else if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus() != "" && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("failed")) {
                    this.progressRoot.setVisibility(View.VISIBLE);
                    this.cancelButton.setVisibility(View.GONE);
                    this.progressBar.setVisibility(View.GONE);
                    this.retryButton.setVisibility(View.VISIBLE);
                }
                else {
                    this.progressRoot.setVisibility(View.GONE);
                }
                ((LinearLayout.LayoutParams) this.readIcon.getLayoutParams()).topMargin = (int) chatMessageAdapter.activity.getResources().getDimension(R.dimen.read_icon_margin_preview);
            }
            else {
                this.fileshareLayout1.setVisibility(View.VISIBLE);
                this.filename.setVisibility(View.VISIBLE);
                this.preview.setVisibility(View.GONE);
                this.filename.setText(HtmlDecoder.decode(str));
                long longValue = l;
                this.size.setText(ChatUtils.formatFileSize(longValue));
                ((LinearLayout.LayoutParams) this.readIcon.getLayoutParams()).topMargin = (int) chatMessageAdapter.activity.getResources().getDimension(R.dimen.read_icon_margin_file);
                // setFileIcon in TextMessageHolder follows this chain.
                if (!str3.contains("zip") && !str3.contains("rar")) {
                    if (!str3.contains("mp3") && !str3.contains("wav") && !str3.contains("aac") && !str3.contains("mpeg")) {
                        if (!str3.contains("mp4") && !str3.contains("mov") && !str3.contains("avi") && !str3.contains("quicktime")) {
                            // Here "doc" matches without a dot, but a type that also contains
                            // "sheet" skips the word test and gets the spreadsheet icon.
                            if ((!str3.contains("doc") || str3.contains("sheet")) && !str3.contains("text") && !str3.contains("msword")) {
                                if (!str3.contains("xls") && !str3.contains("xlsx") && !str3.contains("xlsm") && !str3.contains("vnd.ms-excel") && !str3.contains("sheet")) {
                                    if (str3.contains("pdf")) {
                                        this.imageTypeicon.setImageResource(R.drawable.ic_file_pdf);
                                    }
                                    else if (str.contains(".sketch")) {
                                        this.imageTypeicon.setImageResource(R.drawable.ic_file_sketch);
                                    }
                                    else {
                                        this.imageTypeicon.setImageResource(R.drawable.ic_file_other);
                                    }
                                }
                                else {
                                    this.imageTypeicon.setImageResource(R.drawable.ic_file_excel);
                                }
                            }
                            else {
                                this.imageTypeicon.setImageResource(R.drawable.ic_file_word);
                            }
                        }
                        else {
                            this.imageTypeicon.setImageResource(R.drawable.ic_file_video);
                        }
                    }
                    else {
                        this.imageTypeicon.setImageResource(R.drawable.ic_file_audio);
                    }
                }
                else {
                    this.imageTypeicon.setImageResource(R.drawable.ic_file_zip);
                }
                if (chatMessageJDO.isPinnedMessage()) {
                    if (!this.isNewDay) {
                        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.chatFileLayout.getLayoutParams();
                        layoutParams3.topMargin = ChatUtils.dpToPx(3);
                        layoutParams3.bottomMargin = ChatUtils.dpToPx(3);
                        this.chatFileLayout.setLayoutParams(layoutParams3);
                    }
                    this.reminderParent.setVisibility(View.VISIBLE);
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                    RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.fileshareLayout1.getLayoutParams();
                    layoutParams4.bottomMargin = ChatUtils.dpToPx(20);
                }
                else if (chatMessageJDO.getDeliveryStatus() != null && chatMessageJDO.getDeliveryStatus().equalsIgnoreCase("failed")) {
                    LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) this.chatFileLayout.getLayoutParams();
                    layoutParams5.topMargin = ChatUtils.dpToPx(3);
                    layoutParams5.bottomMargin = ChatUtils.dpToPx(3);
                    this.chatFileLayout.setLayoutParams(layoutParams5);
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.failed_message_bg));
                }
                else {
                    this.chatFileLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                }
            }
        }

        @Override
        public final void bind(final ChatMessageJDO chatMessageJDO, int i) {
            // Every optional section is hidden first. showFileItem, the status block and the
            // caption code then turn on only what applies to this message.
            super.bind(chatMessageJDO, i);
            int previousIndex = i - 1;
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            ChatMessageJDO chatMessageJDO2;
            if (previousIndex >= 0) {
                chatMessageJDO2 = chatMessageAdapter.messages.get(previousIndex);
            }
            else {
                chatMessageJDO2 = null;
            }
            this.rowLayout.setVisibility(View.VISIBLE);
            this.messageText.setVisibility(View.GONE);
            this.chatImageLayout.setVisibility(View.GONE);
            this.preview.setVisibility(View.GONE);
            this.deleteText.setVisibility(View.GONE);
            this.progressRoot.setVisibility(View.GONE);
            this.reminderButton.setVisibility(View.GONE);
            this.reminderParent.setVisibility(View.GONE);
            boolean z = chatMessageAdapter.prefs.getBoolean("is_reminder_enabled", false);
            boolean z2 = chatMessageAdapter.prefs.getBoolean("is_fhir", false);
            if (z && !z2 && chatMessageJDO.isReminderMessage()) {
                this.reminderButton.setVisibility(View.VISIBLE);
            }
            EntityJDO entityJDO = chatMessageAdapter.senderOf(chatMessageJDO);
            chatMessageJDO.getType();
            this.avatar.setContentDescription(entityJDO.getName() + " Profile Image");
            final EntityJDO entityJDO2 = entityJDO;
            // Unlike the sender-name handler below, the avatar has no ViewProfileActivity check:
            // it always opens the profile of any sender not named "Anonymous".
            this.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!entityJDO2.getFirstName().equalsIgnoreCase("Anonymous")) {
                        Intent intent = new Intent(getAdapter().activity, ViewProfileActivity.class);
                        Bundle bundle = new Bundle();
                        if (entityJDO2.getUserType() != null && entityJDO2.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            bundle.putParcelable("contact_id_intent", entityJDO2);
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putBoolean("is_entity_type", true);
                            bundle.putString("source_activity", "CustomersContactsFragment");
                        }
                        else {
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "ChatActivity");
                        }
                        intent.putExtra("bundle_detail", bundle);
                        getAdapter().activity.startActivity(intent);
                        getAdapter().activity.overridePendingTransition(2130772021, 2130772026);
                    }
                }
            });
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < getAdapter().messages.size()) {
                        MultiFileHolder.this.retryButton.setVisibility(View.GONE);
                        MultiFileHolder.this.progressBar.setVisibility(View.VISIBLE);
                        MultiFileHolder.this.cancelButton.setVisibility(View.VISIBLE);
                        getAdapter().retryListener.retryUpload(getAdapterPosition());
                    }
                }
            });
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        MultiFileHolder.this.retryButton.setVisibility(View.VISIBLE);
                        MultiFileHolder.this.progressBar.setVisibility(View.GONE);
                        MultiFileHolder.this.cancelButton.setVisibility(View.GONE);
                        getAdapter().retryListener.cancelUpload(getAdapterPosition());
                    }
                }
            });
            // A failed message retries its upload. Any other status goes to
            // ChatActivity.onMessageStatusClick. The delivery status must be non-null here, since
            // equalsIgnoreCase is called on it.
            this.progressFailedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        ChatMessageJDO message = getAdapter().messages.get(getAdapterPosition());
                        if (message != null && message.getDeliveryStatus().equalsIgnoreCase("failed")) {
                            getAdapter().retryListener.retryUpload(getAdapterPosition());
                        }
                        else {
                            ((ChatActivity) getAdapter().actionListener).onMessageStatusClick(getAdapterPosition());
                        }
                    }
                }
            });
            this.senderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = entityJDO2.getID();
                    if (!id.equals(getAdapter().currentUserId) && getAdapter().currentScreen.equals("ViewProfileActivity")) {
                        ((MultiCallbackListener) getAdapter().listener).finishChat();
                    }
                    else if (!entityJDO2.getFirstName().equalsIgnoreCase("Anonymous")) {
                        Intent intent = new Intent(getAdapter().activity, ViewProfileActivity.class);
                        Bundle bundle = new Bundle();
                        if (entityJDO2.getUserType() != null && entityJDO2.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            bundle.putParcelable("contact_id_intent", entityJDO2);
                            bundle.putBoolean("is_entity_type", true);
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "CustomersContactsFragment");
                        }
                        else {
                            bundle.putParcelable("entity_jdo", entityJDO2);
                            bundle.putString("source_activity", "ChatActivity");
                        }
                        intent.putExtra("bundle_detail", bundle);
                        getAdapter().activity.startActivity(intent);
                        getAdapter().activity.overridePendingTransition(2130772021, 2130772026);
                    }
                }
            });
            // Same day-change rule as in the single-file holder, with the previous message also
            // checked for null.
            if (i > 0 && chatMessageJDO2 != null && !chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO.getDateAdded())).equalsIgnoreCase(chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO2.getDateAdded())))) {
                if (!chatMessageJDO.getType().equalsIgnoreCase("chat") && !chatMessageJDO.getType().equalsIgnoreCase("sms") && !chatMessageJDO.getType().equalsIgnoreCase("unknown") && !chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat") && !chatMessageJDO.getType().equalsIgnoreCase("multi-file-transfer") && !chatMessageJDO.getType().equalsIgnoreCase("location")) {
                    this.avatar.setVisibility(View.GONE);
                    this.senderName.setVisibility(View.GONE);
                }
                else {
                    this.avatar.setVisibility(View.VISIBLE);
                    this.senderName.setVisibility(View.VISIBLE);
                }
            }
            // Same grouping rule and margins as in FileMessageHolder (0 dp grouped, 10 dp after a
            // day header, 27 dp otherwise).
            if (previousIndex >= 0 && chatMessageJDO2 != null && chatMessageJDO2.getSenderId().equalsIgnoreCase(chatMessageJDO.getSenderId()) && !this.isNewDay && !chatMessageJDO.getType().equalsIgnoreCase("add-group-member") && (previousIndex < 0 || !ChatMessageAdapter.isSystemMessage(chatMessageAdapter, chatMessageJDO2.getType()))) {
                this.senderName.setVisibility(View.GONE);
                this.avatar.setVisibility(View.GONE);
                this.lastText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.setMargins(0, 0, 0, 0);
                layoutParams.addRule(3, R.id.attach_layout);
                this.rowLayout.setLayoutParams(layoutParams);
            }
            else {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
                if (this.isNewDay) {
                    layoutParams2.setMargins(0, ChatUtils.dpToPx(10), 0, 0);
                }
                else {
                    layoutParams2.setMargins(0, ChatUtils.dpToPx(27), 0, 0);
                }
                layoutParams2.addRule(3, R.id.attach_layout);
                this.rowLayout.setLayoutParams(layoutParams2);
                this.senderName.setVisibility(View.VISIBLE);
                this.avatar.setVisibility(View.VISIBLE);
                this.senderName.setText(ChatMessageAdapter.displayName(chatMessageAdapter, entityJDO2));
                this.lastText.setVisibility(View.VISIBLE);
                this.lastText.setText(chatMessageAdapter.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
                if (entityJDO2.getPhotoID() != null && !"null".equals(entityJDO2.getPhotoID())) {
                    Glide.with(chatMessageAdapter.activity).load(entityJDO2.getPhotoID()).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
                else {
                    Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
            }
            // For your own messages, "failed", "delivered" and "sent" pick the failed, delivered
            // and pending icons in progressFailedIcon. Any other status, such as "read" or
            // "pending", shows the pending icon and also shows readIcon with its pending image.
            // Each hashCode test is confirmed by equals on the literal, so a hash collision cannot
            // pick a branch.
            if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(chatMessageAdapter.currentUserId) && chatMessageJDO.getDeliveryStatus() != null) {
                this.readIcon.setVisibility(View.GONE);
                this.progressFailedIcon.setVisibility(View.GONE);
                String deliveryStatus = chatMessageJDO.getDeliveryStatus();
                int statusIndex = -1;
                int hashCode = deliveryStatus.hashCode();
                if (hashCode != -1281977283) {
                    if (hashCode != -242327420) {
                        if (hashCode == 3526552 && deliveryStatus.equals("sent")) {
                            statusIndex = 2;
                        }
                    }
                    else if (deliveryStatus.equals("delivered")) {
                        statusIndex = 1;
                    }
                }
                else if (deliveryStatus.equals("failed")) {
                    statusIndex = 0;
                }
                if (statusIndex == 0) {
                    this.progressFailedIcon.setVisibility(View.VISIBLE);
                    this.progressFailedIcon.setImageResource(R.drawable.ic_status_failed);
                }
                else if (statusIndex == 1) {
                    this.progressFailedIcon.setVisibility(View.VISIBLE);
                    this.progressFailedIcon.setImageResource(R.drawable.ic_status_delivered);
                }
                else if (statusIndex == 2) {
                    this.progressFailedIcon.setVisibility(View.VISIBLE);
                    this.progressFailedIcon.setImageResource(R.drawable.ic_status_pending);
                }
                else {
                    this.progressFailedIcon.setVisibility(View.VISIBLE);
                    this.progressFailedIcon.setImageResource(R.drawable.ic_status_pending);
                    this.readIcon.setVisibility(View.VISIBLE);
                    this.readIcon.setImageResource(R.drawable.ic_msg_pending);
                }
            }
            else {
                this.progressFailedIcon.setVisibility(View.GONE);
                this.readIcon.setVisibility(View.INVISIBLE);
            }
            // A deleted message hides the preview, the file card, the read icon and the reminder
            // button, and shows the deleted text. None of the file or caption parsing in the else
            // branch runs.
            if (chatMessageJDO.getStatus() != null && chatMessageJDO.getStatus().equalsIgnoreCase("deleted")) {
                this.readIcon.setVisibility(View.INVISIBLE);
                this.chatImageLayout.setVisibility(View.GONE);
                this.fileshareLayout1.setVisibility(View.GONE);
                this.deleteText.setVisibility(View.VISIBLE);
                this.reminderButton.setVisibility(View.GONE);
            }
            else {
                String message = chatMessageJDO.getMessage();
                if (chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat")) {
                    try {
                        message = new JSONObject(chatMessageJDO.getMessage()).getString("msg");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If the decoded body is non-blank JSON, its "content" becomes the caption and
                // files[0] becomes fileObject. If it is not JSON, the error is printed, text keeps
                // the whole decoded body as the caption and fileObject is null.
                String text = HtmlDecoder.decode(message);
                try {
                    FileTransferMessageJDO fileTransferMessageJDO = chatMessageJDO.getFileJDO();
                    Objects.toString(fileTransferMessageJDO);
                    JSONObject fileObject;
                    String content;
                    if (text != null) {
                        try {
                            if (!text.trim().equalsIgnoreCase("")) {
                                JSONObject jSONObject = new JSONObject(text);
                                if (jSONObject.has("content")) {
                                    content = jSONObject.getString("content");
                                }
                                else {
                                    content = "";
                                }
                                if (jSONObject.has("files")) {
                                    fileObject = jSONObject.getJSONArray("files").getJSONObject(0);
                                }
                                else {
                                    fileObject = null;
                                }
                            }
                            else {
                                content = "";
                                fileObject = null;
                            }
                            text = content;
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            fileObject = null;
                        }
                    }
                    else {
                        content = "";
                        fileObject = null;
                        text = content;
                    }
                    // A non-empty meta replaces fileObject completely, so the file list is then
                    // read from the meta's "files" key. The file object from the body is only used
                    // when there is no meta, and even then only if it has its own "files" key.
                    if (chatMessageJDO.getMessageMeta() != null && !chatMessageJDO.getMessageMeta().isEmpty()) {
                        fileObject = new JSONObject(chatMessageJDO.getMessageMeta());
                    }
                    if (fileTransferMessageJDO == null) {
                        if (fileObject != null && fileObject.has("files")) {
                            JSONArray files = fileObject.getJSONArray("files");
                            Objects.toString(files);
                            if (files != null && files.length() > 0) {
                                int height = 0;
                                int width = 0;
                                // height and width are declared outside the loop, so a file
                                // without imageInfo keeps the previous file's dimensions. If
                                // imageInfo lacks one of the keys, that dimension becomes 0.
                                for (int k = 0; k < files.length(); k++) {
                                    // Each file object is serialized, HTML-decoded and parsed
                                    // again. Every key is optional: a missing one gives an empty
                                    // string or 0.
                                    String fileJson = HtmlDecoder.decode(files.getJSONObject(k).toString());
                                    JSONObject jSONObject4 = new JSONObject(fileJson);
                                    jSONObject4.toString();
                                    String fileName = jSONObject4.has("fileName") ? jSONObject4.getString("fileName") : "";
                                    long fileSize;
                                    if (jSONObject4.has("size") && !jSONObject4.getString("size").equals("")) {
                                        fileSize = jSONObject4.getLong("size");
                                    }
                                    else {
                                        fileSize = 0L;
                                    }
                                    String fileLink = jSONObject4.has("fileLink") ? jSONObject4.getString("fileLink") : "";
                                    String contentType = jSONObject4.has("contentType") ? jSONObject4.getString("contentType").toLowerCase() : "";
                                    JSONObject imageInfo;
                                    if (jSONObject4.has("imageInfo")) {
                                        imageInfo = jSONObject4.getJSONObject("imageInfo");
                                    }
                                    else {
                                        imageInfo = null;
                                    }
                                    if (imageInfo != null) {
                                        height = imageInfo.has("height") ? imageInfo.getInt("height") : 0;
                                        if (imageInfo.has("width")) {
                                            width = imageInfo.getInt("width");
                                        }
                                        else {
                                            width = 0;
                                        }
                                    }
                                    showFileItem(chatMessageJDO, fileName, fileSize, fileLink, contentType, height, width);
                                }
                            }
                        }
                    }
                    else {
                        String fileName = fileTransferMessageJDO.getFileName();
                        long fileSize = fileTransferMessageJDO.getFileSize();
                        String thumbnail = fileTransferMessageJDO.getThumbnail();
                        String fileContentType = fileTransferMessageJDO.getFileContentType();
                        int height;
                        int width;
                        if (fileTransferMessageJDO.getFileInfo() != null) {
                            JSONObject jSONObject6 = new JSONObject(fileTransferMessageJDO.getFileInfo());
                            height = jSONObject6.getInt("height");
                            width = jSONObject6.getInt("width");
                        }
                        else {
                            height = 0;
                            width = 0;
                        }
                        showFileItem(chatMessageJDO, fileName, fileSize, thumbnail, fileContentType, height, width);
                    }
                    // The caption shows only when it is not blank, formatted through
                    // EmoticonFormatter with the chat store.
                    if (text != null && !text.trim().isEmpty()) {
                        this.messageText.setVisibility(View.VISIBLE);
                        this.messageText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, text, chatMessageAdapter.chatStore));
                    }
                }
                catch (Exception e2) {
                    // Any failure while parsing files, including a meta that is not JSON, ends up
                    // here and leaves the caption hidden, because the caption is set last.
                    e2.toString();
                    e2.printStackTrace();
                }
            }
        }

        final ChatMessageAdapter getAdapter() {
            return ChatMessageAdapter.this;
        }
    }

    /**
     * Shows a quoted feed post parsed from the JSON message. "cont", "time", "name" and "userId"
     * are required; without any of them the error is printed and the row is left unfilled.
     * "attachments" is optional.
     */
    final class QuoteFeedHolder extends BaseMessageHolder {
        AppCompatImageView avatar;
        LatoTextView nameText;
        LatoTextView timeText;
        LatoTextView messageText;
        RelativeLayout attachmentLayout;
        AppCompatImageView attachment1;
        AppCompatImageView attachment2;
        AppCompatImageView attachment3;
        LatoTextView moreAttachment;

        QuoteFeedHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.quote_avatar);
            this.nameText = view.findViewById(R.id.quote_name);
            this.timeText = view.findViewById(R.id.quote_time);
            this.messageText = view.findViewById(R.id.quote_text);
            this.attachmentLayout = view.findViewById(R.id.attachment_layout);
            this.attachment1 = view.findViewById(R.id.attachment1);
            this.attachment2 = view.findViewById(R.id.attachment2);
            this.attachment3 = view.findViewById(R.id.attachment3);
            this.moreAttachment = view.findViewById(R.id.more_attachment);
        }

        @Override
        final void bind(ChatMessageJDO chatMessageJDO, int i) {
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            super.bind(chatMessageJDO, i);
            String message = chatMessageJDO.getMessage();
            try {
                JSONObject jSONObject2 = new JSONObject(message);
                String string = jSONObject2.getString("cont");
                String replace = jSONObject2.getString("time").replace("am", "AM").replace("pm", "PM");
                String string2 = jSONObject2.getString("name");
                // On a cache miss the contact database is read and the result cached under its own
                // id. getContactEntity must return non-null here, since its id and photo are read.
                EntityJDO entityJDO = chatMessageAdapter.entityMap.get(jSONObject2.getString("userId"));
                if (entityJDO == null) {
                    entityJDO = chatMessageAdapter.contactDatabase.getContactEntity(jSONObject2.getString("userId"));
                    chatMessageAdapter.entityMap.put(entityJDO.getID(), entityJDO);
                }
                if (entityJDO.getPhotoID() != null && !"null".equals(entityJDO.getPhotoID())) {
                    Glide.with(chatMessageAdapter.activity).load(entityJDO.getPhotoID()).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
                else {
                    Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
                this.nameText.setText(string2);
                this.timeText.setText(replace);
                // Content that contains '<' goes through extractMentionsFromText, and the
                // "copied_string" it returns is rendered as HTML. A null result leaves the text
                // view as it was. Other content is rendered as HTML directly, with
                // FROM_HTML_MODE_LEGACY on API 24 (N) and later and the one-argument form before
                // that.
                if (string.contains("<")) {
                    JSONObject jSONObject = EmoticonFormatter.extractMentionsFromText(string);
                    if (jSONObject != null) {
                        try {
                            String copied = jSONObject.getString("copied_string");
                            TextView textView = this.messageText;
                            textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(copied, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(copied));
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    this.messageText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(string));
                }
                // Each attachment object needs a "link" key. All three slots start INVISIBLE, so
                // slots without a link keep their space in the layout.
                if (jSONObject2.has("attachments")) {
                    ArrayList arrayList = new ArrayList<>();
                    this.attachmentLayout.setVisibility(View.VISIBLE);
                    this.attachment1.setVisibility(View.INVISIBLE);
                    this.attachment2.setVisibility(View.INVISIBLE);
                    this.attachment3.setVisibility(View.INVISIBLE);
                    this.moreAttachment.setVisibility(View.INVISIBLE);
                    JSONArray jSONArray = jSONObject2.getJSONArray("attachments");
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        arrayList.add(jSONArray.getJSONObject(i2).getString("link"));
                    }
                    arrayList.size();
                    // More than three links add a "+N more" label: 5 links show "+2 more". At most
                    // three thumbnails load, each through buildAuthUrl.
                    if (arrayList.size() > 3) {
                        this.moreAttachment.setVisibility(View.VISIBLE);
                        this.moreAttachment.setText("+" + (arrayList.size() - 3) + " more");
                    }
                    else {
                        this.moreAttachment.setVisibility(View.GONE);
                    }
                    for (int i3 = 0; i3 < 3 && i3 < arrayList.size(); i3++) {
                        AppCompatImageView appCompatImageView;
                        if (i3 != 0) {
                            if (i3 != 1) {
                                if (i3 != 2) {
                                    appCompatImageView = null;
                                }
                                else {
                                    appCompatImageView = this.attachment3;
                                    appCompatImageView.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                appCompatImageView = this.attachment2;
                                appCompatImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            appCompatImageView = this.attachment1;
                            appCompatImageView.setVisibility(View.VISIBLE);
                        }
                        if (arrayList.get(i3) != null) {
                            String str = (String) arrayList.get(i3);
                            Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, (String) arrayList.get(i3), 2)).into(appCompatImageView);
                        }
                    }
                }
                else {
                    this.attachmentLayout.setVisibility(View.GONE);
                }
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Renders a reminder card from the meta's "reminder" object. A CONNECT source shows the
     * referenced chat message (text, image or file) rebuilt by CollabParser. Other sources show
     * the note and the data's message or msg text. The status then applies pending, snooze or sent
     * styling, and only sent reminders go on to the completed check.
     */
    final class ReminderHolder extends BaseMessageHolder {
        LatoTextView fromText;
        LatoTextView snoozeTime;
        LatoTextView editText;
        LatoTextView reminderMessage;
        LatoTextView messageText;
        AppCompatImageView preview;
        RelativeLayout fileLayout;
        AppCompatImageView fileIcon;
        AppCompatImageView reminderIcon;
        LatoTextView filename;
        LatoTextView size;
        LatoTextView doneText;
        LatoTextView completeCount;
        LinearLayout pendingText;
        View reminderView;
        ImageTarget<Drawable> previewTarget;

        ReminderHolder(View view) {
            super(view);
            this.fromText = view.findViewById(R.id.from_text);
            this.snoozeTime = view.findViewById(R.id.snooze_time);
            this.editText = view.findViewById(R.id.reminder_edit_text);
            this.reminderMessage = view.findViewById(R.id.reminder_message);
            this.messageText = view.findViewById(R.id.reminder_message_text);
            LatoTextView viewMessageText = view.findViewById(R.id.view_message_text);
            this.preview = view.findViewById(R.id.attachment_preview);
            this.fileLayout = view.findViewById(R.id.file_size_layout);
            this.fileIcon = view.findViewById(R.id.file_icon);
            this.reminderIcon = view.findViewById(R.id.reminder_icon);
            this.filename = view.findViewById(R.id.filename);
            this.size = view.findViewById(R.id.file_size);
            this.doneText = view.findViewById(R.id.done_text);
            this.completeCount = view.findViewById(R.id.complete_count);
            LinearLayout reminderText = view.findViewById(R.id.reminder_text);
            this.pendingText = view.findViewById(R.id.pending_text);
            LinearLayout rowLayout = view.findViewById(R.id.chat_msg_row_item);
            this.reminderView = view.findViewById(R.id.reminder_button);
            this.doneText.setOnClickListener(new RowClickListener(this, 1));
            // Edit and the "from" line open the reminder as the done button does (ChatActivity.onItemAction, the screen's one reminder action).
            this.editText.setOnClickListener(new RowClickListener(this, 1));
            this.fromText.setOnClickListener(new RowClickListener(this, 1));
        }

        @Override
        final void bind(ChatMessageJDO chatMessageJDO, int i) {
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            super.bind(chatMessageJDO, i);
            try {
                // The meta must be JSON. A parse failure is printed and bind returns before any
                // view below is reset.
                JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessageMeta());
                jSONObject.toString();
                this.messageText.setVisibility(View.GONE);
                this.preview.setVisibility(View.GONE);
                if (this.previewTarget != null) {
                    Glide.with(chatMessageAdapter.activity).clear(this.previewTarget);
                    this.previewTarget = null;
                }
                this.fileLayout.setVisibility(View.GONE);
                this.reminderMessage.setVisibility(View.GONE);
                this.completeCount.setVisibility(View.GONE);
                this.pendingText.setVisibility(View.GONE);
                this.snoozeTime.setVisibility(View.GONE);
                // Received styling is the default. Only a SENT status switches the background and
                // icon at the end.
                this.reminderView.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.reminder_received_bg));
                this.fromText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reminder_received, 0, 0, 0);
                if (jSONObject.getJSONObject("reminder").getString("srcType").equalsIgnoreCase("CONNECT")) {
                    this.reminderIcon.setVisibility(View.GONE);
                    new CollabParser();
                    JSONObject data = jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data");
                    // CollabParser builds a ChatMessageJDO from reminder.meta.data, given the
                    // user's id. A non-empty note is prefixed with the author's first name: from
                    // preferences for your own messages, from userEntities otherwise, which must
                    // then hold the sender.
                    ChatMessageJDO chatMessage = CollabParser.parseMessage(chatMessageAdapter.prefs.getString("id", ""), data);
                    if (chatMessage != null && jSONObject.getJSONObject("reminder").has("note") && !jSONObject.getJSONObject("reminder").getString("note").isEmpty()) {
                        String str2;
                        if (chatMessage.getSenderId().equalsIgnoreCase(chatMessageAdapter.prefs.getString("id", ""))) {
                            str2 = chatMessageAdapter.prefs.getString("first_name", "") + ": ";
                        }
                        else {
                            str2 = WebSocketManager.userEntities.get(chatMessage.getSenderId()).getFirstName() + ": ";
                        }
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(str2);
                        spannableStringBuilder.append(jSONObject.getJSONObject("reminder").getString("note"));
                        // Bold over the name prefix only.
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.reminderMessage.setVisibility(View.VISIBLE);
                        this.reminderMessage.setText(spannableStringBuilder);
                    }
                    // For a file-transfer, the body JSON needs fileName, size, fileLink and
                    // contentType. An empty size string counts as 0, and imageInfo is optional.
                    if (chatMessage != null && chatMessage.getType().equalsIgnoreCase("file-transfer")) {
                        JSONObject jSONObject2 = new JSONObject(chatMessage.getMessage());
                        String string4 = jSONObject2.getString("fileName");
                        long j = jSONObject2.getString("size").equals("") ? 0L : jSONObject2.getLong("size");
                        String string5 = jSONObject2.getString("fileLink");
                        String lowerCase = jSONObject2.getString("contentType").toLowerCase();
                        int height;
                        int width;
                        if (jSONObject2.has("imageInfo")) {
                            height = jSONObject2.getJSONObject("imageInfo").getInt("height");
                            width = jSONObject2.getJSONObject("imageInfo").getInt("width");
                        }
                        else {
                            width = 0;
                            height = 0;
                        }
                        // An image other than svg loads asynchronously, and the preview becomes
                        // visible only in onResourceReady. The request is kept so the next bind
                        // can clear it.
                        if (lowerCase.contains("image") && !lowerCase.contains("svg")) {
                            RequestBuilder<Drawable> request = Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, string5, 2));
                            // Same 300×400 dp maximum and 150 dp minimum sizing as in
                            // FileMessageHolder.
                            if (height != 0 && width != 0) {
                                int targetWidth = ChatUtils.dpToPx(300);
                                int targetHeight = ChatUtils.dpToPx(400);
                                int minWidth = ChatUtils.dpToPx(150);
                                int minHeight = ChatUtils.dpToPx(150);
                                int scaledWidth = ChatUtils.dpToPx(width);
                                int scaledHeight = ChatUtils.dpToPx(height);
                                if (width > targetWidth) {
                                    targetHeight = height * targetWidth / width;
                                }
                                else if (height > targetHeight) {
                                    targetWidth = width * targetHeight / height;
                                }
                                else if (width < minWidth) {
                                    targetHeight = height * minWidth / width;
                                    targetWidth = minWidth;
                                }
                                else if (height < minHeight) {
                                    targetWidth = width * minHeight / height;
                                    targetHeight = minHeight;
                                }
                                else {
                                    targetWidth = scaledWidth;
                                    targetHeight = scaledHeight;
                                }
                                request = request.apply(new RequestOptions().override(targetWidth, targetHeight).placeholder(R.drawable.image_placeholder));
                            }
                            this.previewTarget = request.into(new ImageTarget<Drawable>() {
                                @Override
                                public final void onResourceReady(Object resource, ImageTransition transition) {
                                    Drawable drawable = (Drawable) resource;
                                    ReminderHolder.this.preview.setImageDrawable(drawable);
                                    ReminderHolder.this.preview.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        else {
                            this.fileLayout.setVisibility(View.VISIBLE);
                            this.filename.setText(HtmlDecoder.decode(string4));
                            this.size.setText(ChatUtils.formatFileSize(j));
                            if (!lowerCase.contains("zip") && !lowerCase.contains("rar")) {
                                if (!lowerCase.contains("mp3") && !lowerCase.contains("wav") && !lowerCase.contains("aac") && !lowerCase.contains("mpeg")) {
                                    if (!lowerCase.contains("mp4") && !lowerCase.contains("mov") && !lowerCase.contains("avi") && !lowerCase.contains("quicktime")) {
                                        if ((!lowerCase.contains("doc") || lowerCase.contains("sheet")) && !lowerCase.contains("text") && !lowerCase.contains("msword")) {
                                            if (!lowerCase.contains("xls") && !lowerCase.contains("xlsx") && !lowerCase.contains("xlsm") && !lowerCase.contains("vnd.ms-excel") && !lowerCase.contains("sheet")) {
                                                if (lowerCase.contains("pdf")) {
                                                    this.fileIcon.setImageResource(R.drawable.ic_file_pdf);
                                                }
                                                else if (string4.contains(".sketch")) {
                                                    this.fileIcon.setImageResource(R.drawable.ic_file_sketch);
                                                }
                                                else {
                                                    this.fileIcon.setImageResource(R.drawable.ic_file_other);
                                                }
                                            }
                                            else {
                                                this.fileIcon.setImageResource(R.drawable.ic_file_excel);
                                            }
                                        }
                                        else {
                                            this.fileIcon.setImageResource(R.drawable.ic_file_word);
                                        }
                                    }
                                    else {
                                        this.fileIcon.setImageResource(R.drawable.ic_file_video);
                                    }
                                }
                                else {
                                    this.fileIcon.setImageResource(R.drawable.ic_file_audio);
                                }
                            }
                            else {
                                this.fileIcon.setImageResource(R.drawable.ic_file_zip);
                            }
                        }
                    }
                    else {
                        // Non-file CONNECT messages show their text through EmoticonFormatter. If
                        // parsing gave null, the text view is made visible but not updated.
                        this.messageText.setVisibility(View.VISIBLE);
                        if (chatMessage != null) {
                            this.messageText.setHighlightColor(0);
                            this.messageText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, chatMessage.getMessage(), chatMessageAdapter.chatStore));
                        }
                    }
                }
                else {
                    this.reminderIcon.setVisibility(View.VISIBLE);
                    // Here the note is read from the meta's top level, not from inside "reminder".
                    if (jSONObject.has("note")) {
                        this.reminderMessage.setVisibility(View.VISIBLE);
                        this.reminderMessage.setText(jSONObject.getString("note"));
                    }
                    this.messageText.setVisibility(View.VISIBLE);
                    // data.message is used if present, otherwise data.msg. reminder.meta.data must
                    // exist, or the lookup throws into the catch and the status styling is
                    // skipped.
                    if (jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").has("message")) {
                        this.messageText.setText(jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getString("message"));
                    }
                    else if (jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").has("msg")) {
                        this.messageText.setText(jSONObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getString("msg"));
                    }
                }
                // The status is upper-cased, then PENDING shows the pending text and returns, and
                // SNOOZE shows the snooze time view and returns. SENT switches to sent styling and
                // goes on to the completed check. Any other value returns with received styling.
                // Each hashCode test is confirmed by equals.
                String upperCase = jSONObject.getJSONObject("reminder").getString("status").toUpperCase();
                int c = -1;
                int hashCode = upperCase.hashCode();
                if (hashCode != -1844280858) {
                    if (hashCode != 2541464) {
                        if (hashCode == 35394935 && upperCase.equals("PENDING")) {
                            c = 0;
                        }
                    }
                    else if (upperCase.equals("SENT")) {
                        c = 1;
                    }
                }
                else if (upperCase.equals("SNOOZE")) {
                    c = 2;
                }
                if (c == 0) {
                    this.pendingText.setVisibility(View.VISIBLE);
                    return;
                }
                if (c != 1) {
                    if (c == 2) {
                        this.snoozeTime.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                this.reminderView.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.reminder_sent_bg));
                this.fromText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reminder_sent, 0, 0, 0);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // only sent reminders can show the completed marker
            try {
                // getMarked must be JSON containing the COMPLETE key. A null or non-JSON value is
                // caught and printed, and the marker stays hidden.
                if (new JSONObject(chatMessageJDO.getMarked()).has("COMPLETE")) {
                    this.completeCount.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * One layout for text rows: chat, sms, link, ext-app-chat, location, unknown, group events and
     * quote-feed sections. bind switches sections on and off by type. It also draws a reply block
     * from the meta's repliedFor (showAD), link previews from the local preview database, and
     * delivery icons for your own messages, with a separate icon set for customer chats.
     */
    final class TextMessageHolder extends BaseMessageHolder {
        public static final int ZERO_INDEX = 0;
        LatoTextView senderName;
        LatoTextView messageText;
        LatoTextView lblReply;
        LatoTextView statusText;
        AppCompatImageView sentIcon;
        LatoTextView deleteText;
        LatoTextView lastText;
        TextView quoteLayoutUsername;
        TextView quoteLayoutTime;
        TextView quoteText;
        LatoTextView previewTitle;
        LatoTextView previewSource;
        LatoTextView previewDescription;
        ImageView readIcon;
        ImageView deliveredIcon;
        AvatarView avatar;
        AppCompatImageView quoteLayoutUrl;
        ImageView faviconImage;
        RelativeLayout previewLayout1;
        ImageView previewImage;
        ImageView meetPreviewImage;
        LinearLayout pinnedLayout;
        RelativeLayout previewLayout;
        AppCompatImageView preview;
        RelativeLayout messageContainer;
        RelativeLayout bottomLayout;
        RelativeLayout messageLayout;
        RelativeLayout reLayout;
        CardView quoteCard;
        RelativeLayout grouplayout;
        LatoTextView lblmessage;
        LatoTextView groupTimeText;
        RelativeLayout rowLayout;
        RelativeLayout sideLayout;
        LinearLayout replyLayout;
        LatoTextView lblName;
        LatoTextView lblTime;
        LatoTextView lblText;
        RelativeLayout replyFileLayout;
        AppCompatImageView replyFileIcon;
        LatoTextView lblTitle;
        LatoTextView lblSize;
        ImageView reminderIcon;
        FrameLayout zoomLayout;
        AppCompatImageView replyImage;
        AppCompatImageView replyAttachIcon;
        LatoTextView lblReadmore;

        public TextMessageHolder(View view) {
            super(view);
            this.senderName = view.findViewById(R.id.user_name_tv);
            this.messageText = view.findViewById(R.id.message_text);
            this.lblReply = view.findViewById(R.id.lbl_reply);
            this.statusText = view.findViewById(R.id.sent_status_text);
            this.sentIcon = view.findViewById(R.id.progress_failed_icon);
            this.deleteText = view.findViewById(R.id.delete_text);
            this.lastText = view.findViewById(R.id.last_text);
            this.quoteLayoutUsername = view.findViewById(R.id.quote_name);
            this.quoteLayoutTime = view.findViewById(R.id.quote_time);
            this.quoteText = view.findViewById(R.id.quote_text);
            this.previewTitle = view.findViewById(R.id.preview_title);
            this.previewSource = view.findViewById(R.id.preview_source);
            this.previewDescription = view.findViewById(R.id.preview_description);
            this.readIcon = view.findViewById(R.id.read_status_icon);
            this.deliveredIcon = view.findViewById(R.id.delivered_icon);
            this.avatar = view.findViewById(R.id.sender_avatar);
            this.quoteLayoutUrl = view.findViewById(R.id.quote_avatar);
            this.faviconImage = view.findViewById(R.id.favicon_image);
            this.previewLayout1 = view.findViewById(R.id.preview_layout1);
            this.previewImage = view.findViewById(R.id.preview_image);
            this.meetPreviewImage = view.findViewById(R.id.meet_preview_image);
            LinearLayout messageBody = view.findViewById(R.id.message_body);
            this.pinnedLayout = view.findViewById(R.id.pinned_message);
            this.previewLayout = view.findViewById(R.id.preview_layout);
            this.preview = view.findViewById(R.id.link_preview);
            this.preview.setClipToOutline(true);
            this.messageContainer = view.findViewById(R.id.message_container);
            this.bottomLayout = view.findViewById(R.id.bottom_layout);
            this.messageLayout = view.findViewById(R.id.message_layout);
            this.reLayout = view.findViewById(R.id.chat_msg_row_item);
            this.quoteCard = view.findViewById(R.id.quote_card);
            this.grouplayout = view.findViewById(R.id.group_layout);
            this.lblmessage = view.findViewById(R.id.group_message_text);
            this.groupTimeText = view.findViewById(R.id.group_time_text);
            // rowLayout and reLayout look up the same id, so both fields point to one view. bind
            // changes its margins through reLayout and its visibility through rowLayout.
            this.rowLayout = view.findViewById(R.id.chat_msg_row_item);
            this.sideLayout = view.findViewById(R.id.side_layout);
            this.replyLayout = view.findViewById(R.id.reply_layout);
            this.lblName = view.findViewById(R.id.lbl_name);
            this.lblTime = view.findViewById(R.id.lbl_time);
            this.lblText = view.findViewById(R.id.lbl_text);
            this.replyFileLayout = view.findViewById(R.id.file_size_layout);
            this.replyFileIcon = view.findViewById(R.id.file_icon);
            this.lblTitle = view.findViewById(R.id.filename);
            this.lblSize = view.findViewById(R.id.file_size);
            RelativeLayout noteLayout = view.findViewById(R.id.note_layout);
            AppCompatImageView callIcon = view.findViewById(R.id.call_status_icon);
            this.reminderIcon = view.findViewById(R.id.reminder_button);
            ImageView noteAvatar = view.findViewById(R.id.comment_avatar);
            LatoTextView noteHeading = view.findViewById(R.id.header_text);
            LatoTextView noteComment = view.findViewById(R.id.comment_text);
            LatoTextView noteAction = view.findViewById(R.id.view_comment_text);
            this.zoomLayout = view.findViewById(R.id.zoom_layout);
            this.replyImage = view.findViewById(R.id.reply_image);
            this.replyAttachIcon = view.findViewById(R.id.reply_attach_icon);
            this.lblReadmore = view.findViewById(R.id.lbl_readmore);
            this.messageText.setOnLongClickListener(new MessageLongClickListener());
            // Expands the reply text to any number of lines and hides the link. showAD sets the
            // two-line limit again only when a reply is longer than 60 characters.
            this.lblReadmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextMessageHolder.this.lblText.setMaxLines(Integer.MAX_VALUE);
                    TextMessageHolder.this.lblReadmore.setVisibility(View.GONE);
                }
            });
            this.reminderIcon.setOnClickListener(new ActionClickListener(this, 1));
        }

        /**
         * Fills the reply block from a repliedFor object with senderId, time, msgType and msg. The
         * sender is looked up in entityMap, then userEntities, then the contact database, and
         * stored in the adapter-wide currentEntity. A sender that cannot be found hides the whole
         * reply block. chat and link show text, file-transfer shows an image or a file card, and
         * any other msgType shows only the name and time.
         */
        private void showAD(JSONObject jSONObject) {
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            // Every reply section is hidden first, so only the one that matches msgType ends up
            // visible.
            this.zoomLayout.setVisibility(View.GONE);
            this.lblText.setVisibility(View.GONE);
            this.replyAttachIcon.setVisibility(View.GONE);
            this.replyFileLayout.setVisibility(View.GONE);
            this.lblReadmore.setVisibility(View.GONE);
            try {
                if ((chatMessageAdapter.currentEntity = chatMessageAdapter.entityMap.get(jSONObject.getString("senderId"))) == null && (chatMessageAdapter.currentEntity = WebSocketManager.userEntities.get(jSONObject.getString("senderId"))) == null) {
                    chatMessageAdapter.currentEntity = chatMessageAdapter.contactDatabase.getEntity(jSONObject.getString("senderId"));
                }
                EntityJDO entityJDO = chatMessageAdapter.currentEntity;
                if (entityJDO == null) {
                    setPinnedState(false, false);
                    return;
                }
                this.lblName.setText(entityJDO.getFirstName());
            }
            catch (JSONException e4) {
                e4.printStackTrace();
                return;
            }
            try {
                // A missing or non-numeric time is printed, and the time view keeps its previous
                // text.
                Long time = jSONObject.getLong("time");
                this.lblTime.setText(TimeUtils.formatTime(time));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Each hashCode test is confirmed by equals: c is 0 for chat, 1 for link, 2 for
                // file-transfer and −1 for anything else.
                String string = jSONObject.getString("msgType");
                int c = -1;
                int hashCode = string.hashCode();
                if (hashCode != -1108954852) {
                    if (hashCode != 3052376) {
                        if (hashCode == 3321850 && string.equals("link")) {
                            c = 1;
                        }
                    }
                    else if (string.equals("chat")) {
                        c = 0;
                    }
                }
                else if (string.equals("file-transfer")) {
                    c = 2;
                }
                if (c != 0 && c != 1) {
                    if (c != 2) {
                        return;
                    }
                    // msg.contentType is required. A type containing "image" shows the zoom layout
                    // with the image through buildAuthUrl. Other types show the file card, where
                    // an empty size string counts as 0.
                    String contentType = jSONObject.getJSONObject("msg").getString("contentType");
                    if (contentType.contains("image")) {
                        this.zoomLayout.setVisibility(View.VISIBLE);
                        Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, jSONObject.getJSONObject("msg").getString("fileLink"), 2)).into(this.replyImage);
                        return;
                    }
                    this.replyFileLayout.setVisibility(View.VISIBLE);
                    String fileName = jSONObject.getJSONObject("msg").getString("fileName");
                    long fileSize = jSONObject.getJSONObject("msg").getString("size").equals("") ? 0L : jSONObject.getJSONObject("msg").getLong("size");
                    this.lblSize.setText(ChatUtils.formatFileSize(fileSize));
                    this.lblTitle.setText(fileName);
                    setFileIcon(contentType, this.replyFileIcon, fileName);
                    return;
                }
                this.lblText.setVisibility(View.VISIBLE);
                this.lblText.setMovementMethod(LinkMovementMethod.getInstance());
                this.lblText.setHighlightColor(0);
                this.lblText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, jSONObject.getJSONObject("msg").getString("content"), chatMessageAdapter.chatStore));
                // A reply over 60 characters is limited to two lines with the read-more link. A
                // 61-character reply gets both, while a 60-character one shows in full.
                if (this.lblText.getText().length() > 60) {
                    this.lblText.setMaxLines(2);
                    this.lblReadmore.setVisibility(View.VISIBLE);
                }
            }
            catch (JSONException e3) {
                e3.printStackTrace();
            }
        }

        /**
         * Fills the card from a stored PreviewJDO. The description is hidden when it is null or
         * blank after cleanup. Source and favicon are hidden when the source is blank, and the
         * favicon also when its load fails. A meet.google.com source uses its own image view. A
         * tap opens the preview URL with ACTION_VIEW. getSource must be non-null.
         */
        private void showLinkPreview(final PreviewJDO previewJDO) {
            this.previewLayout.setVisibility(View.VISIBLE);
            if (previewJDO.getDescription() != null) {
                // The caller makes the description visible first, so only the hide case is handled
                // here. "&nbsp" without a semicolon is replaced by a space before the HTML is
                // parsed and trimmed.
                if (Html.fromHtml(previewJDO.getDescription().replace("&nbsp", " ")).toString().trim().equalsIgnoreCase("")) {
                    this.previewDescription.setVisibility(View.GONE);
                }
            }
            else {
                this.previewDescription.setVisibility(View.GONE);
            }
            boolean noSource = "".equals(previewJDO.getSource().trim());
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            if (noSource) {
                this.previewSource.setVisibility(View.GONE);
                this.faviconImage.setVisibility(View.GONE);
            }
            else {
                this.previewSource.setVisibility(View.VISIBLE);
                this.previewSource.setText(previewJDO.getSource());
                if (previewJDO.getFaviconImage() != null && !previewJDO.getFaviconImage().trim().equalsIgnoreCase("")) {
                    this.faviconImage.setVisibility(View.VISIBLE);
                    Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, previewJDO.getFaviconImage(), 2)).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)).placeholder(R.drawable.image_placeholder)).listener(new GlideRequestListener<Drawable>() {
                        @Override
                        public final boolean onLoadFailed(@Nullable GlideException glideException) {
                            TextMessageHolder.this.faviconImage.setVisibility(View.GONE);
                            // Returning false lets Glide go on to its normal failure handling for
                            // the target, after the favicon has been hidden.
                            return false;
                        }

                        @Override
                        public final boolean onResourceReady(Object obj) {
                            Drawable drawable = (Drawable) obj;
                            return false;
                        }
                    }).into(this.faviconImage);
                }
                else {
                    ((RelativeLayout.LayoutParams) this.previewSource.getLayoutParams()).leftMargin = 0;
                    this.faviconImage.setVisibility(View.GONE);
                }
            }
            this.previewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(previewJDO.getUrl()));
                    ChatMessageAdapter.this.activity.startActivity(intent);
                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.previewLayout1.getLayoutParams();
            layoutParams.rightMargin = ChatUtils.dpToPx(20);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.previewLayout.getLayoutParams();
            layoutParams1.bottomMargin = ChatUtils.dpToPx(20);
            if (previewJDO.getImage() != null && !"".equals(previewJDO.getImage())) {
                previewJDO.getImageWidth();
                previewJDO.getImageHeight();
                this.previewImage.setVisibility(View.VISIBLE);
                if (previewJDO.getSource().equalsIgnoreCase("meet.google.com")) {
                    this.meetPreviewImage.setVisibility(View.VISIBLE);
                    this.previewImage.setVisibility(View.GONE);
                    loadPreviewImage(this.meetPreviewImage, previewJDO.getImage());
                }
                else {
                    this.meetPreviewImage.setVisibility(View.GONE);
                    this.previewImage.setVisibility(View.VISIBLE);
                    loadPreviewImage(this.previewImage, previewJDO.getImage());
                }
            }
            else {
                this.meetPreviewImage.setVisibility(View.GONE);
                this.previewImage.setVisibility(View.GONE);
            }
        }

        /**
         * Rounded corners of radius 20 and the image placeholder. The URL goes through
         * buildAuthUrl, and PreviewImageListener receives the load result.
         */
        private void loadPreviewImage(ImageView imageView, String str) {
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, str, 2)).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)).placeholder(R.drawable.image_placeholder)).listener(new PreviewImageListener(this)).into(imageView);
        }

        /**
         * z shows or hides replyLayout. When it is shown, z2 chooses the pinned or the default
         * background for both replyLayout and sideLayout.
         */
        private void setPinnedState(boolean z, boolean z2) {
            if (z) {
                this.replyLayout.setVisibility(View.VISIBLE);
                ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
                if (z2) {
                    this.replyLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                    this.sideLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                }
                else {
                    this.replyLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                    this.sideLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                }
            }
            else {
                this.replyLayout.setVisibility(View.GONE);
            }
        }

        /**
         * The first match picks the icon: archive, audio, video, word, spreadsheet, pdf, a
         * ".sketch" name, then other. A type that contains both "doc" and "sheet" skips the word
         * test: an officedocument spreadsheet type contains "doc" in "officedocument", and
         * "sheet", so it gets the spreadsheet icon.
         */
        private static void setFileIcon(String str, AppCompatImageView imageView, String str2) {
            if (str.contains("zip") || str.contains("rar")) {
                imageView.setImageResource(R.drawable.ic_file_zip);
            }
            else if (str.contains("mp3") || str.contains("wav") || str.contains("aac") || str.contains("mpeg")) {
                imageView.setImageResource(R.drawable.ic_file_audio);
            }
            else if (str.contains("mp4") || str.contains("mov") || str.contains("avi") || str.contains("quicktime")) {
                imageView.setImageResource(R.drawable.ic_file_video);
            }
            else if ((str.contains("doc") && !str.contains("sheet")) || str.contains("text") || str.contains("msword")) {
                imageView.setImageResource(R.drawable.ic_file_word);
            }
            else if (str.contains("xls") || str.contains("xlsx") || str.contains("xlsm") || str.contains("vnd.ms-excel") || str.contains("sheet")) {
                imageView.setImageResource(R.drawable.ic_file_excel);
            }
            else if (str.contains("pdf")) {
                imageView.setImageResource(R.drawable.ic_file_pdf);
            }
            else if (str2.contains(".sketch")) {
                imageView.setImageResource(R.drawable.ic_file_sketch);
            }
            else {
                imageView.setImageResource(R.drawable.ic_file_other);
            }
        }

        @Override
        public final void bind(ChatMessageJDO chatMessageJDO, int i) {
            super.bind(chatMessageJDO, i);
            ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
            Log.i("ChatMessageAdapter", "size: " + chatMessageAdapter.messages.size());
            this.messageText.setMovementMethod(LinkMovementMethod.getInstance());
            chatMessageJDO.getMessage();
            int previousIndex = i - 1;
            ChatMessageJDO chatMessageJDO2;
            if (previousIndex >= 0) {
                chatMessageJDO2 = chatMessageAdapter.messages.get(previousIndex);
            }
            else {
                chatMessageJDO2 = null;
            }
            // Optional sections are hidden and the main views shown again, so a recycled holder
            // does not carry a previous row's preview, quote, group or deleted state.
            this.previewLayout.setVisibility(View.GONE);
            this.preview.setVisibility(View.GONE);
            this.grouplayout.setVisibility(View.GONE);
            this.quoteCard.setVisibility(View.GONE);
            this.deleteText.setVisibility(View.GONE);
            this.bottomLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
            this.messageText.setVisibility(View.VISIBLE);
            this.rowLayout.setVisibility(View.VISIBLE);
            this.messageLayout.setVisibility(View.VISIBLE);
            this.messageContainer.setVisibility(View.VISIBLE);
            // The reply label shows when the message has a non-empty inbound message id. Its click
            // is handled by DispatchClickListener with this message.
            if (chatMessageJDO.getInboundMessageID() != null && !chatMessageJDO.getInboundMessageID().isEmpty()) {
                this.lblReply.setVisibility(View.VISIBLE);
            }
            else {
                this.lblReply.setVisibility(View.GONE);
            }
            this.lblReply.setOnClickListener(new DispatchClickListener(0, this, chatMessageJDO));
            this.reminderIcon.setVisibility(View.GONE);
            chatMessageJDO.isReminderMessage();
            boolean z = chatMessageAdapter.prefs.getBoolean("is_reminder_enabled", false);
            boolean z2 = chatMessageAdapter.prefs.getBoolean("is_fhir", false);
            if (z && !z2 && chatMessageJDO.isReminderMessage()) {
                this.reminderIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.reminderIcon.setVisibility(View.GONE);
            }
            // deliveredIcon follows the message's edited flag.
            if (chatMessageJDO.isEdited()) {
                this.deliveredIcon.setVisibility(View.VISIBLE);
            }
            else {
                this.deliveredIcon.setVisibility(View.GONE);
            }
            // chat_row_highlight is found on every bind and gets the selected or default
            // background from isSelected.
            if (chatMessageJDO.isSelected()) {
                this.itemView.findViewById(R.id.chat_row_highlight).setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.selected_message_bg));
            }
            else {
                this.itemView.findViewById(R.id.chat_row_highlight).setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
            }
            String message = chatMessageJDO.getMessage();
            if (chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat")) {
                try {
                    message = new JSONObject(chatMessageJDO.getMessage()).getString("msg");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Resolves the sender through senderOf, which always returns an entity, so the name,
            // avatar and click handlers below never get null.
            EntityJDO entityJDO = chatMessageAdapter.senderOf(chatMessageJDO);
            this.avatar.setContentDescription(entityJDO.getName() + " Profile Image");
            this.avatar.setOnClickListener(new AssetAccountClickListener(0, this, entityJDO));
            this.sentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() >= 0) {
                        ((ChatActivity) getAdapter().actionListener).onMessageStatusClick(getAdapterPosition());
                    }
                }
            });
            this.senderName.setOnClickListener(new ContactActionClickListener(0, this, entityJDO));
            // Same day-change rule as the file holders. The grouping block below sets the name and
            // avatar visibility again on both of its branches.
            if (i > 0 && !chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO.getDateAdded())).equalsIgnoreCase(chatMessageAdapter.dateFormat.format(Long.valueOf(chatMessageJDO2.getDateAdded())))) {
                if (!chatMessageJDO.getType().equalsIgnoreCase("chat") && !chatMessageJDO.getType().equalsIgnoreCase("sms") && !chatMessageJDO.getType().equalsIgnoreCase("unknown") && !chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat") && !chatMessageJDO.getType().equalsIgnoreCase("file-transfer") && !chatMessageJDO.getType().equalsIgnoreCase("location")) {
                    this.avatar.setVisibility(View.GONE);
                    this.senderName.setVisibility(View.GONE);
                }
                else {
                    this.avatar.setVisibility(View.VISIBLE);
                    this.senderName.setVisibility(View.VISIBLE);
                }
            }
            ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) this.reLayout.getLayoutParams();
            Calendar currentTime;
            Calendar previousTime;
            // Calendars exist only when there is a previous message. The grouping test reads them
            // only after previousIndex >= 0, which means one exists.
            if (chatMessageJDO2 != null) {
                previousTime = Calendar.getInstance();
                previousTime.setTime(new Date(chatMessageJDO2.getDateAdded()));
                currentTime = Calendar.getInstance();
                currentTime.setTime(new Date(chatMessageJDO.getDateAdded()));
            }
            else {
                previousTime = null;
                currentTime = null;
            }
            // consecutive messages from the same sender within the same minute are grouped
            if (previousIndex >= 0 && chatMessageJDO2.getSenderId().equalsIgnoreCase(chatMessageJDO.getSenderId()) && !this.isNewDay && (previousIndex < 0 || !ChatMessageAdapter.isSystemMessage(chatMessageAdapter, chatMessageJDO2.getType())) && chatMessageJDO.getDateAdded() - chatMessageJDO2.getDateAdded() < 60000L && previousTime.get(12) == currentTime.get(12)) {
                this.senderName.setVisibility(View.GONE);
                this.avatar.setVisibility(View.GONE);
                this.lastText.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
            }
            else {
                if (this.isNewDay) {
                    layoutParams.setMargins(0, ChatUtils.dpToPx(10), 0, 0);
                }
                else {
                    layoutParams.setMargins(0, ChatUtils.dpToPx(27), 0, 0);
                }
                this.senderName.setVisibility(View.VISIBLE);
                this.avatar.setVisibility(View.VISIBLE);
                this.lastText.setVisibility(View.VISIBLE);
                this.senderName.setText(ChatMessageAdapter.displayName(chatMessageAdapter, entityJDO));
                if (entityJDO.getPhotoID() != null && !"null".equals(entityJDO.getPhotoID())) {
                    Glide.with(chatMessageAdapter.activity).load(entityJDO.getPhotoID()).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
                else {
                    Glide.with(chatMessageAdapter.activity).load(chatMessageAdapter.activity.getDrawable(R.drawable.ic_avatar_placeholder)).apply(RequestOptions.circleCropTransform()).into(this.avatar);
                }
            }
            this.lastText.setText(chatMessageAdapter.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
            // Your own messages of the listed types with a delivery status get icons. In customer
            // chats sentIcon shows "failed" with the failed background and 3 dp margins, and shows
            // delivered or pending for other statuses; only "pending" then also shows readIcon.
            // Other chats hide sentIcon and always show readIcon.
            if (chatMessageJDO.getSenderId().trim().equalsIgnoreCase(chatMessageAdapter.currentUserId) && (chatMessageJDO.getType().equalsIgnoreCase("chat") || chatMessageJDO.getType().equalsIgnoreCase("sms") || chatMessageJDO.getType().equalsIgnoreCase("link") || chatMessageJDO.getType().equalsIgnoreCase("ext-app-chat") || chatMessageJDO.getType().equalsIgnoreCase("file-transfer") || chatMessageJDO.getType().equalsIgnoreCase("location") || chatMessageJDO.getType().equalsIgnoreCase("unknown") || chatMessageJDO.getType().equalsIgnoreCase("quote-feed")) && chatMessageJDO.getDeliveryStatus() != null) {
                this.readIcon.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
                this.bottomLayout.setBackgroundColor(chatMessageAdapter.activity.getResources().getColor(R.color.message_default_bg));
                boolean showReadState;
                if (chatMessageAdapter.contactType == EntityJDO.ContactType.CUSTOMER) {
                    this.sentIcon.setVisibility(View.VISIBLE);
                    this.sentIcon.setImageResource(R.drawable.ic_status_pending);
                    switch (chatMessageJDO.getDeliveryStatus()) {
                        case "failed": {
                            this.bottomLayout.setVisibility(View.VISIBLE);
                            this.bottomLayout.setBackgroundColor(chatMessageAdapter.activity.getResources().getColor(R.color.failed_message_bg));
                            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.bottomLayout.getLayoutParams();
                            layoutParams2.topMargin = ChatUtils.dpToPx(3);
                            layoutParams2.bottomMargin = ChatUtils.dpToPx(3);
                            this.bottomLayout.setLayoutParams(layoutParams2);
                            this.sentIcon.setImageResource(R.drawable.ic_status_failed);
                            showReadState = false;
                            break;
                        }
                        case "pending":
                            this.sentIcon.setImageResource(R.drawable.ic_status_pending);
                            showReadState = true;
                            break;
                        case "delivered":
                            this.sentIcon.setImageResource(R.drawable.ic_status_delivered);
                            showReadState = false;
                            break;
                        case "sent":
                        default:
                            this.sentIcon.setImageResource(R.drawable.ic_status_pending);
                            showReadState = false;
                            break;
                    }
                }
                else {
                    this.sentIcon.setVisibility(View.GONE);
                    showReadState = true;
                }
                if (showReadState) {
                    // Same mapping as the file holder: delivered or delivery, read, sent, and
                    // pending for anything else. The match is case-sensitive.
                    switch (chatMessageJDO.getDeliveryStatus()) {
                        case "delivered":
                        case "delivery":
                            this.readIcon.setImageResource(R.drawable.ic_msg_delivered);
                            break;
                        case "read":
                            this.readIcon.setImageResource(R.drawable.ic_msg_read);
                            break;
                        case "sent":
                            this.readIcon.setImageResource(R.drawable.ic_msg_sent);
                            break;
                        default:
                            this.readIcon.setImageResource(R.drawable.ic_msg_pending);
                            break;
                    }
                }
                else {
                    this.readIcon.setVisibility(View.GONE);
                }
            }
            else {
                this.sentIcon.setVisibility(View.GONE);
                this.statusText.setVisibility(View.GONE);
                this.readIcon.setVisibility(View.GONE);
            }
            // A deleted message returns before the type switch. The reply block, pinned marker and
            // reminder icon are hidden, and the delete text is shown.
            if (chatMessageJDO.getStatus() != null && chatMessageJDO.getStatus().equalsIgnoreCase("deleted")) {
                Log.i("ChatMessageAdapter", "this is deleted message: ");
                this.readIcon.setVisibility(View.GONE);
                this.messageText.setVisibility(View.GONE);
                this.bottomLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.message_default_bg));
                this.deleteText.setVisibility(View.VISIBLE);
                this.pinnedLayout.setVisibility(View.GONE);
                this.reminderIcon.setVisibility(View.GONE);
                setPinnedState(false, false);
                this.reminderIcon.setVisibility(View.GONE);
                return;
            }
            this.bottomLayout.setVisibility(View.VISIBLE);
            // The type is trimmed and matched case-sensitively here, while getItemViewType ignores
            // case.
            String trim = chatMessageJDO.getType().trim();
            switch (trim) {
                case "group-change":
                case "add-group":
                case "delete_stream":
                case "group-desc-change":
                case "invite-accept":
                case "guest-invite":
                case "add-group-member":
                case "remove-group-member":
                case "group-name-change":
                case "join_group":
                case "leave-group":
                    // Group events show only the centred group line with message and time. The
                    // normal row, message, container and avatar are hidden.
                    this.grouplayout.setVisibility(View.VISIBLE);
                    this.lblmessage.setText(message);
                    this.groupTimeText.setText(chatMessageAdapter.timeFormat.format(new Date(chatMessageJDO.getDateAdded())).replace("am", "AM").replace("pm", "PM"));
                    this.rowLayout.setVisibility(View.GONE);
                    this.messageLayout.setVisibility(View.GONE);
                    this.messageContainer.setVisibility(View.GONE);
                    this.avatar.setVisibility(View.GONE);
                    break;
                case "sms":
                case "chat": {
                    this.messageText.setHighlightColor(0);
                    String text;
                    if (message == null) {
                        text = "";
                    }
                    else {
                        // U+2028 line separators are removed. Because the chat case falls into the
                        // link case, which formats the message again, the link case's setText is
                        // the one that stays.
                        text = message.contains("\u2028") ? message.replace("\u2028", "") : message;
                    }
                    this.messageText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, text, chatMessageAdapter.chatStore));
                }
                // falls through to the link handling
                case "link": {
                    this.messageText.setHighlightColor(0);
                    if (message == null) {
                        message = "";
                    }
                    else if (message.contains("\u2028")) {
                        message = message.replace("\u2028", "");
                    }
                    try {
                        this.messageText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, message, chatMessageAdapter.chatStore));
                    }
                    catch (Exception e2) {
                        e2.printStackTrace();
                        this.messageText.setText(message);
                    }
                    // URLs are found with Patterns.WEB_URL in the CollabParser.stripMarkup output,
                    // and a match is kept only if URLUtil.isValidUrl accepts it, which requires a
                    // scheme. The loop then handles only the first URL that matches WEB_URL. Every
                    // path for that URL ends in a break, whether or not a preview is stored.
                    ArrayList arrayList = new ArrayList<>();
                    if (message != null) {
                        new CollabParser();
                        String plainText = CollabParser.stripMarkup(message);
                        Matcher matcher = Patterns.WEB_URL.matcher(plainText);
                        while (matcher.find()) {
                            if (URLUtil.isValidUrl(matcher.group())) {
                                arrayList.add(matcher.group());
                            }
                        }
                        String[] strArr = (String[]) arrayList.toArray(new String[arrayList.size()]);
                        for (int k = 0; k < strArr.length; k++) {
                            if (Patterns.WEB_URL.matcher(strArr[k]).matches()) {
                                String url = Html.fromHtml(strArr[k]).toString();
                                if (url != null && URLUtil.isValidUrl(url)) {
                                    // Preview data comes only from the local PreviewDao, looked up
                                    // by the exact URL. If nothing is stored, no card is shown.
                                    PreviewJDO linkPreview = chatMessageAdapter.chatDatabase.getPreviewByUrl(url);
                                    if (linkPreview != null) {
                                        this.previewLayout.setVisibility(View.VISIBLE);
                                        RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) this.previewSource.getLayoutParams();
                                        sourceParams.leftMargin = ChatUtils.dpToPx(8);
                                        try {
                                            this.previewTitle.setText(Html.fromHtml(HtmlDecoder.decode(linkPreview.getTitle())));
                                            this.previewDescription.setVisibility(View.VISIBLE);
                                            this.previewDescription.setText(Html.fromHtml(HtmlDecoder.decode(linkPreview.getDescription())));
                                            // Image-like URLs (image hosts or image extensions),
                                            // and image-type previews with an empty title and
                                            // description, show one large image instead of the
                                            // card. Everything else gets the card through
                                            // showLinkPreview. The image is the preview's image
                                            // or, if that is empty, the URL itself. If it fails to
                                            // load, the card is shown instead.
                                            if (!linkPreview.getUrl().contains("image") && !linkPreview.getUrl().contains(".photos") && !linkPreview.getUrl().contains(".image") && !linkPreview.getUrl().contains(".gallery") && !linkPreview.getUrl().contains(".jpeg") && !linkPreview.getUrl().contains(".jpg") && !linkPreview.getUrl().contains(".gif") && !linkPreview.getUrl().contains(".png") && !linkPreview.getUrl().contains("media-staging.example") && !linkPreview.getUrl().contains("googleusercontent") && !linkPreview.getUrl().contains("snapshots.example") && (!"image".equalsIgnoreCase(linkPreview.getType()) || !"".equals(linkPreview.getDescription()) || !"".equals(linkPreview.getTitle()))) {
                                                showLinkPreview(linkPreview);
                                                break;
                                            }
                                            this.previewLayout.setVisibility(View.GONE);
                                            this.preview.setVisibility(View.VISIBLE);
                                            Glide.with(chatMessageAdapter.activity).load(NetworkUtils.buildAuthUrl(chatMessageAdapter.activity, linkPreview.getImage().equalsIgnoreCase("") ? linkPreview.getUrl() : linkPreview.getImage(), 2)).apply(RequestOptions.bitmapTransform(new RoundedCorners(20)).placeholder(R.drawable.image_placeholder)).listener(new GlideRequestListener<Drawable>() {
                                                @Override
                                                public final boolean onLoadFailed(@Nullable GlideException e) {
                                                    TextMessageHolder.this.preview.setVisibility(View.GONE);
                                                    TextMessageHolder.this.showLinkPreview(linkPreview);
                                                    return false;
                                                }

                                                @Override
                                                public final boolean onResourceReady(Object obj) {
                                                    Drawable drawable = (Drawable) obj;
                                                    return false;
                                                }
                                            }).into(this.preview);
                                        }
                                        catch (Exception e3) {
                                            e3.getMessage();
                                            e3.printStackTrace();
                                        }
                                    }
                                    break;
                                }
                                this.previewLayout.setVisibility(View.GONE);
                                break;
                            }
                        }
                    }
                    break;
                }
                case "quote-feed":
                    try {
                        JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessage());
                        this.quoteCard.setVisibility(View.VISIBLE);
                        this.bottomLayout.setVisibility(View.GONE);
                        this.messageContainer.setVisibility(View.GONE);
                        this.quoteText.setMovementMethod(LinkMovementMethod.getInstance());
                        this.quoteText.setText(EmoticonFormatter.formatText(chatMessageAdapter.activity, jSONObject.getString("cont"), chatMessageAdapter.chatStore));
                        this.quoteLayoutUsername.setText(HtmlDecoder.decode(jSONObject.getString("name")));
                        this.quoteLayoutTime.setText(jSONObject.getString("time"));
                        String string = jSONObject.getString("imgSrc");
                        String imageUrl = !string.startsWith("http") ? "https:".concat(string) : string;
                        Glide.with(chatMessageAdapter.activity).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(this.quoteLayoutUrl);
                    }
                    catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Pinned messages show the marker with the pinned background and 3 dp margins on
            // bottomLayout.
            if (chatMessageJDO.isPinnedMessage()) {
                this.pinnedLayout.setVisibility(View.VISIBLE);
                this.bottomLayout.setBackgroundColor(ContextCompat.getColor(chatMessageAdapter.activity, R.color.pinned_message_bg));
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.bottomLayout.getLayoutParams();
                layoutParams3.topMargin = ChatUtils.dpToPx(3);
                layoutParams3.bottomMargin = ChatUtils.dpToPx(3);
                this.bottomLayout.setLayoutParams(layoutParams3);
            }
            else {
                this.pinnedLayout.setVisibility(View.GONE);
            }
            chatMessageJDO.getMessageMeta();
            JSONObject repliedFor = null;
            JSONObject metaObject = null;
            // The reply source is meta.repliedFor, or else reminder.meta.data.msgMeta.repliedFor.
            // Parse errors are printed and leave repliedFor as it was.
            if (chatMessageJDO.getMessageMeta() != null && !chatMessageJDO.getMessageMeta().equals("")) {
                try {
                    metaObject = new JSONObject(chatMessageJDO.getMessageMeta());
                    if (metaObject.has("repliedFor")) {
                        repliedFor = metaObject.getJSONObject("repliedFor");
                    }
                    if (repliedFor == null) {
                        // a reminder may carry the replied message inside its own metadata
                        JSONObject reminderObject;
                        if (metaObject.has("reminder")) {
                            reminderObject = metaObject.getJSONObject("reminder");
                        }
                        else {
                            reminderObject = null;
                        }
                        // A reminder whose status is SENT hides the reminder icon, even when the
                        // enabled-reminder rule above showed it.
                        if (reminderObject != null && reminderObject.has("status") && reminderObject.getString("status").equalsIgnoreCase("SENT")) {
                            this.reminderIcon.setVisibility(View.GONE);
                        }
                        if (reminderObject != null && reminderObject.has("meta")) {
                            JSONObject reminderMeta = reminderObject.getJSONObject("meta");
                            if (reminderMeta != null && reminderMeta.has("data")) {
                                JSONObject reminderData = reminderMeta.getJSONObject("data");
                                if (reminderData != null && reminderData.has("msgMeta")) {
                                    JSONObject messageMeta = reminderData.getJSONObject("msgMeta");
                                    if (messageMeta != null && messageMeta.has("repliedFor")) {
                                        repliedFor = messageMeta.getJSONObject("repliedFor");
                                    }
                                }
                            }
                        }
                    }
                }
                catch (JSONException e5) {
                    e5.printStackTrace();
                }
            }
            // The reply block shows only when the meta parsed and a repliedFor was found. The
            // pinned flag chooses its background.
            if (metaObject != null && repliedFor != null) {
                setPinnedState(true, chatMessageJDO.isPinnedMessage());
                showAD(repliedFor);
            }
            else {
                setPinnedState(false, false);
            }
        }

        final ChatMessageAdapter getAdapter() {
            return ChatMessageAdapter.this;
        }
    }

    /**
     * Adds or replaces cache entries by entity id, then rebinds every row so names and avatars use
     * the new entities. Every item must be an EntityJDO, or the loop's cast fails.
     */
    public final void addEntities(ArrayList list) {
        for (EntityJDO entityJDO : (ArrayList<EntityJDO>) list) {
            this.entityMap.put(entityJDO.getID(), entityJDO);
        }
        notifyDataSetChanged();
    }
}
