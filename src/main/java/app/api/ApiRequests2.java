/*
 * Builds and sends the app's HTTP API calls. Each public static method fills a new HttpHelper with
 * a URL, a method, headers and an optional body. It passes that helper to HttpSender.execute, or
 * to HttpSender.uploadFile for uploads, and returns a helper whose status callers can read. Most
 * calls send a Bearer token, either through buildAuthHeaders, which also adds a JSON Content-Type,
 * or through a map filled inline. updateInteractions, sendClearRequest, updateInteractionLabels,
 * saveResource and postAndNotify record the request in a FailedRequestQueue before sending and
 * remove it only after a success status. Some methods let IOException reach the caller, while
 * others report it and return the unsent request helper; the class has no fields, so calls share
 * no state.
 */
package app.api;

import app.auth.HalftoneHelpers;

import app.common.AccountIdResolver;

import app.api.constant.ApiEndpoints;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.FullHistoryParamJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.service.UploadProgressSetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util2.FailedRequestQueue;
import app.util2.SentryReporting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequests2 {


    /**
     * Posts a JSON body built by the caller to the task-creation endpoint with bearer headers. Any
     * IOException from the send reaches the caller, unlike the quiet variants further down.
     */
    public static HttpHelper postAuthenticated(String requestBody, String authToken) throws IOException {
        HttpHelper requestHelper = new HttpHelper();
        requestHelper.setURL(ApiEndpoints.createTaskUrl);
        requestHelper.setRequestMethod(HttpMethod.POST);
        requestHelper.setPayload(requestBody);
        requestHelper.setHeaders(buildAuthHeaders(authToken));
        // The JSON type is set here as well as through the Content-Type entry that
        // buildAuthHeaders puts in the header map.
        requestHelper.setContentType("application/json");

        return HttpSender.execute(requestHelper);
    }

    /**
     * Send Password Reset Request.
     *
     * @param resetPayload resetPayload
     * @param authToken    authToken
     * @return HttpHelper
     */
    public static HttpHelper sendPasswordReset(String resetPayload, String authToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.passwordResetUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(buildAuthHeaders(authToken));
        httpHelper.setPayload(resetPayload);
        // On IOException the error is reported and the original request helper is returned, so the
        // caller learns of the failure only by inspecting the returned helper, not by catching an
        // exception.
        try {
            httpHelper = HttpSender.execute(httpHelper);
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;

    }


    /**
     * Search Persons.
     *
     * @param accountId    accountId
     * @param queryString  queryString
     * @param queryType    queryType
     * @param authToken    authToken
     * @param paginationId paginationId
     * @return HttpHelper
     * @throws Exception Exception
     */
    public static HttpHelper searchPersons(String accountId, String queryString, String queryType,
                                           String authToken, String paginationId) throws Exception {

        // Only one leading zero is removed. For example "0771" is sent as "771", while "00771"
        // becomes "0771". queryString must not be null, since startsWith is called on it.
        if (queryString.startsWith("0")) {
            queryString = queryString.substring(1);
        }

        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        // Only the query text is URI-encoded; accountId, queryType and paginationId are appended
        // as given. Results are capped at 20. A null paginationId leaves out the cursor parameter,
        // while any non-null value, even an empty one, adds "&cursor=" followed by that value.
        builder.append(ApiEndpoints.accountUrl)
            .append("/")
            .append(accountId)
            .append(ApiEndpoints.customerSearchPath)
            .append("&queryString=")
            .append(Uri.encode(queryString))
            .append("&queryType=")
            .append(queryType)
            .append("&category=person")
            .append("&ignore=deleted")
            .append("&limit=20")
            .append(paginationId != null ? "&cursor=" + paginationId : "");
        httpHelper.setURL(builder.toString());
        // The GET method is passed to HalftoneHelpers.setRequestMethodAndCreateMap. The map it
        // returns is used as the header map, so the Authorization entry is added to whatever that
        // map already holds.
        HashMap<String, String> headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        headers.put("Authorization", "Bearer " + authToken);
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");

        HttpHelper result = HttpSender.execute(httpHelper);


        return result;

    }

    /**
     * Send Verification Mail.
     *
     * @param email       email
     * @param uniquePin   uniquePin
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper sendVerificationMail(String email, String uniquePin, String accessToken) throws IOException {
        // Email and pin are appended as path segments without encoding. Headers, including the
        // JSON Content-Type, come from buildAuthHeaders, and IOException propagates.
        HttpHelper servicesHttpHelper = new HttpHelper();
        servicesHttpHelper.setRequestMethod(HttpMethod.GET);

        HashMap<String, String> tokenHeaders = buildAuthHeaders(accessToken);

        servicesHttpHelper.setHeaders(tokenHeaders);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.gatewayUrl)
            .append("/account/sendVerificationMail/")
            .append(email)
            .append("/")
            .append(uniquePin);
        servicesHttpHelper.setURL(builder.toString());
        return HttpSender.execute(servicesHttpHelper);


    }


    /**
     * Post To Feedback.
     *
     * @param feedbackPayload feedbackPayload
     * @param accessToken     accessToken
     * @param pageKey         pageKey
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper postToResource(String feedbackPayload, String accessToken, String pageKey) throws IOException {

        // pageKey is appended straight after the feedback URL with no separator. The body is
        // posted with bearer headers, and IOException propagates.
        HttpHelper httpHelper = new HttpHelper();

        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.persistAgentFeedbackUrl)
            .append(pageKey);

        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headerParams = buildAuthHeaders(accessToken);

        httpHelper.setHeaders(headerParams);
        httpHelper.setPayload(feedbackPayload);
        return HttpSender.execute(httpHelper);
    }


    /**
     * payloadUrl is sent as the request body, and the URL is fixed to createFeedbackTaskUrl. An
     * IOException is reported and swallowed, and the unsent request helper is returned.
     */
    public static HttpHelper postPayloadQuietly(String payloadUrl, String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.createFeedbackTaskUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(buildAuthHeaders(accessToken));
        httpHelper.setPayload(payloadUrl);
        try {
            httpHelper = HttpSender.execute(httpHelper);
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;

    }

    /**
     * Send verification request.
     *
     * @param jsonPayload jsonPayload
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper postRequest(String jsonPayload, String accessToken) throws IOException {
        // Posts to the verification-send endpoint with headers from buildAuthHeaders. postSettings
        // below has the same shape but targets the validate endpoint.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.verificationSendUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(jsonPayload);
        httpHelper.setHeaders(buildAuthHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }




    /**
     * Builds a new map on each call, so callers can add entries without affecting other requests.
     * A null token gives the header value "Bearer null" through string concatenation.
     */
    private static HashMap buildAuthHeaders(String authToken) {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + authToken);
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }


    /**
     * send JSONObject String payload.
     *
     * @param jsonPayload jsonPayload
     * @param authToken   accessToken
     * @param isEvent     isEvent
     * @return HttpHelper
     * @throws IOException IOException
     */

    public static HttpHelper postWithServerToken(String jsonPayload, String authToken, boolean isEvent) throws IOException {
        // isEvent chooses between the event and non-event contact endpoints. The Authorization
        // header uses the x-fullauth-server-token scheme followed by the token, not Bearer.
        HttpHelper httpHelper = new HttpHelper();
        if (isEvent) {
            httpHelper.setURL(ApiEndpoints.contactPeopleEventUrl);
        } else {
            httpHelper.setURL(ApiEndpoints.contactPeopleUrl);
        }

        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(jsonPayload);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "x-fullauth-server-token" + " " + authToken);
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /* Update status of interactions on server*/

    /**
     * Update Interaction Read Unread Status.
     *
     * @param accessToken        accessToken
     * @param itemToUpdate       itemToUpdate
     * @param uniquePin          uniquePin
     * @param projectKey         projectKey
     * @param isReadNotification isReadNotification
     * @return HttpHelper
     */
    public static HttpHelper updateInteractions(String accessToken, List itemToUpdate
        , String uniquePin, String projectKey, boolean isReadNotification) {
        // Every exception, including JSON errors and the ClassCastException raised when an element
        // of itemToUpdate is not an Interaction, is reported and swallowed. The method therefore
        // returns a helper rather than throwing: the response if the send completed, otherwise the
        // request as built so far.
        HttpHelper httpHelper = new HttpHelper();

        try {
            // isReadNotification picks the mark-read or the mark-unread endpoint. Both get the pin
            // as their only query parameter, appended unencoded.
            if (isReadNotification) {
                httpHelper.setURL(ApiEndpoints.markReadUrl + "?uniquePin=" + uniquePin);
            } else {
                httpHelper.setURL(ApiEndpoints.markUnreadUrl + "?uniquePin=" + uniquePin);
            }
            httpHelper.setRequestMethod(HttpMethod.PUT);
            httpHelper.setContentType("application/json");

            JSONObject requestObj = new JSONObject();
            JSONArray interactionsArr = new JSONArray();
            // Each interaction adds only its account number and interaction id. Two interactions
            // give {"interactions":[{...},{...}],"brandId":projectKey}, and an empty list still
            // sends an empty interactions array.
            for (Interaction objInteraction : (List<Interaction>) itemToUpdate) {

                JSONObject object = new JSONObject();
                object.put("accountNumber", objInteraction.getAccountNumber());
                object.put("interactionId", objInteraction.getInteractionId());
                interactionsArr.put(object);
            }

            requestObj.put("interactions", interactionsArr);
            requestObj.put("brandId", projectKey);
            httpHelper.setPayload(requestObj.toString());
            // Only the Authorization header goes in this map; the JSON type comes from the
            // setContentType call above.
            HashMap<String, String> httpHeaderParams = new HashMap<>();
            httpHeaderParams.put("Authorization", "Bearer " + accessToken);
            httpHelper.setHeaders(httpHeaderParams);
            // The request is queued before it is sent and removed only on a 200 or 201 response.
            // If the send throws or returns any other status, no removal call is made.
            FailedRequestQueue queue = new FailedRequestQueue();
            queue.addFailedRequest(httpHelper);
            httpHelper = HttpSender.execute(httpHelper);
            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                queue.removeFailedRequest(httpHelper);
            }
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;
    }

    /**
     * Hands the content at uri to HttpSender.uploadFile with a POST helper whose payload is null,
     * with progress going to setter. The method returns the helper it passed in, not a value from
     * that call, and declares no checked exception.
     */
    public static HttpHelper uploadFile(Context context, String urlForUpload, Uri uri, FileMetaJDO fileMetaJDO, UploadProgressSetter setter, String authToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(urlForUpload);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(buildAuthHeaders(authToken));
        httpHelper.setPayload(null);
        HttpSender.uploadFile(context, uri, httpHelper, fileMetaJDO, setter);
        return httpHelper;
    }


    /**
     * Validate verification request.
     *
     * @param jsonPayload jsonPayload
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper postSettings(String jsonPayload, String accessToken) throws IOException {
        // Has the same request shape as postRequest but targets the verification-validate
        // endpoint. IOException propagates.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.verificationValidateUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(jsonPayload);
        httpHelper.setHeaders(buildAuthHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * get Chat Settings .
     *
     * @param accountPin  accountPin
     * @param projectkey  projectkey
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchByAccountPin(String accountPin, String projectkey, String accessToken) throws IOException {
        // The parameters use the names account_pin and brand_id and are appended unencoded
        // straight after smsEnabledUrl. Only the Authorization header is in the map.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.smsEnabledUrl)
            .append("account_pin=")
            .append(accountPin)
            .append("&brand_id=")
            .append(projectkey);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setContentType("application/json");
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headerParams);

        return HttpSender.execute(httpHelper);
    }

    /**
     * Builds {"shaKey":...,"clear":{...}} and posts it to the clear-sync endpoint. It returns
     * nothing, so the response is used only to decide whether to remove the queue entry.
     * messagesMap must not be null, because its size is read without a check, while
     * historyObjectHashMap may be null.
     */
    public static void sendClearRequest(String shaKey, HashMap messagesMap, HashMap historyObjectHashMap
        , boolean logoutUser, String accessToken
    ) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("shaKey", shaKey);
        JSONObject clearObject = new JSONObject();

        if (messagesMap.size() > 0) {
            // Jackson turns the map into a JSON string, which is parsed back into a JSONObject so
            // that it nests as an object rather than as a quoted string. For example {k=[1,2]}
            // becomes "messages":{"k":[1,2]}. A Jackson failure surfaces as an IOException.
            String messagesString = new ObjectMapper().writeValueAsString(messagesMap);
            if (!TextUtils.isEmpty(messagesString))
                clearObject.put("messages", new JSONObject(messagesString));
        }

        // A null or empty history map leaves the historyUpdate key out entirely, just as an empty
        // messages map leaves out messages.
        if (historyObjectHashMap != null && historyObjectHashMap.size() > 0) {
            String historyString = new ObjectMapper().writeValueAsString(historyObjectHashMap);
            if (!TextUtils.isEmpty(historyString))
                clearObject.put("historyUpdate", new JSONObject(historyString));
        }

        if (logoutUser)
            clearObject.put("logoutUser", false);
        jsonObject.put("clear", clearObject);


        String clearPayload = jsonObject.toString();
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.clearSyncUpdateUrl);
        httpHelper.setHeaders(buildAuthHeaders(accessToken));
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setPayload(clearPayload);
        // Uses the same queue steps as updateInteractions. Here, though, an IOException from the
        // send reaches the caller after the request has already been queued.
        FailedRequestQueue queue = new FailedRequestQueue();
        queue.addFailedRequest(httpHelper);
        httpHelper = HttpSender.execute(httpHelper);
        if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
            queue.removeFailedRequest(httpHelper);
        }

    }


    /**
     * Update Customer.
     *
     * @param accessToken  accessToken
     * @param accountID    accountID
     * @param customerId   customerId
     * @param customerJson customerJson
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper updateCustomer(String accessToken, String accountID, String customerId,
                                            String customerJson) throws IOException {

        // All four values, including customerJson, become path segments:
        // accountUrl/accountID/customer/customerId/customerJson. The PUT sets no payload, only the
        // bearer headers.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.accountUrl)
            .append("/").append(accountID)
            .append("/customer/").append(customerId).append("/").append(customerJson);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> headerParams = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(headerParams);
        return HttpSender.execute(httpHelper);
    }


    /**
     * Fetch Product Details.
     *
     * @param productId   productId
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchRecord(final String productId, final String accessToken) throws IOException {

        // productId is appended directly to internalMappingPath, with no separator or encoding,
        // and fetched with a bearer GET.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.internalMappingPath).append(productId);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headerParams = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(headerParams);
        return HttpSender.execute(httpHelper);
    }


    /**
     * Fetch Account Info.
     *
     * @param customerId  customerId
     * @param authToken   authToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper getAccountInfo(String customerId, String authToken) throws IOException {


        // customerId is sent as the uniquePin query value on the getAccountInfo service path.
        final HttpHelper httpHelper = new HttpHelper();
        httpHelper.setRequestMethod(HttpMethod.GET);

        HashMap<String, String> headerParams = buildAuthHeaders(authToken);
        httpHelper.setHeaders(headerParams);

        httpHelper.setURL(ApiEndpoints.servicesUrl + "services/getAccountInfo?uniquePin=" + customerId);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Fetch Messages.
     *
     * @param searchString searchString
     * @param accessToken  accessToken
     * @param uniquePin    uniquePin
     * @param fromDate     fromDate
     * @param toDate       toDate
     * @param accountNum   accountNum
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchInbox(String searchString, String accessToken, String uniquePin, String fromDate,
                                        String toDate, ArrayList accountNum) throws IOException {
        // Token and pin are checked first. A null value throws NullPointerException, and a value
        // that is blank after trimming throws RuntimeException, so no request is built without
        // them. searchString, fromDate and toDate must be non-null because equals is called on
        // them; an empty string means "not given".
        String url;
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        }
        if (accessToken.trim().isEmpty()) {
            throw new RuntimeException("AccessToken should not be empty");
        }
        if (uniquePin == null) {
            throw new NullPointerException("Unique pin should not null");
        }
        if (uniquePin.trim().isEmpty()) {
            throw new RuntimeException("Unique pin should not empty");
        }

        HttpHelper servicesHttpHelper = new HttpHelper();
        // A non-empty search uses the search endpoint with the URI-encoded value; otherwise the
        // plain fetch endpoint is used. Both URLs end with label=inbox, so the later parameters
        // can be added with '&'.
        if (!searchString.equals("")) {
            StringBuilder builder = new StringBuilder();
            builder.append(ApiEndpoints.searchMessagesUrl)
                .append("?uniquePin=")
                .append(uniquePin)
                .append("&value=")
                .append(Uri.encode(searchString))
                .append("&label=inbox");
            url = builder.toString();
        } else {
            String url2 = ApiEndpoints.fetchMessagesUrl + "?uniquePin=" + uniquePin +
                "&label=inbox";

            url = url2;
        }

        // Dates are appended as given, without encoding or any format check.
        if (!fromDate.equals("")) {
            url += "&fromDate=" + fromDate;
        }

        if (!toDate.equals("")) {
            url += "&toDate=" + toDate;
        }

        // Account numbers are joined with commas, using the string form of each element. For
        // example ["801","802"] adds "&accountNumber=801,802", and a single element adds no comma.
        // A null or empty list leaves out the parameter.
        if (null != accountNum && accountNum.size() > 0) {
            url += "&accountNumber=";
            StringBuilder accNos = new StringBuilder();
            Iterator it = accountNum.iterator();
            while (it.hasNext()) {
                accNos.append(it.next());
                if (it.hasNext()) {
                    accNos.append(",");
                }
            }
            url += accNos.toString();
        }
        // trim removes only leading and trailing whitespace; spaces inside unencoded parts stay.
        url = url.trim();
        servicesHttpHelper.setURL(url);
        servicesHttpHelper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> tokenHeaders = buildAuthHeaders(accessToken);
        servicesHttpHelper.setHeaders(tokenHeaders);
        return HttpSender.execute(servicesHttpHelper);


    }

    /**
     * Fetch Video Room Details.
     *
     * @param roomId    room id
     * @param authToken authToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchDetails(String roomId, String authToken) throws IOException {
        // roomId is appended directly to videoCallRoomUrl. The GET sends only the bearer header,
        // with the JSON type set through setContentType.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sbd = new StringBuilder();
        sbd.append(ApiEndpoints.videoCallRoomUrl).append(roomId);
        httpHelper.setURL(sbd.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setContentType("application/json");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Upload  contacts .
     *
     * @param API_KEY     API_KEY
     * @param accessToken accessToken
     * @param data        data
     * @return HttpHelper
     * @throws IOException   IOException
     * @throws JSONException JSONException
     */

    public static HttpHelper uploadContacts(String API_KEY, String accessToken, List data) throws JSONException, IOException {

        // The API key goes in the apikey query parameter, separate from the bearer token in the
        // headers.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.requestContactsUrl + "?apikey=" + API_KEY);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(buildAuthHeaders(accessToken));

        // data.toArray() gives the JSONArray one entry per list element, and the array is wrapped
        // as {"contact":[...]}. An empty list posts {"contact":[]}.
        JSONArray jArray = new JSONArray(data.toArray());
        JSONObject json = new JSONObject();
        json.put("contact", jArray);
        httpHelper.setPayload(json.toString());

        return HttpSender.execute(httpHelper);

    }

    /**
     * Fetch Profile Details.
     *
     * @param accessToken  accessToken
     * @param customerId   customerId
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchProfile(String accessToken, String customerId) throws IOException {
        // customerId is appended straight after tokenUrl. Only the Authorization header is sent,
        // and no content type is set.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.tokenUrl)
            .append(customerId);
        httpHelper.setURL(builder.toString());
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headerParams);
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpSender.execute(httpHelper);


    }

    /**
     * Forward messages.
     *
     * @param accessToken accessToken
     * @param pin         pin
     * @param jsonPayload jsonPayload
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper submitRecord(String accessToken, String pin, String jsonPayload) throws IOException {
        // Posts the caller's JSON body to the forward-messages endpoint with the pin as its only
        // query parameter. IOException propagates.
        HttpHelper httpHelper = new HttpHelper();
        String url = ApiEndpoints.forwardMessagesUrl + "?uniquePin=" + pin;
        httpHelper.setURL(url);
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headerParams);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setPayload(jsonPayload);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Fetch business info by brand Id.
     *
     * @param customerId  customerId
     * @param projectkey  projectkey
     * @param accessToken accessToken
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchByBrand(String customerId, String projectkey, String accessToken) throws IOException {
        // customerId is sent under the uniquePin query name together with brandId. The header map
        // comes from the same helper call used in searchPersons.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.getBusinessInfoUrl)
            .append("?uniquePin=")
            .append(customerId)
            .append("&brandId=")
            .append(projectkey);
        httpHelper.setURL(builder.toString());
        HashMap<String, String> headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Fetch Audio.
     *
     * @param accessToken  accessToken
     * @param uniquePin    uniquePin
     * @param connectionId connectionId
     * @param fileName     fileName
     * @return HttpHelper
     * @throws IOException IOException
     */

    public static HttpHelper fetchCallRecording(String accessToken, String uniquePin, String connectionId, String fileName) throws IOException {
        // Builds servicesUrl +
        // v3/services/aws/getCallRecording/connectionId/{connectionId}?uniquePin=...&filename=...
        // with none of the three values encoded.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.servicesUrl)
            .append("v3/services/aws/getCallRecording/connectionId/")
            .append(connectionId)
            .append("?uniquePin=")
            .append(uniquePin)
            .append("&filename=")
            .append(fileName);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setContentType("application/json");
        HashMap<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headerParams);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Fetch call interaction.
     *
     * @param base64Pincode encoded pin code
     * @param accessToken   access token
     * @return the http helper instance
     * @throws IOException http exception
     */
    public static HttpHelper fetchCallInteraction(String accessToken, String base64Pincode) throws IOException {
        // The token comes first in the argument list. The base64 pin string itself is posted as
        // the raw body, with headers from buildAuthHeaders.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.phoneComponentUrl)
            .append("v2/fetch-call-interaction");
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> rawBodyHeaders = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(rawBodyHeaders);
        httpHelper.setPayload(base64Pincode);
        return HttpSender.execute(httpHelper);
    }

    /**
     * The interaction's account id is appended directly after storageUploadUrl. It is followed by
     * brandId, interactionId, the account number under the "8xx" key, messageKey and live=true. No
     * value is encoded, and a null getter result appears as the text "null"; attachedInteraction
     * must not be null.
     */
    public static HttpHelper fetchLiveInteraction(String accessToken, Interaction attachedInteraction, String brandId) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.storageUploadUrl)
            .append(attachedInteraction.getAccountId())
            .append("&brandId=")
            .append(brandId)
            .append("&interactionId=")
            .append(attachedInteraction.getInteractionId())
            .append("&8xx=")
            .append(attachedInteraction.getAccountNumber())
            .append("&messageKey=")
            .append(attachedInteraction.getMessageKey())
            .append("&live=true");
        httpHelper.setURL(builder.toString());

        HashMap<String, String> rawBodyHeaders = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        rawBodyHeaders.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(rawBodyHeaders);

        return HttpSender.execute(httpHelper);
    }

    /**
     * Post Interaction.
     *
     * @param accessToken        accessToken
     * @param uniquePin          uniquePin
     * @param interactionPayload interactionPayload
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper postInteraction(String accessToken, String uniquePin, String interactionPayload) throws IOException {
        // Posts interactionPayload to fetchMessageByIdUrl with the pin as a query parameter. Only
        // the Authorization header is in the map.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder
            .append(ApiEndpoints.fetchMessageByIdUrl)
            .append("?uniquePin=").append(uniquePin);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        httpHelper.setPayload(interactionPayload);
        HashMap<String, String> rawBodyHeaders = new HashMap<>();
        rawBodyHeaders.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(rawBodyHeaders);
        return HttpSender.execute(httpHelper);

    }

    /**
     * Each optional field adds its parameter only when set, after a bare '?', so the query begins
     * "?&". For example, uniquePin "p", label "inbox", size 0, both flags true and the other
     * fields null give "?&uniquePin=p&label=inbox&size=20".
     */
    public static HttpHelper fetchHistory(String accessToken, FullHistoryParamJDO fullHistoryParamJDO) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder(ApiEndpoints.fetchMessagesUrl);
        builder.append("?");
        if (fullHistoryParamJDO.getAccountNumber() != null) {
            builder.append("&accountNumber=");
            builder.append(fullHistoryParamJDO.getAccountNumber());
        }
        if (fullHistoryParamJDO.getUniquePin() != null) {
            builder.append("&uniquePin=");
            builder.append(fullHistoryParamJDO.getUniquePin());
        }
        if (fullHistoryParamJDO.getCustomerId() != null) {
            builder.append("&customerId=");
            builder.append(fullHistoryParamJDO.getCustomerId());
        }
        if (fullHistoryParamJDO.getLabel() != null) {
            builder.append("&label=");
            builder.append(fullHistoryParamJDO.getLabel());
        }
        // A size of 0 counts as unset and is replaced by 20, so a request for zero results is
        // never sent.
        if (fullHistoryParamJDO.getSize() != 0) {
            builder.append("&size=");
            builder.append(fullHistoryParamJDO.getSize());
        } else {
            builder.append("&size=20");//default
        }
        // The dates are boxed numbers. A null value and a value of zero or less are both skipped,
        // so 0 never appears as a date parameter.
        if (fullHistoryParamJDO.getFromDate() != null && fullHistoryParamJDO.getFromDate() > 0) {
            builder.append("&fromDate=");
            builder.append(fullHistoryParamJDO.getFromDate());
        }
        if (fullHistoryParamJDO.getToDate() != null && fullHistoryParamJDO.getToDate() > 0) {
            builder.append("&toDate=");
            builder.append(fullHistoryParamJDO.getToDate());
        }
        // Both flags are sent only when false; when a flag is true, its parameter is left out.
        if (!fullHistoryParamJDO.isCallConclusion()) {
            builder.append("&callConclusion=false");
        }
        if (!fullHistoryParamJDO.isNeedReadInteraction()) {
            builder.append("&isRead=false");
        }
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headerParams);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpSender.execute(httpHelper);
    }


    /**
     * Fetch Messages.
     *
     * @param uniquePin      uniquePin
     * @param interactionId  interactionId
     * @param accessToken    accesscode
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchInteractionById(String accessToken, String uniquePin, String interactionId) throws IOException {

        // The interaction id becomes a path segment under fetchMessagesUrl, and the pin a query
        // parameter. Note the argument order: token, pin, id.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder
            .append(ApiEndpoints.fetchMessagesUrl)
            .append("/interactionid/")
            .append(interactionId)
            .append("?uniquePin=")
            .append(uniquePin);
        httpHelper.setURL(builder.toString());
        HashMap<String, String> rawBodyHeaders = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        rawBodyHeaders.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(rawBodyHeaders);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Fetches the resource at meUrl with the access token as the only input; no pin or id is sent.
     */
    public static HttpHelper fetchSession(final String accessToken) throws IOException {
        HttpHelper sessionHelper = new HttpHelper();
        sessionHelper.setURL(ApiEndpoints.meUrl);
        HashMap<String, String> requestMethodAndCreateMap = HalftoneHelpers.setRequestMethodAndCreateMap(sessionHelper, HttpMethod.GET);
        requestMethodAndCreateMap.put("Authorization", "BEARER " + accessToken);
        sessionHelper.setHeaders(requestMethodAndCreateMap);
        return HttpSender.execute(sessionHelper);
    }

    /**
     * Fetch Verification Mail.
     *
     * @param email     email
     * @param uniquePin uniquePin
     * @param accessTok accessTok
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchVerificationEmail(String email, String uniquePin, String accessTok) throws IOException {

        // Email and pin become path segments with a trailing slash. The literal follows gatewayUrl
        // with no leading slash of its own, so the base is joined as it stands.
        HttpHelper servicesHttpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.gatewayUrl)
            .append("account/verfication/getEamil/")
            .append(email)
            .append("/")
            .append(uniquePin)
            .append("/");
        servicesHttpHelper.setURL(builder.toString());
        servicesHttpHelper.setHeaders(buildAuthHeaders(accessTok));
        servicesHttpHelper.setRequestMethod(HttpMethod.GET);
        return HttpSender.execute(servicesHttpHelper);


    }


    /**
     * Fetch customer history.
     *
     * @param uniquePin  unique pin
     * @param customerId customer id
     * @param time       after time param
     * @return http helper instance
     * @throws IOException it might thrown during network call
     */
    public static HttpHelper fetchCustomerHistory(String accessToken, String uniquePin, String customerId, Long time) throws IOException {

        // time must not be null, because comparing it with 0 unboxes it. A value of 0 leaves out
        // toDate, and any other value, negative ones included, is sent as toDate. The page size is
        // fixed at 10.
        HttpHelper httpHelper = new HttpHelper();
        String messageUrl;
        if (time != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(ApiEndpoints.fetchMessagesUrl)
                .append("?customerId=")
                .append(customerId)
                .append("&size=10&uniquePin=")
                .append(uniquePin)
                .append("&toDate=")
                .append(time);

            messageUrl = builder.toString();


        } else {

            StringBuilder builder = new StringBuilder();
            builder.append(ApiEndpoints.fetchMessagesUrl)
                .append("?customerId=")
                .append(customerId)
                .append("&size=10&uniquePin=")
                .append(uniquePin);
            messageUrl = builder.toString();

        }
        httpHelper.setURL(messageUrl);
        HashMap<String, String> headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        headers.put("Authorization", "Bearer " + accessToken);
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);


    }


    /**
     * Post Json payload ro Remote url.
     *
     * @param accessTok                  accessTok
     * @param syncPayload                syncPayload
     * @return HttpHelper
     */
    public static HttpHelper postPayloadToX(String syncPayload, String accessTok) {

        // Posts the sync payload to getSyncUrl. An IOException is reported and swallowed, and the
        // unsent request helper is returned, as in sendPasswordReset.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.getSyncUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(buildAuthHeaders(accessTok));
        httpHelper.setContentType("application/json");
        httpHelper.setPayload(syncPayload);
        try {
            httpHelper = HttpSender.execute(httpHelper);
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;

    }


    /**
     * Fetch from server.
     *
     * @param accessToken accessToken
     * @param uniquePin   uniquePin
     * @return HttpHelper
     * @throws IOException IOException
     */
    public static HttpHelper fetchStatus(String accessToken, String uniquePin) throws IOException {

        // Fetches assetsUrl with the pin as its single query parameter, using the shared
        // header-map helper for the GET.
        HttpHelper helper = new HttpHelper();
        String urlText = ApiEndpoints.assetsUrl + "?uniquePin=" + uniquePin;
        helper.setURL(urlText);
        HashMap<String, String> rawBodyHeaders = HalftoneHelpers.setRequestMethodAndCreateMap(helper, HttpMethod.GET);
        rawBodyHeaders.put("Authorization", "Bearer " + accessToken);
        helper.setHeaders(rawBodyHeaders);
        return HttpSender.execute(helper);
    }


    /**
     * PUT operation in user messages.
     *
     * @param accessToken        accessToken
     * @param interactionList    interactionList
     * @param processingCode     processingCode
     * @return HttpHelper
     * @throws IOException   IOException
     * @throws JSONException JSONException
     */
    public static HttpHelper updateInteractionLabels(String accessToken, List interactionList, String uniquePin,
                                                     String projectKey, int processingCode) throws IOException, JSONException {


        // Chooses the label endpoint from processingCode and builds one entry per interaction. It
        // then PUTs the result with the pin in the query. Unlike the quiet variants, JSONException
        // and IOException both reach the caller.
        HttpHelper httpHelper = new HttpHelper();
        // processingCode is 1-based; 0 stands for a missing code
        if (processingCode == 0) {
            throw new NullPointerException();
        }
        // After the shift, 1 means undelete, 2 delete, 3 unarchive and 4 archive. Any other
        // non-zero code matches no case, so no endpoint is set before the pin is appended.
        switch (processingCode - 1) {
            case 0: {
                httpHelper.setURL(ApiEndpoints.undeleteMessagesUrl);
                break;
            }

            case 1: {
                httpHelper.setURL(ApiEndpoints.deleteMessagesUrl);
                break;
            }

            case 2: {
                httpHelper.setURL(ApiEndpoints.unarchiveMessagesUrl);
                break;
            }

            case 3: {
                httpHelper.setURL(ApiEndpoints.archiveMessagesUrl);
                break;
            }


        }

        // The pin is appended to whatever URL the switch left, so this step depends on one case
        // having matched.
        String url = httpHelper.getURL() + "?uniquePin=" + uniquePin;
        httpHelper.setURL(url);

        HashMap<String, String> headerParams = new HashMap<String, String>();

        headerParams.put("Authorization", "Bearer " + accessToken);

        httpHelper.setHeaders(headerParams);

        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setContentType("application/json");

        // The payload has the shape
        // {"interactions":[{"accountNumber":...,"interactionId":...,"label":[...]}],"brandId":projectKey}.
        JSONObject requestObj = new JSONObject();
        JSONArray interactionsArr = new JSONArray();
        for (int i = 0; i < interactionList.size(); i++) {
            // Elements are cast one at a time, so a non-Interaction element throws
            // ClassCastException partway through the loop, before anything is queued or sent.
            Interaction objInteraction = (Interaction) interactionList.get(i);

            JSONObject object = new JSONObject();
            object.put("accountNumber", objInteraction.getAccountNumber());
            object.put("interactionId", objInteraction.getInteractionId());
            JSONArray array = new JSONArray();
            // The label id goes through AccountIdResolver.resolveLabel, and the result is wrapped
            // in an array with one element.
            array.put(AccountIdResolver.resolveLabel(objInteraction.getLabelId()));
            object.put("label", array);
            interactionsArr.put(object);

        }


        requestObj.put("interactions", interactionsArr);
        requestObj.put("brandId", projectKey);
        httpHelper.setPayload(requestObj.toString());

        FailedRequestQueue queue = new FailedRequestQueue();
        queue.addFailedRequest(httpHelper);
        httpHelper = HttpSender.execute(httpHelper);
        // Only status 200 removes the queued entry here, while the other queued calls in this
        // class also accept 201.
        if (httpHelper.getResponseStatusCode() == 200) {
            queue.removeFailedRequest(httpHelper);
        }
        return httpHelper;
    }


    /**
     * PUT operation in user saveResource.
     *
     * @param accessToken accessToken
     * @param apiUrl      apiUrl
     * @param resourceId  resourceId
     * @return HttpHelper
     */
    public static HttpHelper saveResource(String apiUrl, String resourceId, String accessToken) {
        // A non-null resourceId updates that device with a PUT to updateDeviceUrl/resourceId, and
        // null creates one with a POST to addDeviceUrl. The apiUrl argument is the JSON body, not
        // part of the URL.
        HttpHelper httpHelper = new HttpHelper();

        if (resourceId != null) {
            httpHelper.setURL(ApiEndpoints.updateDeviceUrl + "/" + resourceId);
            httpHelper.setRequestMethod(HttpMethod.PUT);
        } else {
            httpHelper.setURL(ApiEndpoints.addDeviceUrl);
            httpHelper.setRequestMethod(HttpMethod.POST);
        }
        HashMap<String, String> headerParams = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(headerParams);
        httpHelper.setContentType("application/json");
        httpHelper.setPayload(apiUrl);
        // Uses the same queue steps as above. An IOException is reported and swallowed with no
        // removal call, and the unsent helper is returned.
        try {
            FailedRequestQueue queue = new FailedRequestQueue();
            queue.addFailedRequest(httpHelper);
            httpHelper = HttpSender.execute(httpHelper);
            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                queue.removeFailedRequest(httpHelper);
            }
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;
    }


    /**
     * PUT operation saveAndSyncDevices.
     *
     * @param accessToken    accessToken
     * @param ApiEndpoint    ApiEndpoint
     * @return HttpHelper
     */
    public static HttpHelper postAndNotify(String ApiEndpoint, String accessToken) {
        // POSTs the ApiEndpoint argument as the JSON body; the target is fixed to
        // removeDeviceAndSyncUrl.
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.removeDeviceAndSyncUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setContentType("application/json");
        HashMap<String, String> headers = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(ApiEndpoint);
        try {
            // Queued before sending and removed only on 200 or 201. An IOException is reported and
            // swallowed, with no removal call.
            FailedRequestQueue queue = new FailedRequestQueue();
            queue.addFailedRequest(httpHelper);
            httpHelper = HttpSender.execute(httpHelper);
            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                queue.removeFailedRequest(httpHelper);
            }
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return httpHelper;

    }


    /**
     * DELETE operation for a synced device.
     *
     * @param accessToken    accessToken
     * @param pageKey        pageKey
     * @return HttpHelper
     */
    public static HttpHelper deleteResource(String pageKey, String accessToken) {
        // Sends a DELETE to removeDeviceSyncUrl/pageKey with bearer headers. This call is not
        // queued, unlike the device save and sync calls.
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder builder = new StringBuilder();
        builder.append(ApiEndpoints.removeDeviceSyncUrl)
            .append("/")
            .append(pageKey);
        httpHelper.setURL(builder.toString());
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        HashMap<String, String> headerParams = buildAuthHeaders(accessToken);
        httpHelper.setHeaders(headerParams);
        httpHelper.setContentType("application/json");
        // helper starts as the request itself, so if execute throws, the method returns the unsent
        // request rather than null.
        HttpHelper helper = httpHelper;
        try {
            helper = HttpSender.execute(httpHelper);
        } catch (IOException e) {
            SentryReporting.Companion.logException(e);
            e.printStackTrace();
        }

        return helper;
    }


}
