/*
 * Binds a list of EntityJDO records into contact rows for a RecyclerView, showing a display name,
 * a presence icon, a device icon and an avatar. Contacts get presence and photo handling. Other
 * entity types get a group avatar tinted by their color code. setQuery switches binding into
 * search mode: names are highlighted and, for numeric queries, a matching contact method is shown
 * as secondary text. Row taps go to the listener with the row's current adapter position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import com.bumptech.glide.request.RequestOptions;
import app.listener.OnItemClickListener;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;

import java.util.ArrayList;

public final class ContactListAdapter2 extends RecyclerView.Adapter {
    /**
     * Replaced in the constructor by the caller's list, which is kept by reference, so changes the
     * caller makes show up on the next bind.
     */
    ArrayList<EntityJDO> entities = new ArrayList<>();
    ChatUtils helper;
    EmoticonFormatter highlighter;
    OnItemClickListener listener;
    Context context;
    /**
     * Null means plain names; any non-null value highlights matches in names on the next bind.
     */
    String query = null;
    /**
     * True only when setQuery got a numeric string, which enables matching the query against
     * contact-method values.
     */
    boolean searchEnabled;

    final class ContactViewHolder extends RecyclerView.ViewHolder {
        AvatarView avatarView;
        TextView nameView;
        ImageView statusIcon;
        FrameLayout statusContainer;
        AppCompatImageView deviceIcon;
        TextView secondaryText;
        AppCompatImageView guestIcon;

        ContactViewHolder(View itemView) {
            super(itemView);
            this.avatarView = itemView.findViewById(R.id.contact_avatar);
            this.statusIcon = itemView.findViewById(R.id.contact_status_icon);
            this.nameView = itemView.findViewById(R.id.contact_name_text);
            this.statusContainer = itemView.findViewById(R.id.status_container);
            this.deviceIcon = itemView.findViewById(R.id.device_icon);
            this.secondaryText = itemView.findViewById(R.id.secondary_text);
            this.guestIcon = itemView.findViewById(R.id.guest_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it reflects moves since the row was
                    // bound.
                    ContactListAdapter2.this.listener.onItemClick(ContactViewHolder.this.getAdapterPosition(), itemView);
                }
            });
        }
    }

    public ContactListAdapter2(Context context, ArrayList<EntityJDO> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.entities = list;
        this.listener = onItemClickListener;
        this.helper = new ChatUtils();
        this.highlighter = new EmoticonFormatter();
    }

    /**
     * Builds a name from first and last name, skipping blanks and the exact word "Unknown", then
     * lets a usable full name override them. Example: first "Ann", last "Lee", name "Team" gives
     * "Team"; first "Ann", last null, name "" gives "Ann " with a trailing space. The full name is
     * rejected if it merely contains "unknown", which is looser than the first and last name
     * checks.
     */
    private String displayName(EntityJDO entityJDO) {
        String name;
        if (entityJDO.getFirstName() != null && !entityJDO.getFirstName().trim().equalsIgnoreCase("")
                && !entityJDO.getFirstName().trim().equalsIgnoreCase("Unknown")) {
            name = entityJDO.getFirstName() + " ";
        } else {
            name = "";
        }
        if (entityJDO.getLastName() != null && !entityJDO.getLastName().trim().equalsIgnoreCase("")
                && !entityJDO.getLastName().trim().equalsIgnoreCase("Unknown")) {
            name = name + entityJDO.getLastName();
        }
        if (entityJDO.getName() != null && !entityJDO.getName().trim().equalsIgnoreCase("")
                && !entityJDO.getName().trim().toLowerCase().contains("unknown")) {
            name = entityJDO.getName();
        }
        // With no usable name, the primary phone number from the contact methods is returned. If
        // there are none, or reading them throws (for example on a null list), the literal
        // "unKnown" is returned.
        if (name.equals("")) {
            // Fall back to the contact methods when no usable name is set
            try {
                if (entityJDO.getContactMethods().size() != 0) {
                    return ChatUtils.getPrimaryPhoneNumber(this.context, entityJDO.getContactMethods());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            name = "unKnown";
        }
        return name;
    }

    @Override
    public int getItemCount() {
        return this.entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
        EntityJDO entityJDO = this.entities.get(i);
        PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
        // Holders are recycled, so the optional views are hidden at the start of every bind and
        // shown again only when this record calls for them.
        contactViewHolder.secondaryText.setVisibility(View.GONE);
        contactViewHolder.statusIcon.setVisibility(View.GONE);
        contactViewHolder.guestIcon.setVisibility(View.GONE);
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            if (this.query != null) {
                contactViewHolder.nameView.setText(this.highlighter.highlightSearchTerm(this.context.getResources().getColor(R.color.search_highlight_name), displayName(entityJDO), this.query));
                // Only numeric queries are matched against contact-method values. The first value
                // that contains the query is shown highlighted, and the loop stops there.
                if (this.searchEnabled && entityJDO.getContactMethods() != null && entityJDO.getContactMethods().size() > 0) {
                    for (ContactMethod contactMethod : entityJDO.getContactMethods()) {
                        if (contactMethod.getValue() != null && contactMethod.getValue().contains(this.query)) {
                            contactViewHolder.secondaryText.setVisibility(View.VISIBLE);
                            TextView textView = contactViewHolder.secondaryText;
                            EmoticonFormatter emoticonFormatter = this.highlighter;
                            Context context = this.context;
                            String value = contactMethod.getValue();
                            textView.setText(emoticonFormatter.highlightSearchTerm(context.getResources().getColor(R.color.search_highlight_number), value, this.query));
                            break;
                        }
                    }
                }
            } else {
                contactViewHolder.nameView.setText(displayName(entityJDO));
            }
            // The status icon is shown for every user type except null, CUSTOMER and SUPPORT, and
            // presenceJDO must be non-null on this path.
            if (!(entityJDO.getUserType() == null || entityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER || entityJDO.getUserType() == EntityJDO.ContactType.SUPPORT)) {
                contactViewHolder.statusIcon.setVisibility(View.VISIBLE);
                // GUEST users use the guest drawables and all other staff-type users use the staff
                // set. Both map status the same way.
                if (entityJDO.getUserType() == EntityJDO.ContactType.GUEST) {
                    int statusIndex = -1;
                    // The status is lowercased before matching, so "Online" and "ONLINE" both map
                    // to 1. An unrecognised status leaves -1, which hides the icon, and "busy" and
                    // "meeting" share the busy icon.
                    switch (presenceJDO.getUserStatus().toLowerCase()) {
                        case "offline":
                            statusIndex = 0;
                            break;
                        case "online":
                            statusIndex = 1;
                            break;
                        case "away":
                            statusIndex = 2;
                            break;
                        case "busy":
                            statusIndex = 3;
                            break;
                        case "meeting":
                            statusIndex = 4;
                            break;
                        default:
                            break;
                    }
                    switch (statusIndex) {
                        case 0:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_guest_offline);
                            break;
                        case 1:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_guest_online);
                            break;
                        case 2:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_guest_away);
                            break;
                        case 3:
                        case 4:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_guest_busy);
                            break;
                        default:
                            contactViewHolder.statusIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    int statusIndex = -1;
                    switch (presenceJDO.getUserStatus().toLowerCase()) {
                        case "offline":
                            statusIndex = 0;
                            break;
                        case "online":
                            statusIndex = 1;
                            break;
                        case "away":
                            statusIndex = 2;
                            break;
                        case "busy":
                            statusIndex = 3;
                            break;
                        case "meeting":
                            statusIndex = 4;
                            break;
                        default:
                            break;
                    }
                    switch (statusIndex) {
                        case 0:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_staff_offline);
                            break;
                        case 1:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_staff_online);
                            break;
                        case 2:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_staff_away);
                            break;
                        case 3:
                        case 4:
                            contactViewHolder.statusIcon.setImageResource(R.drawable.presence_staff_busy);
                            break;
                        default:
                            contactViewHolder.statusIcon.setVisibility(View.GONE);
                            break;
                    }
                }
                // Builds the accessibility text from the displayed name and the presence message;
                // a device suffix may be appended below.
                contactViewHolder.nameView.setContentDescription(contactViewHolder.nameView.getText().toString() + ", Status " + presenceJDO.getMessage());
                contactViewHolder.statusContainer.setVisibility(View.VISIBLE);
                // Because && binds tighter than ||, an "ios" device matches without the type test.
                // This branch is reached only for CONTACT entities, so the result is the same
                // either way.
                if (entityJDO.getType() == EntityJDO.EntityType.CONTACT && "Android".equalsIgnoreCase(presenceJDO.getDevice()) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                    contactViewHolder.deviceIcon.setImageResource(R.drawable.ic_device_mobile);
                    contactViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.nameView.setContentDescription(contactViewHolder.nameView.getContentDescription() + " in Mobile");
                } else if (entityJDO.getType() == EntityJDO.EntityType.CONTACT && "browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                    contactViewHolder.deviceIcon.setImageResource(R.drawable.ic_device_browser);
                    contactViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    contactViewHolder.nameView.setContentDescription(contactViewHolder.nameView.getContentDescription() + " in Browser");
                } else {
                    contactViewHolder.deviceIcon.setVisibility(View.GONE);
                }
            } else if (!(entityJDO.getUserType() == null || entityJDO.getUserType() == EntityJDO.ContactType.SUPPORT)) {
                contactViewHolder.guestIcon.setVisibility(View.VISIBLE);
                contactViewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            }
            // Photos are cropped to a circle, and the default avatar covers both the loading and
            // the failed state.
            RequestOptions requestOptions = new RequestOptions().circleCrop().placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar);
            // With no usable photo ID, any pending load is cleared and the default avatar is set directly.
            if (TextUtils.isEmpty(entityJDO.getPhotoID()) || entityJDO.getPhotoID().trim().isEmpty() || entityJDO.getPhotoID().trim().equalsIgnoreCase("null")) {
                Glide.with(this.context).clear(contactViewHolder.avatarView);
                contactViewHolder.avatarView.setImageResource(R.drawable.ic_default_avatar);
            } else {
                Glide.with(this.context).load(entityJDO.getPhotoID()).apply(requestOptions).into(contactViewHolder.avatarView);
            }
        } else {
            // Non-contact entities show the group drawable with a blank initial. The tint then
            // comes from getColorCode, which must be a string Color.parseColor accepts, such as
            // "#RRGGBB", or the call throws.
            contactViewHolder.avatarView.setInitialAndColor(' ', ChatUtils.randomAvatarColor(this.context));
            contactViewHolder.avatarView.setImageResource(R.drawable.ic_group_avatar);
            if (this.query != null) {
                contactViewHolder.nameView.setText(this.highlighter.highlightSearchTerm(this.context.getResources().getColor(R.color.search_highlight_name), displayName(entityJDO), this.query));
            } else {
                contactViewHolder.nameView.setText(displayName(entityJDO));
            }
            contactViewHolder.guestIcon.setVisibility(View.GONE);
            contactViewHolder.statusIcon.setVisibility(View.GONE);
            entityJDO.getColorCode();
            Glide.with(this.context).load(R.drawable.ic_group_avatar).apply(new RequestOptions()).into(contactViewHolder.avatarView);
            contactViewHolder.avatarView.setColor(Color.parseColor(entityJDO.getColorCode()));
            contactViewHolder.deviceIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ContactViewHolder(LayoutInflater.from(this.context).inflate(R.layout.contact_list_item, viewGroup, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
        super.onViewRecycled(contactViewHolder);
        // Clears the device icon when a row is recycled, so a reused row does not briefly show the
        // previous contact's device.
        contactViewHolder.deviceIcon.setImageBitmap(null);
    }

    /**
     * Sets the search term and whether it is numeric. Both take effect only when rows are next
     * bound.
     */
    public void setQuery(String str) {
        this.query = str;
        this.searchEnabled = this.helper.isNumeric(str);
    }
}
