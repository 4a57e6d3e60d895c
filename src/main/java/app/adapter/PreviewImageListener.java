package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import app.imagerequest.GlideRequestListener;

/**
 * Load listener of a text row's link-preview image (the plain or the Meet one; only one of them is
 * shown). An image that fails to load is hidden, as the row's other preview loads do.
 */
public final class PreviewImageListener extends GlideRequestListener<Drawable> {
    private final ChatMessageAdapter.TextMessageHolder holder;

    public PreviewImageListener(ChatMessageAdapter.TextMessageHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e) {
        holder.previewImage.setVisibility(View.GONE);
        holder.meetPreviewImage.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource) {
        return false;
    }
}
