// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the real one needs Google
// Play services on the device to pick and sign in an account. Only the members that the project
// calls. The sign-in screen is an intent whose result carries the account it signed in (extras
// "email", "id", "displayName", "idToken"); the result is read back as the real API reads it.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    /** Reads the sign-in screen's result: a signed-in account, or a failure (null data or no email). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null || email.isEmpty()) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra("id");
        GoogleSignInAccount account = new GoogleSignInAccount(id != null ? id : email, email,
                data.getStringExtra("displayName"), data.getStringExtra("idToken"));
        GoogleSignIn.lastSignedIn = account;
        return new GoogleSignInResult(account);
    }
}
