// Stand-in for Google Play In-App Review (com.google.android.play:review): the real one asks the Play
// Store app, which is not on this device. Only the members that the project calls: a review flow
// is never available, so requestReviewFlow fails as the library does without the Play Store.
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    /** ReviewErrorCode.PLAY_STORE_NOT_FOUND */
    public static final int PLAY_STORE_NOT_FOUND = -1;

    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review Error(" + errorCode + "): Play Store not found");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
