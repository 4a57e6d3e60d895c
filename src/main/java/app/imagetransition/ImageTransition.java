package app.imagetransition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The Glide transition that came with a loaded resource (null when the request has none), as
 * handed to ImageTarget.onResourceReady.
 */
public final class ImageTransition {

    private final Transition<?> transition;

    public ImageTransition(Transition<?> transition) {
        this.transition = transition;
    }

    public Transition<?> getTransition() {
        return transition;
    }
}
