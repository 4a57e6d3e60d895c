package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsanix.anywhereworks.object.FeedJDO;

/**
 * Opens the feed's preview link with an ACTION_VIEW intent, if one is set.
 */
final class FeedLinkOpenListener implements View.OnClickListener {
    final FeedJDO feed;
    final FeedAdapter.FeedViewHolder holder;

    FeedLinkOpenListener(FeedJDO feed, FeedAdapter.FeedViewHolder holder) {
        this.feed = feed;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        FeedJDO item = feed;
        // trim() also rejects whitespace-only links, so a value such as "   " never reaches
        // Uri.parse.
        if (item.getUrlPreview() == null || item.getUrlPreview().trim().equalsIgnoreCase("")) {
            return;
        }

        try {
            String normalized = item.getUrlPreview().startsWith("http")
                    ? item.getUrlPreview()
                    : "https://" + item.getUrlPreview();
            Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(normalized));
            holder.moreAttachments.getContext().startActivity(browser);
        } catch (ActivityNotFoundException e) {
            // Thrown when nothing handles the intent; it is only logged.
            e.printStackTrace();
        }
    }
}
