// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.model.oauth;

/** An issued token pair; expires is the access token's end, in epoch milliseconds. */
public class OauthAccessToken {
    private String accessToken;
    private String refreshToken;
    private long expires;

    public OauthAccessToken() {
    }

    public OauthAccessToken(String accessToken, String refreshToken, long expires) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expires = expires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpires() {
        return expires;
    }
}
