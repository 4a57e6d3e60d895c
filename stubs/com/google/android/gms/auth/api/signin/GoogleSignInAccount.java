// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the real one needs Google
// Play services on the device to pick and sign in an account. Only the members that the project
// calls. The sign-in screen is an intent whose result carries the account it signed in (extras
// "email", "id", "displayName", "idToken"); the result is read back as the real API reads it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The device account of this Google account; null without an email. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
