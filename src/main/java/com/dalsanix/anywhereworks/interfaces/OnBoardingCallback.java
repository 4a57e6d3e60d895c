package com.dalsanix.anywhereworks.interfaces;

import java.util.List;

/**
 * What the onboarding pages report to their host as the user fills them in: the space name, the
 * full name, the emails to invite, and whether the Skip button should replace Next.
 */
public interface OnBoardingCallback {
    void setEmails(List<String> emails);

    void setFullName(String firstName, String lastName);

    void setSpaceName(String spaceName);

    void showSkipButton(boolean show);
}
