/*
 * Fills a list of users and groups, where each row shows a name and an avatar. The name can have
 * the current search text highlighted in it. Group entities (COLLAB type) get a centred group icon
 * plus a colour set on the AvatarView. Other entities get their photo loaded as a circle with a
 * placeholder. setSearchQuery stores the text that later getView calls use for highlighting.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.util2.EmoticonFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter for users and groups.
 */
public final class EntityArrayAdapter extends ArrayAdapter {

    private Context context;
    /**
     * The same list passed to the ArrayAdapter superclass, so the superclass count and this
     * getItem read the same entries.
     */
    private List<EntityJDO> entities;
    private EmoticonFormatter highlighter;
    private LayoutInflater inflater;
    /**
     * Circle crop plus the user placeholder as both loading and error drawable, for person
     * avatars.
     */
    private com.bumptech.glide.request.RequestOptions placeholderOptions;
    /**
     * Null means no highlighting; it is set by setSearchQuery and read on every getView.
     */
    private String searchQuery;

    public EntityArrayAdapter(@NonNull Context context1, ArrayList arrayList) {
        super(context1, R.layout.email_address_list_item, arrayList);
        this.entities = new ArrayList<>();
        this.searchQuery = null;
        this.highlighter = null;
        this.context = context1;
        this.entities = arrayList;
        this.inflater = (LayoutInflater) context1.getSystemService("layout_inflater");

        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder);

        this.placeholderOptions = requestOptions;
        this.highlighter = new EmoticonFormatter();
    }


    @Override
    @Nullable

    public final Object getItem(int position) {
        return this.entities.get(position);
    }

    @Override
    @NonNull
    public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise it inflates a new one without a
        // parent.
        if (view == null) {
            view = this.inflater.inflate(R.layout.email_address_list_item, null);
        }

        EntityJDO entity = this.entities.get(position);
        TextView nameView = view.findViewById(R.id.autoCompleteText);
        AvatarView avatarView = view.findViewById(R.id.contact_image);

        // With a query set, EmoticonFormatter.highlightSearchTerm marks it inside the name using
        // the translucent blue colour resource.
        if (this.searchQuery != null) {
            int highlightColor = this.context.getResources().getColor(R.color.transparent_electric_blue);
            String entityName = entity.getName();

            nameView.setText(EmoticonFormatter.highlightSearchTerm(highlightColor, entityName, this.searchQuery));
        } else {
            nameView.setText(entity.getName());
        }

        if (entity.getType() == EntityJDO.EntityType.COLLAB) {
            // CENTER keeps the group icon at its own size instead of cropping it to fill the
            // avatar.
            avatarView.setScaleType(ImageView.ScaleType.CENTER);

            String colorCode = entity.getColorCode();
            // Falls back to a fixed grey when the code is null, empty or lacks '#'. A code that
            // contains '#' but is not a valid colour still reaches Color.parseColor, which throws
            // IllegalArgumentException.
            if (colorCode == null || colorCode.isEmpty() || !colorCode.contains("#")) {
                colorCode = "#aeb7c3";
            }

            int parsedColor = Color.parseColor(colorCode);

            com.bumptech.glide.Glide
                    .with(this.context)
                    .load(R.drawable.group_icon)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .into(avatarView);

            AvatarView avatarView1 = avatarView;
            avatarView1.setColor(parsedColor);
        } else {
            // Photos fill the avatar through CENTER_CROP.
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // In this branch the type is never COLLAB, so the conditional below always applies
            // placeholderOptions.
            com.bumptech.glide.Glide
                    .with(this.context)
                    .load(entity.getPhotoID())
                    .apply(!entity.getType().equals(EntityJDO.EntityType.COLLAB) ? this.placeholderOptions : null)
                    .into(avatarView);
        }

        return view;
    }

    public final void setSearchQuery(String str) {
        // Takes effect only when rows are next drawn; this method triggers no refresh by itself.
        this.searchQuery = str;
    }
}
