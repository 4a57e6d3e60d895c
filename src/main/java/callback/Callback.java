package callback;

import android.net.Uri;

import java.util.Map;

import handler.UriHandler;

/**
 * Hands out the handlers that look at a URI (with its request headers) before it is opened;
 * http.AppUtils implements it.
 */
public interface Callback {
    UriHandler[] getInterceptors(Uri uri, Map headers);
}
