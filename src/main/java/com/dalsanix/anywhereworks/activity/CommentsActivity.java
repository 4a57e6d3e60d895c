/*
 * Shows one feed post with its comments and lets the user comment on it, quote it to its author
 * through chat, or toggle a cheer. onCreate reads the feed and an optional link preview from the
 * launching intent and fills the header views. It shows the feed's embedded comments at once and,
 * when online, replaces them with the list that LoadCommentsTask fetches. Each AsyncTask does
 * network or database work off the main thread and writes its result into shared fields (comments,
 * entities, feed) in onPostExecute; refreshComments binds the comment list to the RecyclerView.
 * Typing '@' opens a filtered mention list, and chosen names are kept in mentionMap until
 * PostCommentTask rewrites them into markup.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;

import app.adapter.CommentsAdapter;
import app.adapter.EntityArrayAdapter;
import app.api.ApiRequests;
import app.api.constant.ApiEndpoints;
import app.listener.ChatStore;
import app.cache.WebSocketManager;
import app.util2.AnalyticsHelper;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link CommentsActivity} class is used to comment on particular feed
 */
public class CommentsActivity extends AppCompatActivity {

    /**
     * Epoch milliseconds of the last handled link tap in the feed content; a tap that comes within
     * 1000 ms of it is ignored, so a double tap does not open the mention target twice.
     */
    long lastClickTime = 0L;
    TextView authorNameText;
    TextView dateText;
    TextView contentText;
    TextView cheerCountText;
    TextView sourceText;
    TextView previewTitleText;
    TextView previewDescText;
    TextView moreAttachmentsText;
    AppCompatImageView clearInputButton;
    AppCompatImageView closeButton;
    AppCompatImageView quoteButton;
    AppCompatImageView cheerButton;
    AppCompatImageView commentButton;
    AppCompatImageView shareButton;
    AppCompatImageView profileImage;
    AppCompatImageView attachmentImage1;
    AppCompatImageView attachmentImage2;
    AppCompatImageView attachmentImage3;
    CommentsAdapter commentAdapter;
    RecyclerView recyclerView;
    GBoardEditText commentInput;
    /**
     * Backing list of commentAdapter. The adapter is built on this same instance, so the list is
     * only changed in place (clear, addAll, add, reverse) and never reassigned; a new list would
     * leave the adapter showing stale data.
     */
    ArrayList<CommentJDO> comments = new ArrayList<CommentJDO>();
    SharedPreferences prefs;
    ObjectMapper mapper;
    CallDialogs dialogs;
    NetworkUtils network;
    FeedJDO feed;
    /**
     * Id of the feed's author, taken from the feed's user in onCreate and sent as feedUserId when
     * a comment is posted.
     */
    String feedAuthorId;
    PreviewJDO preview;
    RelativeLayout previewContainer;
    ImageView previewImage;
    ImageView faviconView;
    RelativeLayout attachmentContainer;
    private CommentsActivity self;
    /**
     * Holds "quote_feed" or "comment_feed". It is set in onCreate when an intent is present and
     * switched by the quote and comment buttons, and the send button's click handler branches on
     * it.
     */
    private String replyType;
    LatoTextView titleText;
    /**
     * Scratch counter for CheerToggleTask: it is re-read from cheerCountText before each change,
     * so the text view, not this field, carries the count between toggles.
     */
    private int cheerCount = 0;
    /**
     * Value of the show_feed_action extra; the cheer button passes it to RefreshFeedTask as the id
     * of the feed to fetch.
     */
    private String notificationAction;
    private RelativeLayout inputContainer;
    RelativeLayout mentionPanel;
    ListView mentionList;
    EntityArrayAdapter mentionAdapter;
    /**
     * Both stay -1 until the text watcher finds a word that starts with '@'. mentionStart is then
     * the index of that '@' and mentionEnd the cursor position, and together they mark the span
     * that a chosen mention replaces.
     */
    int mentionStart = -1;
    int mentionEnd = -1;
    /**
     * All EntityJDO records loaded by LoadEntitiesTask; filterMentions searches this list and
     * never changes it.
     */
    ArrayList entities = new ArrayList();
    /**
     * Backing list of mentionAdapter. Row positions in the mention ListView index straight into
     * it, so it has to be refilled in place rather than replaced.
     */
    ArrayList filteredEntities = new ArrayList();
    private HashMap<String, String> mentionMap = new HashMap<>();

    /**
     * Refills filteredEntities with the entities whose name contains text, ignoring case, so an
     * empty text (just "@" typed) matches every entity. The panel is shown when at least one
     * entity matches and hidden when none does.
     */
    static void filterMentions(CommentsActivity this1, String text) {
        this1.filteredEntities.clear();
        for (EntityJDO entityJDO : (ArrayList<EntityJDO>)this1.entities) {
            if (entityJDO.getName().toLowerCase().contains(text.toLowerCase())) {
                this1.filteredEntities.add(entityJDO);
            }
        }
        if (this1.filteredEntities.size() > 0) {
            // The adapter is created on the first non-empty match and bound to filteredEntities;
            // later calls only notify it, because it already reads the refilled list.
            if (this1.mentionAdapter != null) {
                this1.mentionAdapter.notifyDataSetChanged();
            } else {
                this1.mentionAdapter = new EntityArrayAdapter(this1, this1.filteredEntities);
                this1.mentionList.setAdapter(this1.mentionAdapter);
            }
            // 0 is View.VISIBLE, so the panel's visibility is only set when it actually changes.
            if (this1.mentionPanel.getVisibility() != 0) {
                this1.mentionPanel.setVisibility(View.VISIBLE);
            }
        } else if (this1.mentionPanel.getVisibility() == 0) {
            this1.mentionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the mention panel if it is showing; the text watcher and a mention pick call this.
     */
    static void hideMentionList(CommentsActivity this1) {
        if (this1.mentionPanel.getVisibility() == 0) {
            this1.mentionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter and layout manager over comments; later calls only
     * notify, because the adapter already holds the same list.
     */
    private void refreshComments() {
        if (commentAdapter == null) {
            commentAdapter = new CommentsAdapter(this, comments);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the entities that can be mentioned from local storage
     * (VoiceStorage.getActiveNonCustomers) on a worker thread and hands them to the mention lists
     * on the main thread.
     */
    final class LoadEntitiesTask extends AsyncTask<Void, Void, Void> {
        ArrayList list;

        @Override
        protected final Void doInBackground(Void[] voidArr) {
            list = new VoiceStorage(CommentsActivity.this).getActiveNonCustomers();
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            CommentsActivity commentsActivity = CommentsActivity.this;
            commentsActivity.entities = list;
            // filteredEntities is appended to rather than replaced, so an existing mentionAdapter
            // stays bound to it and a notify is enough to show the new rows.
            commentsActivity.filteredEntities.addAll(list);
            if (commentsActivity.mentionAdapter != null) {
                commentsActivity.mentionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the feed by feed.getID() and reads its comment list from the JSON reply. It succeeds
     * only on HTTP 200 with "ok" true, and any exception is reported to Sentry and counts as
     * failure.
     */
    final class LoadCommentsTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<CommentJDO> commentJDOs;

        @Override
        public Boolean doInBackground(Void[] params) {
            try {
                HttpHelper response = ApiRequests.getUserById(prefs.getString("fullAuth_accessToken", ""), feed.getID());
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    if (jsonObject.getBoolean("ok")) {
                        // A successful reply without a comments key still returns true, but
                        // commentJDOs stays null.
                        if (jsonObject.getJSONObject("data").has("comments")) {
                            commentJDOs = mapper.readValue(jsonObject.getJSONObject("data").get("comments").toString(), new CommentListTypeReference());
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                SentryReporting.Companion.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On failure the comments already shown (the feed's embedded ones from onCreate) stay
            // on screen and only a toast appears.
            if (!success) {
                CallDialogs.showToast(CommentsActivity.this, "Something went wrong ");
            } else {
                // When the reply had no comments, the existing list is kept and just refreshed.
                if (commentJDOs != null) {
                    comments.clear();
                    comments.addAll(commentJDOs);
                    // The server order is reversed, in the same way onCreate reverses the embedded
                    // comments, so both sources show in one order.
                    Collections.reverse(comments);
                }
                refreshComments();
            }
        }
    }

    /**
     * Posts the typed comment. onPreExecute runs first on the main thread and captures the text,
     * doInBackground sends it, and onPostExecute appends the server's copy. The progress dialog
     * opened in onPreExecute is dismissed in onPostExecute on both success and failure.
     */
    final class PostCommentTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        String commentText;
        CommentJDO postedComment;

        @Override
        public Boolean doInBackground(Void[] params) {
            try {
                JSONObject jSONObject = new JSONObject();
                // The body carries only the feed author's id and the comment text; the feed itself
                // is given as the id argument of postUserAction.
                jSONObject.put("feedUserId", feedAuthorId);
                jSONObject.put("content", commentText);
                HttpHelper response = ApiRequests.postUserAction(prefs.getString("fullAuth_accessToken", ""), feed.getID(), jSONObject.toString());
                if (response.getResponseStatusCode() == 200) {
                    JSONObject responseData = new JSONObject(response.getResponseData());
                    if (responseData.getBoolean("ok")) {
                        // The comment returned by the server is appended to the end of the shared
                        // list in onPostExecute, where the adapter is told about it.
                        postedComment = mapper.readValue(responseData.getJSONObject("data").get("comment").toString(), CommentJDO.class);
                        return true;
                    }
                }
            } catch (Exception e) {
                SentryReporting.Companion.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            CommentsActivity activity = CommentsActivity.this;
            if (success) {
                // The returned comment goes to the end of comments; refreshComments then notifies
                // the adapter, and the input is cleared only after success, so a failed post keeps
                // the user's text.
                comments.add(postedComment);
                refreshComments();
                commentInput.setText("");
                ChatUtils.hideKeyboard(activity.self);
                CallDialogs.showToast(activity, "Sent successfully");
            } else {
                CallDialogs.showToast(activity, "Something went wrong");
            }
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            CommentsActivity activity = CommentsActivity.this;
            progressDialog = CallDialogs.showMessageDialog(activity, "Commenting Feed ..");
            // The text is read and trimmed here on the main thread, before doInBackground runs,
            // because the worker thread must not touch the EditText.
            commentText = commentInput.getText().toString().trim();
            // Each stored display token is replaced by its markup. For example, "hi @John " is
            // trimmed to "hi @John", then sent as "hi <@id|John>" when mentionMap holds "@John".
            for (String key : mentionMap.keySet()) {
                commentText = commentText.replace(key, mentionMap.get(key));
            }
        }
    }

    /**
     * Appends '@' to the input, which starts a mention through the text watcher. Nothing is added
     * when the last character is already '@', so repeated taps do not stack; empty input always
     * gets one.
     */
    public void addATMention(View view) {
        int length = commentInput.getText().toString().length();
        if (length > 0) {
            String s = Character.toString(commentInput.getText().charAt(length - 1));
            if (!s.equals("@")) {
                commentInput.append("@");
                return;
            }
            return;
        }
        commentInput.append("@");
    }

    /**
     * Sends a cheer (POST to cheerPath) or an uncheer (PUT to unCheerPath) for the feed. params is
     * serialised as the JSON body, and on success the icon and count are updated locally without
     * reloading the feed.
     */
    final class CheerToggleTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        String action;
        HashMap<String, String> params;

        CheerToggleTask(String str, HashMap<String, String> hashMap) {
            action = str;
            params = hashMap;
        }

        @Override
        public Boolean doInBackground(Void[] voidArr) {
            HttpHelper response = null;
            try {
                // Only unCheerPath selects the uncheer request; any other action string sends a
                // cheer.
                if (action.equals(ApiEndpoints.unCheerPath)) {
                    response = ApiRequests.sendUserRequest(ApiEndpoints.unCheerPath, prefs.getString("fullAuth_accessToken", ""), HttpMethod.PUT, feed.getID(), new ObjectMapper().writeValueAsString(params));
                } else {
                    response = ApiRequests.sendUserRequest(ApiEndpoints.cheerPath, prefs.getString("fullAuth_accessToken", ""), HttpMethod.POST, feed.getID(), new ObjectMapper().writeValueAsString(params));
                }
            } catch (IOException e) {
                SentryReporting.Companion.captureException(e);
                e.printStackTrace();
            }
            // Succeeds only when a response arrived with status 200; an IOException leaves
            // response null and gives false.
            return Boolean.valueOf(response != null && response.getResponseStatusCode() == 200);
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (success) {
                // The count is parsed from the label, with empty text read as 0. For example, "3"
                // becomes 2 after an uncheer, and an empty label becomes 1 after a cheer.
                cheerCount = cheerCountText.getText().toString().isEmpty() ? 0 : Integer.parseInt(cheerCountText.getText().toString());
                cheerButton.setImageResource(action.equals(ApiEndpoints.unCheerPath) ? R.drawable.ic_cheer_outline : R.drawable.ic_cheer_filled);
                if (action.equals(ApiEndpoints.unCheerPath)) {
                    cheerCount--;
                    cheerCountText.setText(String.valueOf(cheerCount));
                    return;
                }
                cheerCount++;
                cheerCountText.setText(String.valueOf(cheerCount));
                return;
            }
            CallDialogs.showToast(self, "Something went wrong");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = CallDialogs.showMessageDialog(self, "Loading...");
        }
    }

    /**
     * Re-fetches a feed by id before a cheer toggle, so that the choice between cheer and uncheer
     * is based on the server's current cheer list and not on the copy from the intent.
     */
    final class RefreshFeedTask extends AsyncTask<Void, Void, Void> {
        String feedId;

        RefreshFeedTask(String str) {
            feedId = str;
        }

        @Override
        protected final Void doInBackground(Void[] voidArr) {
            try {
                HttpHelper response = ApiRequests.getUserById(prefs.getString("fullAuth_accessToken", ""), feedId);
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    FeedJDO feedJDO = new ObjectMapper().readValue(jsonObject.getJSONObject("data").getJSONObject("feed").toString(), FeedJDO.class);
                    // feed is replaced only on HTTP 200; on any other status or an exception,
                    // onPostExecute decides from the feed already held.
                    feed = feedJDO;
                }
            } catch (Exception e) {
                SentryReporting.Companion.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("srcUserId", feed.getUserJdo().getId());
            // If the current user's id (the "id" preference) is in the cheered list, this toggle
            // is an uncheer; otherwise, including a null list, it is a cheer. srcUserId in the
            // body is the feed author's id.
            if (feed.getCheeredList() != null && feed.getCheeredList().contains(prefs.getString("id", ""))) {
                new CheerToggleTask(ApiEndpoints.unCheerPath, hashMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                new CheerToggleTask(ApiEndpoints.cheerPath, hashMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Binds the views, reads the feed, the preview and the mode extras from the intent, fills the
     * header, comments, preview and attachments, and wires every listener. LoadEntitiesTask starts
     * here, and LoadCommentsTask starts at the end only when the device is online. All
     * feed-dependent setup is inside the intent check, so feed is assumed non-null there.
     */
    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_comments);
        self = this;
        authorNameText = findViewById(R.id.name_text);
        dateText = findViewById(R.id.feed_time);
        contentText = findViewById(R.id.content);
        cheerCountText = findViewById(R.id.count_number);
        TextView textView = findViewById(R.id.action_link);
        commentButton = findViewById(R.id.comment_button);
        profileImage = findViewById(R.id.profile_img);
        cheerButton = findViewById(R.id.cheer_button);
        shareButton = findViewById(R.id.send_button);
        quoteButton = findViewById(R.id.quote_button);
        inputContainer = findViewById(R.id.message_container);
        AppCompatImageView appCompatImageView = findViewById(R.id.close_button);
        previewContainer = findViewById(R.id.preview_container);
        previewImage = findViewById(R.id.preview_img_view);
        previewContainer = findViewById(R.id.preview_container);
        TextView textView2 = findViewById(R.id.preview_title_text);
        faviconView = findViewById(R.id.fav_icon_view);
        previewTitleText = findViewById(R.id.preview_title_text);
        previewDescText = findViewById(R.id.preview_desc_text);
        sourceText = findViewById(R.id.preview_sub_title_text);
        closeButton = findViewById(R.id.close_popup_button);
        recyclerView = findViewById(R.id.recycler_view);
        commentInput = findViewById(R.id.message_edit_text);
        mentionPanel = findViewById(R.id.mention_panel);
        mentionList = findViewById(R.id.mentions_list);
        clearInputButton = findViewById(R.id.chat_send_button);
        attachmentContainer = findViewById(R.id.image_with_length);
        attachmentImage1 = findViewById(R.id.image_view_1);
        attachmentImage2 = findViewById(R.id.image_view_2);
        attachmentImage3 = findViewById(R.id.image_view_3);
        moreAttachmentsText = findViewById(R.id.length_text_view);
        titleText = findViewById(R.id.title_text);
        prefs = new PreferenceStore(this).getPreferences();
        mapper = new ObjectMapper();
        dialogs = new CallDialogs();
        network = new NetworkUtils();
        TimeUtils timeUtils = new TimeUtils(this);
        Intent intent = getIntent();

        findViewById(R.id.view_alert_button).setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // The title and hint follow the quote_feed extra: its presence opens the screen in quote
        // mode, and its absence or a missing intent gives comment mode.
        if (intent == null || !intent.hasExtra("quote_feed")) {
            titleText.setText("Comment Feed");
            commentInput.setHint("Add your comments");
        } else {
            titleText.setText("Quote Feed");
            commentInput.setHint("Add your message here...");
        }
        // Mention candidates load in the background right away, so they are usually ready before
        // the user types '@'.
        new LoadEntitiesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        if (intent != null) {
            feed = intent.getParcelableExtra("feed_jdo");
            // StatusFragment sends the preview as Serializable (PreviewJDO is not Parcelable), so it is read as one.
            preview = (PreviewJDO) intent.getSerializableExtra("preview_jdo");
            // replyType mirrors the quote_feed extra chosen for the title above; the quote and
            // comment buttons can change it later.
            if (intent.hasExtra("quote_feed")) {
                replyType = "quote_feed";
            } else {
                replyType = "comment_feed";
            }
            // Notification mode shows the cheer count, the alert and quote buttons, and the cheer
            // state, and hides the input until the quote or comment button reveals it; without the
            // extra, the input is shown and quoting is not offered.
            if (intent.hasExtra("show_feed_action")) {
                // The count is written only when the feed has at least one cheer, so an empty
                // cheer list leaves the label as laid out.
                if (!(feed == null || feed.getCheeredList() == null || feed.getCheeredList().size() <= 0)) {
                    cheerCountText.setText(String.valueOf(feed.getCheeredList().size()));
                }
                notificationAction = intent.getExtras().getString("show_feed_action");
                titleText.setText("Notifications");
                findViewById(R.id.view_alert_button).setVisibility(View.VISIBLE);
                quoteButton.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.GONE);
                if (feed.getCheeredList() != null && feed.getCheeredList().contains(prefs.getString("id", ""))) {
                    cheerButton.setImageResource(R.drawable.ic_cheer_filled);
                } else {
                    cheerButton.setImageResource(R.drawable.ic_cheer_empty);
                }
                // Users cannot quote their own feed, so the quote button is hidden when the
                // author's id equals the stored user id.
                if (feed.getUserJdo().getId().equals(prefs.getString("id", ""))) {
                    quoteButton.setVisibility(View.GONE);
                } else {
                    quoteButton.setVisibility(View.VISIBLE);
                }
            } else {
                quoteButton.setVisibility(View.GONE);
                inputContainer.setVisibility(View.VISIBLE);
            }
            // The feed's embedded comments fill the list at once, in reversed order to match
            // LoadCommentsTask, which may later replace them.
            comments.addAll(feed.getCommentsList());
            Collections.reverse(comments);
            refreshComments();
            Contact userJdo = feed.getUserJdo();
            feedAuthorId = userJdo.getId();
            authorNameText.setText(userJdo.getFirstName() + " " + userJdo.getLastName());
            com.bumptech.glide.Glide.with(this).load(userJdo.getPhotoID()).apply(new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder)).into(profileImage);
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date(timeUtils.getServerTime()));
            instance.set(11, 0);
            instance.set(12, 0);
            instance.set(13, 0);
            instance.set(14, 0);
            Calendar instance2 = Calendar.getInstance();
            instance2.setTime(new Date(timeUtils.getServerTime()));
            // The relative time comes from the feed's createdAt parsed as a Long; a parse or
            // formatting failure only leaves the date text unset.
            try {
                dateText.setText(TimeUtils.formatRelativeTime(Long.valueOf(feed.getCreatedAt())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // LinkMovementMethod makes the link spans produced by EmoticonFormatter clickable.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(EmoticonFormatter.formatText(this, feed.getContent(), new ChatStore() {
                @Override
                public final void onLinkClick(String type, String value) {
                    // Debounce: a link tap is handled only when at least 1000 ms have passed since
                    // the last handled one, and lastClickTime is updated only after a handled tap.
                    if (System.currentTimeMillis() - CommentsActivity.this.lastClickTime >= 1000) {
                        ChatUtils.openMention(CommentsActivity.this, type, value, "CommentsActivity", null);
                        CommentsActivity.this.lastClickTime = System.currentTimeMillis();
                    }
                }
            }));
            // The preview card is shown only when the feed has a non-empty url preview and the
            // preview_jdo extra was supplied; otherwise the card is hidden.
            if (!feed.getUrlPreview().equals("") && preview != null) {
                previewContainer.setVisibility(View.VISIBLE);
                previewTitleText.setText(Html.fromHtml(preview.getTitle()));
                // The description is shown only if it has visible text after "&nbsp" is turned
                // into a space and the HTML is stripped; null or blank gives the fallback message.
                if (preview.getDescription() == null || Html.fromHtml(preview.getDescription().replace("&nbsp", " ")).toString().trim().equalsIgnoreCase("")) {
                    previewDescText.setText("Description is not available");
                } else {
                    previewDescText.setText(Html.fromHtml(preview.getDescription().replace("&nbsp", " ")).toString());
                }
                // A blank source hides both the source label and the favicon; otherwise the
                // favicon is still hidden when its URL is null or blank.
                if ("".equals(preview.getSource().trim())) {
                    sourceText.setVisibility(View.GONE);
                    faviconView.setVisibility(View.GONE);
                } else {
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText(preview.getSource());
                    sourceText.setText(preview.getSource());
                    if (preview.getFaviconImage() == null || preview.getFaviconImage().trim().equalsIgnoreCase("")) {
                        faviconView.setVisibility(View.GONE);
                    } else {
                        faviconView.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(this).load(preview.getFaviconImage()).into(faviconView);
                    }
                }
                // Tapping the card opens the preview URL with an ACTION_VIEW intent, so the system
                // picks the handling app.
                previewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(preview.getUrl()));
                        previewContainer.getContext().startActivity(intent);
                    }
                });
                // An empty image URL hides the preview image; any other value is handed to Glide.
                if ("".equals(preview.getImage())) {
                    previewImage.setVisibility(View.GONE);
                } else {
                    previewImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(this).load(preview.getImage()).into(previewImage);
                }
            } else {
                previewContainer.setVisibility(View.GONE);
            }
            ArrayList attachmentLinksList = feed.getAttachmentLinksList();
            if (!attachmentLinksList.isEmpty()) {
                // All three thumbnails start INVISIBLE, so slots past the list size keep their
                // space in the layout without showing anything.
                attachmentContainer.setVisibility(View.VISIBLE);
                attachmentImage1.setVisibility(View.INVISIBLE);
                attachmentImage2.setVisibility(View.INVISIBLE);
                attachmentImage3.setVisibility(View.INVISIBLE);
                moreAttachmentsText.setVisibility(View.INVISIBLE);
                // Only three thumbnails fit, and the rest are counted in the label. For example, 5
                // attachments show images 1 to 3 and "+2 more".
                if (attachmentLinksList.size() > 3) {
                    moreAttachmentsText.setText("+" + (attachmentLinksList.size() - 3) + " more");
                    moreAttachmentsText.setVisibility(View.VISIBLE);
                } else {
                    moreAttachmentsText.setVisibility(View.GONE);
                    moreAttachmentsText.setText("");
                }
                // The loop stops at 3 or the list size, whichever is smaller, so each index maps
                // to one of the three image views and appCompatImageView2 is always set.
                for (int i = 0; i < 3 && i < attachmentLinksList.size(); i++) {
                    AppCompatImageView appCompatImageView2 = null;
                    if (i == 0) {
                        appCompatImageView2 = attachmentImage1;
                        appCompatImageView2.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        appCompatImageView2 = attachmentImage2;
                        appCompatImageView2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        appCompatImageView2 = attachmentImage3;
                        appCompatImageView2.setVisibility(View.VISIBLE);
                    }
                    // Thumbnails are loaded through NetworkUtils.buildAuthUrl built from each
                    // attachment's link, with the avatar placeholder shown while loading and on
                    // error.
                    com.bumptech.glide.Glide.with(this).load(NetworkUtils.buildAuthUrl(CommentsActivity.this.self, ((FeedsAttachmentJDO) attachmentLinksList.get(i)).getLink(), 2)).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder)).into(appCompatImageView2);
                }
            } else {
                attachmentContainer.setVisibility(View.GONE);
            }
        }

        // Switches the input to quote mode and reveals it, so the next send goes through the quote
        // branch of the send handler.
        quoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentInput.setHint("Add your message here...");
                replyType = "quote_feed";
                inputContainer.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        });
        // Switches the input to comment mode, so the next send posts a comment through
        // PostCommentTask.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentInput.setHint("Comment here");
                replyType = "comment_feed";
                inputContainer.setVisibility(View.VISIBLE);
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
            }
        });
        cheerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a connection, the cheer runs as a chain: RefreshFeedTask fetches the feed
                // named by notificationAction and then starts CheerToggleTask. Without one, only a
                // toast is shown.
                if (NetworkUtils.isConnected(self)) {
                    new RefreshFeedTask(notificationAction).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    CallDialogs.showToast(self, "There is no internet connection");
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Runs on every edit. Non-blank text shows the send button and checks for a
                // mention; blank text hides the button and the mention panel.
                if (commentInput.getText().toString().trim().length() > 0) {
                    // Only the text up to the cursor is examined, so a mention is detected where
                    // the user is typing even when more text follows.
                    mentionEnd = commentInput.getSelectionEnd();
                    String substring = commentInput.getText().toString().substring(0, mentionEnd);
                    int lastIndexOf = substring.lastIndexOf(" ");
                    if (lastIndexOf >= 0 || !substring.contains(" ")) {
                        // i2 is the start of the word under the cursor: one past the last space,
                        // or 0 when there is none. For "hi @jo" with the cursor at 6, the last
                        // space is at 2, so the word is "@jo".
                        int i2 = lastIndexOf >= 0 ? lastIndexOf + 1 : 0;
                        if (substring.substring(i2).startsWith("@")) {
                            // The query runs from after the last '@' to the cursor. In "hi @jo",
                            // mentionStart is 3 and "jo" is passed to filterMentions.
                            mentionStart = substring.lastIndexOf("@");
                            if (mentionStart >= 0 && mentionEnd >= mentionStart) {
                                // The mention list is filtered only when the word under the cursor
                                // starts with '@'; any other word hides the list.
                                CommentsActivity.filterMentions(CommentsActivity.this, commentInput.getText().toString().substring(mentionStart + 1, mentionEnd));
                            }
                        } else {
                            CommentsActivity.hideMentionList(CommentsActivity.this);
                        }
                    }
                    // The send button becomes visible and active whenever the trimmed input is
                    // non-empty.
                    clearInputButton.setVisibility(View.VISIBLE);
                    clearInputButton.setImageResource(R.drawable.ic_send_active);
                    return;
                }
                clearInputButton.setVisibility(View.GONE);
                CommentsActivity.hideMentionList(CommentsActivity.this);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        commentInput.setGBoardInputListener(new GBoardEditText.GBoardInputListener() {
            @Override
            public final void onContentReceived(InputContentInfoCompat inputContentInfo) {
                String.valueOf(inputContentInfo.getContentUri());
                String.valueOf(inputContentInfo.getDescription());
                String.valueOf(inputContentInfo.getLinkUri());
                // Keyboard content (such as images from the keyboard) is only recorded as an
                // analytics event and not attached to the comment; content without a URI is
                // rejected with a toast.
                if (inputContentInfo.getContentUri() != null) {
                    HashMap buildEventParams = new AnalyticsHelper(CommentsActivity.this).getEventParams();
                    new AnalyticsHelper(CommentsActivity.this).trackEvent("KeyBoard Share", buildEventParams);
                    return;
                }
                CallDialogs.showToast(CommentsActivity.this, "Format not supported");
            }
        });
        // ListView onClick call
        mentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The clicked position indexes filteredEntities, the same list the adapter shows.
                EntityJDO entityJDO = (EntityJDO)filteredEntities.get(i);
                if (entityJDO != null) {
                    CommentsActivity.hideMentionList(CommentsActivity.this);
                    String s = commentInput.getText().toString();
                    String str2 = "@" + entityJDO.getName().trim();
                    // The span from mentionStart to the cursor is replaced by "@" plus the trimmed
                    // name. For example, "hi @jo" with mentionStart 3, mentionEnd 6 and the name
                    // "John" becomes "hi @John".
                    String str3 = s.substring(0, mentionStart) + str2 + s.substring(mentionEnd);
                    // The display token is stored with its markup so that PostCommentTask can
                    // rewrite it at send time.
                    mentionMap.put(str2, "<@" + entityJDO.getID() + "|" + entityJDO.getName().trim() + ">");
                    commentInput.setText(str3 + " ");
                    // The cursor is placed after the inserted name and the added trailing space: 3
                    // + 5 + 1 = 9 in the "@John" example.
                    commentInput.setSelection(mentionStart + str2.length() + 1);
                }
            }
        });
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing active network counts as offline, and only a toast is shown.
                if (!(activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false)) {
                    CallDialogs.showToast(CommentsActivity.this, "Please check your internet connection");
                } else if (replyType.equals("quote_feed")) {
                    AnalyticsTracker.getInstance(self).trackEvent("Quote Feed", "", "");
                    EntityJDO contactEntity = new VoiceStorage(self).getContactEntity(feed.getUserJdo().getId());
                    ChatUtils chatUtils = new ChatUtils();
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("edited", false);
                        jSONObject.put("imgSrc", feed.getUserJdo().getPhotoID());
                        jSONObject.put("name", feed.getUserJdo().getFirstName());
                        jSONObject.put("time", TimeUtils.formatTimestampWithZone(feed.getCreatedAt()));
                        jSONObject.put("cont", feed.getContent());
                        jSONObject.put("chatMessageObjStr", prefs.getString("first_name", "") + " has quoted your feed");
                        jSONObject.put("userLogin", feed.getUserJdo().getLogin());
                        jSONObject.put("userId", feed.getUserJdo().getId());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // Two chat messages go to the author: first a "quote-feed" message whose JSON
                    // describes the quoted feed, then the typed text as a plain "chat" message.
                    chatUtils.createChatMessage(self, jSONObject.toString(), contactEntity, "quote-feed", null, null, null);
                    Intent intent2 = new Intent();
                    // The value returned by the second createChatMessage is put into the broadcast
                    // as unread_chat_count before the input is cleared.
                    intent2.putExtra("unread_chat_count", new ChatUtils().createChatMessage(self, commentInput.getText().toString(), contactEntity, "chat", null, null, null));
                    commentInput.setText("");
                    ChatUtils.hideKeyboard(self);
                    intent2.setAction("chat_message_local");
                    // The local broadcast with action chat_message_local is sent through
                    // WebSocketManager's context.
                    LocalBroadcastManager.getInstance(WebSocketManager.context).sendBroadcast(intent2);
                } else {
                    // Comment mode posts through PostCommentTask, which reads the input in its
                    // onPreExecute.
                    new PostCommentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen and applies a custom exit animation.
                finish();
                overridePendingTransition(2130772019, 2130772025);
            }
        });
        // Comments are fetched from the server only when online; offline, the feed's embedded
        // comments stay on screen.
        if (NetworkUtils.isConnected(this)) {
            new LoadCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public void onProfileClicked(View view) {
    }

    /**
     * Opens DisplayImagesActivity with the feed's full attachment list, not only the three
     * thumbnails shown here.
     */
    public void showImageClickEvent(View view) {
        Intent intent = new Intent(this, DisplayImagesActivity.class);
        intent.putExtra("attachment_list", feed.getAttachmentLinksList());
        startActivity(intent);
        overridePendingTransition(2130772021, 2130772026);
    }
}
