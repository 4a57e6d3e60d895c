/*
 * Holds one session's expiry, buffers, credentials and settings in final fields. As a
 * SessionSource it returns the settings and credentials given to the constructor, while buffers
 * and expiresAt are read through the public fields.
 */
package app.session;

import auth.Credentials;

public final class Session implements SessionSource {
    public final SessionBuffers buffers;
    public final Credentials credentials;
    public final long expiresAt;
    public final SessionSettings settings;

    public Session(long expiresAt, SessionBuffers buffers, Credentials credentials, SessionSettings settings) {
        super();
        this.expiresAt = expiresAt;
        this.buffers = buffers;
        this.credentials = credentials;
        this.settings = settings;
    }

    @Override
    public SessionSettings getSettings() {
        return this.settings;
    }

    @Override
    public Credentials getCredentials() {
        return this.credentials;
    }
}
