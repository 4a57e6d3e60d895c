// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.enums;

/** How long a refreshed access token lives. */
public enum OauthExpiryType {
    SHORT(60L * 60 * 1000), LONG(24L * 60 * 60 * 1000);

    private final long lifetimeMillis;

    OauthExpiryType(long lifetimeMillis) {
        this.lifetimeMillis = lifetimeMillis;
    }

    public long getLifetimeMillis() {
        return lifetimeMillis;
    }

    /** "long" or "short", in any case; anything else is SHORT. */
    public static OauthExpiryType getExpiryType(String name) {
        return "long".equalsIgnoreCase(name) ? LONG : SHORT;
    }
}
