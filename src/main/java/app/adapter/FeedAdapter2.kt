/*
 * Renders FeedJDO posts as news_feed_item rows. Each row shows the author name and a circular
 * avatar, the relative post time, content with emoticons and links, cheer state, an optional URL
 * preview and up to three attachment thumbnails. Link previews are looked up in previewMap by each
 * feed's urlPreview, and both preview click handlers receive a Ref that holds that preview.
 * openProfile opens a mention while debouncing taps through the adapter's lastClickTime.
 * copyPreviewUrl puts a preview's URL on the clipboard held by the adapter.
 */
package app.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.NetworkUtils
import app.ui.StatusFragment
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.EmoticonFormatter
import app.util2.TimeUtils
import app.util2.CallDialogs
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import com.bumptech.glide.request.RequestOptions
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref

class FeedAdapter2(
    mContext: Activity,
    pFeedsList: ArrayList<FeedJDO>,
    pPreviewData: HashMap<String, PreviewJDO>,
    encryptedPreference: SharedPreferences,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity = mContext
    private val feeds = pFeedsList
    private val previewMap = pPreviewData
    /**
     * Time of the last accepted profile open, in epoch milliseconds. Only openProfile reads and
     * writes it, and it starts at 0, so the first tap always passes.
     */
    private var lastClickTime = 0L

    private val timeFormatter = TimeUtils(mContext)
    private val emoticonFormatter = EmoticonFormatter()

    private val preferences = encryptedPreference
    /**
     * Built once and reused by every avatar load: the image is circle-cropped, with the same
     * loading drawable as both placeholder and error image.
     */
    private val glideOptions = RequestOptions()
        .circleCrop()
        .placeholder(R.drawable.avatar_loading)
        .error(R.drawable.avatar_loading) as RequestOptions
    /**
     * Fetched once from the activity and used by copyPreviewUrl.
     */
    private val clipboard =
        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * One bridge bound to this adapter is passed to the formatter on every bind.
     */
    private val linkHandler = MentionCallbackBridge(this)

    override fun getItemCount(): Int {
        return feeds.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        holder as FeedViewHolder
        val feed = feeds[position]
        val author = feed.userJdo
        holder.nameView.text = author.firstName

        // Avatar loading logic
        var avatarUrl = author.photoID
        avatarUrl =
            if (avatarUrl != null && avatarUrl.startsWith("http://")) {
                avatarUrl.replace("http://", "https://")
            } else if (avatarUrl != null && !avatarUrl.equals("null", true) &&
                !avatarUrl.startsWith("http")
            ) {
                "https:$avatarUrl"
            } else {
                avatarUrl
            }

        Glide.with(activity)
            .load(avatarUrl)
            .apply(glideOptions)
            .into(holder.avatarView)

        val calendar = Calendar.getInstance()
        calendar.time = Date(timeFormatter.actualTime.toLong())
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val kCal = Calendar.getInstance()
        kCal.time = Date(timeFormatter.actualTime.toLong())
        // If formatting throws, the error is printed and the view keeps its current text, which on
        // a recycled holder is the previous row's time.
        try {
            holder.timeView.text = TimeUtils.formatRelativeTime(feed.createdAt)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Required so the clickable spans produced by formatText respond to taps.
        holder.contentView.movementMethod = LinkMovementMethod.getInstance()
        holder.contentView.text =
            EmoticonFormatter.formatText(activity, feed.content, linkHandler)
        // A feed whose apiKey matches the stored key, ignoring case, gets like_icon; any other
        // feed gets gray_thumbs.
        if (preferences.getString("ADAPTIVEYOU_API_KEY", "").equals(
                feed.apiKey,
                true
            )
        ) {
            holder.cheerIcon.setImageResource(R.drawable.like_icon)
        } else {
            holder.cheerIcon.setImageResource(R.drawable.gray_thumbs)
        }
        val cheeredCount = feed.cheeredList.size
        // The image is the same either way. The count text is cleared at zero so a reused holder
        // doesn't keep an earlier count.
        if (cheeredCount > 0) {
            holder.cheerCountView.text = "$cheeredCount"
            holder.cheerButton.setImageResource(R.drawable.heart_selected_2)
        } else {
            holder.cheerCountView.text = ""
            holder.cheerButton.setImageResource(R.drawable.heart_selected_2)
        }
        // The looked-up preview is held in an ObjectRef so that both click handlers below are
        // given the same reference object.
        val previewRef = Ref.ObjectRef<PreviewJDO?>()
        previewRef.element = previewMap[feed.urlPreview]
        val preview = previewRef.element
        // The preview block appears only when urlPreview is non-empty and previewMap has an entry
        // for it; otherwise the whole layout is hidden.
        if (feed.urlPreview != "" && preview != null) {
            holder.previewLayout.visibility = View.VISIBLE
            holder.previewTitle.text = Html.fromHtml(preview.title)
            if (preview.description != null) {
                // "&nbsp" is swapped for a space before decoding, so it matches even without the
                // trailing semicolon.
                val description =
                    Html.fromHtml(
                        preview.description.replace("&nbsp", " "),
                    ).toString()
                // Trimming with it <= ' ' also strips control characters, so a description made
                // only of whitespace, or of entities that decode to whitespace, stays hidden.
                if (!description.trim { it <= ' ' }.equals("", true)) {
                    holder.previewDescription.visibility = View.VISIBLE
                    holder.previewDescription.text = description
                } else {
                    holder.previewDescription.visibility = View.GONE
                }
            } else {
                holder.previewDescription.visibility = View.GONE
            }
            holder.previewLayout.setOnClickListener(
                ClearStartTimeClickHandler(
                    1,
                    previewRef,
                    holder
                )
            )
            holder.previewImage.setOnClickListener(
                ClearEndTimeClickHandler(
                    1,
                    previewRef,
                    this
                )
            )
        } else {
            holder.previewLayout.visibility = View.GONE
        }

        // Up to three attachment thumbnails plus a "+N more" label.
        val attachments = feed.attachmentLinksList
        if (attachments.isNotEmpty()) {
            holder.attachmentLayout.visibility = View.VISIBLE
            // Reset visibility of all three slots then show what we have.
            holder.attachment1Image.visibility = View.INVISIBLE
            holder.attachment2Image.visibility = View.INVISIBLE
            holder.attachment3Image.visibility = View.INVISIBLE
            holder.moreCountView.visibility = View.INVISIBLE
            // With 5 attachments, for example, the label reads "+2 more"; with three or fewer it
            // is GONE.
            if (attachments.size > 3) {
                holder.moreCountView.visibility = View.VISIBLE
                holder.moreCountView.text = "+${attachments.size - 3} more"
            } else {
                holder.moreCountView.visibility = View.GONE
                holder.moreCountView.text = ""
            }

            // Slots past the list size are skipped and stay INVISIBLE from the reset above. Two
            // attachments therefore fill the first two slots and leave the third blank while it
            // still takes up space.
            for (i in 0..2) {
                if (i >= attachments.size) continue
                val targetView = when (i) {
                    0 -> {
                        holder.attachment1Image.visibility = View.VISIBLE
                        holder.attachment1Image
                    }
                    1 -> {
                        holder.attachment2Image.visibility = View.VISIBLE
                        holder.attachment2Image
                    }
                    else -> {
                        holder.attachment3Image.visibility = View.VISIBLE
                        holder.attachment3Image
                    }
                }
                val link = attachments[i].link
                if (link != null) {
                    Glide.with(activity)
                        .load(NetworkUtils.buildAuthUrl(activity, link, 2))
                        .into(targetView)
                } else {
                    // Clearing cancels any pending load for this reused view, so an earlier row's
                    // image can't land in it late, and the drawable is emptied as well.
                    Glide.with(activity).clear(targetView)
                    targetView.setImageDrawable(null)
                }
            }
        } else {
            holder.attachmentLayout.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        // Every row uses one layout regardless of viewType.
        val view =
            LayoutInflater.from(activity).inflate(R.layout.news_feed_item, parent, false)
        return FeedViewHolder(view)
    }

    inner class FeedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(
            itemView,
        ) {
        val nameView: TextView = itemView.findViewById(R.id.feed_user_name)
        val timeView: TextView = itemView.findViewById(R.id.feed_time)
        val contentView: TextView = itemView.findViewById(R.id.feed_content)
        val avatarView: AppCompatImageView = itemView.findViewById(R.id.feed_user_avatar)
        val previewLayout: RelativeLayout = itemView.findViewById(R.id.url_preview_layout)
        val previewTitle: TextView = itemView.findViewById(R.id.url_preview_title)
        val previewDescription: TextView = itemView.findViewById(R.id.url_preview_description)
        val previewImage: ImageView = itemView.findViewById(R.id.url_preview_image)
        val cheerButton: AppCompatImageView = itemView.findViewById(R.id.cheer_icon)
        val cheerCountView: TextView = itemView.findViewById(R.id.cheer_count)
        val cheerIcon: AppCompatImageView = itemView.findViewById(R.id.cheer_icon_small)
        val attachmentLayout: RelativeLayout = itemView.findViewById(R.id.attachment_layout)
        val attachment1Image: AppCompatImageView = itemView.findViewById(R.id.attachment_image_1)
        val attachment2Image: AppCompatImageView = itemView.findViewById(R.id.attachment_image_2)
        val attachment3Image: AppCompatImageView = itemView.findViewById(R.id.attachment_image_3)
        val moreCountView: TextView = itemView.findViewById(R.id.attachment_more_count)
    }

    companion object {
        // Ignores repeated taps that come within one second of the last one.
        @JvmStatic
        fun openProfile(
            target: FeedAdapter2,
            mention: String?,
            targetUserId: String?,
        ) {
            // Example: if an accepted tap sets lastClickTime to 5100, a tap at 6050 is ignored
            // (950 < 1000) and a tap at 6100 goes through. The timestamp is taken again after
            // openMention returns, so time spent opening counts toward the window.
            val now = System.currentTimeMillis()
            if (now - target.lastClickTime >= 1000) {
                // The analytics event is sent before the mention is opened, and only for taps that
                // pass the time check.
                AnalyticsTracker.getInstance(
                    target.activity,
                ).trackEvent(
                    "View Profile",
                    "Feed Mention",
                    "",
                )
                val notificationToolbar: NavigationToolbar? = StatusFragment.notificationToolbar
                ChatUtils.openMention(target.activity, mention, targetUserId, "StatusFragment", null)
                target.lastClickTime = System.currentTimeMillis()
            }
        }

        @JvmStatic
        fun copyPreviewUrl(
            previewRef: Ref.ObjectRef<PreviewJDO?>,
            target: FeedAdapter2,
        ) {
            val url = previewRef.element!!.url
            val data = ClipData.newPlainText(
                "Copied Url",
                if (url.startsWith("http")) previewRef.element!!.url else "https://" + previewRef.element!!.url,
            )
            target.clipboard.setPrimaryClip(data)
            // The toast confirms the copy only after the clip has been set.
            CallDialogs.showToast(target.activity, "Url copied to clipboard!")
        }
    }
}
