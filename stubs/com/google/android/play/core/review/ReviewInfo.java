// Stand-in for Google Play In-App Review (com.google.android.play:review): the real one asks the Play
// Store app, which is not on this device. Only the members that the project calls: a review flow
// is never available, so requestReviewFlow fails as the library does without the Play Store.
package com.google.android.play.core.review;

/** The ticket of one review flow; only the Play Store issues one. */
public abstract class ReviewInfo {
}
