package com.dalsanix.anywhereworks.api;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import app.api.constant.ApiEndpoints;

/**
 * Requests of the older contact profile screen, sent with the user's bearer token and returned
 * with the server's status and body in the HttpHelper.
 */
public class HttpRequestBuilder {

    /**
     * Looks up where a customer's phone number is (an answer with latitude and longitude) for an
     * account number. The number is passed as digits only. PATH INFERRED: no other caller in
     * this version names the lookup; it sits on the phone API beside v1/contact?phone=.
     */
    public HttpHelper buildLookup(String accountNumber, String phoneNumber, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.phoneApiUrl + "v1/lookup?accountNumber=" + URLEncoder.encode(String.valueOf(accountNumber), "UTF-8")
                + "&phoneNumber=" + URLEncoder.encode(String.valueOf(phoneNumber), "UTF-8"));
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(authHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts a JSON payload to the contacts service's Contact object for an account; its answer is
     * {"success": ..., "contact": [...]}, as getReqContacts answers. The account id travels as the
     * "apikey" query parameter, as ApiRequests2.uploadContacts sends it. INFERRED from that shape.
     */
    public HttpHelper buildPost(String payload, String accessToken, String accountId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.contactObjectUrl + "?apikey=" + URLEncoder.encode(String.valueOf(accountId), "UTF-8"));
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(authHeaders(accessToken));
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    private static HashMap<String, String> authHeaders(String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
