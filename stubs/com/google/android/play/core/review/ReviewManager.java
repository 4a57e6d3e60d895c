// Stand-in for Google Play In-App Review (com.google.android.play:review): the real one asks the Play
// Store app, which is not on this device. Only the members that the project calls: a review flow
// is never available, so requestReviewFlow fails as the library does without the Play Store.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
