/*
 * Lists entities for a RecyclerView using two row kinds: an invite row, for the entity whose ID is
 * "invite_entity", and an entity row for every other entity. Entity rows show a cleaned-up name,
 * which is highlighted when a filter is set, plus a device icon and either a photo or a colored
 * avatar. A random avatar color is kept for each entity ID, so a row keeps its color when it is
 * bound again. Taps on the invite row, or on an entity row's action icon, go to the listener with
 * the current position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import com.bumptech.glide.request.RequestOptions;
import app.listener.OnItemClickListener;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public final class EntityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and used by onCreateViewHolder to pick the
     * layout.
     */
    private int viewTypeEntity = 1;
    private int viewTypeInvite = 2;
    private Context context;
    OnItemClickListener listener;
    private String filter = null;
    private ChatUtils mChatUtils;
    private ArrayList<EntityJDO> entities;
    private EmoticonFormatter formatter = null;
    /**
     * Entity ID to random color, filled the first time a photo-less, non-numeric entity is bound
     * and reused on every later bind.
     */
    private HashMap<String, Integer> avatarColors = new HashMap<>();

    final class EntityViewHolder extends RecyclerView.ViewHolder {
        LatoTextView nameView;
        AppCompatImageView photoView;
        AvatarView avatarView;
        AppCompatImageView deviceIcon;

        public EntityViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.contact_name_text);
            this.photoView = itemView.findViewById(R.id.contact_avatar);
            this.deviceIcon = itemView.findViewById(R.id.device_icon);
            this.avatarView = itemView.findViewById(R.id.entity_avatar);
            ((AppCompatImageView) itemView.findViewById(R.id.entity_action_icon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnItemClickListener itemClickListener = EntityListAdapter.this.listener;
                    EntityViewHolder entityViewHolder = EntityViewHolder.this;
                    itemClickListener.onItemClick(entityViewHolder.getAdapterPosition(), entityViewHolder.itemView);
                }
            });
        }
    }

    final class InviteViewHolder extends RecyclerView.ViewHolder {

        public InviteViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnItemClickListener itemClickListener = EntityListAdapter.this.listener;
                    InviteViewHolder inviteViewHolder = InviteViewHolder.this;
                    itemClickListener.onItemClick(inviteViewHolder.getAdapterPosition(), inviteViewHolder.itemView);
                }
            });
        }
    }

    public EntityListAdapter(@NonNull Context context, ArrayList<EntityJDO> entities, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.entities = entities;
        this.listener = onItemClickListener;
        this.formatter = new EmoticonFormatter();
        this.mChatUtils = new ChatUtils(context);
    }

    @Override
    public final int getItemCount() {
        return this.entities.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every entity must have a non-null ID, since equals is called on it.
        return this.entities.get(position).getID().equals("invite_entity") ? this.viewTypeInvite : this.viewTypeEntity;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String str;
        // Invite rows have nothing to bind beyond the click listener set when they were created.
        if (viewHolder instanceof EntityViewHolder) {
            EntityViewHolder entityViewHolder = (EntityViewHolder) viewHolder;
            EntityJDO entityJDO = this.entities.get(position);
            PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
            // Collaboration entities use their name, and others join first and last name with a
            // space. HTML is stripped either way, and a result such as " " (both names empty)
            // becomes "No Name".
            if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
                str = ChatUtils.stripHtml(entityJDO.getName());
            } else {
                str = entityJDO.getFirstName() + " " + entityJDO.getLastName();
                str = ChatUtils.stripHtml(str);
            }
            if (str.trim().isEmpty() || str.trim().equalsIgnoreCase("null")) {
                str = "No Name";
                // The fallback is also written back into the entity's name, so other code reading
                // this record sees "No Name" from then on.
                entityJDO.setName("No Name");
            }
            if (this.filter != null) {
                entityViewHolder.nameView.setText(this.formatter.highlightSearchTerm(context.getResources().getColor(R.color.search_highlight_name), str, this.filter));
            } else {
                // Without a filter, names that look like phone numbers are shown formatted. If
                // formatting throws, setText is skipped and the view keeps its previous text.
                if (mChatUtils.isPhoneNumber(str)) {
                    try {
                        entityViewHolder.nameView.setText(mChatUtils.normalizePhone(context, str.trim()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    entityViewHolder.nameView.setText(str);
                }
            }
            // Reset on every bind so a recycled row does not keep the previous device suffix. It
            // is set again below only for mobile or browser devices.
            entityViewHolder.nameView.setContentDescription(null);
            if (presenceJDO == null || presenceJDO.getDevice() == null) {
                entityViewHolder.deviceIcon.setVisibility(View.GONE);
            } else {
                if ("Android".equalsIgnoreCase(presenceJDO.getDevice()) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                    entityViewHolder.deviceIcon.setImageResource(R.drawable.ic_device_mobile);
                    entityViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    entityViewHolder.nameView.setContentDescription(str + " in Mobile");
                } else if ("browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                    entityViewHolder.deviceIcon.setImageResource(R.drawable.ic_device_browser);
                    entityViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    entityViewHolder.nameView.setContentDescription(new StringBuilder().append(str).append(" in Browser").toString());
                } else {
                    entityViewHolder.deviceIcon.setVisibility(View.GONE);
                }
            }
            // Collaboration entities always get the group drawable tinted by their color code. The
            // early return skips the photo handling below.
            if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
                entityViewHolder.photoView.setVisibility(View.GONE);
                entityViewHolder.avatarView.setVisibility(View.VISIBLE);
                entityViewHolder.avatarView.setInitialAndColor(' ', 0);
                entityViewHolder.avatarView.setColor(Color.parseColor(entityJDO.getColorCode()));
                Glide.with(context).load(R.drawable.ic_group_avatar).apply(new RequestOptions()).into(entityViewHolder.avatarView);
                return;
            }
            RequestOptions requestOptions = new RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder);
            // Without a photo, all-digit names get the placeholder image, and any other name gets
            // its first character on the cached color.
            if (entityJDO.getPhotoID() == null || entityJDO.getPhotoID().equalsIgnoreCase("") || entityJDO.getPhotoID().equalsIgnoreCase("null")) {
                entityViewHolder.photoView.setVisibility(View.GONE);
                entityViewHolder.avatarView.setVisibility(View.VISIBLE);
                if (mChatUtils.isNumeric(str.trim())) {
                    Glide.with(context).load(context.getDrawable(R.drawable.ic_avatar_placeholder)).apply(requestOptions).into(entityViewHolder.avatarView);
                } else {
                    Integer avatarColor = avatarColors.get(entityJDO.getID());
                    if (avatarColor == null) {
                        avatarColor = ChatUtils.randomAvatarColor(context);
                        avatarColors.put(entityJDO.getID(), avatarColor);
                    }
                    entityViewHolder.avatarView.setInitialAndColor(str.charAt(0), avatarColor);
                }
                return;
            }
            // With a photo ID, the plain avatar is hidden and the photo loads circle-cropped,
            // using the placeholder while loading and on error.
            entityViewHolder.avatarView.setVisibility(View.GONE);
            entityViewHolder.photoView.setVisibility(View.VISIBLE);
            Glide.with(context).load(entityJDO.getPhotoID()).apply(requestOptions).into(entityViewHolder.photoView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from;
        int layoutId;
        // Chooses the layout from the code returned by getItemViewType for the position.
        if (i == this.viewTypeInvite) {
            from = LayoutInflater.from(viewGroup.getContext());
            layoutId = R.layout.entity_list_invite_item;
            return new InviteViewHolder(from.inflate(layoutId, viewGroup, false));
        }
        from = LayoutInflater.from(viewGroup.getContext());
        layoutId = R.layout.entity_list_item;
        return new EntityViewHolder(from.inflate(layoutId, viewGroup, false));
    }

    /**
     * The filter is used only when rows are next bound; null turns highlighting off.
     */
    public final void setFilter(String str) {
        this.filter = str;
    }
}
