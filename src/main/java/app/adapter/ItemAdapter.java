/*
 * Shows CountryGeoInfo entries in a RecyclerView, one itemview_selected_country row per list
 * element. A tapped row is reported to the ItemClickListener as the item itself rather than its
 * index. The list is kept by reference, so its size and contents at bind time decide what is
 * shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.CountryGeoInfo;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.List;

public final class ItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CountryGeoInfo> items;
    public ItemClickListener listener;

    /**
     * The activity serves as the context, and it is used only to get the LayoutInflater.
     */
    public ItemAdapter(AppCompatActivity appCompatActivity, List list, ItemClickListener itemClickListener) {
        this.context = appCompatActivity;
        this.items = list;
        this.listener = itemClickListener;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        CountryGeoInfo item = this.items.get(i);
        itemViewHolder.icon.setImageResource(item.getIconResId());
        itemViewHolder.title.setText(item.getTitle());
        // Only the description is trimmed, and a null description would throw NullPointerException
        // here.
        itemViewHolder.description.setText(item.getDescription().trim());
    }

    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout parameters resolve.
        return new ItemViewHolder(LayoutInflater.from(this.context).inflate(R.layout.itemview_selected_country, viewGroup, false));
    }

    public interface ItemClickListener {
        void onItemClick(CountryGeoInfo countryGeoInfo);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        LatoTextView description;
        LatoTextView title;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            this.icon = view.findViewById(R.id.icon);
            this.description = view.findViewById(R.id.description);
            this.title = view.findViewById(R.id.title);
            RelativeLayout relativeLayout = view.findViewById(R.id.main);
            RelativeLayout relativeLayout2 = view.findViewById(R.id.title_layout);
            // There is one listener per holder, set at creation rather than at bind, so it looks
            // up the holder's current position when tapped instead of capturing one.
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    ItemViewHolder itemViewHolder = ItemViewHolder.this;
                    ItemAdapter itemAdapter = ItemAdapter.this;
                    int position = itemViewHolder.getAdapterPosition();
                    // NO_POSITION (-1) appears when the row was removed or a layout pass is
                    // pending; returning early keeps items.get(-1) from throwing.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemAdapter.listener.onItemClick(itemAdapter.items.get(position));
                }
            });
        }
    }
}
