/*
 * Binds a list of entities to member rows. Contacts get a presence icon, a device icon and a
 * loaded photo, and any other entity type gets its name with a coloured group avatar. A row shows
 * the admin badge when the entity's ID appears in adminIds. Row clicks go to the supplied
 * ClickDispatcher through its OnItemClickListener interface, with the bound position. The lists
 * are held as given, so the caller must notify the adapter after changing them.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ContactItemBinding
import app.listener.OnItemClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ClickDispatcher
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO

class CollabMembersAdapter(mContext: Context, mAllUserList: ArrayList<EntityJDO?>, mAdminList: ArrayList<String?>, mClickListener: ClickDispatcher) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private val entities: ArrayList<EntityJDO?>
    private val adminIds: ArrayList<String?>?
    private val clickListener: OnItemClickListener

    init {
        entities = mAllUserList
        adminIds = mAdminList
        context = mContext
        clickListener = mClickListener
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EntityViewHolder -> {
                // A null entry in the list throws NullPointerException here.
                val jdo: EntityJDO = entities[position]!!
                val presenceJDO: PresenceJDO = jdo.getPresenceJDO()
                // contains compares IDs with equals, so an entity whose ID is null matches a null
                // entry in adminIds.
                if (adminIds != null && adminIds.contains(jdo.getID())) {
                    holder.badgeView.setVisibility(View.VISIBLE)
                } else {
                    holder.badgeView.setVisibility(View.GONE)
                }
                // Reset to visible on every bind, because an unknown status below hides it and the
                // holder may be reused.
                if (holder.statusIcon != null) holder.statusIcon.setVisibility(View.VISIBLE)
                if (EntityJDO.EntityType.CONTACT == jdo.getType()) {
                    holder.nameView?.setText("${jdo.getFirstName()} ${jdo.getLastName()}")
                    if (presenceJDO.getUserStatus() != null) {
                        val status: String? = presenceJDO.getUserStatus()
                        // A contact counts as active when its status is Available or online, or
                        // its presence message is call, each case-insensitive. Guests get coloured
                        // variants of each icon and everyone else the standard set, and any other
                        // status hides the icon.
                        if (status.equals("Available", ignoreCase = true) || status.equals("online", ignoreCase = true) ||
                                presenceJDO.getMessage().equals("call", ignoreCase = true)) {
                            holder.statusIcon?.setImageResource(if (jdo.getUserType() === EntityJDO.ContactType.GUEST) R.drawable.small_contact_active_green else R.drawable.small_contact_active)
                        } else if (status.equals("Away", ignoreCase = true)) {
                            if (holder.statusIcon != null) holder.statusIcon.setImageResource(if (jdo.getUserType() === EntityJDO.ContactType.GUEST) R.drawable.small_contact_active_amber else R.drawable.small_contact_away)
                        } else if (status.equals("Meeting", ignoreCase = true)) {
                            if (holder.statusIcon != null) holder.statusIcon.setImageResource(if (jdo.getUserType() === EntityJDO.ContactType.GUEST) R.drawable.small_contact_active_orange else R.drawable.small_contact_busy)
                        } else if (status.equals("offline", ignoreCase = true)) {
                            if (holder.statusIcon != null) holder.statusIcon.setImageResource(if (jdo.getUserType() === EntityJDO.ContactType.GUEST) R.drawable.small_contact_active_blue else R.drawable.small_contact_in_offline)
                        } else {
                            if (holder.statusIcon != null) holder.statusIcon.setVisibility(View.INVISIBLE)
                        }
                    }
                    // Builds the spoken label from the displayed name and the presence message,
                    // for example "<name>, Status <message>", which the device branch may extend
                    // with " in Mobile" or " in Browser".
                    if (holder.nameView != null) holder.nameView.setContentDescription("" + holder.nameView.getText() + ", Status " + presenceJDO.getMessage())
                    // Device icons are shown only for STAFF users. Android and ios both count as
                    // mobile and browser as desktop, and every other case, including non-staff
                    // contacts, hides the icon.
                    if (jdo.getUserType() === EntityJDO.ContactType.STAFF && ("Android".equals(presenceJDO.getDevice(), ignoreCase = true) ||
                            "ios".equals(presenceJDO.getDevice(), ignoreCase = true))) {
                        if (holder.deviceIcon != null) holder.deviceIcon.setImageResource(R.drawable.small_contact_mobile)
                        if (holder.deviceIcon != null) holder.deviceIcon.setVisibility(View.VISIBLE)
                        if (holder.nameView != null) holder.nameView.setContentDescription("" + holder.nameView.getContentDescription() + " in Mobile")
                    } else if (jdo.getUserType() === EntityJDO.ContactType.STAFF && "browser".equals(presenceJDO.getDevice(), ignoreCase = true)) {
                        if (holder.deviceIcon != null) holder.deviceIcon.setImageResource(R.drawable.small_contact_desktop)
                        if (holder.deviceIcon != null) holder.deviceIcon.setVisibility(View.VISIBLE)
                        if (holder.nameView != null) holder.nameView.setContentDescription("" + holder.nameView.getContentDescription() + " in Browser")
                    } else {
                        if (holder.deviceIcon != null) holder.deviceIcon.setVisibility(View.GONE)
                    }
                    // The same circle drawable serves as the placeholder while loading and as the
                    // image when the load fails.
                    val requestOption: RequestOptions = RequestOptions().circleCrop().placeholder(R.drawable.auth_contact_circle).error(R.drawable.auth_contact_circle)
                    if (holder.avatarView != null) Glide.with(context).load(jdo.getPhotoID()).apply(requestOption).into(holder.avatarView)
                } else {
                    if (holder.nameView != null) holder.nameView.setText(jdo.getName())
                    // Color.parseColor throws IllegalArgumentException when the color code is not
                    // a parsable color string.
                    if (holder.avatarView != null) holder.avatarView.setImageAndColor(R.drawable.auth_group_circle, Color.parseColor(jdo.getColorCode()))
                }
                // The position is captured at bind time, so the listener reports the index the row
                // had when it was last bound.
                holder.rootView.setOnClickListener { clickListener.onItemClick(position, holder.rootView) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ContactItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        // Every created row has the container made visible before it is wrapped in a holder.
        binding.container.setVisibility(View.VISIBLE)
        return EntityViewHolder(binding.root)
    }

    /**
     * Nested rather than inner, so it holds no adapter reference. All views except the admin badge
     * are nullable, and the binding code checks each for null before use.
     */
    class EntityViewHolder(rootView: LinearLayout) : RecyclerView.ViewHolder(rootView) {
        val rootView: View = rootView
        val avatarView: AvatarView?
        val statusIcon: ImageView?
        val nameView: TextView?
        val deviceIcon: AppCompatImageView?
        val badgeView: LatoTextView

        init {
            nameView = rootView.findViewById(R.id.name)
            avatarView = rootView.findViewById(R.id.avatar)
            statusIcon = rootView.findViewById(R.id.status_icon)
            deviceIcon = rootView.findViewById(R.id.device_icon)
            badgeView = rootView.findViewById(R.id.admin_badge)
        }
    }
}
