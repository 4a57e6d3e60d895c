package app.api.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The scopes AuthManager asks the OAuth server for, with every token request (password, Google and
 * refresh). Offline access is asked for separately (OauthAccessType.OFFLINE).
 */
public final class OAuthScopes {

    /** The signed-in user's identity: the app reads the user's id, name and login after sign-in. */
    public static final Collection<String> scopes =
            Collections.unmodifiableList(Arrays.asList("openid", "email", "profile"));

    private OAuthScopes() {
    }
}
