/*
 * Holds one HTTP call's inputs and, after HttpConnection.execute, its status code and body. Fields
 * are package-private so HttpConnection reads and writes them directly, while the setters and
 * getters serve other callers.
 */
package http;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class HttpRequest {
    String contentType;
    Map<String, String> headers;
    String method;
    String payload;
    int responseCode;
    String url;

    /**
     * Assigned a random id at construction, so every instance gets its own id.
     */
    String requestId = UUID.randomUUID().toString();

    String response;

    public final String getResponse() {
        return response;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final String getUrl() {
        return url;
    }

    public final void setJsonContentType() {
        contentType = "application/json";
    }

    public final void setHeaders(HashMap hashMap) {
        headers = hashMap;
    }

    /**
     * Equality is by requestId alone, so two requests with identical URL, method and payload are
     * still unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        HttpRequest httpRequest = (HttpRequest) obj;
        return requestId.trim().equals(httpRequest.requestId.trim());
    }

    public final void setPayload(String str) {
        payload = str;
    }

    /**
     * The method string comes from AppUtils.httpMethodName. For example, 1 gives "GET", and codes
     * outside 1 to 4 throw.
     */
    public final void setMethod(int i) {
        method = AppUtils.httpMethodName(i);
    }

    public final void setUrl(String str) {
        url = str;
    }
}
