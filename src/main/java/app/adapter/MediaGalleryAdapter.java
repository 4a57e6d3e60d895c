/*
 * Shows a list of image URLs in a RecyclerView, loading each one with Glide into an image view
 * inflated from the gallery layout, one row per list entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.dalsanix.anywhereworks.R;
import java.util.ArrayList;

public final class MediaGalleryAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference from the constructor, so the item count follows the caller's list.
     */
    private ArrayList<String> urls;
    private Context context;

    public MediaGalleryAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.urls = imageUrls;
    }

    @Override
    public final int getItemCount() {
        return this.urls.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        String avatarUrl;
        // Both branches give the same element, so avatarUrl is always urls.get(position), whether
        // or not it is null.
        String url = urls.get(position);
        if (url != null) {
            avatarUrl = url;
        } else {
            avatarUrl = urls.get(position);
        }
        // Glide ties the request to this context's lifecycle and replaces any earlier load on the
        // same view.
        Glide.with(this.context).load(avatarUrl).into(viewHolder.imageView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.media_gallery_item, parent, false));
    }

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.gallery_image);
        }
    }
}
