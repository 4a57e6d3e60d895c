/*
 * Lists time zones as rows labelled with a formatted UTC offset and the zone name, and reports
 * taps to an ItemClickListener2. Each bound label gets a ClearDayClickHandler with action 2, which
 * calls onTimeZoneClick in the companion object. That call passes the clicked view, the holder's
 * current position and the fixed PHONE_NUMBER ListType to the listener, so the receiver must map
 * the position back into its own copy of the time zone list.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener2
import app.model.ListType
import app.util2.ChatUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.TImeZoneJDOItem

class TimeZoneAdapter(
    private val context: Context,
    private val timeZones: List<TImeZoneJDOItem>,
    private val clickListener: ItemClickListener2
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val row_layout = R.layout.timezone_single_item
    /**
     * Every click reports PHONE_NUMBER as its list type, whatever row was tapped.
     */
    private val contactType: ListType = ListType.PHONE_NUMBER

    private val timeZoneFormatter: ChatUtils = ChatUtils(context)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(row_layout, parent, false)
        return TimeZoneViewHolder(view, contactType)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val timeZoneViewHolder = holder as TimeZoneViewHolder
        val timeItem: TImeZoneJDOItem = timeZones[position]
        // Two spaces separate the formatted offset from the zone name in the label.
        timeZoneViewHolder.label.text = ChatUtils.formatUtcOffset(timeItem.offset) + "  " + timeItem.timezone
        // Action 2 is the only code the handler acts on; any other code makes the tap do nothing.
        timeZoneViewHolder.label
            .setOnClickListener(ClearDayClickHandler(2, timeZoneViewHolder, this))
    }

    override fun getItemCount(): Int {
        return timeZones.size
    }

    class TimeZoneViewHolder(
        itemView: View,
        type: ListType
    ) : RecyclerView.ViewHolder(itemView) {
        val label: LatoTextView

        init {
            label = itemView.findViewById(R.id.timeSettingNameText)
        }
    }

    inner class ClearDayClickHandler internal constructor(
        val action: Int,
        val holder: TimeZoneViewHolder,
        val adapter: TimeZoneAdapter
    ) : OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                // Any action other than 2 falls through and does nothing.
                2 -> onTimeZoneClick(holder, adapter, view)
                else -> {}
            }
        }
    }

    companion object {
        fun onTimeZoneClick(
            holder: TimeZoneViewHolder,
            adapter: TimeZoneAdapter,
            view: View
        ) {
            // A negative adapterPosition means the holder is no longer bound, so the tap is not
            // reported.
            if (holder.adapterPosition >= 0) {
                // The position is read at tap time, so it follows later inserts or removals in the
                // list.
                adapter.clickListener.onItemClick(
                    view,
                    holder.adapterPosition, adapter.contactType
                )
            }
        }
    }
}
