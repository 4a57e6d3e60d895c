/*
 * Shows thumbnails of the image URIs being shared, one rounded, centre-cropped Glide image per
 * RecyclerView item. The count and every bind read the list handed over by the share activity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NativeShareActivity;

import java.util.ArrayList;

public final class ShareImageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list reference, not a copy; its size is the item count.
     */
    private ArrayList<Uri> uris;

    final class ShareImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;

        ShareImageViewHolder(View layoutView) {
            super(layoutView);
            this.image = layoutView.findViewById(R.id.image);
        }
    }

    public ShareImageAdapter(NativeShareActivity activity, ArrayList arrayList) {
        this.context = activity;
        this.uris = arrayList;
    }

    @Override
    public final int getItemCount() {
        return this.uris.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ShareImageViewHolder holder = (ShareImageViewHolder) viewHolder;
        // Centre crop runs before rounding, so the 16-pixel corner radius is cut on the
        // already-cropped bitmap. These options are rebuilt on every bind.
        com.bumptech.glide.request.BaseRequestOptions<?> thumbOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(16));
        // These calls change thumbOptions in place, so their return values need not be kept.
        thumbOptions.placeholder(R.drawable.item_thumb_bg);
        thumbOptions.error(R.drawable.item_thumb_bg);
        com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(this.context);
        Uri fileUri = this.uris.get(i);
        // The final error(Drawable) sets the same thumbnail background on the request itself,
        // alongside the error option applied above.
        requestManager.asDrawable().load(fileUri).apply(thumbOptions)
                .error(this.context.getResources().getDrawable(R.drawable.item_thumb_bg)).into(holder.image);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View createdView = LayoutInflater.from(this.context).inflate(R.layout.circular_imageview, viewGroup, false);
        return new ShareImageViewHolder(createdView);
    }
}
