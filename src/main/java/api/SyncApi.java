/*
 * Builds a call log request for a brand and user, URL-encodes every query value, sends the access
 * token as a bearer header, and runs the request at once through HttpConnection.execute, returning
 * the same request object for the caller to read. encode is package-private and also serves
 * ContactApi.
 */
package api;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.api.constant.ApiEndpoints;
import http.HttpConnection;
import http.HttpRequest;

/**
 * Call log pages of the phone API. The answer is {"cursor": ..., "callLogs": [...]} (read by
 * CallLogJsonParser); an empty cursor asks for the first page.
 */
public final class SyncApi {
    private SyncApi() {
    }

    public static HttpRequest getCallLogs(String brandId, String userId, String cursor, String accessToken) throws IOException {
        StringBuilder url = new StringBuilder(ApiEndpoints.phoneApiUrl)
                .append("v1/call-logs?brandId=").append(encode(brandId))
                .append("&userId=").append(encode(userId));
        // A null or empty cursor leaves the parameter out.
        if (cursor != null && !cursor.isEmpty()) {
            url.append("&cursor=").append(encode(cursor));
        }
        HttpRequest request = new HttpRequest();
        request.setUrl(url.toString());
        request.setMethod(1);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + accessToken);
        request.setHeaders(headers);
        HttpConnection.execute(request);
        return request;
    }

    /**
     * A null value encodes as empty, so a null userId gives "userId="; spaces become "+".
     */
    static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
