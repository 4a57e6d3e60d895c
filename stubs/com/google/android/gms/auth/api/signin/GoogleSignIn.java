// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the real one needs Google
// Play services on the device to pick and sign in an account. Only the members that the project
// calls. The sign-in screen is an intent whose result carries the account it signed in (extras
// "email", "id", "displayName", "idToken"); the result is read back as the real API reads it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    /** The account of the last sign-in, until sign-out. */
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }
}
