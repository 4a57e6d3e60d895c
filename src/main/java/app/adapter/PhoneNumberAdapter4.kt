/*
 * Shows phone number strings in a RecyclerView, one LatoTextView row per entry inflated from a
 * fixed layout. Binding formats numbers through ChatUtils.normalizePhone only for CALL and SMS
 * list types. Taps and long presses go to the caller's ItemClickListener2, together with the row's
 * current adapter position and the list type.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener2
import app.model.ListType
import app.util2.ChatUtils
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView

/**
 * Adapter class used to list phone numbers
 */
class PhoneNumberAdapter4(private val context: Context, private val phoneNumberList: ArrayList<String>, private val itemClickListener: ItemClickListener2, private val type: ListType?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutId: Int = R.layout.no_header_multi_select
    private val chatUtils: ChatUtils

    init {
        this.chatUtils = ChatUtils(context)
    }

    override fun getItemCount(): Int {
        return phoneNumberList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val phoneNumberViewHolder = holder as PhoneNumberViewHolder
        try {
            // For CALL or SMS lists the number is normalized, and a null result throws at !! and
            // is handled by the catch below.
            phoneNumberViewHolder.textView.text = if (type == ListType.CALL || type == ListType.SMS) ChatUtils.normalizePhone(context, phoneNumberList[position])!! else phoneNumberList[position]
        } catch (e: Exception) {
            SentryReporting.SentryEventBuilder.reportException(e)
            e.printStackTrace()
            // After the failure is reported, the raw string is shown so the row still displays the
            // number as stored.
            phoneNumberViewHolder.textView.text = phoneNumberList[position]
        }

        // adapterPosition is read at click time rather than captured at bind time. It is negative
        // while a row is being removed or not yet laid out, so such clicks are dropped.
        phoneNumberViewHolder.textView.setOnClickListener { view -> if (phoneNumberViewHolder.adapterPosition >= 0) itemClickListener.onItemClick(view, phoneNumberViewHolder.adapterPosition, type) }
        phoneNumberViewHolder.textView.setOnLongClickListener { view ->
            if (phoneNumberViewHolder.adapterPosition >= 0) {
                itemClickListener.onItemLongClick(view, phoneNumberViewHolder.adapterPosition, type)
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(layoutId, parent, false)
        // type must be non-null here or creating the holder throws, even though binding accepts a
        // null type.
        return PhoneNumberViewHolder(v, type!!)
    }

    /**
     * Class uses to create view holder
     */
    internal class PhoneNumberViewHolder(v: View, pType: ListType) : RecyclerView.ViewHolder(v) {
        val textView: LatoTextView = v.findViewById<View>(R.id.name) as LatoTextView
    }
}
