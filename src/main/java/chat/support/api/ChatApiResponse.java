package chat.support.api;

/** Status code and body of a support chat API call. */
public final class ChatApiResponse {
    private final int statusCode;
    private final String responseContent;

    public ChatApiResponse(int statusCode, String responseContent) {
        this.statusCode = statusCode;
        this.responseContent = responseContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseContent() {
        return responseContent;
    }
}
