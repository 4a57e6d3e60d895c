package chat.support.api;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.api.constant.ApiEndpoints;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.http.HttpSender;

/**
 * Calls of the support chat API (ApiEndpoints.chatSupportUrl) for a visitor of a project (brand):
 * create the visitor contact, its last message, its unread count and a page of recent messages.
 * Each call blocks; run it off the main thread.
 */
public final class ChatApi {

    public ChatApi() {
    }

    /** Creates the visitor from the user JSON; the answer's data.key is the visitor id. */
    public ChatApiResponse createContact(String userJson) throws IOException {
        return execute(ApiEndpoints.chatSupportUrl + "visitor", HttpMethod.POST, userJson);
    }

    /** The visitor's last message. */
    public ChatApiResponse getLastMessage(String visitorId, String projectId) throws IOException {
        return execute(visitorUrl(visitorId, "message/last", projectId), HttpMethod.GET, null);
    }

    /** The number of messages the visitor has not read (data.unreadCount). */
    public ChatApiResponse getUnreadCount(String visitorId, String projectId) throws IOException {
        return execute(visitorUrl(visitorId, "message/unread/count", projectId), HttpMethod.GET, null);
    }

    /**
     * The staff, conversations and messages of the visitor (data.staffs, data.conversations,
     * data.messages); a load-more asks for the messages before the timestamp.
     */
    public ChatApiResponse fetchRecentMessages(long timestamp, String visitorId, String projectId, boolean isLoadMore) throws IOException {
        String url = visitorUrl(visitorId, "message", projectId);
        if (isLoadMore) {
            url = url + "&before=" + timestamp;
        }
        return execute(url, HttpMethod.GET, null);
    }

    /** Subscribes the visitor's socket (the connection payload: visitorId, projectId, socketId). */
    public static ChatApiResponse send(String connectionPayload) throws IOException {
        return execute(ApiEndpoints.chatSupportUrl + "visitor/subscribe", HttpMethod.POST, connectionPayload);
    }

    private static String visitorUrl(String visitorId, String path, String projectId) {
        return ApiEndpoints.chatSupportUrl + "visitor/" + encode(visitorId) + "/" + path + "?projectId=" + encode(projectId);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static ChatApiResponse execute(String url, HttpMethod method, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(url);
        helper.setRequestMethod(method);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        if (payload != null) {
            helper.setPayload(payload);
        }
        HttpHelper response = HttpSender.execute(helper);
        return new ChatApiResponse(response.getResponseStatusCode(), response.getResponseData());
    }
}
