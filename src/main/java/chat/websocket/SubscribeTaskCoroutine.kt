package chat.websocket

import android.util.Log
import chat.support.api.ChatApiResponse
import chat.support.api.ChatApi

/**
 * Body of the client's subscribe task.
 *
 * - Reads `visitor_id` from preferences.
 * - If it equals "", does nothing (no call is made to server).
 * - On HTTP 200, saves [socketId] as `last_socket_id` in storage.
 * - Errors are printed but not rethrown.
 */
internal class SubscribeTaskCoroutine(
    private val client: ChatSocketClient,
    private val socketId: String
) {

    fun subscribe() {
        val visitorId = client.preferences.getString("visitor_id", "")
        // Without a stored visitor id, no request is sent and last_socket_id keeps its old value.
        if (visitorId.equals("", ignoreCase = false)) return

        try {
            ChatApi()
            val response: ChatApiResponse? = ChatApi.send(client.buildConnectionPayload(socketId))
            response?.let {
                Log.i("${"Chat Support SDK : "}${"subscribeTask"}", it.statusCode.toString())
                Log.i("${"Chat Support SDK : "}${"subscribeTask"}", it.responseContent)
            }

            // A null response or any status other than 200 leaves the stored socket id unchanged.
            if (response?.statusCode == 200) {
                client.storage.putValue(socketId, "last_socket_id")
            }
        } catch (e: Exception) {
            // Failures in sending or saving stop here, so the caller never sees them.
            e.printStackTrace()
        }
    }
}
