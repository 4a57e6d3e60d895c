/*
 * Shows a padded TextView reading "Updates from" plus the entity's name, and holds the click
 * handlers that the hosting activity forwards from feed rows. Each handler checks that the
 * fragment is attached and that the clicked view's tag has the expected type, then starts a
 * screen. A FeedJDO tag opens CommentsActivity with the feed and a true boolean extra. An
 * EntityJDO tag opens ViewProfileActivity with a nested bundle. A String tag is viewed as a URI
 * through ACTION_VIEW.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;

/**
 * Older-version "Feed" tab of a profile (argument entity_jdo). ContactProfileActivity forwards the
 * feed rows' XML clicks here; each clicked view carries its feed (FeedJDO) or user (EntityJDO) as
 * its tag.
 */
public class FeedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        EntityJDO entity = getArguments() != null ? getArguments().getParcelable("entity_jdo") : null;
        // Without arguments or an entity the tab shows no text.
        view.setText(entity != null ? "Updates from " + entity.getName() : "");
        return view;
    }

    /**
     * mode is used as the key of a boolean extra set to true, so the caller decides which flag
     * CommentsActivity receives. A detached fragment (null context) or a tag that is not a FeedJDO
     * does nothing.
     */
    private void openComments(View view, String mode) {
        if (getContext() != null && view.getTag() instanceof FeedJDO) {
            Intent intent = new Intent(getContext(), CommentsActivity.class);
            intent.putExtra("feed_jdo", (FeedJDO) view.getTag());
            intent.putExtra(mode, true);
            startActivity(intent);
        }
    }

    public void onCheerClicked(View view) {
        openComments(view, "comment_feed");
    }

    public void onCommentClicked(View view) {
        openComments(view, "comment_feed");
    }

    public void onProfileClicked(View view) {
        // The entity and the source name travel together inside one Bundle under bundle_detail,
        // not as separate top-level extras.
        if (getContext() != null && view.getTag() instanceof EntityJDO) {
            Intent intent = new Intent(getContext(), ViewProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("entity_jdo", (EntityJDO) view.getTag());
            bundle.putString("source_activity", "FeedFragment");
            intent.putExtra("bundle_detail", bundle);
            startActivity(intent);
        }
    }

    /** A tapped attachment opens in the browser or image viewer that handles its link. */
    public void onShowImageClicked(View view) {
        // The tag must be a String; it is parsed as a URI, and the system picks the activity that
        // handles it.
        if (getContext() != null && view.getTag() instanceof String) {
            startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse((String) view.getTag())));
        }
    }
}
