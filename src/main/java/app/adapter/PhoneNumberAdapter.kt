/*
 * Shows a list of phone number strings and marks at most one of them with a check icon: the row
 * whose position equals selectedPosition.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView

class PhoneNumberAdapter(
    private var selectedPosition: Int,
    private val context: Context,
    private val phoneNumbers: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.column_fwd_contact_item, parent, false)
        return PhoneNumberViewHolder(view)
    }

    override fun getItemCount(): Int = phoneNumbers.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PhoneNumberViewHolder
        viewHolder.phoneText.text = phoneNumbers[position]

        // A selectedPosition of -1 or past the end of the list matches no row, so no check icon is
        // shown.
        if (selectedPosition == position) {
            viewHolder.checkIcon.visibility = View.VISIBLE
        } else {
            viewHolder.checkIcon.visibility = View.GONE
        }
    }

    /**
     * Only the stored index changes; rows already on screen keep their old check state until they
     * are rebound, since nothing here calls a notify method.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    class PhoneNumberViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val phoneText: LatoTextView = rootView.findViewById(R.id.phoneText)
        val checkIcon: AppCompatImageView = rootView.findViewById(R.id.checkIcon)
    }
}
