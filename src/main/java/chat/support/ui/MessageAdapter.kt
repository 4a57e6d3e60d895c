/*
 * Renders the chat message list in a RecyclerView, where every row inflates one layout and
 * onBindViewHolder picks which parts to show. Each bind first hides the date header, content
 * block, system block, campaign WebView and read tick, then reveals only what the message type
 * needs, so a recycled row carries nothing over from its previous message. A date header appears
 * when a message falls on a different day from the one before it, labelled Today, Yesterday or a
 * formatted date. System event types fill the system line and return early; CHAT renders HTML
 * text, campaign and broadcast types load HTML into the WebView, and the stored visitor's own
 * messages get a read or delivered tick.
 */
package chat.support.ui

import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chat.support.R
import chat.support.model.ChatMessage
import chat.support.prefs.ChatPreferences
import chat.support.text.HtmlText
import chat.support.util.ChatConfig
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

internal class MessageAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater
    /**
     * Starts empty, so the list shows no rows until setMessages is called.
     */
    private var messages: List<ChatMessage> = emptyList()
    private var utils: ChatConfig
    private var dateFormat: SimpleDateFormat
    private var prefs: SharedPreferences

    init {
        inflater = LayoutInflater.from(context)
        utils = ChatConfig()
        // Day-level pattern in the default locale, used both to compare days and to label older
        // headers.
        dateFormat = SimpleDateFormat("dd MMM yyyy")
        prefs = ChatPreferences(context).loadPreferences()
    }

    /**
     * The given list is stored as is and every visible row is rebound, with no per-item diffing.
     */
    internal fun setMessages(msgs: List<ChatMessage>) {
        this.messages = msgs
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so all message kinds share this layout.
        val view = inflater.inflate(R.layout.support_chat_message_row, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val messageViewHolder = viewHolder as MessageViewHolder
        messageViewHolder.dateText.visibility = View.GONE
        var message = messages[position]
        var prvMsg: ChatMessage? = run {
            val index = position - 1
            if (index >= 0) {
                messages[index]
            } else {
                null
            }
        }
        messageViewHolder.contentLayout.visibility = View.GONE
        messageViewHolder.systemLayout.visibility = View.GONE
        messageViewHolder.systemTime.text = ""
        messageViewHolder.campaignView.visibility = View.GONE
        messageViewHolder.readStatus.visibility = View.INVISIBLE

        // The first row never gets a header, because dateText was hidden above and this block is
        // skipped at position 0.
        if (position > 0 && prvMsg != null) {
            val currentMessageDate = dateFormat.format(message.timestamp)
            val previousMessageDate = dateFormat.format(prvMsg.timestamp)
            // Two timestamps on the same calendar day format to equal strings, so a header appears
            // only at a day change.
            if (!currentMessageDate.equals(previousMessageDate, ignoreCase = true)) {
                messageViewHolder.dateText.visibility = View.VISIBLE

                val todayDate = Calendar.getInstance()
                todayDate.time = Date(Date().time)
                // Sets today's midnight; MILLISECOND is not reset, so the bound keeps the current
                // millisecond.
                todayDate[Calendar.HOUR_OF_DAY] = 0
                todayDate[Calendar.MINUTE] = 0
                todayDate[Calendar.SECOND] = 0
                val todayDate12 = Calendar.getInstance()
                // The current moment, the upper bound for Today.
                todayDate12.time = Date(Date().time)

                val yesterdayDate = Calendar.getInstance()
                // Yesterday starts 86,400,000 ms (24 hours) before today's midnight.
                yesterdayDate.timeInMillis = todayDate.timeInMillis - 1000 * 60 * 60 * 24
                // With the time now at 15:00, a message at 09:00 today shows Today, one at 22:00
                // the day before shows Yesterday, and older ones show the date; a timestamp later
                // than now also shows the date.
                if (message.timestamp >= todayDate.timeInMillis &&
                        message.timestamp <= todayDate12.timeInMillis) {
                    // Condition for should be Today
                    messageViewHolder.dateText.text = "Today"
                } else if (message.timestamp >= yesterdayDate.timeInMillis && message.timestamp < todayDate.timeInMillis) {
                    // Condition for should be yesterday
                    messageViewHolder.dateText.text = "Yesterday"
                } else {
                    // Older days are shown in the date format
                    messageViewHolder.dateText.text = dateFormat.format(message.timestamp)
                }
            } else {
                messageViewHolder.dateText.visibility = View.GONE
            }
        }
        when {
            // System event types show only the system layout and return before the content setup
            // below.
            message.type!! == "CONVERSATION_CLOSED" -> {
                messageViewHolder.systemLayout.visibility = View.VISIBLE
                messageViewHolder.systemMessage.text = "Conversation closed"
                return
            }
            message.type!! == "STAFF_JOINED_CONVERSATION" -> {
                messageViewHolder.systemLayout.visibility = View.VISIBLE

                // hh:mm aa is a 12-hour clock, so 14:05 shows as 02:05 PM.
                messageViewHolder.systemTime.text = SimpleDateFormat("hh:mm aa")
                        .format(Date(message.timestamp))
                // The literal text "null" is treated like missing content.
                if (message.content != null && message.content != "null") {
                    messageViewHolder.systemMessage.text = "${message.content} joined"
                } else {
                    messageViewHolder.systemMessage.text = "Agent joined"
                }
                return
            }
            message.type!! == "UNANSWERED_AUTO_REPLY" -> {
                messageViewHolder.systemLayout.visibility = View.VISIBLE
                messageViewHolder.systemMessage.text = message.content
                return
            }
            message.type!! == "AGENT_ASSIGNED" -> {
                messageViewHolder.systemLayout.visibility = View.VISIBLE
                messageViewHolder.systemMessage.text = "You are chatting with ${message.content}"
                return
            }
            message.type!! == "OVERFLOW_CHAT_CLOSED_ON_AVAILABLE" -> {
                messageViewHolder.systemLayout.visibility = View.VISIBLE
                messageViewHolder.systemMessage.text = "Conversation closed"
                return
            }
            // These three types go on to the content block; any other type returns with every part
            // hidden, leaving an empty row.
            message.type!! == "CHAT" ||
                    message.type!! == "CAMPAIGN_ANNOUNCEMENT" ||
                    message.type!! == "BROADCAST_MESSAGE" -> {

            }
            else -> return
        }
        messageViewHolder.contentLayout.visibility = View.VISIBLE
        val params = messageViewHolder
                .contentLayout.layoutParams as LinearLayout.LayoutParams
        var sName = ""
        if (message.senderName != null && message.senderName != "") {
            // Capitalises the first letter and lowercases the rest, so "sUPPORT team" becomes
            // "Support team".
            sName = message.senderName!!.substring(0, 1).uppercase() + message.senderName!!.substring(1).lowercase()
        }
        messageViewHolder.userName.text = sName

        messageViewHolder.chatTime.text = SimpleDateFormat("hh:mm aa")
                .format(Date(message.timestamp))


        // Loads the sender avatar as a centred circle, showing the placeholder drawable while it
        // loads.
        Glide.with(messageViewHolder.itemView)
                .load(message.senderImageUrl)
                .centerCrop()
                .circleCrop()
                .placeholder(R.drawable.ic_place_holder)
                .into(messageViewHolder.profileImage)

        // Matches without case, but the when above only lets an exact "CHAT" reach this point.
        if (message.type.equals("CHAT", ignoreCase = true)) {
            messageViewHolder.campaignView.visibility = View.GONE
            messageViewHolder.messageText.visibility = View.VISIBLE
            // From API 24 (N) the HtmlText helper converts the HTML; older versions use the
            // one-argument Html.fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                messageViewHolder.messageText.text = HtmlText.fromHtml(message.content)
            } else {
                messageViewHolder.messageText.text = Html.fromHtml(message.content)
            }
        } else if (message.type.equals("BROADCAST_MESSAGE", ignoreCase = true) ||
                message.type.equals("CAMPAIGN_ANNOUNCEMENT", ignoreCase = true)) {
            messageViewHolder.messageText.visibility = View.GONE
            messageViewHolder.campaignView.visibility = View.VISIBLE
            // Campaign HTML is loaded as UTF-8 text/html with no base URL.
            messageViewHolder.campaignView.loadDataWithBaseURL(null,
                    message.content, "text/html", "UTF-8", null)
        }
        // Only messages whose senderId equals the stored visitor_id get a tick; on other rows
        // readStatus stays INVISIBLE and keeps its layout space.
        if (message.senderId!! == prefs.getString("visitor_id", "")) {
            messageViewHolder.readStatus.visibility = View.VISIBLE
            // Only CHAT_READ shows the read icon; a null or any other status shows delivered.
            if (message.status != null && message.status!! == "CHAT_READ") {
                messageViewHolder.readStatus.setImageResource(R.drawable.ic_read)
            } else {
                messageViewHolder.readStatus.setImageResource(R.drawable.ic_delivered)
            }
        }

    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * Child views are looked up once per inflated row and reused on every bind.
     */
    internal inner class MessageViewHolder(view: View) :

            RecyclerView.ViewHolder(view) {
        val messageText: TextView
        val chatTime: TextView
        val profileImage: ImageView
        val userName: TextView
        val dateText: TextView
        val systemMessage: TextView
        val systemTime: TextView
        val campaignView: WebView
        val readStatus: ImageView
        val systemLayout: RelativeLayout
        val contentLayout: RelativeLayout

        init {
            messageText = itemView.findViewById(R.id.chat_message_tv) as TextView
            profileImage = itemView.findViewById(R.id.user_profile_iv) as ImageView
            userName = itemView.findViewById(R.id.user_name_tv) as TextView
            chatTime = itemView.findViewById(R.id.chat_time_tv) as TextView
            dateText = itemView.findViewById(R.id.date_tv) as TextView
            readStatus = itemView.findViewById(R.id.read_status_iv) as ImageView
            systemLayout = itemView.findViewById(R.id.system_message_layout) as RelativeLayout
            contentLayout = itemView.findViewById(R.id.content_layout) as RelativeLayout
            systemMessage = itemView.findViewById(R.id.system_msg_tv) as TextView
            systemTime = itemView.findViewById(R.id.system_msg_time) as TextView

            campaignView = itemView.findViewById(R.id.campaign_view) as WebView
        }
    }
}
