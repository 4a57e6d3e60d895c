/*
 * Binds a list of Activity records to RecyclerView rows, each showing a date, an icon and a line
 * of text chosen by the record's actionType string. onCreateViewHolder inflates one row layout
 * into an ActivityViewHolder, and onBindViewHolder fills it from the record at that position.
 * Tapping a row with a non-null type goes through onItemClicked, which hands the row's current
 * adapter position to the optional ItemClickListener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.util2.ChatUtils
import app.util2.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.models.Activity

/**
 * Item count and binding read the passed list at each call, so later changes to that list show up
 * only after the adapter is notified.
 */
class ActivityAdapter(
    private val context: Context,
    private val listener: ItemClickListener?,
    private val activities: ArrayList<Activity>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val timeUtils = TimeUtils(context)
    private val chatUtils = ChatUtils(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.column_activity_item, parent, false)
        return ActivityViewHolder(view)
    }

    override fun getItemCount(): Int = activities.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder builds only ActivityViewHolder; there is a
        // single view type.
        val viewHolder = holder as ActivityViewHolder
        val item = activities[position]

        // Rows with a null actionType are shown empty: date, text and icon are cleared and no click
        // handler is set.
        if (item.actionType != null) {
            viewHolder.dateText.text = TimeUtils.formatTime(item.createdAt)

            // An actionType matching no branch leaves the icon and content text untouched, so a
            // recycled view keeps whatever the row it last showed had set.
            when (item.actionType) {
                "Inbound" -> {
                    viewHolder.icon.setImageResource(R.mipmap.voice_mail)
                    viewHolder.contentText.text = "Called ${item.accountNumber} and left a message"
                }
                "OutboundCall" -> {
                    viewHolder.icon.setImageResource(R.mipmap.dailperdefault)
                    // The duration is read in seconds by going through its string form, so 125
                    // becomes "125" and then 125L; a value whose string is not a whole number
                    // throws NumberFormatException here.
                    val durationInSeconds = item.duration.toString().toLong()
                    viewHolder.contentText.text = "Outgoing Call ‧ ${ChatUtils.formatDuration(durationInSeconds)}"
                }
                "InboundCall" -> {
                    viewHolder.icon.setImageResource(R.mipmap.voice_mail)
                    val durationInSeconds = item.duration.toString().toLong()
                    viewHolder.contentText.text = "Incoming Call ‧ ${ChatUtils.formatDuration(durationInSeconds)}"
                }
                "VoiceMail" -> {
                    viewHolder.icon.setImageResource(R.mipmap.voicemail_green)
                    val durationInSeconds = item.duration.toString().toLong()
                    viewHolder.contentText.text = "Voice mail ‧ ${ChatUtils.formatDuration(durationInSeconds)}"
                }
                "MissedCall" -> {
                    viewHolder.contentText.text = "Missed call"
                    viewHolder.icon.setImageResource(R.mipmap.missed_call_new)
                }
                "AnsweringService" -> {
                    viewHolder.icon.setImageResource(R.mipmap.voice_mail)
                    viewHolder.contentText.text = "Answered by Live Answering"
                }
                "e5a7cfee-1083-419d-8a9c-0aed85f4ed25" -> {
                    viewHolder.icon.setImageResource(R.mipmap.voice_mail)
                    viewHolder.contentText.text = "Answered by Live Answering"
                }
                "db5cbd43-d5fe-40b8-bd41-5778632f4ac2" -> {
                    viewHolder.contentText.text = item.content
                    viewHolder.icon.setImageResource(R.mipmap.ww_notes_icon)
                }
                "SMS_ACTIVITY" -> {
                    viewHolder.contentText.text = item.content
                    viewHolder.icon.setImageResource(R.mipmap.ww_notes_icon)
                }
            }

            // The click reads the position only when the tap happens, not at bind time, so it
            // stays right after rows move.
            viewHolder.itemContainer.setOnClickListener { onItemClicked(viewHolder) }
        } else {
            // Every field is cleared because views are recycled; without this an empty row would
            // show the previous row's data and stay clickable.
            viewHolder.dateText.text = ""
            viewHolder.contentText.text = ""
            viewHolder.icon.setImageDrawable(null)
            viewHolder.itemContainer.setOnClickListener(null)
        }
    }

    class ActivityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: AppCompatImageView = view.findViewById(R.id.icon)
        val contentText: LatoTextView = view.findViewById(R.id.contentText)
        val itemContainer: RelativeLayout = view.findViewById(R.id.item_container)
        val dateText: LatoTextView = view.findViewById(R.id.dateText)
    }

    fun onItemClicked(viewHolder: ActivityViewHolder) {
        // adapterPosition is -1 while the holder is detached or being removed, so such taps are
        // dropped, as are all taps when no listener was given.
        if (listener != null && viewHolder.adapterPosition >= 0) {
            listener.onItemClick(viewHolder.adapterPosition)
        }
    }
}
