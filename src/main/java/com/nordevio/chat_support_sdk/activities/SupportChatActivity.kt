/*
 * The screen opens the shared chat socket in onCreate and disconnects it in onDestroy. While it is
 * shown, is_chat_activity_open in the chat preferences is true. The list is redrawn only in the
 * repository's LiveData observer, which also keeps the latest rows in messages for the refresh,
 * read-receipt and placeholder code. Socket events arrive as local broadcasts, and each one
 * carries its JSON as a string extra. Outgoing text, typing state and read receipts are each built
 * by MessagePayloadBuilder and sent through socketClient.sendMessage.
 */
package com.nordevio.chat_support_sdk.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.media.NetworkUtils
import app.util2.CallDialogs
import chat.presenter.SupportChatPresenter
import chat.support.db.ChatViewModel
import chat.support.model.ChatMessage
import chat.support.prefs.AgentMessageHandler
import chat.support.prefs.ChatPreferences
import chat.support.prefs.MessagePayloadBuilder
import chat.support.ui.MessageAdapter
import chat.websocket.ChatSocketClient
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * The support chat (started by ChatSession.startChat with the user, brand name and brand image in
 * the chat preferences). It keeps the chat socket (ChatSocketClient) open while shown, lists the
 * stored rows (ChatViewModel, MessageAdapter), loads the history (SupportChatPresenter and
 * FetchRecentMessagesJob; pull down for older messages) and handles the socket's broadcasts:
 * agent messages, read receipts, agent assigned / conversation closed (HandleSystemMessageCoroutine),
 * typing (HandleTypingResponseCoroutine) and the visitor's own messages (stored pending until the
 * agent side acknowledges them).
 */
class SupportChatActivity : AppCompatActivity() {

    val activityName = "SupportChatActivity"
    lateinit var supportPreferenceHelper: ChatPreferences
    lateinit var preferences: SharedPreferences
    lateinit var mChatViewModel: ChatViewModel
    lateinit var typingLayout: View
    lateinit var typingUserIv: ImageView
    lateinit var typingAnimationView: ImageView

    private lateinit var presenter: SupportChatPresenter
    private lateinit var socketClient: ChatSocketClient
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var messageList: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var messageInput: EditText
    private lateinit var agentText: TextView
    private lateinit var loadingView: View
    /**
     * Memo for findCachedViewById. The first lookup of an id stores the view, and later lookups
     * return it without searching the view tree again.
     */
    private val cachedViews = HashMap<Int, View>()
    /**
     * The rows from the latest observer emission, and empty until the first one arrives. The
     * refresh handler treats index 0 as the oldest row.
     */
    private var messages: List<ChatMessage> = emptyList()
    /**
     * The agent's name used in the placeholder. It starts from the stored agentName, is set when
     * an agent joins and is emptied when the conversation closes.
     */
    private var agentName = ""
    /**
     * The last typing state actually sent. sendTyping skips repeats, so typing "a" and then "ab"
     * sends true only once.
     */
    private var typingSent = false

    fun findCachedViewById(id: Int): View {
        return cachedViews.getOrPut(id) { findViewById(id) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_chat)
        supportPreferenceHelper = ChatPreferences(this)
        preferences = supportPreferenceHelper.loadPreferences()
        mChatViewModel = ViewModelProvider(this).get(ChatViewModel::class.java)
        presenter = SupportChatPresenter(this)
        // The application context is passed rather than the activity.
        socketClient = ChatSocketClient.getInstance(applicationContext)

        typingLayout = findViewById(R.id.typing_layout)
        typingUserIv = findViewById(R.id.typing_user_iv)
        typingAnimationView = findViewById(R.id.typing_animation_iv)
        messageList = findViewById(R.id.support_chat_list)
        swipeRefresh = findViewById(R.id.chat_swipe_refresh_layout)
        messageInput = findViewById(R.id.message_edt)
        agentText = findViewById(R.id.support_chat_agent)
        loadingView = findViewById(R.id.support_chat_loading)

        // A missing stored value shows as an empty brand name rather than failing.
        findViewById<TextView>(R.id.support_chat_brand_name).text = preferences.getString("brand_name", "")
        Glide.with(this).load(preferences.getString("brand_image_url", ""))
            .circleCrop().placeholder(R.drawable.ic_place_holder)
            .into(findViewById<ImageView>(R.id.support_chat_brand_image))
        findViewById<View>(R.id.support_chat_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.support_chat_send).setOnClickListener { sendMessage() }

        val layoutManager = LinearLayoutManager(this)
        // Stacking from the end keeps a short conversation at the bottom of the list, next to the
        // input, the way chats are read.
        layoutManager.stackFromEnd = true
        messageList.layoutManager = layoutManager
        messageAdapter = MessageAdapter(this)
        messageList.adapter = messageAdapter

        agentName = preferences.getString("agentName", "") ?: ""
        // Observed with this activity's lifecycle, so LiveData stops delivering after destroy.
        // Each emission replaces messages, redraws the adapter, jumps to the newest row and
        // refreshes the placeholder with whether the list is empty.
        mChatViewModel.repository.messages.observe(this) { list ->
            messages = list
            messageAdapter.setMessages(list)
            // An empty list has no last position, so the scroll is skipped.
            if (list.isNotEmpty()) messageList.scrollToPosition(list.size - 1)
            UpdatePlaceHolderCoroutine(this, list.isEmpty(), agentName).run()
        }

        messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, including the clear() in sendMessage. Non-empty text
                // counts as typing, and sendTyping drops repeated states.
                sendTyping(!s.isNullOrEmpty())
            }
        })
        swipeRefresh.setOnRefreshListener {
            // The first row's timestamp is the bound for older history. With no rows the current
            // time is used instead. The second argument is true here and false for the first load
            // in onCreate.
            val oldest = if (messages.isEmpty()) System.currentTimeMillis() else messages[0].timestamp
            lifecycleScope.launch { presenter.loadRecentMessages(this, true, oldest) }
        }

        val filter = IntentFilter()
        filter.addAction("agent_message")
        filter.addAction("handle_chat_read")
        filter.addAction("STAFF_JOINED_CONVERSATION")
        filter.addAction("CONVERSATION_CLOSED")
        filter.addAction("handle_typing")
        filter.addAction("visitor_message")
        // The receiver is registered before connect() below, so broadcasts from the socket as it
        // connects already have a handler.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, filter)

        // The flag is set back to false in onDestroy.
        supportPreferenceHelper.putValue(true, "is_chat_activity_open")
        socketClient.connect()
        // Runs on Dispatchers.IO, off the main thread. Any rows it produces reach the screen
        // through the observer above.
        lifecycleScope.launch(Dispatchers.IO) { mChatViewModel.repository.loadMessages() }
        // The first history load. It runs in lifecycleScope, so it is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch { presenter.loadRecentMessages(this, false, 0L) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in onCreate. After it, no broadcast handler touches
        // this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver)
        supportPreferenceHelper.putValue(false, "is_chat_activity_open")
        socketClient.disconnect()
    }

    /**
     * Created with the activity, before onCreate registers it. A missing extra makes the `?:
     * return` leave onReceive with nothing done. Malformed JSON, or a required key missing in the
     * handlers, throws JSONException, which is caught below.
     */
    private val chatReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                when (intent.action) {
                    "agent_message" -> onAgentMessage(JSONObject(intent.getStringExtra("chat_message") ?: return))
                    "handle_chat_read" -> onChatRead(JSONObject(intent.getStringExtra("chat_message") ?: return))
                    "STAFF_JOINED_CONVERSATION" ->
                        HandleSystemMessageCoroutine(this@SupportChatActivity, true, JSONObject(intent.getStringExtra("system_message") ?: return)).run()
                    "CONVERSATION_CLOSED" -> {
                        // The closed event first runs the system-message handling with false. Then
                        // endConversation hides the agent line and the typing row.
                        HandleSystemMessageCoroutine(this@SupportChatActivity, false, JSONObject(intent.getStringExtra("system_message") ?: return)).run()
                        endConversation("", true)
                    }
                    "handle_typing" -> HandleTypingResponseCoroutine(this@SupportChatActivity, intent.getBooleanExtra("chat_typing", false)).run()
                    "visitor_message" -> onVisitorMessage(JSONObject(intent.getStringExtra("chat_message") ?: return))
                }
            } catch (e: JSONException) {
                // The broadcast is dropped after the trace is printed.
                e.printStackTrace()
            }
        }
    }

    /** A message from the agent: stored with the agent, then marked read on the agent side. */
    private fun onAgentMessage(chatJson: JSONObject) {
        // data is required: without it getJSONObject throws and the receiver drops the event.
        val data = chatJson.getJSONObject("data")
        // The agent is taken from agentDetails, then from agent, and only when both are absent is
        // it rebuilt from the stored preferences.
        val agentJson = data.optJSONObject("agentDetails") ?: data.optJSONObject("agent") ?: storedAgentJson()
        AgentMessageHandler(this).handleAgentMessage(data, agentJson, mChatViewModel)
        // An agent message ends the agent's typing indicator.
        HandleTypingResponseCoroutine(this, false).run()
        // The read receipt needs only the two ids, so a bare ChatMessage carries them. If either
        // id is missing, getString throws after the message was already handled, and no receipt is
        // sent.
        val message = ChatMessage()
        message.messageId = data.getString("messageId")
        message.conversationId = data.getString("conversationId")
        socketClient.sendMessage(MessagePayloadBuilder(this).buildReadReceiptPayload(message), false)
    }

    /**
     * Rebuilds the agent from preferences, mapping agentEmail to agentLogin and agentPhotoURL to
     * photoUrl. Missing values become empty strings.
     */
    private fun storedAgentJson(): JSONObject {
        val agent = JSONObject()
        agent.put("firstName", preferences.getString("agentFirstName", ""))
        agent.put("lastName", preferences.getString("agentLastName", ""))
        agent.put("userId", preferences.getString("agentUserId", ""))
        agent.put("name", preferences.getString("agentName", ""))
        agent.put("photoUrl", preferences.getString("agentPhotoURL", ""))
        agent.put("agentLogin", preferences.getString("agentEmail", ""))
        agent.put("aliasName", preferences.getString("agentAliasName", ""))
        return agent
    }

    /** The agent read the visitor's message: its row shows the read tick. */
    private fun onChatRead(chatJson: JSONObject) {
        // A receipt without messageId gives an empty id, which the loop below compares like any
        // other.
        val messageId = chatJson.getJSONObject("data").optString("messageId", "")
        // Linear scan of the cached rows that stops at the first match. A receipt for a row not
        // yet in messages changes nothing.
        for (message in messages) {
            if (message.messageId == messageId) {
                // The row object from the cached list is changed in place before it is passed to
                // insertChatMessages.
                message.status = "CHAT_READ"
                mChatViewModel.insertChatMessages(message)
                return
            }
        }
    }

    /** The visitor's own message as sent on the socket: stored pending. */
    private fun onVisitorMessage(payload: JSONObject) {
        // An event without a data object stores nothing.
        val data = payload.optJSONObject("data") ?: return
        AgentMessageHandler(this).handlePendingMessage(data, mChatViewModel)
    }

    private fun sendMessage() {
        // Whitespace-only input sends nothing and leaves the field as it is.
        val text = messageInput.text.toString().trim()
        if (text.isEmpty()) return
        // Offline the socket drops the message unseen (send fails, nothing is stored): say so and
        // keep the text for another try.
        if (!NetworkUtils.isNetworkConnected(this)) {
            CallDialogs.showToast(this, "There is no internet connection")
            return
        }
        socketClient.sendMessage(MessagePayloadBuilder(this).buildMessagePayload(text, false, null), true)
        messageInput.text.clear()
        // clear() above already fired afterTextChanged, which sent false if true had been sent.
        // This call then finds typingSent already false and sends nothing.
        sendTyping(false)
    }

    /** Typing start/stop goes to the agent once a conversation has an agent channel. */
    private fun sendTyping(typing: Boolean) {
        // Nothing is sent, and typingSent is not changed, while agentChannelName is empty. So
        // typing before an agent joins is not recorded, and the next edit after joining sends it.
        if (typing == typingSent || preferences.getString("agentChannelName", "").isNullOrEmpty()) return
        typingSent = typing
        socketClient.sendMessage(MessagePayloadBuilder(this).buildTypingPayload(typing), false)
    }

    /**
     * Agent assigned (closed = false): the agent's name shows under the brand and in the hint.
     * Conversation closed (closed = true): the agent line goes and the next message starts a new
     * conversation.
     */
    fun endConversation(name: String, closed: Boolean) {
        if (closed) {
            agentName = ""
            agentText.visibility = View.GONE
            typingLayout.visibility = View.GONE
        } else {
            agentName = name
            agentText.text = "You are chatting with $name"
            agentText.visibility = View.VISIBLE
        }
        // The placeholder is refreshed with the new agentName, which is empty after a close.
        UpdatePlaceHolderCoroutine(this, messages.isEmpty(), agentName).run()
        Log.i("Chat Support SDK : $activityName", "endConversation closed=$closed")
    }

    // ---- called by FetchRecentMessagesJob (through SupportChatPresenter.view()) ----

    fun showLoading() {
        // runOnUiThread runs at once on the main thread and posts from any other, so the fetch job
        // may call these from any thread.
        runOnUiThread { loadingView.visibility = View.VISIBLE }
    }

    fun hideLoading() {
        runOnUiThread {
            loadingView.visibility = View.GONE
            // Also stops the pull-down spinner, in case this load came from a refresh.
            swipeRefresh.isRefreshing = false
        }
    }

    fun hideLoadMoreProgress() {
        // Stops only the spinner and leaves loadingView as it is.
        runOnUiThread { swipeRefresh.isRefreshing = false }
    }

    /** No messages yet: the welcome text and the plain hint. */
    fun showWelcomeMessage(recipient: String, isChatEmpty: Boolean) {
        // recipient is used as the name in the placeholder text.
        runOnUiThread { UpdatePlaceHolderCoroutine(this, isChatEmpty, recipient).run() }
    }
}
