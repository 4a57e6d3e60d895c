/*
 * Lists strings from phoneNumbers in row_call_history_device rows and forwards clicks and long
 * clicks to an ItemClickListener2 together with this list's ListType. When type is PHONE_NUMBER
 * each value is shown normalized by ChatUtils.normalizePhone, falling back to the raw string on
 * failure; other types show the string as given.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.listener.ItemClickListener2
import app.model.ListType
import app.util2.ChatUtils
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.customviews.LatoTextView

class PhoneNumberAdapter3(
    private val context: Context,
    private val phoneNumbers: ArrayList<String>,
    private val listener: ItemClickListener2,
    private val type: ListType
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val phoneFormatter = ChatUtils(context)
    private val layoutId = R.layout.row_call_history_device

    class PhoneNumberViewHolder(view: View, type: ListType) : RecyclerView.ViewHolder(view) {
        val textView: LatoTextView = view.findViewById(R.id.phone_number)
    }

    override fun getItemCount(): Int {
        return phoneNumbers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as PhoneNumberViewHolder
        // A null from normalizePhone fails the !! and, like any other exception, is reported to
        // SentryReporting and replaced by the raw string, so an entry that cannot be normalized
        // still shows its stored text.
        val value = if (type == ListType.PHONE_NUMBER) {
            try {
                ChatUtils.normalizePhone(context, phoneNumbers[i])!!
            } catch (n: Exception) {
                SentryReporting.reportException(n)
                n.printStackTrace()
                phoneNumbers[i]
            }
        } else {
            phoneNumbers[i]
        }

        viewHolder.textView.text = value
        // Both listeners read adapterPosition at event time, and the handlers skip rows that have
        // no position.
        viewHolder.textView.setOnClickListener { view -> onItemClick(viewHolder, view) }
        viewHolder.textView.setOnLongClickListener { view -> onItemLongClick(viewHolder, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return PhoneNumberViewHolder(view, type)
    }

    private fun onItemClick(holder: PhoneNumberViewHolder, view: View) {
        if (holder.adapterPosition >= 0) {
            listener.onItemClick(view, holder.adapterPosition, type)
        }
    }

    /**
     * Returns true even when the position is negative, so the long press is consumed and no click
     * follows it.
     */
    private fun onItemLongClick(holder: PhoneNumberViewHolder, view: View): Boolean {
        if (holder.adapterPosition >= 0) {
            listener.onItemLongClick(view, holder.adapterPosition, type)
        }
        return true
    }
}
