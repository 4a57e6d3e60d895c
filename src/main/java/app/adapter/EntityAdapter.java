/*
 * Shows entities in RecyclerView rows, each with a name, a selection icon, and either a tinted
 * group avatar for COLLAB entities or a circular photo for the rest. The selectable flag decides
 * how the selection icon looks, and setEntities swaps in a new list and rebinds every row. Clicks
 * on the row layout and on the name go to ActionClickHandler and DayClickHandler, which are built
 * with the holder and can reach this adapter through getAdapter.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

import app.listener.OnItemClickListener;

public final class EntityAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    private ArrayList<EntityJDO> entities = new ArrayList<>();
    OnItemClickListener listener;
    /**
     * Built once and reused for every photo load. It applies a circular crop and uses the
     * placeholder both while loading and on error.
     */
    private com.bumptech.glide.request.RequestOptions photoOptions;
    private boolean selectable;

    /**
     * Keeps the given list itself, not a copy.
     */
    public EntityAdapter(Context context, ArrayList<EntityJDO> list, OnItemClickListener onItemClickListener, boolean selectable) {
        this.context = context;
        this.entities = list;
        this.listener = onItemClickListener;
        this.selectable = selectable;
        this.photoOptions = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder);
    }

    public final void setEntities(ArrayList<EntityJDO> arrayList) {
        this.entities = arrayList;
        // Rebinds every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.entities.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder at the
        // position it was created for. onCreateViewHolder ignores the type.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EntityViewHolder entityViewHolder = (EntityViewHolder) viewHolder;
        EntityJDO entityJDO = this.entities.get(position);
        // A selected entity shows the checked icon, or its disabled form when the list is not
        // selectable. An unselected entity is hidden when the list is selectable, and otherwise
        // shows the unchecked icon.
        if (entityJDO.isSelected()) {
            entityViewHolder.selectIcon.setImageResource(this.selectable ? R.drawable.ic_select_checked : R.drawable.ic_select_checked_disabled);
            entityViewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else if (this.selectable) {
            entityViewHolder.selectIcon.setVisibility(View.GONE);
        } else {
            entityViewHolder.selectIcon.setImageResource(R.drawable.ic_select_unchecked);
        }
        entityViewHolder.nameText.setText(entityJDO.getName());
        if (entityJDO.getType().equals(EntityJDO.EntityType.COLLAB)) {
            entityViewHolder.avatarView.setVisibility(View.VISIBLE);
            entityViewHolder.typeIcon.setVisibility(View.GONE);
            // Color.parseColor throws IllegalArgumentException for text it cannot parse. A null or
            // empty code falls back to a fixed colour.
            int color = Color.parseColor((entityJDO.getColorCode() == null || entityJDO.getColorCode().isEmpty()) ? "#aeb7c3" : entityJDO.getColorCode());
            // Loads the group avatar drawable and tints it with the entity's colour. The return
            // skips the photo path.
            Glide.with(this.context).load(R.drawable.ic_group_avatar).apply(new com.bumptech.glide.request.RequestOptions()).into(entityViewHolder.avatarView);
            entityViewHolder.avatarView.setColor(color);
            return;
        }
        entityViewHolder.typeIcon.setVisibility(View.VISIBLE);
        entityViewHolder.avatarView.setVisibility(View.GONE);
        // Entities that are not COLLAB load their photo ID into the round image view.
        Glide.with(this.context).load(entityJDO.getPhotoID()).apply(this.photoOptions).into(entityViewHolder.typeIcon);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new EntityViewHolder(LayoutInflater.from(this.context).inflate(R.layout.entity_item, viewGroup, false));
    }

    final class EntityViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView typeIcon;
        AvatarView avatarView;
        LatoTextView nameText;
        AppCompatImageView selectIcon;

        EntityViewHolder(View view) {
            super(view);
            this.typeIcon = view.findViewById(R.id.thumbnail);
            this.avatarView = view.findViewById(R.id.collab_thumbnail);
            this.nameText = view.findViewById(R.id.title);
            this.selectIcon = view.findViewById(R.id.select_icon);
            ((LinearLayout) view.findViewById(R.id.memberItemLayout)).setOnClickListener(new ActionClickHandler(0,this,view));
            this.nameText.setOnClickListener(new DayClickHandler(0,this,view));
        }

        EntityAdapter getAdapter() {
            return EntityAdapter.this;
        }
    }
}
