/*
 * Shows EntityJDO callers as rows with first name, circle-cropped photo and presence icon, and
 * reports the tapped row index to an OnCallerClickListener. onCreateViewHolder inflates
 * CallerItemBinding and wraps its root in a CallerViewHolder, and onBindViewHolder fills it from
 * callers at that index. setOnCallerClick must run before any row is tapped, since the listener is
 * lateinit.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.databinding.CallerItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.`object`.EntityJDO

class CallerAdapter(private val context: Context, private val callers: ArrayList<EntityJDO>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class CallerViewHolder(layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        val nameView: TextView = layout.findViewById(R.id.caller_name)
        val photoView: ImageView = layout.findViewById(R.id.caller_photo)
        val statusIcon: ImageView = layout.findViewById(R.id.callerStatusIcon)
        val clickLayout: LinearLayout = layout.findViewById(R.id.caller_linear_layout)
    }

    /**
     * Reading this before setOnCallerClick has been called throws
     * UninitializedPropertyAccessException on the first tap.
     */
    private lateinit var onCallerClick: OnCallerClickListener
    /**
     * Overwritten by each onCreateViewHolder, so it refers only to the most recently inflated row.
     */
    private lateinit var binding: CallerItemBinding

    fun setOnCallerClick(onCallerClick: OnCallerClickListener) {
        this.onCallerClick = onCallerClick
    }

    override fun getItemCount(): Int {
        return callers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val callerViewHolder = holder as CallerViewHolder
        callerViewHolder.nameView.text = callers[i].firstName

        // Glide shows defaultpic while photoID loads, and loading into photoView replaces any
        // earlier request on the same recycled view.
        Glide.with(context).load(callers[i].photoID)
            .apply(RequestOptions().placeholder(R.drawable.defaultpic)).apply(
                RequestOptions.circleCropTransform()
            ).into(callerViewHolder.photoView)

        // Reset on every bind because offline rows hide the icon and holders are recycled.
        // Statuses other than online/offline keep the icon visible with its image cleared.
        callerViewHolder.statusIcon.visibility = View.VISIBLE

        // userStatus is matched by exact, case-sensitive string equality.
        if (callers[i].presenceJDO.userStatus == "online") {
            callerViewHolder.statusIcon.setImageResource(R.drawable.availablestatus)
        } else if (callers[i].presenceJDO.userStatus == "offline") {
            callerViewHolder.statusIcon.visibility = View.GONE
        } else {
            callerViewHolder.statusIcon.setImageDrawable(null)
        }

        // Captures the bind-time index i, so the reported position is the one from the last bind,
        // not the holder's current adapter position.
        callerViewHolder.clickLayout.setOnClickListener {
            onCallerItemClicked(
                i,
                this
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        binding = CallerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CallerViewHolder(binding.root)
    }

    /**
     * Forwards non-negative positions to the listener and drops negative ones.
     */
    fun onCallerItemClicked(position: Int, adapter: CallerAdapter) {
        if (position >= 0) {
            adapter.onCallerClick.onCallerSelected(position)
        }
    }

    interface OnCallerClickListener {
        fun onCallerSelected(position: Int)
    }
}
