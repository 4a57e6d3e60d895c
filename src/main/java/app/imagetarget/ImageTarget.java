package app.imagetarget;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.imagetransition.ImageTransition;

/**
 * A Glide target that hands the loaded resource to onResourceReady(Object, ImageTransition); the
 * subclass decides where it goes (the callers put it into an ImageView or load it again).
 */
public abstract class ImageTarget<T> extends CustomTarget<T> {

    public abstract void onResourceReady(Object resource, ImageTransition transition);

    @Override
    public final void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onResourceReady((Object) resource, new ImageTransition(transition));
    }

    /**
     * The resource was handed over in onResourceReady and this target keeps no reference to it,
     * so there is nothing to release here.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
