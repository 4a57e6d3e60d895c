/*
 * Binds EntityJDO entries to member_item rows that show a name, a member count and a colored group
 * avatar. onBindViewHolder reads the list by position. The inner EntityViewHolder attaches a
 * CardClickListener, built with itself and the enclosing adapter, once when the holder is created
 * rather than on each bind. The optional OnItemClickListener is only stored here and handed out
 * through getListener.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.bumptech.glide.request.RequestOptions

class EntityAdapter2(
    mContext: Context,
    mCustomersList: ArrayList<EntityJDO>,
    listener: OnItemClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context = mContext
    private val entities = mCustomersList
    private var listener: OnItemClickListener? = listener
    fun getListener(): OnItemClickListener? {
        return listener
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        holder as EntityViewHolder
        val item = entities[position]
        holder.nameView.text = item.name
        // Only counts above 1 get the plural, so both 0 and 1 read as "member".
        holder.countView.text = if (item.count > 1) "${item.count} members" else "${item.count} member"
        // Color.parseColor throws IllegalArgumentException when colorCode is not a color string it
        // recognizes.
        holder.avatarView.setColor(Color.parseColor(item.colorCode))
        // Every row loads the same group_avatar_icon drawable; only the color set just above
        // differs per row.
        Glide.with(context)
            .load(R.drawable.group_avatar_icon)
            .apply(RequestOptions())
            .into(holder.avatarView)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Inflation uses the parent's context rather than the stored one.
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.member_item, parent, false)
        return EntityViewHolder(view)
    }

    /**
     * The holder is declared inner so its click listener can be given the enclosing adapter along
     * with the holder itself.
     */
    inner class EntityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: LatoTextView = itemView.findViewById(R.id.channel_name)
        val avatarView: AvatarView = itemView.findViewById(R.id.contact_avatar)
        val countView: LatoTextView = itemView.findViewById(R.id.subtitle_member_count)

        init {
            itemView.setOnClickListener(CardClickListener(1, this@EntityAdapter2, this))
        }
    }

    companion object {
        const val defaultType = 0
    }
}
