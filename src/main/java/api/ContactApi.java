package api;

import java.io.IOException;
import java.util.HashMap;

import app.api.constant.ApiEndpoints;
import http.HttpConnection;
import http.HttpRequest;

/**
 * Looks a phone number up among the account's contacts on the phone API. The answer is
 * {"success": true, "contact": {...} or null}.
 */
public final class ContactApi {
    private ContactApi() {
    }

    public static HttpRequest getContact(String accessToken, String phoneNumber, String bearerToken) throws IOException {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiEndpoints.phoneApiUrl + "v1/contact?phone=" + SyncApi.encode(phoneNumber)
                + "&access_token=" + SyncApi.encode(accessToken));
        request.setMethod(1);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + bearerToken);
        request.setHeaders(headers);
        HttpConnection.execute(request);
        return request;
    }
}
