/*
 * Binds feed items to card rows, choosing one of three layouts per item. Chat, call and SMS
 * actions show formatted text with an action icon. new_feed posts whose API key is missing or
 * differs from the stored key show a status update with an optional link preview. Items whose key
 * equals the stored key show a challenge card. After that, every item gets its time, and outside
 * ViewProfileActivity a badge and cheer count; items with attachments also get up to three
 * thumbnails. Link previews are looked up by URL in the shared previews map, and mention taps in
 * the formatted text go through mentionListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;

import app.ui.StatusFragment;
import app.media.NetworkUtils;
import app.util2.AnalyticsTracker;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;
import app.util2.EncryptedPrefsProvider;
import app.util2.TimeUtils;
import app.text.StringChecks;
import app.listener.ChatStore;
import app.listener.ItemSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FeedAdapter extends RecyclerView.Adapter {
    Activity activity;
    ArrayList<FeedJDO> feeds;
    /**
     * Holds the time of the last mention tap that was handled, shared by every row.
     */
    long lastClickTime = 0;
    ChatStore mentionListener = new ChatStore() {
        @Override
        public final void onLinkClick(String type, String value) {
            long currentTimeMillis = System.currentTimeMillis();
            FeedAdapter feedAdapter = FeedAdapter.this;
            // Taps less than 1000 ms after the last handled one are ignored. For example, with the
            // last tap at 10000 ms, a tap at 10600 is dropped and a tap at 11000 opens the
            // mention.
            if (currentTimeMillis - feedAdapter.lastClickTime >= 1000) {
                AnalyticsTracker.getInstance(feedAdapter.activity).trackEvent("View Profile", "Feed Mention", "");
                Activity feedActivity = feedAdapter.activity;
                NavigationToolbar navigationToolbar = StatusFragment.notificationToolbar;
                ChatUtils.openMention(feedActivity, type, value, "StatusFragment", null);
                // The timestamp is refreshed only after a tap is handled, so ignored taps do not
                // extend the wait.
                feedAdapter.lastClickTime = System.currentTimeMillis();
            }
        }
    };
    ItemSelectListener listener;
    /**
     * Maps a preview URL to its fetched preview. The map is shared by reference, and a missing
     * entry makes binding fall back to an overlay image or the raw URL.
     */
    Map<String, PreviewJDO> previews;
    /**
     * Encrypted preferences that supply the stored API key used to pick the challenge layout and
     * the badge.
     */
    SharedPreferences prefs;
    EmoticonFormatter textFormatter;
    private TimeUtils timeFormatter;

    /**
     * The feed list and preview map are kept by reference, so the caller's later changes are seen
     * on rebind.
     */
    public FeedAdapter(Activity activity, ArrayList arrayList, HashMap hashMap, ItemSelectListener itemSelectListener) {
        this.activity = activity;
        this.feeds = arrayList;
        this.listener = itemSelectListener;
        this.timeFormatter = new TimeUtils(activity);
        this.textFormatter = new EmoticonFormatter();
        new ContactMethodDao(this.activity);
        new VoiceStorage(this.activity);
        new ChatUtils();
        this.previews = hashMap;
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder);
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService("clipboard");
        this.prefs = new EncryptedPrefsProvider(activity).getEncryptedPreferences();
    }

    public final int getItemCount() {
        return this.feeds.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder returns a FeedViewHolder or its subclass.
        FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;
        FeedJDO feedJDO = this.feeds.get(position);
        Contact userJdo = feedJDO.getUserJdo();
        // "chat" and "call" must match exactly, while the other five types ignore case.
        if (feedJDO.getActionType().equals("chat") || feedJDO.getActionType().equals("call") || feedJDO.getActionType().equalsIgnoreCase("MissedCall") || feedJDO.getActionType().equalsIgnoreCase("OutboundCall") || feedJDO.getActionType().equalsIgnoreCase("InboundCall") || feedJDO.getActionType().equalsIgnoreCase("sms_inbound") || feedJDO.getActionType().equalsIgnoreCase("sms_outbound")) {
            // LinkMovementMethod lets the link and mention spans in the title respond to taps.
            feedViewHolder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
            TextView titleView = feedViewHolder.titleText;
            EmoticonFormatter emoticonFormatter = this.textFormatter;
            Activity feedActivity = this.activity;
            String content = feedJDO.getContent();
            if (!StringChecks.isBlank(content)) {
                // Collapses whitespace runs into single spaces, turns non-breaking spaces into plain ones and trims
                int length = content.length();
                char[] chars = new char[length];
                boolean leadingWhitespace = true;
                int whitespaceCount = 0;
                int count = 0;
                // For example, "  a \t b  " skips the leading run, writes "a", writes one space
                // for the inner run, writes "b", then writes one space for the trailing run, which
                // the end step drops to give "a b".
                for (int index = 0; index < length; index++) {
                    char charAt = content.charAt(index);
                    if (Character.isWhitespace(charAt)) {
                        if (whitespaceCount == 0 && !leadingWhitespace) {
                            chars[count] = " ".charAt(0);
                            count++;
                        }
                        whitespaceCount++;
                    } else {
                        int next = count + 1;
                        if (charAt == 160) {
                            charAt = ' ';
                        }
                        chars[count] = charAt;
                        count = next;
                        leadingWhitespace = false;
                        whitespaceCount = 0;
                    }
                }
                // If no non-whitespace character was seen, the content becomes empty.
                if (leadingWhitespace) {
                    content = "";
                } else {
                    // Drops the single space written for a trailing whitespace run. trim then
                    // removes any spaces made from non-breaking spaces at the ends, so "a"
                    // followed by a non-breaking space becomes "a".
                    content = new String(chars, 0, count - (whitespaceCount > 0 ? 1 : 0)).trim();
                }
            }
            ChatStore chatStore = this.mentionListener;
            emoticonFormatter.getClass();
            titleView.setText(EmoticonFormatter.formatText(feedActivity, content, chatStore));
            // The other sections are hidden so that a recycled holder does not show a previous
            // item's layout.
            feedViewHolder.feedLayout.setVisibility(View.GONE);
            feedViewHolder.previewImage.setVisibility(View.GONE);
            feedViewHolder.challengeLayout.setVisibility(View.GONE);
            // Locale.ROOT keeps the lower-casing independent of the device locale, so the switch
            // labels match on every locale.
            String lowerCase = feedJDO.getActionType().toLowerCase(Locale.ROOT);
            lowerCase.getClass();
            switch (lowerCase) {
                case "outboundcall":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_outbound_call);
                    // A non-zero duration replaces the formatted content with a call summary. A
                    // zero duration leaves the content text in place.
                    if (feedJDO.getDuration() != 0) {
                        feedViewHolder.titleText.setText("Outgoing call \u2027 " + TimeUtils.formatDuration(feedJDO.getDuration()));
                    }
                    break;
                case "inboundcall":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_inbound_call);
                    if (feedJDO.getDuration() != 0) {
                        feedViewHolder.titleText.setText("Incoming call \u2027 " + TimeUtils.formatDuration(feedJDO.getDuration()));
                    }
                    break;
                case "chat":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_chat);
                    break;
                case "call":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_call);
                    break;
                case "missedcall":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_missed_call);
                    // A missed call always replaces the content text.
                    feedViewHolder.titleText.setText("Missed call");
                    break;
                case "sms_inbound":
                case "sms_outbound":
                    feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_sms);
                    break;
                default:
                    break;
            }
            feedViewHolder.actionLayout.setOnClickListener(new ItemClickListener(this, feedViewHolder));
        } else if (feedJDO.getApiKey() == null || !feedJDO.getApiKey().equals(this.prefs.getString("ADAPTIVEYOU_API_KEY", ""))) {
            // Both spellings of the new-feed type are accepted. Other types in this branch get no
            // layout changes here.
            if (feedJDO.getActionType().equals("new_feed") || feedJDO.getActionType().equals("new-feed")) {
                feedViewHolder.feedLayout.setVisibility(View.VISIBLE);
                feedViewHolder.challengeLayout.setVisibility(View.GONE);
                feedViewHolder.previewImage.setVisibility(View.GONE);
                feedViewHolder.titleText.setText("Status update");
                // The preview image is hidden when the preview URL is null or empty. The check
                // compares against "" after trimming.
                if (feedJDO.getUrlPreview() == null || feedJDO.getUrlPreview().trim().equalsIgnoreCase("")) {
                    feedViewHolder.linkPreviewImage.setVisibility(View.GONE);
                } else {
                    feedViewHolder.linkPreviewImage.setVisibility(View.VISIBLE);
                    PreviewJDO previewJDO = this.previews.get(feedJDO.getUrlPreview());
                    // If the map has no entry for the URL yet, the overlay drawable is shown
                    // instead.
                    Glide.with(this.activity).load(previewJDO == null ? Integer.valueOf(R.drawable.user_image_overlay) : previewJDO.getImage()).into(feedViewHolder.linkPreviewImage);
                }
                feedViewHolder.feedLayout.setOnClickListener(new FeedLinkOpenListener(feedJDO, feedViewHolder));
                feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_link);
                feedViewHolder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
                TextView bodyView = feedViewHolder.bodyText;
                EmoticonFormatter bodyFormatter = this.textFormatter;
                Activity bodyActivity = this.activity;
                String bodyContent = feedJDO.getContent();
                ChatStore bodyMentionListener = this.mentionListener;
                bodyFormatter.getClass();
                bodyView.setText(EmoticonFormatter.formatText(bodyActivity, bodyContent, bodyMentionListener));
                feedViewHolder.bodyText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_primary_dark));
            }
        } else {
            // Items whose API key equals the stored key are shown as challenge completions. Without
            // a fetched preview, the raw URL is used as the title.
            feedViewHolder.challengeLayout.setVisibility(View.VISIBLE);
            if (feedJDO.getUrlPreview() != null && !feedJDO.getUrlPreview().equals("")) {
                PreviewJDO challengePreview = this.previews.get(feedJDO.getUrlPreview());
                Glide.with(this.activity).load(challengePreview == null ? Integer.valueOf(R.drawable.user_image_overlay) : challengePreview.getImage()).into(feedViewHolder.previewImage);
                feedViewHolder.previewTitle.setText(challengePreview == null ? feedJDO.getUrlPreview() : challengePreview.getTitle());
                feedViewHolder.challengeLayout.setOnClickListener(new FeedLinkClickListener(feedJDO, feedViewHolder));
            } else {
                // Clears any image and click listener left by an earlier item bound to this
                // holder.
                Glide.with(this.activity).clear(feedViewHolder.previewImage);
                feedViewHolder.previewTitle.setText("");
                feedViewHolder.challengeLayout.setOnClickListener(null);
            }
            feedViewHolder.feedLayout.setVisibility(View.GONE);
            feedViewHolder.titleText.setText("AdaptiveU Challenge Completed");
            feedViewHolder.actionIcon.setImageResource(R.drawable.ic_feed_challenge);
            feedViewHolder.previewImage.setVisibility(View.VISIBLE);
        }
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(this.timeFormatter.getServerTime().longValue()));
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so this sets
        // the time to midnight of the server's current day.
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTime(new Date(this.timeFormatter.getServerTime().longValue()));
        // Formats createdAt as "h:mm a" in the default locale and upper-cases the marker, so "3:05
        // pm" becomes "3:05 PM".
        feedViewHolder.timeText.setText(new SimpleDateFormat("h:mm a").format(new Date(feedJDO.getCreatedAt())).replace("am", "AM").replace("pm", "PM"));
        if (!(this.activity instanceof ViewProfileActivity)) {
            // A null item key never equals the stored key here, so such items get the regular
            // badge.
            if (this.prefs.getString("ADAPTIVEYOU_API_KEY", "").equalsIgnoreCase(feedJDO.getApiKey())) {
                feedViewHolder.badgeIcon.setImageResource(R.drawable.ic_feed_challenge);
            } else {
                feedViewHolder.badgeIcon.setImageResource(R.mipmap.ic_feed_badge);
            }
        }
        // The cheered list must be non-null for every item.
        int size = feedJDO.getCheeredList().size();
        if (!(this.activity instanceof ViewProfileActivity)) {
            if (size > 0) {
                feedViewHolder.cheerCount.setText(size + "");
                // The filled icon is shown when the cheered list contains the id of the item's own
                // user, so that user must be non-null whenever the list has entries.
                feedViewHolder.cheerButton.setImageResource(feedJDO.getCheeredList().contains(userJdo.getId()) ? R.drawable.ic_cheer_filled : R.drawable.ic_cheer_empty);
            } else {
                feedViewHolder.cheerCount.setText("");
                feedViewHolder.cheerButton.setImageResource(R.drawable.ic_cheer_empty);
            }
        }
        ArrayList<FeedsAttachmentJDO> attachmentLinksList = feedJDO.getAttachmentLinksList();
        if (!attachmentLinksList.isEmpty()) {
            feedViewHolder.attachmentLayout.setVisibility(View.VISIBLE);
            // All slots start invisible, so they keep their space and only as many slots as there
            // are attachments become visible below.
            feedViewHolder.attachmentOne.setVisibility(View.INVISIBLE);
            feedViewHolder.attachmentTwo.setVisibility(View.INVISIBLE);
            feedViewHolder.attachmentThree.setVisibility(View.INVISIBLE);
            feedViewHolder.moreAttachments.setVisibility(View.INVISIBLE);
            if (attachmentLinksList.size() > 3) {
                feedViewHolder.moreAttachments.setVisibility(View.VISIBLE);
                // More than three attachments adds a counter, so five attachments show "+2 more".
                feedViewHolder.moreAttachments.setText("+" + (attachmentLinksList.size() - 3) + " more");
            } else {
                feedViewHolder.moreAttachments.setVisibility(View.GONE);
                feedViewHolder.moreAttachments.setText("");
            }
            // At most three thumbnails are filled, one for each fixed slot.
            for (int index = 0; index < 3 && index < attachmentLinksList.size(); index++) {
                AppCompatImageView attachmentView;
                if (index == 0) {
                    attachmentView = feedViewHolder.attachmentOne;
                    attachmentView.setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    attachmentView = feedViewHolder.attachmentTwo;
                    attachmentView.setVisibility(View.VISIBLE);
                } else if (index == 2) {
                    attachmentView = feedViewHolder.attachmentThree;
                    attachmentView.setVisibility(View.VISIBLE);
                } else {
                    attachmentView = null;
                }
                // A null link leaves its slot visible with no image.
                if (attachmentLinksList.get(index).getLink() != null) {
                    RequestManager requestManager = Glide.with(this.activity);
                    // Each link is turned into an authenticated URL by NetworkUtils.buildAuthUrl
                    // before Glide loads it.
                    requestManager.load(NetworkUtils.buildAuthUrl(this.activity, attachmentLinksList.get(index).getLink(), 2)).into(attachmentView);
                } else {
                    Glide.with(this.activity).clear(attachmentView);
                    attachmentView.setImageDrawable(null);
                }
            }
            // Returns early so the hide step below applies only when the item has no attachments.
            return;
        }
        feedViewHolder.attachmentLayout.setVisibility(View.GONE);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Rows use the profile layout when the adapter is hosted in ViewProfileActivity.
        if (this.activity instanceof ViewProfileActivity) {
            return new ProfileFeedViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.profile_feed_item, viewGroup, false));
        }
        return new FeedViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.feed_item, viewGroup, false));
    }

    /**
     * Looks up every card view once, at creation, for onBindViewHolder to fill in.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView actionIcon;
        RelativeLayout actionLayout;
        RelativeLayout attachmentLayout;
        AppCompatImageView attachmentOne;
        AppCompatImageView attachmentThree;
        AppCompatImageView attachmentTwo;
        AppCompatImageView badgeIcon;
        TextView bodyText;
        AppCompatImageView cheerButton;
        TextView cheerCount;
        RelativeLayout challengeLayout;
        RelativeLayout feedLayout;
        AppCompatImageView linkPreviewImage;
        TextView moreAttachments;
        AppCompatImageView previewImage;
        TextView previewTitle;
        TextView timeText;
        TextView titleText;

        public FeedViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.title);
            this.timeText = view.findViewById(R.id.card_time);
            this.bodyText = view.findViewById(R.id.card_body);
            this.cheerCount = view.findViewById(R.id.cheer_count);
            this.actionIcon = view.findViewById(R.id.action_icon);
            this.badgeIcon = view.findViewById(R.id.sub_action_icon);
            this.previewImage = view.findViewById(R.id.previewImage);
            this.previewTitle = view.findViewById(R.id.previewTitle);
            this.challengeLayout = view.findViewById(R.id.challengeLayout);
            TextView previewTitleView = view.findViewById(R.id.preview_title);
            TextView previewTimeView = view.findViewById(R.id.preview_time);
            ImageView previewIcon = view.findViewById(R.id.preview_icon);
            this.feedLayout = view.findViewById(R.id.feedLayout);
            this.cheerButton = view.findViewById(R.id.cheer_button);
            this.attachmentLayout = view.findViewById(R.id.attachmentLayout);
            this.attachmentOne = view.findViewById(R.id.attachment_one);
            this.attachmentTwo = view.findViewById(R.id.attachment_two);
            this.attachmentThree = view.findViewById(R.id.attachment_three);
            this.moreAttachments = view.findViewById(R.id.more_attachments);
            this.linkPreviewImage = view.findViewById(R.id.linkPreviewImage);
            this.actionLayout = view.findViewById(R.id.actionLayout);
        }
    }

    /**
     * Binds the same view ids against the profile layout. cheerCount, cheerButton and badgeIcon
     * keep the superclass lookups, and onBindViewHolder does not touch them under
     * ViewProfileActivity.
     */
    final class ProfileFeedViewHolder extends FeedViewHolder {
        public ProfileFeedViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.title);
            this.timeText = view.findViewById(R.id.card_time);
            this.bodyText = view.findViewById(R.id.card_body);
            this.actionIcon = view.findViewById(R.id.action_icon);
            this.previewImage = view.findViewById(R.id.previewImage);
            this.previewTitle = view.findViewById(R.id.previewTitle);
            this.challengeLayout = view.findViewById(R.id.challengeLayout);
            TextView previewTitleView = view.findViewById(R.id.preview_title);
            TextView previewTimeView = view.findViewById(R.id.preview_time);
            ImageView previewIcon = view.findViewById(R.id.preview_icon);
            this.feedLayout = view.findViewById(R.id.feedLayout);
            this.attachmentLayout = view.findViewById(R.id.attachmentLayout);
            this.attachmentOne = view.findViewById(R.id.attachment_one);
            this.attachmentTwo = view.findViewById(R.id.attachment_two);
            this.attachmentThree = view.findViewById(R.id.attachment_three);
            this.moreAttachments = view.findViewById(R.id.more_attachments);
            this.actionLayout = view.findViewById(R.id.actionLayout);
            this.linkPreviewImage = view.findViewById(R.id.linkPreviewImage);
        }
    }
}
