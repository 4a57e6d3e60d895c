/*
 * Keeps one process-wide WebSocket connection for the support chat and turns its traffic into
 * local broadcasts and preference updates. connect opens a SocketConnection, whose callbacks set
 * the connected flag and pass each frame to handleSocketMessage. A server-connect frame stores the
 * socket id, then sends the connection payload and subscribes on the IO scope; chat frames go to
 * handleChatMessage, which dispatches on the inner type. sendMessage records the last outgoing
 * text under unsend_message until a server-ack frame removes it.
 */
package chat.websocket

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import chat.support.util.ChatConfig
import chat.log.ChatLogger
import chat.support.model.ChatMessage
import chat.support.prefs.MessagePayloadBuilder
import chat.support.prefs.ChatPreferences
import com.nordevio.chat_support_sdk.database.ChatDatabase
import java.net.URI
import java.net.URISyntaxException
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChatSocketClient(private val context: Context) {

    companion object {
        private var instance: ChatSocketClient? = null

        /**
         * Synchronized so that concurrent first calls create a single client; later calls return
         * that client and ignore the context they pass.
         */
        @Synchronized
        fun getInstance(context: Context): ChatSocketClient {
            if (instance == null) {
                instance = ChatSocketClient(context)
            }
            return instance as ChatSocketClient
        }
    }

    lateinit var socket: SocketConnection
    internal val preferences: SharedPreferences
    /**
     * Changed only through setConnected, from the socket callbacks: true on open, false on close
     * or error.
     */
    private var connected = false
    internal val tag: String = "ChatWebSocketClient"
    /**
     * Assigned in connect before the socket is built, so handleSocketMessage can read it for
     * frames from that socket.
     */
    private lateinit var lastSocketId: String
    /**
     * Runs the post-connect handshake work on the IO dispatcher, away from the socket's receive
     * thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    internal val storage: ChatPreferences = ChatPreferences(context)


    private val chatTag: String
        get() = "Chat Support SDK : $tag"

    init {
        preferences = storage.loadPreferences()
    }

    /**
     * Resends every message the database reports as pending, each rebuilt as a chat payload, so
     * sendMessage also echoes each one to the UI; this runs when staff joins a conversation.
     */
    fun sendPendingMessages() {
        val chatMessageDAOList =
            ChatDatabase.getDatabase(context).messageDao().getPendingMessages() as ArrayList<ChatMessage?>
        if (chatMessageDAOList.size > 0) {
            val size = chatMessageDAOList.size.toString()
            Log.d("Chat Support SDK : " + "PendingMessage", "$size Pending messages")

            for (chatMessageDAO in chatMessageDAOList) {
                Log.d("Chat Support SDK : " + "PendingMessage", chatMessageDAO?.message!!)

                sendMessage(MessagePayloadBuilder(context).buildMessagePayload("", true, chatMessageDAO), true)
            }
        } else {
            Log.d("Chat Support SDK : " + "PendingMessage", "No pending messages")
        }
    }

    fun connect() {
        // connected turns true only in onOpen. A call made before the handshake completes still
        // builds a new socket, after closing the earlier one.
        if (!connected)
            try {
                // An empty stored id means no earlier socket id was saved, so the plain URL is
                // used.
                lastSocketId = preferences.getString("last_socket_id", "")!!

                // A reconnect names the stored last socket id after the URL.
                val socketURL =
                    if (lastSocketId == "") URI(ChatConfig.getSocketUrl())
                    else URI(ChatConfig.getSocketUrl() + "?lastSocketId=" + lastSocketId)

                Log.d(chatTag, "Socket URL $socketURL")

                // Closes any earlier socket so that only the newest connection is held in this
                // field.
                if (this::socket.isInitialized) socket.close()
                socket = SocketConnection(this, socketURL)

                socket.setSocketFactory(ChatSocketFactory())

                // This connect returns at once; the handshake finishes later and is reported
                // through onOpen or onError.
                socket.connect()

            } catch (e: URISyntaxException) {
                e.printStackTrace()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
    }

    fun disconnect() {

        // Skipped when no socket exists or it is not open; connected turns false only in the
        // socket's onClose or onError callback.
        if (this::socket.isInitialized && connected) {
            try {
                socket.close()
                Log.i(chatTag, "On disconnect")

            } catch (e: WebsocketNotConnectedException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatches on data.type; a missing data object or type throws JSONException to the caller,
     * and handleSocketMessage catches it. Types not listed are ignored.
     */
    fun handleChatMessage(chatJson: JSONObject) {
        val jsonData: JSONObject
        val intent: Intent
        val chatType: String
        jsonData = chatJson.getJSONObject("data")
        chatType = jsonData.getString("type")

        ChatLogger.verbose(tag, "Chat Type $chatType")
        ChatLogger.verbose("handleChatType", chatJson.toString())

        when (chatType) {
            "CHAT" -> {
                intent = Intent()
                intent.putExtra("chat_message", chatJson.toString())
                intent.setAction("agent_message")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "CHAT_READ" -> {
                ChatLogger.verbose(tag, "--------------    CHAT_READ --------------- ")
                intent = Intent()
                intent.putExtra("chat_message", chatJson.toString())
                intent.action = "handle_chat_read"
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "AGENT_ASSIGNED" -> {
                ChatLogger.verbose(tag, "--------------    AGENT_ASSIGNED --------------- ")

                // Only the inner data object is sent with the STAFF_JOINED_CONVERSATION broadcast.
                val systemMessageJson = chatJson.getJSONObject("data").toString()
                intent = Intent()
                intent.putExtra("system_message", systemMessageJson)
                intent.action = "STAFF_JOINED_CONVERSATION"
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

            }
            "OVERFLOW_CHAT_CLOSED" ->
                ChatLogger.verbose(tag, "--------------    OVERFLOW_CHAT_CLOSED --------------- ")
            "TYPING_START" -> {
                ChatLogger.verbose(tag, "--------------    TYPING_START --------------- ")
                intent = Intent()
                intent.putExtra("chat_typing", true)
                intent.setAction("handle_typing")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "TYPING_STOP" -> {
                ChatLogger.verbose(tag, "--------------    TYPING_STOP --------------- ")
                intent = Intent()
                intent.putExtra("chat_typing", false)
                intent.setAction("handle_typing")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
            "CONVERSATION_CLOSED" -> {
                ChatLogger.verbose(tag, "--------------    CONVERSATION_CLOSED --------------- ")
                broadcastConversationClosed(chatJson.getJSONObject("data").toString())
            }
            "OVERFLOW_CHAT_CLOSED_ON_AVAILABLE" -> {
                ChatLogger.verbose(tag, "--------------    OVERFLOW_CHAT_CLOSED_ON_AVAILABLE --------------- ")
                broadcastConversationClosed(chatJson.getJSONObject("data").toString())
            }
            "STAFF_JOINED_CONVERSATION" -> {
                ChatLogger.verbose(tag, "--------------    STAFF_JOINED_CONVERSATION --------------- ")
                sendPendingMessages()
            }
            "ROUTING_CHAT_RESPONSE" -> {
                ChatLogger.verbose(
                    tag,
                    "ROUTING_CHAT_RESPONSE : $chatJson"
                )
                // This is the reverse of what broadcastConversationClosed sets. The flags are
                // written before the channel name and interaction id are read, so a missing field
                // throws after the flags have already changed.
                storage.putValue(false, "isFirstMessage")
                storage.putValue(true, "is_second_message")

                val agentChannel = chatJson.getJSONObject("data").getString("channelName")

                val agentInteractionId = chatJson.getJSONObject("data").getString(
                    "interactionId"
                )

                storage.putValue(agentChannel, "agentChannelName")
                storage.putValue(agentInteractionId, "interactionId")
            }
        }
    }

    /**
     * Sets isFirstMessage true and is_second_message false, the same state an empty first history
     * load sets, then broadcasts the data object under CONVERSATION_CLOSED.
     */
    private fun broadcastConversationClosed(message: String) {
        storage.putValue(true, "isFirstMessage")
        storage.putValue(false, "is_second_message")

        val systemMessageJson = message
        val intent = Intent()
        intent.putExtra("system_message", systemMessageJson)
        intent.action = "CONVERSATION_CLOSED"
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Parses each incoming frame; malformed JSON or a missing type is logged and dropped.
     * Unmatched types, and routing-interaction-ended, do nothing.
     */
    fun handleSocketMessage(pMessage: String) {
        try {
            val socketResponseJSON = JSONObject(pMessage)

            val messageType = socketResponseJSON.getString("type")

            Log.i(chatTag, "Socket Message Type : $messageType")

            when (messageType) {
                "server-connect" -> {
                    val messageData = socketResponseJSON.getJSONObject("data")
                    val socketId = messageData.getString("socketId")

                    Log.i(chatTag, "Socket ID : $socketId")

                    // socket_id always holds the newest id, but last_socket_id is written only
                    // when none was stored. For example, a first connection that gets A stores A
                    // in both keys. A reconnect then sends lastSocketId=A, and if it gets B,
                    // socket_id becomes B while last_socket_id stays A.
                    storage.putValue(socketId, "socket_id")

                    if (lastSocketId == "")
                        storage.putValue(socketId, "last_socket_id")

                    // The payload send and the subscription run one after the other in this
                    // coroutine.
                    scope.launch {
                        sendMessage(buildConnectionPayload(socketId), false)
                        SubscribeTaskCoroutine(this@ChatSocketClient, socketId).subscribe()
                    }
                }
                "server-ack" -> {
                    Log.i(chatTag, "-------------- SERVER_ACK --------------- ")
                    // commit writes synchronously and clears the single stored unsent text,
                    // whichever message that was.
                    storage.preferences.edit().remove("unsend_message").commit()
                }
                "chat" ->
                    handleChatMessage(socketResponseJSON)
                "routing-interaction-ended" -> {

                }
            }

        } catch (ex: JSONException) {
            ex.printStackTrace()
        }


    }

    fun sendMessage(messageText: String, isChat: Boolean) {
        // Blank or whitespace-only text is dropped before anything is stored.
        if (messageText.trim() == "") {
            return
        }

        // reading the lateinit socket fails when no connection was ever started
        if (!this::socket.isInitialized) {
            return
        }

        Log.i(chatTag, "The sending Message is : $messageText")

        try {
            // Each send overwrites unsend_message, so only the latest text is held until a
            // server-ack removes it; the connection payload is stored there too.
            storage.putValue(messageText, "unsend_message")

            // Only chat messages are echoed to the UI (stored pending), before the send, so one
            // that a closed socket refuses is kept. The connection payload is sent with isChat
            // false.
            if (isChat) {
                val intent = Intent()
                intent.putExtra("chat_message", messageText)
                intent.action = "visitor_message"
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

            socket.send(messageText)
        } catch (e: WebsocketNotConnectedException) {
            e.printStackTrace()
        } catch (ex: Exception) {
            // Send failures are only logged; the text stays in unsend_message.
            Log.e(chatTag, "Socket send failed", ex)
        }

    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    /**
     * Builds the JSON sent right after server-connect: the visitor and project ids, the new socket
     * id, an empty agentIds list and isAgentIdChannel set to false. A missing visitor_id becomes
     * an empty string, and on a JSONException the fields already set are returned.
     */
    fun buildConnectionPayload(pSocketId: String): String {
        val jsonObjectData = JSONObject()
        try {
            jsonObjectData.put("visitorId", preferences.getString("visitor_id", ""))
            jsonObjectData.put(
                "projectId",
                ChatConfig.getProjectId(context)
            )
            jsonObjectData.put("socketId", pSocketId)
            jsonObjectData.put("agentIds", JSONArray())
            jsonObjectData.put("isAgentIdChannel", false)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObjectData.toString()
    }
}
