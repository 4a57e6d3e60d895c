/*
 * One object implements four unrelated callbacks: attachment deletion, chat closing, Sentry option
 * setup and task failure, plus execute. Each one casts the stored target to the type it needs.
 * kind only steers onDeleteClick and execute; the other callbacks cast target directly, so each
 * instance must be built with the target that matches the callback it is registered for.
 */
package app.listeners

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.adapter.AttachmentAdapter
import app.adapter.ChatMessageAdapter
import app.util2.InAppReviewHelper
import app.util2.SentryReporting
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.global.AWApplication
import com.google.android.gms.tasks.OnFailureListener
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions
import work.GuardedJob
import work.GuardedTask

/**
 * Multipurpose listener
 */
class MultiCallbackListener(private val target: Any, private val kind: Int) :
    AttachmentAdapter.AttachmentClickListener,
    ChatMessageAdapter.AdapterListener,
    Sentry.OptionsConfiguration<SentryAndroidOptions>,
    OnFailureListener {
    /**
     * Kind 0 removes the attachment at index from AddNotesActivity; any other kind removes the
     * same index from PostFeedActivity.
     */
    override fun onDeleteClick(index: Int, deleteBtn: AppCompatImageView) = when (kind) {
        0 -> AddNotesActivity.removeAttachment(target as AddNotesActivity, index)
        else -> PostFeedActivity.removeAttachment(target as PostFeedActivity, index)
    }

    override fun finishChat() {
        val activity = target as ChatActivity
        val map = ChatActivity.stringMap

        with(activity) {
            finish()
            onBackPressed()
        }
    }

    /**
     * Only kind 5 runs a GuardedJob; every other kind expects a GuardedTask.
     */
    fun execute() = when (kind) {
        5 -> (target as GuardedJob).runInGuard()
        else -> (target as GuardedTask).runInGuard()
    }

    override fun onFailure(e: Exception) {
        val helper = target as InAppReviewHelper
        val companion = InAppReviewHelper.ReviewHelperFactory
        e.toString()
        val errorCode = SentryReporting.NO_ERROR_CODE
        // The failure is reported through SentryEventBuilder, and target must still be an
        // InAppReviewHelper, or the cast above throws first.
        SentryReporting.SentryEventBuilder.reportException(e)
    }

    /**
     * Sentry calls this with its Android options when it is initialized with this object, and
     * AWApplication.configureSentry fills them in.
     */
    override fun configure(options: SentryAndroidOptions) {
        AWApplication.configureSentry(target as AWApplication, options)
    }
}
