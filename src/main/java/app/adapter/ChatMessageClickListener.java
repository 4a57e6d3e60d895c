/*
 * Handles a tap on a chat message by opening another screen chosen from the message's JSON
 * metadata. Feed comments open the comments screen with the parsed feed. Other messages open the
 * message detail screen when an interaction ID can be found in the metadata. The holder is read at
 * click time to reach the adapter's activity, which supplies storage lookups, intents and
 * transition animations. Any parse or lookup failure is logged and the tap does nothing.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.FeedCommentHolder feedCommentHolder;
    /**
     * Fixed at construction and chooses between the feed-comment path and the interaction-detail
     * path in onClick.
     */
    public final boolean isFeedComment;
    public final ChatMessageJDO chatMessageJDO;

    public ChatMessageClickListener(ChatMessageAdapter.FeedCommentHolder feedCommentHolder, boolean isFeedComment, ChatMessageJDO chatMessageJDO) {
        this.feedCommentHolder = feedCommentHolder;
        this.isFeedComment = isFeedComment;
        this.chatMessageJDO = chatMessageJDO;
    }

    @Override
    public final void onClick(View view) {
        // The adapter is fetched through the holder on each click, so its activity is the one used
        // for both storage lookups and navigation.
        ChatMessageAdapter adapter = this.feedCommentHolder.getAdapter();
        boolean isFeedComment = this.isFeedComment;
        ChatMessageJDO chatMessageJDO = this.chatMessageJDO;
        try {
            if (isFeedComment) {
                Contact contact = new VoiceStorage(adapter.activity).getContactRecord(chatMessageJDO.getSenderId());
                // For feed comments, messageMeta must be a JSON object whose "feed" field is a
                // string that itself holds the JSON for a FeedJDO. A malformed value throws and
                // ends in the catch blocks below.
                FeedJDO feedJDO = new ObjectMapper().readValue(new JSONObject(chatMessageJDO.getMessageMeta()).getString("feed"), FeedJDO.class);
                feedJDO.setUserJdo(new VoiceStorage(adapter.activity).getContactRecord(chatMessageJDO.getReceiverID()));
                // The first comment gets the sender's contact record, so the parsed feed must
                // carry at least one comment; an empty list throws and no screen opens.
                feedJDO.getCommentsList().get(0).setUserJdo(contact);
                Intent intent = new Intent(adapter.activity, CommentsActivity.class);
                intent.putExtra("feed_jdo", feedJDO);
                intent.putExtra("comment_feed", true);
                adapter.activity.startActivity(intent);
                adapter.activity.overridePendingTransition(2130772021, 2130772026);
                return;
            }
            // Non-feed messages need a "meta" object; without it a JSONException is thrown and
            // caught below.
            JSONObject jSONObject = new JSONObject(chatMessageJDO.getMessageMeta()).getJSONObject("meta");
            String interactionId = "";
            String accountId;
            // A callbackAction of type FETCH_HIPAA_MESSAGE supplies only the ID, so the account
            // stays empty. An "inbound" payload supplies both the ID and the account.
            if (jSONObject.has("callbackAction") && jSONObject.getJSONObject("callbackAction").getString("type").equals("FETCH_HIPAA_MESSAGE")) {
                interactionId = jSONObject.getJSONObject("callbackAction").getString("id");
                accountId = "";
            } else if (jSONObject.has("inbound")) {
                interactionId = jSONObject.getJSONObject("inbound").getJSONObject("payload").getString("interactionId");
                accountId = jSONObject.getJSONObject("inbound").getJSONObject("payload").getString("accountId");
            } else {
                accountId = "";
            }
            // When neither branch found an ID, for example meta with neither key, the tap is
            // ignored.
            if (interactionId.isEmpty()) {
                return;
            }
            try {
                // The keyboard is hidden before navigating; a failure here is only logged, so the
                // detail screen still opens.
                InputMethodManager inputMethodManager = (InputMethodManager) adapter.activity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent2 = new Intent(adapter.activity, MessageDetailActivityNew.class);
            intent2.putExtra("interactionID", interactionId);
            intent2.putExtra("asset_account", accountId);
            intent2.putExtra("source_activity", "ChatActivity");
            adapter.activity.startActivity(intent2);
            adapter.activity.overridePendingTransition(2130772021, 2130772026);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
