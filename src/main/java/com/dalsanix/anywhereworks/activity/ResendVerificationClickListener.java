/*
 * Handles a tap on the resend-verification text: when online it starts ValidateAccountTask and
 * turns the tapped text into a fixed confirmation, otherwise it only shows a toast.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

final class ResendVerificationClickListener implements View.OnClickListener{

    final NavigationActivity navigationActivity;

    ResendVerificationClickListener(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

    @Override
    public void onClick(View view) {

        //check whether the device is connected to network or not?
        if (navigationActivity.connectivityHelper.isNetworkAvailable(navigationActivity.activityContext)) {
            // Resend the verification email
            navigationActivity.new ValidateAccountTask().execute();
            // The clicked view must be a LatoTextView or this cast throws ClassCastException.
            LatoTextView textView = (LatoTextView)view;
            textView.setBackground(null);
            textView.setText("Verification email has been sent.");
            textView.setTextColor(navigationActivity.getResources().getColor(R.color.verification_sent_text));
            // Turning clicks off stops repeat sends; the offline branch leaves the view untouched
            // so the user can tap again.
            textView.setClickable(false);
        } else {
            navigationActivity.alertHelper.showToast(navigationActivity.activityContext, "There is no internet connection");
        }
    }
}
