package logout;

import handler.UriHandler;

/**
 * The one UriHandler http.AppUtils hands out. UriHandler has no members, so this only marks the
 * list as non-empty.
 */
public class LogoutHandler implements UriHandler {
}
