/*
 * Turns a tapped mention link in an interaction note into a profile screen. It looks the user id
 * up in WebSocketManager's cached user entities and starts ViewProfileActivity from the note
 * adapter's activity with a slide transition.
 */
package app.adapter;

import android.content.Intent;
import android.os.Bundle;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.cache.WebSocketManager;
import app.listener.ChatStore;

public final class MentionClickBridge implements ChatStore {

    public final InteractionNoteAdapter host;

    public MentionClickBridge(InteractionNoteAdapter host) {
        this.host = host;
    }

    @Override
    public final void onLinkClick(String type, String userId) {
        InteractionNoteAdapter activity = this.host;

        // Only "mention" links, in any case, are handled; any other link type does nothing.
        if (!type.equalsIgnoreCase("mention")) {
            return;
        }

        EntityJDO entity = WebSocketManager.userEntities.get(userId);
        // An id missing from the cache opens nothing, so no profile screen starts for unknown
        // users.
        if (entity == null) {
            return;
        }

        Intent intent = new Intent(activity.activity, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entity);
        bundle.putString("source_activity", "ChatActivity");
        // The entity and the "ChatActivity" source tag travel inside a nested bundle under
        // "bundle_detail", so the profile screen has to read that bundle first.
        intent.putExtra("bundle_detail", bundle);
        activity.activity.startActivity(intent);
        // Must come right after startActivity to apply to this transition.
        activity.activity.overridePendingTransition(
                R.anim.animated_activity_full_in_to_left,
                R.anim.animated_activity_slide_out_to_left
        );
    }
}
