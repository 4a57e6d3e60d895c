package com.dalsanix.anywhereworks.http;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One HTTP request and its response: the caller fills in the URL, method, headers, content type
 * and payload, HttpSender.execute sends it and writes the status code and the body back here.
 */
public class HttpHelper {
    private String URL;
    /** The method's name as HttpURLConnection takes it; GET until set. */
    private String requestMethod = HttpMethod.GET.name();
    private Map<String, String> headers;
    private String payload;
    private String contentType;
    /** Fields of a multipart/form-data request: a String value, or a List of file paths. */
    private final Map<String, Object> formData = new HashMap<>();
    private int responseStatusCode;
    private String responseData;
    /** Set by HttpSender when it repeats the request after refreshing the token. */
    private boolean retry;

    public String getURL() {
        return URL;
    }

    public void setURL(String url) {
        this.URL = url;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(HttpMethod method) {
        this.requestMethod = method.name();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, Object> getFormData() {
        return formData;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public void setResponseStatusCode(int responseStatusCode) {
        this.responseStatusCode = responseStatusCode;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * The same request: URL, method, headers and payload; the response is not compared, so a
     * request read back from the failed-request queue matches the one that was sent.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof HttpHelper)) return false;
        HttpHelper that = (HttpHelper) other;
        return Objects.equals(URL, that.URL) && Objects.equals(requestMethod, that.requestMethod)
                && Objects.equals(headers, that.headers) && Objects.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        return Objects.hash(URL, requestMethod, headers, payload);
    }
}
