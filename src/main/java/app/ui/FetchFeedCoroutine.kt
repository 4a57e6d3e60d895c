/*
 * Turns a feed lookup response for a tapped notification into navigation. On success it parses the
 * feed, stores it on the fragment and opens the comments screen with a slide transition. Otherwise
 * it shows an error toast.
 */
package app.ui

import android.content.Intent
import app.util2.CallDialogs
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.CommentsActivity
import com.dalsanix.anywhereworks.`object`.FeedJDO
import org.json.JSONObject

internal suspend fun fetchFeed(notificationFragment: AllNotificationFragment, result: JSONObject, adapterPosition: Int) {
    // getBoolean throws JSONException if the "ok" key is absent.
    if (result.getBoolean("ok")) {
        val objectMapper2 = ObjectMapper()
        // The nested data.feed object is written back to a string so that Jackson can map it to
        // FeedJDO.
        notificationFragment.setFeed(objectMapper2.readValue<FeedJDO>(result.getJSONObject("data").getJSONObject("feed").toString(), FeedTypeToken()))
        val intent = Intent(notificationFragment.context, CommentsActivity::class.java)
        intent.putExtra("feed_jdo", notificationFragment.getFeed())
        intent.putExtra(
                "show_feed_action",
                notificationFragment.getNotifications()[adapterPosition].typeId
        )
        notificationFragment.startActivity(intent)
        notificationFragment.activity!!
                .overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    } else {
        CallDialogs.showToast(notificationFragment.getAppContext(), "Something went wrong")
    }
}
