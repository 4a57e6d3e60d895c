/*
 * Builds the app's HTTP calls to its backend and sends them through HttpSender. Most public
 * methods fill a fresh HttpHelper with a URL taken from ApiEndpoints, a request method, a header
 * map carrying a Bearer Authorization value, and an optional payload, then return whatever
 * HttpSender.execute hands back, leaving status and body checks to the caller. The access token
 * either arrives as a parameter or is read from PreferenceStore under "fullAuth_accessToken", with
 * the account id under "account_id". A few methods (fetchCustomerContact, fetchStream,
 * fetchContact, fetchUsersBatch) also read the JSON envelope with its "ok" flag and "data" object,
 * write the results into the local stores, and return what those stores hold afterwards. Failure
 * handling differs by method: some throw, while others report to SentryReporting and return null,
 * false or the helper they built.
 */
package app.api;

import app.api.constant.ApiEndpoints;
import app.auth.ColorIntentHelpers;
import app.auth.HalftoneHelpers;
import app.common.EmoticonMapBuilder;
import app.common.Platform;
import app.crash.CrashReporter;
import app.interaction.CollabParser;
import app.text.EditTextUtils;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import http.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.RoleStore;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.service.UploadProgressSetter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so no call depends on an earlier one. Each method creates its own HttpHelper
 * and header map, and nothing is kept between calls.
 */
public final class ApiRequests {

    /**
     * The first page carries only "since". Once a cursor is given, it is URL-encoded as UTF-8 and
     * "&limit=30" is added after it. For example, since=0 with cursor "a b" gives
     * "...customer?since=0&cursor=a+b&limit=30", while a null cursor leaves the limit out
     * entirely.
     */
    public static HttpHelper getCustomersSince(long since, String accountId, String accessToken, String cursor) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountDetailsUrl, "/", accountId, "/customer?").concat("since=" + since);
        if (cursor != null) {
            url = url.concat("&cursor=" + URLEncoder.encode(cursor, StandardCharsets.UTF_8.toString()) + "&limit=30");
        }
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * setRequestMethodAndCreateMap receives the helper together with GET, and returns the map that
     * then gets the Authorization and Content-Type entries before it is attached.
     */
    public static HttpHelper getBot(String accessToken, String accountId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountUrl, "/", accountId, "/bot"));
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Looks up one customer through the batch endpoint, stores the parsed customers locally, and
     * returns the stored entity with its contact methods attached. Every failure path returns
     * null: a network error, a status other than 200 or 201, "ok" being false, or any exception
     * during parsing or lookup.
     */
    public static EntityJDO fetchCustomerContact(Context context, String customerId) {
        HttpHelper response;
        try {
            SharedPreferences preferences = new PreferenceStore(context).getPreferences();
            // Missing preferences fall back to "", and the single id is wrapped in a one-element
            // list so the batch call can be reused. A null cursor means fetchCustomersBatch adds
            // no query string.
            response = fetchCustomersBatch(preferences.getString("fullAuth_accessToken", ""), preferences.getString("account_id", ""), null, Collections.singletonList(customerId));
            // Both 200 and 201 count as success here. Every other status ends the lookup before
            // the body is parsed.
            if (response.getResponseStatusCode() != 200 && response.getResponseStatusCode() != 201) {
                return null;
            }
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return null;
        }
        try {
            JSONObject json = new JSONObject(response.getResponseData());
            // getBoolean throws JSONException when "ok" is missing, and the broad catch below
            // turns that into a null result as well.
            if (!json.getBoolean("ok")) {
                return null;
            }
            new CollabParser();
            // The customers array is re-serialised to a string and handed to parseContacts as
            // CUSTOMER contacts. That parsing step is what fills the local store read on the next
            // lines.
            new CollabParser().parseContacts(json.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER, context, false);
            VoiceStorage contactDao = new VoiceStorage(context);
            // The entity comes from VoiceStorage after parseContacts has run, so the return reflects
            // the local store rather than the raw response.
            EntityJDO entity = contactDao.getEntity(customerId);
            // Contact methods are loaded separately by the entity's ID and set on the returned
            // object. Without this step the caller would get the entity with no contact methods.
            entity.setContactMethods(new ContactMethodDao(context).getContactMethods(entity.getID()));
            return entity;
        } catch (Exception e2) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a GET to feedUrl followed by "/" and the item id. The same header pair as buildHeaders
     * is assembled inline here.
     */
    public static HttpHelper getUserById(String accessToken, String itemId) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        httpHelper.setHeaders(hashMap);
        httpHelper.setURL(ApiEndpoints.feedUrl + "/" + itemId);
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts the JSON body to spacesUrl with isRecurring fixed to false. org.json's put drops a key
     * whose value is null, so a null startsAt, hostId, accountId or brandId is left out of the
     * body rather than sent as null.
     */
    public static HttpHelper createAppointment(String accountId, String hostId, String brandId, Long startsAt, String accessToken) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.spacesUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(buildHeaders(accessToken));
        JSONObject json = new JSONObject();
        json.put("hostId", hostId);
        json.put("accountId", accountId);
        json.put("brandId", brandId);
        json.put("startsAt", startsAt);
        json.put("isRecurring", false);
        httpHelper.setPayload(json.toString());
        return HttpSender.execute(httpHelper);
    }

    /**
     * The since value is appended unencoded to guestUserUrl. The response is returned without
     * being checked.
     */
    public static HttpHelper getStreamsSince(long since, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.guestUserUrl + "?since=" + since);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Here the cursor is concatenated as given, without encoding, so it must already be safe to
     * place in a query string.
     */
    public static HttpHelper getStreamsByCursor(String accessToken, String cursor) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.guestUserUrl + "?cursor=" + cursor);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Creates a new map on every call, so a caller that changes its headers cannot affect another
     * request. It holds the Bearer Authorization entry and a JSON Content-Type.
     */
    private static HashMap buildHeaders(String accessToken) {
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        return hashMap;
    }

    /**
     * Issues a plain GET to unreadNotificationCountUrl with the standard headers. The response is
     * returned unexamined.
     */
    public static HttpHelper fetchSettings(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.unreadNotificationCountUrl);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Reads the token from the activity's preferences, defaulting to "". On IOException it reports
     * the error and returns the helper it built instead of null, so callers always get an object
     * back and must check its status themselves.
     */
    public static HttpHelper fetchAccountInfo(SplashActivity splashActivity) {
        PreferenceStore preferenceStore = new PreferenceStore(splashActivity);
        SharedPreferences preferences = preferenceStore.getPreferences();
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.serverTimeUrl);
        httpHelper.setRequestMethod(HttpMethod.GET);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("Authorization", HalftoneHelpers.appendPreference(preferences, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        httpHelper.setHeaders(hashMap);
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    /**
     * Fetches one stream by id and saves the stream through EntityDatabase and any role through
     * RoleStore, then returns the stored entity. A reply with a role but no stream still saves the
     * role, yet returns null because no EntityDatabase was created.
     */
    public static EntityJDO fetchStream(Context context, String streamId) {
        try {
            SharedPreferences preferences = new PreferenceStore(context).getPreferences();
            String accountId = preferences.getString("account_id", "");
            StringBuilder sb = new StringBuilder();
            // Builds the path account base, "/", account id, "/stream/", and the stream id is then
            // appended directly.
            HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream/");
            String url = sb.append(streamId).toString();
            HttpHelper httpHelper = new HttpHelper();
            HashMap hashMap = new HashMap();
            hashMap.put("Authorization", HalftoneHelpers.appendPreference(preferences, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
            hashMap.put("Content-Type", "application/json");
            httpHelper.setHeaders(hashMap);
            httpHelper.setRequestMethod(HttpMethod.GET);
            httpHelper.setURL(url);
            HttpHelper response = HttpSender.execute(httpHelper);
            // Only a 200 status with a non-null body is parsed. Any other status, such as 201,
            // goes to the logging branch below and returns null.
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                JSONObject json = new JSONObject(response.getResponseData());
                if (json.getBoolean("ok")) {
                    EntityDatabase entityDatabase;
                    if (json.has("data") && json.getJSONObject("data").has("stream")) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Jackson maps the inner "stream" object to StreamJDO. Its parse errors
                        // are IOExceptions, so they land in the IOException catch.
                        StreamJDO stream = objectMapper.readValue(json.getJSONObject("data").getJSONObject("stream").toString(), StreamJDO.class);
                        // a stream with more than one member account is a guest stream
                        boolean isGuestStream = false;
                        if (json.getJSONObject("data").getJSONObject("stream").has("acctMembers")) {
                            isGuestStream = false;
                            // length() counts the keys of the acctMembers object. With one key, or
                            // with no acctMembers field at all, the flag stays false. With two
                            // keys it becomes true.
                            if (json.getJSONObject("data").getJSONObject("stream").getJSONObject("acctMembers").length() > 1) {
                                isGuestStream = true;
                            }
                        }
                        stream.setGuestStream(isGuestStream);
                        ArrayList streams = new ArrayList();
                        streams.add(stream);
                        entityDatabase = new EntityDatabase(context);
                        // The stream is saved as a one-element list. The later getEntity call
                        // reads it back from this same EntityDatabase instance.
                        entityDatabase.saveStreams(streams);
                    } else {
                        // A null entityDatabase marks that no stream was saved, and the final
                        // check uses it to decide between a lookup and null.
                        entityDatabase = null;
                    }
                    if (json.has("data") && json.getJSONObject("data").has("role")) {
                        json.toString();
                        ArrayList roles = new ArrayList();
                        // The role object is mapped to RoleJDONew and saved through RoleStore,
                        // whether or not a stream was present in the same reply.
                        roles.add(new ObjectMapper().readValue(json.getJSONObject("data").getJSONObject("role").toString(), RoleJDONew.class));
                        new RoleStore(context).saveRoles(roles);
                    }
                    if (entityDatabase != null) {
                        return entityDatabase.getEntity(streamId);
                    }
                    return null;
                }
                String requestedUrl = response.getURL().replace("https://", "");
                String message = "Custom crash - Contact is missing, Requested url  : " + requestedUrl + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter.getInstance().log(message);
            } else {
                String requestedUrl = response.getURL().replace("https://", "");
                String message = "Custom crash - Contact is missing, Requested url  : " + requestedUrl + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter.getInstance().log(message);
            }
            return null;
        } catch (FileNotFoundException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return null;
        } catch (JSONException e2) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
            return null;
        } catch (IOException e3) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e3);
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * The cursor must not be null, because trim is called on it. A blank cursor asks for the first
     * page. isPublic is written as "true" or "false", and status=active with limit 30 is always
     * sent.
     */
    public static HttpHelper getPublicStreams(String accessToken, String accountId, String cursor, boolean isPublic) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream?public=");
        String url = sb.append(isPublic).append("&status=active&limit=30").toString();
        // For example, cursor "  " gives "...stream?public=true&status=active&limit=30", while
        // cursor "abc" adds "&cursor=abc" through joinParts.
        if (!cursor.trim().equalsIgnoreCase("")) {
            url = EditTextUtils.joinParts(url, "&cursor=", cursor);
        }
        httpHelper.setURL(url);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Works like getPublicStreams, but uses since in place of a cursor, giving
     * "...stream?public=<flag>&status=active&limit=30&since=<since>".
     */
    public static HttpHelper getPublicStreamsSince(long since, String accessToken, String accountId, boolean isPublic) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream?public=");
        httpHelper.setURL(sb.append(isPublic).append("&status=active&limit=30&since=").append(since).toString());
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Issues a GET to claimRoomUrl with the standard JSON headers. The response is returned
     * unchecked.
     */
    public static HttpHelper getCurrentAccount(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.claimRoomUrl);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts the given JSON array, serialised with toString, to urlMetaUrl. The JSON content type
     * is set both in the header map and through setContentType, and the token comes from
     * preferences.
     */
    public static HttpHelper postBatchPayload(Context context, JSONArray payload) throws IOException {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        SharedPreferences preferences = preferenceStore.getPreferences();
        String url = ApiEndpoints.urlMetaUrl;
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(url);
        httpHelper.setHeaders(buildHeaders(accessToken));
        httpHelper.setPayload(payload.toString());
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Fetches one user, classifies it, inserts it through VoiceStorage and returns the stored
     * entity. Only IOException and JSONException are caught. Runtime exceptions, such as a null
     * accountId on the parsed contact, reach the caller.
     */
    public static EntityJDO fetchContact(Context context, String userId) {
        SharedPreferences preferences = new PreferenceStore(context).getPreferences();
        String url = ApiEndpoints.userUrl + "/" + userId;
        HttpHelper httpHelper = new HttpHelper();
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", HalftoneHelpers.appendPreference(preferences, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setURL(url);
        try {
            HttpHelper response = HttpSender.execute(httpHelper);
            // A non-200 status or a null body is logged with the requested URL and status code,
            // and no store is touched.
            if (response.getResponseStatusCode() != 200 || response.getResponseData() == null) {
                String requestedUrl = response.getURL().replace("https://", "");
                String message = "Custom crash - Contact is missing, Requested Contact id   : " + requestedUrl + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter.getInstance().log(message);
                return null;
            }
            JSONObject json = new JSONObject(response.getResponseData());
            if (!json.getBoolean("ok")) {
                String requestedUrl = response.getURL().replace("https://", "");
                String message = "Custom crash - Contact is missing, Requested url  : " + requestedUrl + "   Response code : " + String.valueOf(response.getResponseStatusCode());
                CrashReporter.getInstance().log(message);
                return null;
            }
            ArrayList contacts = new ArrayList();
            // Jackson maps the inner "user" object to Contact. Mapping errors are IOExceptions and
            // return null through the first catch.
            Contact contact = new ObjectMapper().readValue(json.getJSONObject("data").getJSONObject("user").toString(), Contact.class);
            // The "bot" flag is read from the raw JSON rather than from Contact. A missing "bot"
            // key throws JSONException, which leads to a null result.
            if (json.getJSONObject("data").getJSONObject("user").getBoolean("bot")) {
                contact.setUserType(EntityJDO.ContactType.BOT);
            } else {
                // A contact whose trimmed accountId equals the stored account id is STAFF, and any
                // other is GUEST. For example, a stored "acc1" with a contact accountId of " acc1
                // " gives STAFF.
                contact.setUserType(preferences.getString("account_id", "").equals(contact.getAccountId().trim()) ? EntityJDO.ContactType.STAFF : EntityJDO.ContactType.GUEST);
            }
            contacts.add(contact);
            VoiceStorage contactDao = new VoiceStorage(context);
            contactDao.insertContacts(contacts);
            // The entity returned is the one read back from VoiceStorage after the insert, not the
            // parsed Contact object.
            return contactDao.getEntity(userId);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return null;
        } catch (JSONException e2) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * The signed-in user, answered as {"ok": true, "data": {"user": {...}}} (the shape fetchContact
     * reads for one user).
     */
    public static HttpHelper getCurrentUser(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Issues a GET to currentUserUrl with the standard headers. updateWithUser sends its PUT
        // to this same URL.
        httpHelper.setURL(ApiEndpoints.currentUserUrl);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getMyRole(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // setUrlFromParts receives the helper along with accountUrl and "/role/me", and it is the
        // only place this request's URL is set.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.accountUrl, "/role/me", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * A null or blank cursor fetches the first page of active users, 30 at a time. Otherwise
     * joinParts adds "&cursor=" and the cursor.
     */
    public static HttpHelper getActiveUsers(String accessToken, String accountId, String cursor) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String url = EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountUrl, "/", accountId, "/user?status=active&limit=30");
        if (cursor != null && !cursor.trim().equalsIgnoreCase("")) {
            url = EditTextUtils.joinParts(url, "&cursor=", cursor);
        }
        httpHelper.setURL(url);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getUsersSince(long since, String accessToken, String accountId, String cursor) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Exactly one of since or cursor is sent, never both. An empty cursor sends the since
        // value, and a non-empty one sends "cursor=" plus the cursor. The cursor must not be null,
        // because isEmpty is called on it.
        String query = cursor.isEmpty() ? EmoticonMapBuilder.buildParam("since=", since) : "cursor=".concat(cursor);
        StringBuilder sb = new StringBuilder();
        // The page size here is 100, unlike the 30 used by the other user and stream listings.
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/user?limit=100&");
        httpHelper.setURL(sb.append(query).toString());
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getResourceById(String accessToken, String resourceId) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        // setUrlFromParts receives visitorMeUrl and the resource id, and no separator is added
        // between them in this method.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.visitorMeUrl, resourceId, httpHelper);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getMemberByType(String accessToken, String id, boolean isAccount) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        sb.append(ApiEndpoints.awHoursUrl);
        // isAccount picks the query shape. true gives "?type=account&accountId=<id>" and false
        // gives "?type=user&userId=<id>", both after awHoursUrl.
        ColorIntentHelpers.setUrlFromParts(sb, isAccount ? "?type=account&accountId=" : "?type=user&userId=", id, httpHelper);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a POST with no payload to acceptInviteUrl followed by "/" and the invite id. The token
     * is read from the activity's preferences.
     */
    public static HttpHelper postChatAction(ChatActivity chatActivity, String inviteId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String accessToken = new PreferenceStore(chatActivity).getPreferences().getString("fullAuth_accessToken", "");
        httpHelper.setURL(ApiEndpoints.acceptInviteUrl + "/" + inviteId);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.POST);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a DELETE to declineInviteUrl followed by "/" and the invite id, using the token from
     * the activity's preferences, and returns the sender's result.
     */
    public static HttpHelper deleteChatItem(ChatActivity chatActivity, String inviteId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String accessToken = new PreferenceStore(chatActivity).getPreferences().getString("fullAuth_accessToken", "");
        httpHelper.setURL(ApiEndpoints.declineInviteUrl + "/" + inviteId);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.DELETE);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        HttpHelper response = HttpSender.execute(httpHelper);
        response.getResponseStatusCode();
        response.getResponseData();
        return response;
    }

    public static HttpHelper signUpAccount(String authToken, String accountId, String payload, String brandId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // The URL is joined by plain string concatenation, so a null brandId ends up in the query
        // as the text "null".
        httpHelper.setURL(ApiEndpoints.webUrl + "signup/account/" + accountId + ApiEndpoints.memberInvitePath + "?brandId=" + brandId);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", authToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a PUT with no payload to the stream's "/leave" path under the account, built with
     * appendFour and setUrlFromParts.
     */
    public static HttpHelper leaveStream(String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream/");
        ColorIntentHelpers.setUrlFromParts(sb, streamId, "/leave", httpHelper);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.PUT);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends the caller's payload unchanged as a PUT to markAllNotificationsReadUrl.
     */
    public static HttpHelper updateResource(String accessToken, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.markAllNotificationsReadUrl);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a PUT to ".../stream/<streamId>/user/add" with the caller's payload describing whom to
     * add.
     */
    public static HttpHelper addUserToStream(String payload, String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream/");
        ColorIntentHelpers.setUrlFromParts(sb, streamId, "/user/add", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setHeaders(buildHeaders(accessToken));
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    /**
     * The checks run in order: token, then reminder id, then move type. A null moveType fails at
     * trim with a plain NullPointerException and no custom message, and a null payload fails at
     * isEmpty.
     */
    public static HttpHelper moveReminder(String accessToken, String payload, String reminderId, String moveType) throws Exception {
        if (accessToken == null) {
            throw new NullPointerException("AccessToken id should not be null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken id should not be empty");
        } else if (reminderId == null) {
            throw new NullPointerException("Reminder id should not be null");
        } else if (reminderId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder id should not be empty");
        } else if (moveType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder move type should not be empty");
        } else {
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.reminderV2Url, reminderId, "/", moveType));
            httpHelper.setRequestMethod(HttpMethod.PUT);
            // An empty payload sends the PUT without a body, while any other payload is attached
            // as given.
            if (!payload.isEmpty()) {
                httpHelper.setPayload(payload);
            }
            httpHelper.setHeaders(buildHeaders(accessToken));
            return HttpSender.execute(httpHelper);
        }
    }

    /**
     * A generic sender for a path under feedUrl. The caller picks the method and the path suffix,
     * and the payload is attached whatever the method, including GET.
     */
    public static HttpHelper sendUserRequest(String path, String accessToken, HttpMethod httpMethod, String id, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.feedUrl, "/", id, path));
        httpHelper.setHeaders(buildHeaders(accessToken));
        httpHelper.setRequestMethod(httpMethod);
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a PUT with no payload to notificationListUrl followed by "/", the notification id and
     * "/read".
     */
    public static HttpHelper markRead(String accessToken, String notificationId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.notificationListUrl, "/", notificationId, "/read"));
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper deleteContact(ChatActivity chatActivity, EntityJDO entityJDO) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        String accessToken = new PreferenceStore(chatActivity).getPreferences().getString("fullAuth_accessToken", "");
        // Returns null without sending anything when the entity, its type or its ID is missing.
        // Callers therefore have to handle a null result as well as a failed response.
        if (entityJDO == null || entityJDO.getType() == null || entityJDO.getID() == null) {
            return null;
        }
        int environment = ApiEndpoints.environment;
        Objects.toString(entityJDO.getType());
        entityJDO.getID();
        // customers are addressed by their user type, everything else by its entity type
        String value = entityJDO.getUserType() == null || entityJDO.getUserType() != EntityJDO.ContactType.CUSTOMER ? entityJDO.getType().getValue() : entityJDO.getUserType().getValue();
        StringBuilder sb = new StringBuilder();
        // The chosen type value becomes the path segment between unreadUrl and the entity ID.
        HalftoneHelpers.appendFour(sb, ApiEndpoints.unreadUrl, "/", value, "/");
        httpHelper.setURL(sb.append(entityJDO.getID()).toString());
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.DELETE);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Returns true only for status 200, "ok" true and at least one user. An empty users array
     * returns false without touching VoiceStorage. Contacts are stored here without a user type
     * being set.
     */
    public static boolean fetchUsersBatch(FragmentActivity fragmentActivity, ArrayList userIds) {
        try {
            // The id list is turned into a JSON array, and that array is the whole POST body sent
            // to the account's "/user/id/batch" path.
            JSONArray payload = new JSONArray(userIds);
            SharedPreferences preferences = new PreferenceStore(fragmentActivity).getPreferences();
            String url = ApiEndpoints.accountUrl + "/" + preferences.getString("account_id", "") + "/user/id/batch";
            HashMap hashMap = new HashMap();
            hashMap.put("Authorization", "Bearer " + preferences.getString("fullAuth_accessToken", ""));
            hashMap.put("Content-Type", "application/json");
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(url);
            httpHelper.setHeaders(hashMap);
            httpHelper.setRequestMethod(HttpMethod.POST);
            httpHelper.setPayload(payload.toString());
            HttpHelper response = HttpSender.execute(httpHelper);
            // Any status other than 200, including 201, returns false without the body being read.
            if (response.getResponseStatusCode() == 200) {
                JSONObject json = new JSONObject(response.getResponseData());
                if (json.getBoolean("ok")) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JSONArray users = json.getJSONObject("data").getJSONArray("users");
                    ArrayList contacts = new ArrayList();
                    if (users.length() > 0) {
                        for (int i = 0; i < users.length(); i++) {
                            // Every user is mapped before anything is stored. A mapping failure
                            // partway through is an IOException that returns false, and none of
                            // the batch is inserted.
                            contacts.add(objectMapper.readValue(users.getJSONObject(i).toString(), Contact.class));
                        }
                        new VoiceStorage(fragmentActivity).insertContacts(contacts);
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return false;
        } catch (JSONException e2) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
            return false;
        }
    }

    /**
     * Posts to feedUrl, "/", the feed id and commentPath. The header map holds only Authorization,
     * and the JSON content type is set through setContentType.
     */
    public static HttpHelper postUserAction(String accessToken, String feedId, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.feedUrl + "/" + feedId + ApiEndpoints.commentPath);
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        httpHelper.setHeaders(hashMap);
        httpHelper.setContentType("application/json");
        httpHelper.setHeaders(hashMap);
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Pins or unpins one chat message. The action decides the method (POST for "pin" in any case,
     * PUT otherwise), and the message type decides which of three URLs is sent. action and
     * chatMessageJDO must not be null, because they are read without checks.
     */
    public static HttpHelper setMessagePin(String accountId, String messageId, String accessToken, String action, ChatMessageJDO chatMessageJDO, String messageContext) throws IOException, RuntimeException {
        if (accountId == null) {
            throw new NullPointerException("Account id should not be null");
        } else if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        } else if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        } else if (messageId == null) {
            throw new NullPointerException("Message id should not be null");
        } else if (messageId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Message id should not be empty");
        } else {
            // Only the exact word "pin", ignoring case, counts as pinning. Any other action, such
            // as "unpin", maps to "unmark/pin".
            String pinPath = action.equalsIgnoreCase("pin") ? "mark/pin" : "unmark/pin";
            StringBuilder sb = new StringBuilder();
            HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/chat/message/");
            HalftoneHelpers.appendFour(sb, messageId, "/", pinPath, "?context=");
            String contextUrl = sb.append(messageContext).toString();
            StringBuilder sb2 = new StringBuilder();
            HalftoneHelpers.appendFour(sb2, ApiEndpoints.accountUrl, "/", accountId, "/chat/message/");
            String markUrl = EmoticonMapBuilder.buildPath(sb2, messageId, "/mark/", action, "?context=CUSTOMER");
            StringBuilder sb3 = new StringBuilder();
            HalftoneHelpers.appendFour(sb3, ApiEndpoints.accountUrl, "/", accountId, "/chat/message/");
            String unmarkUrl = Platform.appendPath(sb3, messageId, "/unmark/pin?context=CUSTOMER");
            HttpHelper httpHelper = new HttpHelper();
            // SMS messages are pinned through the customer context
            if (chatMessageJDO.getType().equalsIgnoreCase("sms")) {
                if (action.equalsIgnoreCase("pin")) {
                    // Here the caller's action text itself goes into the "/mark/" path, with the
                    // context fixed to CUSTOMER.
                    httpHelper.setURL(markUrl);
                } else {
                    httpHelper.setURL(unmarkUrl);
                }
            } else {
                httpHelper.setURL(contextUrl);
            }
            if (action.equalsIgnoreCase("pin")) {
                httpHelper.setRequestMethod(HttpMethod.POST);
            } else {
                httpHelper.setRequestMethod(HttpMethod.PUT);
            }
            httpHelper.setHeaders(buildHeaders(accessToken));
            return HttpSender.execute(httpHelper);
        }
    }

    /**
     * Sends the caller's payload as a PATCH to the schedule events path, with the standard
     * headers.
     */
    public static HttpHelper updateSchedule(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.setmoreUrl + "/schedule/v1/events");
        httpHelper.setPayload(payload);
        httpHelper.setRequestMethod(HttpMethod.PATCH);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts an "activity" item to feedUrl. attachmentLinks and mentionedUsers must not be null,
     * and either one is left out of the body when empty.
     */
    public static HttpHelper postActivity(Context context, JSONArray mentionedUsers, String content, ArrayList attachmentLinks) {
        SharedPreferences preferences = new PreferenceStore(context).getPreferences();
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            if (attachmentLinks.size() > 0) {
                json.put("attachmentLinks", new JSONArray(attachmentLinks));
            }
            json.put("type", "activity");
            if (mentionedUsers.length() > 0) {
                json.put("mentionedUsers", mentionedUsers);
            }
        } catch (JSONException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.feedUrl);
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", HalftoneHelpers.appendPreference(preferences, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        httpHelper.setContentType("application/json");
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(json.toString());
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e2) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
            return httpHelper;
        }
    }

    /**
     * Posts the caller's payload to accountDetailsUrl, "/", the account id and streamPath.
     */
    public static HttpHelper postCustomerAction(String accessToken, String accountId, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.accountDetailsUrl + "/" + accountId + ApiEndpoints.streamPath);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.POST);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Removes this device's registration by sending a DELETE that names the device id from
     * ChatUtils. The response is discarded and an IOException is only reported, so the caller
     * cannot tell whether it succeeded.
     */
    public static void unregisterDevice(Context context, String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        httpHelper.setURL(ApiEndpoints.syncDeviceUrl + "/" + ChatUtils.getDeviceId(context));
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        try {
            HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    public static HttpHelper createCustomer(String accountId, String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // No separator is inserted between accountByIdUrl and the account id here.
        httpHelper.setURL(ApiEndpoints.accountByIdUrl + accountId + "/customer");
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a DELETE to recentConvUrl, "/", the path segment, "/" and the item id. It has no
     * payload.
     */
    public static HttpHelper deleteItem(String accessToken, String pathSegment, String itemId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.recentConvUrl, "/", pathSegment, "/");
        httpHelper.setURL(sb.append(itemId).toString());
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.DELETE);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    /**
     * The token and account id are checked for null and blank in that order, then the id list must
     * be non-empty. A null list fails at size with a plain NullPointerException.
     */
    public static HttpHelper deleteMessages(String accessToken, String accountId, ArrayList messageIds) throws IOException, JSONException {
        if (accessToken == null) {
            throw new NullPointerException("Accesstoken id should not null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Acctoken id should not be empty");
        } else if (accountId == null) {
            throw new NullPointerException("Account id should not be null");
        } else if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        } else if (messageIds.size() <= 0) {
            throw new RuntimeException("Delete message id should not be size 0");
        } else {
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountUrl, "/", accountId, "/chat"));
            httpHelper.setRequestMethod(HttpMethod.DELETE);
            httpHelper.setHeaders(buildHeaders(accessToken));
            messageIds.toString();
            // The ids travel as a JSON array in the body of the DELETE request.
            httpHelper.setPayload(new JSONArray(messageIds).toString());
            return HttpSender.execute(httpHelper);
        }
    }

    /**
     * Posts to the chat message path and sends the text as {"msg": message}. A null message makes
     * org.json drop the key, so the body becomes "{}".
     */
    public static HttpHelper sendMessage(String accessToken, String accountId, String chatId, String chatPath, String message) throws IOException, JSONException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/chat/");
        httpHelper.setURL(EmoticonMapBuilder.buildPath(sb, chatPath, "/", chatId, "/message"));
        httpHelper.setRequestMethod(HttpMethod.POST);
        JSONObject json = new JSONObject();
        json.put("msg", message);
        httpHelper.setPayload(json.toString());
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper deleteScheduleEvent(String key, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // The key is placed in the query unencoded, next to the fixed "action=EVENT".
        httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.setmoreUrl, "/schedule/v1/events?key=", key, "&action=EVENT"));
        httpHelper.setRequestMethod(HttpMethod.DELETE);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts the caller's payload to setReminderUrl with the standard headers.
     */
    public static HttpHelper createItem(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.setReminderUrl);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends the caller's payload as a PUT to ".../stream/<streamId>" under the account.
     */
    public static HttpHelper updateStream(String payload, String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream/");
        httpHelper.setURL(sb.append(streamId).toString());
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setHeaders(buildHeaders(accessToken));
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper createScheduleEventAlt(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Uses the same "/schedule/v1/events" path as createScheduleEvent, but on
        // schedulingEngineUrl rather than that method's base URL.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.schedulingEngineUrl, "/schedule/v1/events", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Fetches the integration apps listed for the account. On IOException it returns the unsent
     * helper rather than throwing.
     */
    public static HttpHelper getIntegrationApps(String accessToken, String accountId) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountUrl, "/", accountId, "/apps/integration/me?type=aw+tools"));
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    public static HttpHelper createScheduleEvent(String payload, String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Posts the caller's payload to the schedule events path on the base used by
        // updateSchedule and deleteScheduleEvent.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.setmoreUrl, "/schedule/v1/events", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getCustomersByCursor(String accessToken, String accountId, String cursor) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountDetailsUrl, "/", accountId, "/customer");
        // A null cursor sends no query string at all. No limit is ever added, unlike
        // getCustomersSince.
        sb.append(cursor != null ? "?cursor=".concat(cursor) : "");
        httpHelper.setURL(sb.toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends a POST with an explicitly null payload to rtmSubscribeUrl joined with the room id. On
     * IOException it returns the helper it built.
     */
    public static HttpHelper postRoomAction(String accessToken, String roomId) {
        HttpHelper httpHelper = new HttpHelper();
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.rtmSubscribeUrl, roomId, httpHelper);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setPayload(null);
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setHeaders(hashMap);
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    public static HttpHelper fetchCustomersBatch(String accessToken, String accountId, String cursor, List customerIds) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // A null or empty accountId leaves the base URL as "". With a cursor, only
        // "?cursor=...&limit=30" is then set as the URL.
        String url = accountId == null || accountId.equals("") ? "" : EmoticonMapBuilder.buildPath(new StringBuilder(), ApiEndpoints.accountDetailsUrl, "/", accountId, "/customer/id/batch");
        if (cursor != null) {
            url = url + "?cursor=" + cursor + "&limit=30";
        }
        httpHelper.setURL(url);
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(buildHeaders(accessToken));
        // The id list is serialised as a JSON array body. fetchCustomerContact passes a
        // one-element list and a null cursor.
        httpHelper.setPayload(new JSONArray(customerIds).toString());
        return HttpSender.execute(httpHelper);
    }

    /**
     * Sends the caller's payload as a PUT to accountUrl, "/", the account id, "/customer/" and the
     * customer id.
     */
    public static HttpHelper updateCustomer(String accountId, String payload, String accessToken, String customerId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/customer/");
        httpHelper.setURL(sb.append(customerId).toString());
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Requests customerSearchPath, adding "?cursor=" and the cursor through joinParts only when
     * the cursor is non-null. The token comes from preferences.
     */
    public static HttpHelper getUsersPage(Context context, String cursor) throws IOException {
        String url = ApiEndpoints.customerSearchPath;
        if (cursor != null) {
            url = EditTextUtils.joinParts(url, "?cursor=", cursor);
        }
        HttpHelper httpHelper = new HttpHelper();
        String accessToken = new PreferenceStore(context).getPreferences().getString("fullAuth_accessToken", "");
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setURL(url);
        httpHelper.setHeaders(hashMap);
        httpHelper.setRequestMethod(HttpMethod.GET);
        return HttpSender.execute(httpHelper);
    }

    /**
     * The body always carries access_type and fileIds, and adds users and streams only when they
     * are non-empty. Both lists must not be null. The JSON content type is set through
     * setContentType, not the header map.
     */
    public static HttpHelper updateFileAccess(String accessToken, List fileIds, String accessType, ArrayList users, ArrayList streams) throws IOException, JSONException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.fileAccessUrl);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.PUT);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        httpHelper.setContentType("application/json");
        JSONObject json = new JSONObject();
        json.put("access_type", accessType);
        json.put("fileIds", new JSONArray(fileIds));
        if (users.size() > 0) {
            json.put("users", new JSONArray(users));
        }
        if (streams.size() > 0) {
            json.put("streams", new JSONArray(streams));
        }
        httpHelper.setPayload(json.toString());
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts the given JSON array to inviterUrl, using the token stored in preferences.
     */
    public static HttpHelper postBatch(Context context, JSONArray payload) throws IOException {
        String url = ApiEndpoints.inviterUrl;
        String accessToken = new PreferenceStore(context).getPreferences().getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = new HttpHelper();
        HashMap hashMap = new HashMap();
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        hashMap.put("Content-Type", "application/json");
        httpHelper.setURL(url);
        httpHelper.setPayload(payload.toString());
        httpHelper.setRequestMethod(HttpMethod.POST);
        httpHelper.setHeaders(hashMap);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper updateUserPassword(String accountId, String userId, String accessToken, String payload) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        // The parts are base URL, account id, "/user/" and user id, with no separator between the
        // base and the account id. "/pwd/update" is appended afterwards.
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountApiUrl, accountId, "/user/", userId);
        httpHelper.setURL(sb.append("/pwd/update").toString());
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setHeaders(buildHeaders(accessToken));
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    /**
     * Posts the caller's payload to accountV2Url, "/", the account id and conversationBatchPath.
     */
    public static HttpHelper postAccountAction(String accessToken, String accountId, String payload) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.accountV2Url + "/" + accountId + ApiEndpoints.conversationBatchPath);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.POST);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        httpHelper.setPayload(payload);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper updateOrDeleteReminder(String reminderId, String payload, String accessToken) throws Exception {
        HttpHelper httpHelper = new HttpHelper();
        // The reminder id is appended straight after reminderV2Url. A null payload fails at
        // isEmpty before any request is made.
        httpHelper.setURL(ApiEndpoints.reminderV2Url + reminderId);
        // an empty payload deletes the reminder, otherwise it is updated
        if (payload.isEmpty()) {
            httpHelper.setRequestMethod(HttpMethod.DELETE);
        } else {
            httpHelper.setRequestMethod(HttpMethod.PUT);
            httpHelper.setPayload(payload);
        }
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getMessagesBefore(String accessToken, String maxDate) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // Always asks for 50 notifications older than maxDate, which is appended unencoded.
        httpHelper.setURL(ApiEndpoints.notificationUrl + "?limit=50&maxDate=" + maxDate);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper updateNotification(String payload, String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        // Sends the payload as a PUT to prefUrl joined with "notification". An IOException is
        // reported and the unsent helper is returned.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.prefUrl, "notification", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.PUT);
        HashMap hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        EditTextUtils.putBearerAuth("Bearer ", accessToken, hashMap, "Authorization");
        httpHelper.setHeaders(hashMap);
        httpHelper.setPayload(payload);
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    public static HttpHelper getActivityFeed(FragmentActivity fragmentActivity, String min) throws IOException {
        String accessToken = new PreferenceStore(fragmentActivity).getPreferences().getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = new HttpHelper();
        // Adds "&min=" plus the value unless min is "" or "null" in any case, so offlineMessageUrl
        // is expected to carry a query already. A null min reaches concat and throws
        // NullPointerException.
        httpHelper.setURL(new StringBuilder().append(ApiEndpoints.offlineMessageUrl).append(!"".equals(min) && !"null".equalsIgnoreCase(min) ? "&min=".concat(min) : "").toString());
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper updateWithUser(String payload, String userId, String accessToken, boolean isSelf) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // With isSelf true the current user's URL is used as is. Otherwise "?userId=" plus the id
        // is appended, and a null userId then throws at concat.
        httpHelper.setURL(new StringBuilder().append(ApiEndpoints.currentUserUrl).append(isSelf ? "" : "?userId=".concat(userId)).toString());
        httpHelper.setRequestMethod(HttpMethod.PUT);
        httpHelper.setPayload(payload);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * Issues a GET to rtmInitUrl. An IOException is reported and the unsent helper is returned.
     */
    public static HttpHelper getAccountsList(String accessToken) {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.rtmInitUrl);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        httpHelper.setHeaders(headers);
        try {
            return HttpSender.execute(httpHelper);
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return httpHelper;
        }
    }

    /**
     * The caller supplies the full upload URL, and only the Authorization header is set.
     * HttpSender.uploadFile receives the helper together with the Uri, file metadata and progress
     * setter, and the same helper object is returned afterwards.
     */
    public static HttpHelper uploadFile(Context context, String url, Uri uri, FileMetaJDO fileMeta, UploadProgressSetter uploadProgressSetter) throws Exception {
        HttpHelper helper = new HttpHelper();
        SharedPreferences preferences = new PreferenceStore(context).getPreferences();
        helper.setURL(url);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(null);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", HalftoneHelpers.appendPreference(preferences, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        helper.setHeaders(headers);
        HttpSender.uploadFile(context, uri, helper, fileMeta, uploadProgressSetter);
        return helper;
    }

    /**
     * Rejects a null or blank token before any request is built, then sends a GET to
     * recentConvsBeginUrl.
     */
    public static HttpHelper getProfile(String accessToken) throws IOException {
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        } else {
            String url = ApiEndpoints.recentConvsBeginUrl;
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(url);
            httpHelper.setRequestMethod(HttpMethod.GET);
            httpHelper.setHeaders(buildHeaders(accessToken));
            return HttpSender.execute(httpHelper);
        }
    }

    public static HttpHelper getImageFiles(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        // The query "?fileType=image" is fixed. The header map holds only Authorization, with no
        // Content-Type.
        ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.recentFilesUrl, "?fileType=image", httpHelper);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }

    public static HttpHelper getAccountMessages(String accessToken, String accountId, int status, String messageContext, String contextId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.reminderUrl, "account/", accountId, "?status=");
        // The int status is turned into query text by AppUtils.uploadStatusName. Context and
        // contextId are appended unencoded, and fetchAsc=false is always sent.
        httpHelper.setURL(sb.append(AppUtils.uploadStatusName(status)).append("&context=").append(messageContext).append("&contextId=").append(contextId).append("&fetchAsc=false").toString());
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * The reminder id is checked before the token, each for null and then for blank, and each
     * failure throws with its own message.
     */
    public static HttpHelper getReminder(String reminderId, String accessToken) throws IOException, RuntimeException {
        if (reminderId == null) {
            throw new NullPointerException("Reminder id should not null");
        } else if (reminderId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Reminder id should not empty");
        } else if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        } else {
            HttpHelper httpHelper = new HttpHelper();
            ColorIntentHelpers.setUrlFromParts(new StringBuilder(), ApiEndpoints.reminderUrl, reminderId, httpHelper);
            httpHelper.setRequestMethod(HttpMethod.GET);
            httpHelper.setHeaders(buildHeaders(accessToken));
            return HttpSender.execute(httpHelper);
        }
    }

    public static HttpHelper getStreamAdmins(String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        StringBuilder sb = new StringBuilder();
        HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/stream/");
        // Asks only for members holding the admin or owner role in the given stream.
        ColorIntentHelpers.setUrlFromParts(sb, streamId, "/user/role?types=admin,owner", httpHelper);
        httpHelper.setRequestMethod(HttpMethod.GET);
        httpHelper.setHeaders(buildHeaders(accessToken));
        return HttpSender.execute(httpHelper);
    }

    /**
     * startTime and endTime are unboxed for the comparisons, so a null Long throws
     * NullPointerException. A value of 0 or less leaves that parameter out.
     */
    public static HttpHelper getTeleportMessages(String accessToken, String accountId, String roomId, Long startTime, Long endTime, String limit) throws RuntimeException, IOException {
        if (accessToken == null) {
            throw new NullPointerException("AccessToken should not be null");
        } else if (accessToken.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("AccessToken should not be empty");
        } else if (accountId == null) {
            throw new NullPointerException("Account Id should not null");
        } else if (accountId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Account id should not be empty");
        } else if (roomId == null) {
            throw new NullPointerException("Room id should not be null");
        } else if (roomId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Rooom id should not empty");
        } else {
            StringBuilder sb = new StringBuilder();
            HalftoneHelpers.appendFour(sb, ApiEndpoints.accountUrl, "/", accountId, "/conversation/message/teleport/room/");
            String url = sb.append(roomId).toString();
            if (startTime > 0L) {
                url = url + "?startTime=" + startTime;
            }
            if (endTime > 0L) {
                // The first query parameter takes "?" and the ones after it take "&". For example,
                // startTime 0, endTime 500 and limit "20" give
                // ".../room/<id>?endTime=500&limit=20&fetchAsc=true".
                url = AppUtils.newStringBuilder(url).append((url.contains("?") ? new StringBuilder("&endTime=") : new StringBuilder("?endTime=")).append(endTime).toString()).toString();
            }
            if (url.contains("?")) {
                url = EditTextUtils.joinParts(url, "&limit=", limit);
            } else {
                url = EditTextUtils.joinParts(url, "?limit=", limit);
            }
            String fullUrl = url.contains("?") ? url.concat("&fetchAsc=true") : url.concat("?fetchAsc=true");
            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(fullUrl);
            httpHelper.setHeaders(buildHeaders(accessToken));
            httpHelper.setRequestMethod(HttpMethod.GET);
            return HttpSender.execute(httpHelper);
        }
    }

    /**
     * Issues a GET to the bare accountUrl with only the Authorization header and no Content-Type.
     */
    public static HttpHelper getAccount(String accessToken) throws IOException {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setURL(ApiEndpoints.accountUrl);
        HashMap headers = HalftoneHelpers.setRequestMethodAndCreateMap(httpHelper, HttpMethod.GET);
        EditTextUtils.putBearerAuth("Bearer ", accessToken, headers, "Authorization");
        httpHelper.setHeaders(headers);
        return HttpSender.execute(httpHelper);
    }
}
