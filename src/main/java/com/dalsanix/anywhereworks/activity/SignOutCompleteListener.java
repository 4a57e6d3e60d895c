package com.dalsanix.anywhereworks.activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util2.PreferenceStore;

/**
 * Ends a Google sign-out that AWLoginActivity asked for (after a logout, or after a failed login).
 * Once it has succeeded the logout flag is cleared, so the next start does not sign out again.
 */
public class SignOutCompleteListener implements OnCompleteListener<Void> {

    private final AWLoginActivity activity;

    public SignOutCompleteListener(AWLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            new PreferenceStore(activity).saveValue(false, "user_logged_out");
        }
    }
}
