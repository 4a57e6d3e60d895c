/*
 * Fills call history rows from a list of ContactInfo records and forwards taps to an
 * ItemClickListener. onCreateViewHolder inflates row_call_history into a CallHistoryViewHolder,
 * and onBindViewHolder reads the record at that position to set the time, status line, action icon
 * and caller label. Rows with a non-null name get styled text and click listeners, while rows with
 * a null name are blanked and their listeners removed. Taps go through onItemClick and
 * onItemLongClick, which report the holder's adapter position at tap time, so a null listener
 * makes every tap do nothing.
 */
package app.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.util2.ChatUtils
import app.util2.TimeUtils
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.dalsanix.voiceclientsdk.jdos.ContactInfo
import com.google.i18n.phonenumbers.NumberParseException
import java.util.Locale

/**
 * Binds ContactInfo rows. Rows whose name is null get the icon hidden, the time aligned right,
 * their text cleared and their listeners removed.
 */
class CallHistoryAdapter(private val context: Context, private val callHistory: List<ContactInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val dateFormatter: TimeUtils = TimeUtils(context)
    private val timeFormatter: ChatUtils = ChatUtils(context)
    /**
     * Receiver for row taps; while it is null, the safe calls in onItemClick and onItemLongClick
     * drop every tap.
     */
    private var listener: ItemClickListener? = null

    /** Told which row was tapped (icon) or pressed (call layout). */
    interface ItemClickListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind reuses them instead of
     * searching the view tree again.
     */
    class CallHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val callerNameView: LatoTextView
        val timeView: LatoTextView
        val statusView: LatoTextView
        val iconView: AppCompatImageView
        val actionIcon: AppCompatImageView
        val callLayout: RelativeLayout

        init {
            callerNameView = view.findViewById(R.id.call_history_row_caller_name)
            timeView = view.findViewById(R.id.call_history_row_time)
            statusView = view.findViewById(R.id.call_history_row_missed_call)
            iconView = view.findViewById(R.id.call_history_row_icon)
            actionIcon = view.findViewById(R.id.call_history_row_action)
            callLayout = view.findViewById(R.id.callHistoryPanel)
        }
    }

    override fun getItemCount(): Int {
        return callHistory.size
    }

    /**
     * Every row, named or not, first hides iconView and right-aligns timeView. The cast holds
     * because onCreateViewHolder only creates CallHistoryViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val historyView = holder as CallHistoryViewHolder
        historyView.iconView.visibility = View.GONE

        // addRule changes the existing params object, and assigning it back below makes the view
        // apply the new rule.
        val params = historyView.timeView.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        historyView.timeView.layoutParams = params
        val ch = callHistory[i]

        if (ch.name != null) {
            val date = ch.timestamp
            historyView.timeView.text = TimeUtils.formatRelativeDay(date)

            historyView.callerNameView.setTextColor(ContextCompat.getColor(context, R.color.dark));
            var address = ch.organization
            // Default status for a named row is the lastCallTime duration in the daystatus color
            // and semibold font, and matching email values below replace parts of it. Setting
            // color and font on every named bind also clears missed-call styling left on a
            // recycled holder.
            historyView.statusView.text = ChatUtils.formatDuration(ch.lastCallTime)
            historyView.statusView.setTextColor(ContextCompat.getColor(context, R.color.daystatus));

            var tf = Typeface.createFromAsset(
                context.assets, String.format(
                    Locale.US, "fonts/%s", "latosemibold.ttf"
                )
            );
            historyView.statusView.setTypeface(tf);

            // email is compared against fixed identifiers; each match picks the action icon and
            // may override the status text, and an unmatched value keeps the default status.
            if (ch.email != null) {
                when (ch.email) {
                    "a7c2e057-7124-4f94-aa97-c06472c28bf0" -> {
                        historyView.actionIcon.setImageResource(R.drawable.daytimeinboundcall);
                        // Shows who answered when acceptedUserName has text, otherwise keeps the
                        // duration.
                        if (!ch.acceptedUserName.isNullOrEmpty())
                            historyView.statusView.setText("Answered by " + ch.acceptedUserName)
                        else
                            historyView.statusView.setText(ChatUtils.formatDuration(ch.lastCallTime))
                    }

                    "1e0ddd85-031d-42de-8df1-988ad8168e55" -> {
                        // Missed calls swap the duration for a fixed label in the missed_call
                        // color and bold font.
                        historyView.statusView.setText("Missed call");
                        historyView.statusView.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.missed_call
                            )
                        )
                        tf = Typeface.createFromAsset(
                            context.assets, String.format(
                                Locale.US, "fonts/%s", "latobold.ttf"
                            )
                        );
                        historyView.statusView.setTypeface(tf);
                        historyView.actionIcon.setImageResource(R.drawable.daytimemissedcall);
                    }

                    "8b14547d-eb03-4c48-b240-d94e3667b451", "db5cbd43-d5fe-40b8-bd41-5778632f4ac2" -> {
                        // For these two values the fallback address used later becomes avatarUrl
                        // instead of organization.
                        address = ch.avatarUrl
                        historyView.actionIcon.setImageResource(R.drawable.daytimeoutboundcall);
                    }

                    "10a64d2e-2a18-403f-aea2-3082f97bcf73" -> historyView.actionIcon.setImageResource(R.drawable.daywardinbox);
                    "e5a7cfee-1083-419d-8a9c-0aed85f4ed25" -> {
                        historyView.actionIcon.setImageResource(R.drawable.daytimeinboundcall);
                        historyView.statusView.setText("Answered by Live Answering");
                    }
                }
            }
            // When name is neither "Outbound" nor the identifier, ignoring case, a usable
            // callerName (not null and not the text "null") wins, else the formatted organization.
            // Otherwise callerName is used under the mixed condition below, else the formatted
            // avatarUrl. Example: name "Outbound" with callerName "null" skips the first branch,
            // fails the second, and gives formatPhoneNumber(avatarUrl).
            var v: String? = null

            if (!ch.name.equals("Outbound", true) && !ch.name.equals(
                    "db5cbd43-d5fe-40b8-bd41-5778632f4ac2",
                    true
                )
            ) {
                if (ch.callerName != null && !ch.callerName.equals("null", true)) {
                    v = ch.callerName.trim().toString()
                } else {
                    v = BusinessLineManager.getInstance().formatPhoneNumber(ch.organization)
                }
            } else if (ch.callerName != null && (!ch.callerName.equals("null", true) || (ch.name != "Outbound"
                        && ch.name != "db5cbd43-d5fe-40b8-bd41-5778632f4ac2")
                        )
            ) {
                v = ch.callerName
            } else {
                v = BusinessLineManager.getInstance().formatPhoneNumber(ch.avatarUrl)
            }

            // An empty or null label falls back to the formatted address; if formatting throws
            // NumberParseException, the raw address is shown.
            if (v.isNullOrEmpty()) {
                v = try {
                    BusinessLineManager.getInstance().formatPhoneNumber(address)
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                    address
                }
            }

            // A label of "Unknown", in any case, is replaced by the raw, unformatted address.
            if (v.equals("Unknown", true)) {
                v = address
            }

            historyView.callerNameView.text = v

            // Set on every bind, replacing the listeners the holder had for its previous record.
            historyView.iconView.setOnClickListener { onItemClick(this, historyView) }
            historyView.callLayout.setOnClickListener { onItemLongClick(this, historyView) }
        } else {
            // Blanks text and removes listeners so a recycled holder shows nothing from an earlier
            // record.
            historyView.callerNameView.text = ""
            historyView.timeView.text = ""
            historyView.statusView.text = ""
            historyView.iconView.setOnClickListener(null)
            historyView.callLayout.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView =
            LayoutInflater.from(context).inflate(R.layout.row_call_history, parent, false)
        return CallHistoryViewHolder(convertView)
    }

    /**
     * Reports adapterPosition read at tap time rather than the bind index, so it reflects later
     * inserts or removals; a holder no longer bound reports -1 as it is.
     */
    private fun onItemClick(adapter: CallHistoryAdapter, holder: CallHistoryViewHolder) {
        adapter.listener?.onItemClick(holder.adapterPosition)
    }

    /**
     * Same as onItemClick but calls onItemLongClick; it is wired to a plain click on callLayout,
     * not a long press.
     */
    fun onItemLongClick(adapter: CallHistoryAdapter, holder: CallHistoryViewHolder) {
        adapter.listener?.onItemLongClick(holder.adapterPosition)
    }
}
