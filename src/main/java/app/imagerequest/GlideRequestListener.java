package app.imagerequest;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide RequestListener for callers that only need the error or the loaded resource. Returning
 * true from either method means the listener handled it, and Glide then does not set the result
 * on the target itself.
 */
public abstract class GlideRequestListener<R> implements RequestListener<R> {

    public abstract boolean onLoadFailed(@Nullable GlideException e);

    public abstract boolean onResourceReady(Object resource);

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<R> target,
                                      boolean isFirstResource) {
        return onLoadFailed(e);
    }

    @Override
    public final boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource,
                                         boolean isFirstResource) {
        return onResourceReady((Object) resource);
    }
}
