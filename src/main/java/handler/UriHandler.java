package handler;

/**
 * Looks at a URI before it is opened; http.AppUtils hands these out (a LogoutHandler).
 */
public interface UriHandler {
}
