/*
 * Adapts the Java-WebSocket client callbacks to ChatSocketClient. Open marks the client connected,
 * and close or error marks it disconnected. Each text frame is handed to handleSocketMessage on
 * the library's receive thread.
 */
package chat.websocket

import android.util.Log
import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class SocketConnection internal constructor(
    private val chatWebSocketClient: ChatSocketClient,
    uri: URI
) : WebSocketClient(uri) {
    override fun onOpen(handshake: ServerHandshake?) {
        Log.i("Chat Support SDK : " + chatWebSocketClient.tag, "Socket is Connected: $handshake")
        chatWebSocketClient.setConnected(true)
    }

    override fun onMessage(message: String?) {
        Log.i("Chat Support SDK : " + chatWebSocketClient.tag, "On Message : $message")

        // JSON parse errors in the frame are caught inside handleSocketMessage.
        chatWebSocketClient.handleSocketMessage(message!!);
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.i("Chat Support SDK : " + chatWebSocketClient.tag, "On Close")

        chatWebSocketClient.setConnected(false)
    }

    override fun onError(inEx: java.lang.Exception?) {
        Log.i("Chat Support SDK : " + chatWebSocketClient.tag, "On Error $inEx")

        chatWebSocketClient.setConnected(false)
    }


}
