/*
 * Gives read access to a session's settings and credentials.
 */
package app.session;

import auth.Credentials;

public interface SessionSource {
    SessionSettings getSettings();
    Credentials getCredentials();
}
