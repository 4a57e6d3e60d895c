// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): the real one needs Google
// Play services on the device to pick and sign in an account. Only the members that the project
// calls. The sign-in screen is an intent whose result carries the account it signed in (extras
// "email", "id", "displayName", "idToken"); the result is read back as the real API reads it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInClient {
    /** The action of the sign-in screen that getSignInIntent starts. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("requestEmail", options.email);
        if (options.serverClientId != null) {
            intent.putExtra("serverClientId", options.serverClientId);
        }
        intent.putExtra("callingPackage", context.getPackageName());
        return intent;
    }

    /**
     * What the sign-in screen (signInIntent) gives back when the user picks the Google account
     * email: the account and, when the app asked for one, an id token issued for the app's server
     * client id (a JWT whose claims carry aud and email; unsigned here).
     */
    public static Intent accountPicked(Intent signInIntent, String email) {
        Intent result = new Intent().putExtra("email", email).putExtra("id", email);
        String serverClientId = signInIntent.getStringExtra("serverClientId");
        if (serverClientId != null) {
            try {
                String claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", serverClientId)
                        .put("sub", email).put("email", email).toString();
                Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
                result.putExtra("idToken", base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedIn = null;
        return Tasks.forResult(null);
    }
}
