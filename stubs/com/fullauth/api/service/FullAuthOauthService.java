// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process. addAccount and accountOf are the auth domain's user store and token check, which
// the backend stand-in (stubs/server) shares.
package com.fullauth.api.service;

import com.fullauth.api.enums.OauthAccessType;
import com.fullauth.api.enums.OauthExpiryType;
import com.fullauth.api.enums.OauthTokenTypeHint;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.mfa.MFASession;
import com.fullauth.api.model.oauth.OauthAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OAuth client of a FullAuth auth domain. This stand-in is its own token endpoint: it signs in
 * the accounts added to it (addAccount) by their password or a Google id token and issues them a
 * token pair (or, for an account that needs a second step, an MFAException whose session MFAService
 * completes), refreshes and revokes the tokens it issued, and refuses what it does not know.
 * Accounts and tokens live for this process.
 */
public class FullAuthOauthService {
    /** Access token and refresh token -> the account they were issued to. */
    static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
    static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    /** The auth domain's accounts: login (lower case) -> password. */
    static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** Accounts whose password sign-in needs a second step (a one-time code, MFAService). */
    static final Set<String> SECOND_STEP = ConcurrentHashMap.newKeySet();

    /** Adds an account to the auth domain, signing in with one step, or sets its password. */
    public static void addAccount(String login, String password) {
        PASSWORDS.put(login.trim().toLowerCase(Locale.ROOT), password);
        SECOND_STEP.remove(login.trim().toLowerCase(Locale.ROOT));
    }

    /** Makes the account's password sign-in need a second step, as its admin would set it. */
    public static void requireSecondStep(String login) {
        SECOND_STEP.add(login.trim().toLowerCase(Locale.ROOT));
    }

    /** The account that an access token was issued to, or null for a token this domain never issued or has revoked. */
    public static String accountOf(String accessToken) {
        return accessToken == null ? null : ACCESS_TOKENS.get(accessToken);
    }

    private final String authDomain;
    private final String clientId;
    private final OauthAccessType accessType;

    private FullAuthOauthService(Builder builder) {
        this.authDomain = builder.authDomain;
        this.clientId = builder.clientId;
        this.accessType = builder.accessType;
    }

    /** live: true for the production environment, false for staging. */
    public static Builder builder(boolean live) {
        return new Builder();
    }

    public static final class Builder {
        private String authDomain;
        private String clientId;
        private String clientSecret;
        private OauthAccessType accessType = OauthAccessType.ONLINE;
        private Collection<String> scopes;

        public Builder authDomain(String authDomain) {
            this.authDomain = authDomain;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder accessType(OauthAccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder scopes(Collection<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public FullAuthOauthService build() {
            return new FullAuthOauthService(this);
        }
    }

    /**
     * Signs in the account of a Google id token that was issued for this domain's Google client
     * (clientId, the token's "aud"): the account with the token's email, when the domain holds it.
     */
    public OauthAccessToken requestAccessTokenForGoogleOneTapToken(String clientId, String idToken, Collection<String> scopes,
            OauthAccessType accessType, boolean includeGrantedScopes) throws TokenResponseException {
        checkClient();
        if (idToken == null || idToken.trim().isEmpty()) {
            throw new TokenResponseException("invalid_grant", "id token is missing");
        }
        String account;
        try {
            String[] parts = idToken.trim().split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (clientId == null || !clientId.equals(claims.optString("aud"))) {
                throw new TokenResponseException("invalid_grant", "the id token is not for client " + clientId);
            }
            account = claims.getString("email").trim().toLowerCase(Locale.ROOT);
        } catch (JSONException | RuntimeException e) {
            throw new TokenResponseException("invalid_grant", "the id token can't be read");
        }
        if (!PASSWORDS.containsKey(account)) {
            throw new TokenResponseException("invalid_grant", "no account for " + account);
        }
        return issue(account, accessType, OauthExpiryType.SHORT);
    }

    /** Signs in with a user name and password. */
    public OauthAccessToken requestAccessTokenForResourceCredentials(String username, String password, Collection<String> scopes,
            OauthAccessType accessType) throws TokenResponseException, MFAException {
        checkClient();
        if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new TokenResponseException("invalid_grant", "user name or password is missing");
        }
        String account = username.trim().toLowerCase(Locale.ROOT);
        if (!password.equals(PASSWORDS.get(account))) {
            throw new TokenResponseException("invalid_credentials", "the user name or password is not correct");
        }
        if (SECOND_STEP.contains(account)) {
            throw new MFAException("mfa_required", new MFASession(UUID.randomUUID().toString(), account,
                    System.currentTimeMillis() + 15 * 60_000L));
        }
        return issue(account, accessType, OauthExpiryType.SHORT);
    }

    /** A new access token for a refresh token that this service issued. */
    public OauthAccessToken refreshAccessToken(String refreshToken, OauthExpiryType expiryType) throws TokenResponseException {
        checkClient();
        String account = refreshToken == null ? null : REFRESH_TOKENS.get(refreshToken);
        if (account == null) {
            throw new TokenResponseException("invalid_grant", "unknown refresh token");
        }
        String accessToken = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(accessToken, account);
        return new OauthAccessToken(accessToken, refreshToken, System.currentTimeMillis() + expiryType.getLifetimeMillis());
    }

    /** Forgets a token; revoking a refresh token also ends the access tokens of its account. */
    public void revokeToken(String token, OauthTokenTypeHint hint) throws TokenResponseException {
        checkClient();
        if (token == null || token.isEmpty()) {
            throw new TokenResponseException("invalid_request", "token is missing");
        }
        if (hint == OauthTokenTypeHint.REFRESH_TOKEN) {
            String account = REFRESH_TOKENS.remove(token);
            if (account != null) {
                ACCESS_TOKENS.values().removeIf(account::equals);
            }
        } else {
            ACCESS_TOKENS.remove(token);
        }
    }

    static OauthAccessToken issue(String account, OauthAccessType accessType, OauthExpiryType expiryType) {
        String accessToken = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(accessToken, account);
        String refreshToken = null;
        if (accessType == OauthAccessType.OFFLINE) {
            refreshToken = UUID.randomUUID().toString();
            REFRESH_TOKENS.put(refreshToken, account);
        }
        return new OauthAccessToken(accessToken, refreshToken, System.currentTimeMillis() + expiryType.getLifetimeMillis());
    }

    private void checkClient() throws TokenResponseException {
        if (authDomain == null || authDomain.isEmpty() || clientId == null || clientId.isEmpty()) {
            throw new TokenResponseException("invalid_client", "auth domain or client id is missing");
        }
    }
}
