/*
 * Shows a list of reminders, picking each row's layout from the reminder's context and from the
 * msgType found in its meta data map. Long-pressing a row or tapping its actions text publishes
 * that reminder through the selectedReminder LiveData, a content tap passes PENDING reminders to
 * the ReminderIconClickListener, and the more button opens a DateTimeFragment for the reminder.
 * DispatchClickListener also calls onPendingReminderClick. PENDING rows hide their actions and
 * more controls.
 */
package app.adapter

import android.content.Context
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.listener.ReminderIconClickListener
import app.ui.DateTimeFragment
import app.util2.EmoticonFormatter
import app.util2.ReminderHelper
import app.util2.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.ReminderJDO

class ReminderAdapter(
    private val context: Context,
    private val reminders: ArrayList<ReminderJDO>,
    private val entity: EntityJDO,
    private val iconClickListener: ReminderIconClickListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val timeUtils: TimeUtils = TimeUtils()
    private val emoticonFormatter = EmoticonFormatter()
    private val reminderHelper = ReminderHelper.getInstance(context)
    /**
     * Observers get the reminder picked by long-press or actions tap, or null when the position
     * was out of range.
     */
    val selectedReminder = MutableLiveData<ReminderJDO>()

    private fun onItemClick(position: Int){
        // Accepts only 0..size-1; with three reminders, position 3 or -1 publishes null.
        if(position >= 0 && reminders.size > 0 && reminders.size > position) {
            selectedReminder.value = reminders[position]
        }else{
            selectedReminder.value = null
        }
    }

    /**
     * Forwards the reminder to ReminderHelper.openInteraction, but only when
     * ReminderHelper.getInstance returned an instance for this context.
     */
    fun deleteItem(reminder: ReminderJDO){
        if(reminderHelper != null){
            ReminderHelper.openInteraction(reminder)
        }
    }

    private fun showDetailsFragment(position: Int) {
        // context must be an AppCompatActivity, since its supportFragmentManager is used to show
        // the dialog fragment.
        val nextFrag = DateTimeFragment(context,null,reminders.get(position),false, entity, true, null,false)
        if (!nextFrag.isVisible) {
            nextFrag.show((context as AppCompatActivity).supportFragmentManager, "")
        }

    }

    override fun getItemCount(): Int {
        return reminders.count()
    }


    fun onPendingReminderClick(rem_position: Int) {
        // Positions outside 0..count-1, such as -1 from an unbound holder, are dropped silently.
        if (rem_position >= 0 && rem_position <= reminders.count() - 1) {
            // Only PENDING reminders, in any letter case, reach the icon listener; taps on other
            // statuses do nothing.
            if (reminders.get(rem_position).status.equals("PENDING", ignoreCase = true)) {
                iconClickListener.onReminderIconClick(rem_position)
            }
        }
        return
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, i: Int) {
        val holder: ReminderViewHolder = myViewHolder as ReminderViewHolder
        val reminderJDO: ReminderJDO = reminders.get(i)
        // meta must hold a LinkedHashMap under data, or this cast throws while binding.
        val m_Data = reminderJDO.meta.get("data") as LinkedHashMap<*, *>

        val reminderStatus: String = reminderJDO.status
        // The note shows trimmed and only when it holds non-whitespace text; otherwise the status
        // line is removed from the layout.
        if (!reminderJDO.note.isBlank() && reminderJDO.note.length > 0) {
            holder.statusText.visibility = View.VISIBLE
            holder.statusText.text = reminderJDO.note.trim()
                .toString()
        } else {
            holder.statusText.visibility = View.GONE
        }
        // Customer reminders show their text from message, falling back to msg, along with an
        // inbox button; a missing key turns into the text "null" through toString.
        if (reminderJDO.context == "CUSTOMER") {
            holder.messageText.visibility = View.VISIBLE
            var message = ""
            if (m_Data.containsKey("message")) message = m_Data.get("message").toString() + ""
            else message = m_Data.get("msg").toString() + ""
            holder.messageText.text = message
            holder.inboxButton.visibility = View.VISIBLE
            holder.inboxButton.text = "View Inbox Message"
            // The inbox button goes through MemberClickListener action 1, which ends in
            // deleteItem.
            holder.inboxButton.setOnClickListener(MemberClickListener(1, this, reminders.get(i)))
            val message_time: String = TimeUtils.formatRelativeDateTime(reminderJDO.time)
            holder.timeText.text = TimeUtils.formatRelativeDateTime(reminderJDO.time)
        } else {
            // Non-customer reminders branch on msgType: link, file-transfer, or anything else
            // shown as plain text.
            if (m_Data.get("msgType").toString() + "" == "link") {
                holder.divider.visibility = View.GONE
                holder.inboxButton.visibility = View.GONE
                holder.messageText.visibility = View.VISIBLE
                // Linkify.ALL makes URLs, emails, phone numbers and addresses in the message
                // tappable.
                holder.messageText.setAutoLinkMask(Linkify.ALL)
                holder.messageText.text = EmoticonFormatter.formatText(
                    context,
                    m_Data.get("msg").toString() + "", null
                )
            } else if (m_Data.get("msgType").toString() + "" == "file-transfer") {
                // Only file-transfer rows show the divider and file name; the message text is
                // hidden.
                holder.divider.visibility = View.VISIBLE
                holder.inboxButton.visibility = View.GONE
                holder.messageText.visibility = View.GONE
                holder.fileNameText.text = ""
                // msgMeta must be a LinkedHashMap, or this cast throws.
                val metaData = m_Data.get("msgMeta") as LinkedHashMap<*, *>
                if (metaData.containsKey("fileName")) {
                    holder.fileNameText.text = metaData.get("fileName") as String
                }
                var fileType = ""
                // fileType wins over contentType; with neither present the type stays empty,
                // matches no test and gets the generic icon.
                if (metaData.containsKey("fileType")) fileType = metaData.get("fileType") as String
                else if (metaData.containsKey("contentType")) fileType =
                    metaData.get("contentType") as String
                // Pick the file icon from the file or content type
                if (fileType.contains(
                        "pdf",
                        false
                    )
                ) {
                    // The type tests are case-sensitive and run in order, so the first match picks
                    // the icon; application/pdf, for instance, stops here.
                    holder.fileIcon
                        .setImageResource(R.drawable.icons8_pdf_96)
                } else if (fileType.contains("image", false)) {
                    holder.fileIcon
                        .setImageResource(R.drawable.pale_file_icons_picture__1_)
                } else if (fileType.contains("audio", false)
                    || fileType.contains("mp3", false)
                    || fileType.contains("wav", false)
                    || fileType.contains("aac", false)
                    || fileType.contains("mpeg", false)
                ) {
                    holder.fileIcon
                        .setImageResource(R.drawable.mp3)
                } else if (fileType.contains("video", false)
                    || fileType.contains("mp4", false)
                    || fileType.contains("mov", false)
                    || fileType.contains("avi", false)
                    || fileType.contains("quicktime", false)
                ) {
                    holder.fileIcon
                        .setImageResource(R.drawable.pale_file_icons_video)
                } else if ((fileType.contains("doc", false) && !fileType.contains("spreadsheet", false))
                    || fileType.contains("text", false)
                    || fileType.contains("msword", false)
                ) {
                    // An xlsx content type such as
                    // application/vnd.openxmlformats-officedocument.spreadsheetml.sheet contains
                    // doc, but the spreadsheet exclusion skips it here and it gets the Excel icon
                    // below.
                    holder.fileIcon
                        .setImageResource(R.drawable.pale_file_icons_document)
                } else if (fileType.contains("xls", false)
                    || fileType.contains("xlsx", false)
                    || fileType.contains("xlsm", false)
                    || fileType.contains("spreadsheet", false)
                    || fileType.contains("excel", false)
                ) {
                    holder.fileIcon
                        .setImageResource(R.drawable.pale_file_icons_excel)
                } else if (fileType.contains("zip", false)
                    || fileType.contains("rar", false)
                ) {
                    holder.fileIcon
                        .setImageResource(R.drawable.pale_file_icons_zip)
                } else holder.fileIcon.setImageResource(R.drawable.pale_file_icons_other)
            } else {
                // Other message types show as wrapping text with emoticons formatted and no
                // divider or inbox button.
                holder.divider.visibility = View.GONE
                holder.inboxButton.visibility = View.GONE
                holder.messageText.visibility = View.VISIBLE
                holder.messageText.isSingleLine = false
                holder.messageText.text = EmoticonFormatter.formatText(
                    context,
                    m_Data.get("msg").toString() + "", null
                )
            }
            val message_time: String = TimeUtils.formatRelativeDateTime(reminderJDO.time)
            holder.timeText.text = TimeUtils.formatRelativeDateTime(reminderJDO.time)
        }
        // Uses the position captured at bind time, so the actions tap publishes the reminder this
        // row was bound to.
        holder.actionsText.setOnClickListener(ActionsClickListener(this, i))
        // Reads adapterPosition at tap time rather than the bound index.
        holder.contentLayout.setOnClickListener(ReminderClickListener(this, holder))
        holder.contentLayout.setOnLongClickListener { v: View? ->
            onItemClick(
                holder.adapterPosition
            )
            // Returning true consumes the long-press, so the row's click handler does not also
            // fire.
            true
        }
        holder.moreButton.setOnClickListener{ view : View? ->
            showDetailsFragment(i)
            return@setOnClickListener
        }
        // Both branches set visibility because recycled rows keep whatever state their previous
        // reminder left.
        if (reminderJDO.status.equals("PENDING", ignoreCase = true)) {
            holder.actionsText.visibility = View.GONE
            holder.moreButton.visibility = View.GONE
        } else {
            holder.actionsText.visibility = View.VISIBLE
            holder.moreButton.visibility = View.VISIBLE
        }
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.recycler_item_ourbox,
                viewGroup, false
            )

        return ReminderViewHolder(view)


    }

    /**
     * Looks up every child view once per holder, so binding never searches the view tree again.
     */
    inner class ReminderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val messageText: LatoTextView
        val fileNameText: LatoTextView
        val fileIcon: AppCompatImageView
        val divider: View
        val timeText: LatoTextView
        val inboxButton: LatoTextView
        val statusText: LatoTextView
        val actionsText: LatoTextView
        val moreButton: LatoTextView
        val contentLayout: RelativeLayout

        init {
            contentLayout = itemView.findViewById(R.id.contentLayout)
            messageText = itemView.findViewById(R.id.messageTextView)
            fileNameText = itemView.findViewById(R.id.textViewFileName)
            fileIcon = itemView.findViewById(R.id.id_chat_transfer_image)
            divider = itemView.findViewById(R.id.viewDivider)
            timeText = itemView.findViewById(R.id.timeText)
            inboxButton = itemView.findViewById(R.id.viewInbox)
            statusText = itemView.findViewById(R.id.statusText)
            actionsText = itemView.findViewById(R.id.actionsText)
            moreButton = itemView.findViewById(R.id.moreTextView)
        }
    }

    inner class ActionsClickListener(private val adapter: ReminderAdapter, private val reminderPosition: Int) :
        OnClickListener {
        override fun onClick(view: View) {
            adapter.onItemClick(reminderPosition)
        }
    }

    inner class ReminderClickListener(
        private val adapter: ReminderAdapter,
        private val reminderViewHolder: ReminderViewHolder,
    ) :
        OnClickListener {
        override fun onClick(view: View) {
            adapter.onPendingReminderClick(reminderViewHolder.adapterPosition)
        }
    }

    inner class MemberClickListener internal constructor(
        val action: Int, val target: ReminderAdapter, private val reminder: ReminderJDO
    ) : OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                // Only action 1 does anything; every other code ignores the click.
                1 -> target.deleteItem(reminder)

                else -> {}
            }
        }
    }
}
