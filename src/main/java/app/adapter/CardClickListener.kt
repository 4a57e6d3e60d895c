package app.adapter

import android.view.View

// Dispatches the click to the adapter action selected by kind.
class CardClickListener(
    val kind: Int, val owner: Any, val data: Any
) : View.OnClickListener {
    /**
     * Any kind other than 0 or 1 takes the last branch, where owner is the holder and data the
     * adapter, reversed from kind 0.
     */
    override fun onClick(v: View) = when (kind) {
        0 -> WorkingHoursAdapter.pickStartTime(
            owner as WorkingHoursAdapter, data as WorkingHoursAdapter.HourRowHolder
        )
        // getListener() must be non-null here or the !! throws.
        1 -> { val h = data as EntityAdapter2.EntityViewHolder
            (owner as EntityAdapter2).getListener()!!.onItemClick(h.adapterPosition, h.itemView) }
        // The row's own long-press handler (PhoneNumberAdapter4 has no static onItemLongClick).
        else -> { (owner as PhoneNumberAdapter4.PhoneNumberViewHolder).textView.performLongClick(); Unit }
    }
}
