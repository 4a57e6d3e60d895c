/*
 * Opens a feed item's preview link in whatever app handles ACTION_VIEW. A null link does nothing.
 * The view holder is used only to get a Context, taken from its challengeLayout.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsanix.anywhereworks.object.FeedJDO;

/**
 * Opens the feed's preview link with an ACTION_VIEW intent.
 */
final class FeedLinkClickListener implements View.OnClickListener {
    final FeedJDO feed;
    final FeedAdapter.FeedViewHolder holder;

    FeedLinkClickListener(FeedJDO feed, FeedAdapter.FeedViewHolder holder) {
        this.feed = feed;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        FeedJDO item = feed;
        if (item.getUrlPreview() == null) {
            return;
        }
        try {
            String normalized = item.getUrlPreview().startsWith("http")
                    ? item.getUrlPreview()
                    : "https://" + item.getUrlPreview();
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(normalized));
            holder.challengeLayout.getContext().startActivity(browser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
