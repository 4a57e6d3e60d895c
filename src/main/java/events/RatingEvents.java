package events;

import androidx.lifecycle.MutableLiveData;

/**
 * Process-wide signal that an interaction got a rating from a sync push; screens observe it to
 * refresh. Posted with true by InteractionSyncHandler.
 */
public final class RatingEvents {

    private static final MutableLiveData<Boolean> ratingUpdates = new MutableLiveData<>();

    private RatingEvents() {
    }

    public static MutableLiveData<Boolean> getRatingUpdates() {
        return ratingUpdates;
    }
}
