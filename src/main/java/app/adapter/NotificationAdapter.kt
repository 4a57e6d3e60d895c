/*
 * Shows notifications, each with a sender avatar, a title whose leading sender name is drawn in
 * bold black, a relative age label, and a background that marks unread items. Each bind looks the
 * sender up in WebSocketManager.userEntities by srcUserId. Only a found sender with a first name
 * gets the full row and a click handler that reports the position. Any other row is reset to the
 * plain title, the default icon and no click. The notification list is held as given.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.cache.WebSocketManager
import app.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO

class NotificationAdapter(mContext: Context, mNotificationList: ArrayList<NotificationJDO>, mRecyclerViewClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private val notifications: ArrayList<NotificationJDO>

    private val clickListener: OnItemClickListener
    /**
     * Built once here and reused for every avatar load; the same drawable covers both loading and
     * failure.
     */
    private val placeholderOptions: RequestOptions

    init {
        clickListener = mRecyclerViewClickListener
        notifications = mNotificationList
        context = mContext
        placeholderOptions = RequestOptions().circleCrop().placeholder(R.drawable.notification_drawable).error(R.drawable.notification_drawable)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NotificationViewHolder -> {
                // The sender is looked up in WebSocketManager.userEntities. A row is filled only
                // when that entry exists and has a first name; otherwise it is reset.
                val entity: EntityJDO? = WebSocketManager.userEntities.get(notifications[position].srcUserId)
                if (entity?.getFirstName() != null) {
                    Glide.with(context).load(notifications[position].getPhotoId()).apply(placeholderOptions).into(holder.avatarView)
                    val builder: SpannableStringBuilder = SpannableStringBuilder(entity.getFirstName())
                    // Both spans cover exactly the first name, from index 0 to its length.
                    builder.setSpan(StyleSpan(Typeface.BOLD), 0, entity.getFirstName().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.setSpan(ForegroundColorSpan(Color.BLACK), 0, entity.getFirstName().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val titleComplete: SpannableStringBuilder = SpannableStringBuilder(notifications[position].getTitle())
                    // Overwrites as many leading characters of the title as the first name has
                    // with the styled name, so the title is expected to begin with that name. A
                    // title shorter than the name makes replace throw IndexOutOfBoundsException.
                    titleComplete.replace(0, builder.length, builder)
                    holder.titleView.setText(titleComplete)
                    // Elapsed time since creation, in seconds
                    val toTime: Long = (System.currentTimeMillis() - notifications[position].getCreatedAt()) / 1000L
                    val timeText: String
                    // Buckets use 60 s, 3600 s, 86400 s, 30-day months and 365-day years, with
                    // integer division. For example, 7300 s gives 7300 / 3600 = 2, shown as "2
                    // Hours Ago", and 90 s gives "1 Min Ago".
                    if (toTime < 60L) {
                        timeText = "Few Secs Ago"
                    } else if (toTime < 3600L) {
                        val minutes = toTime / 60L
                        timeText = "${if (minutes == 1L) "1 Min" else "$minutes Mins"} Ago"
                    } else if (toTime < 86400L) {
                        val hours = toTime / 3600L
                        timeText = "${if (hours == 1L) "1 Hour" else "$hours Hours"} Ago"
                    } else if (toTime < 2592000L) {
                        val days = toTime / 86400L
                        timeText = "${if (days == 1L) "1 Day" else "$days Days"} Ago"
                    } else if (toTime < 31536000L) {
                        val months = toTime / 2592000L
                        timeText = "${if (months == 1L) "1 Month" else "$months Months"} Ago"
                    } else {
                        val years = toTime / 31536000L
                        timeText = "${if (years == 1L) "1 Year" else "$years Years"} Ago"
                    }
                    holder.timeView.setText(timeText)

                    // Unread rows get the grey background and read rows white; both cases are set
                    // because rows are recycled.
                    if (!notifications[position].getRead()) {
                        holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.app_grey_background))
                    } else holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    holder.rowLayout.setOnClickListener { clickListener.onItemClick(position, it) }
                } else {
                    // Clearing Glide first cancels any load started for an earlier item in this
                    // recycled view, so that load cannot replace the default icon later.
                    Glide.with(context).clear(holder.avatarView)
                    holder.avatarView.setImageResource(R.drawable.notification_drawable)
                    holder.titleView.setText(notifications[position].getTitle())
                    holder.timeView.setText("")
                    holder.rowLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    // Removing the listener stops a recycled row from still reporting clicks for
                    // the item it showed before.
                    holder.rowLayout.setOnClickListener(null)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout: Int = R.layout.notification_item_details
        val view: View = LayoutInflater.from(context).inflate(layout, parent, false)
        return NotificationViewHolder(view)
    }

    /**
     * Nested, holding only the four views looked up once per created row.
     */
    internal class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: AppCompatImageView
        val titleView: LatoTextView
        val timeView: LatoTextView
        val rowLayout: RelativeLayout

        init {
            avatarView = view.findViewById(R.id.notification_icon_view)
            titleView = view.findViewById(R.id.notification_title_view)
            timeView = view.findViewById(R.id.notification_time_view)
            rowLayout = view.findViewById(R.id.notification_row_layout)
        }
    }
}
