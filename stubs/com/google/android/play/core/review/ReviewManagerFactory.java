// Stand-in for Google Play In-App Review (com.google.android.play:review): the real one asks the Play
// Store app, which is not on this device. Only the members that the project calls: a review flow
// is never available, so requestReviewFlow fails as the library does without the Play Store.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forException(new ReviewException(ReviewException.PLAY_STORE_NOT_FOUND));
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // As the library does: the flow ends at once, whether or not a review was shown.
                return Tasks.forResult(null);
            }
        };
    }
}
