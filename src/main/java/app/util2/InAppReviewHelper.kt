/*
 * Drives the Play in-app review flow and records when it ran. requestReviewInfo must run before
 * attachReviewListeners, because it initialises both lateinit fields; otherwise an
 * UninitializedPropertyAccessException is thrown. Completion of the review-info task goes to a
 * CallbackAdapter, and failures go to a TaskCallback. The static companion functions launch the
 * review flow from a finished task and reset the stored review counters.
 */
package app.util2

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.listeners.CallbackAdapter
import app.listeners.MultiCallbackListener
import app.listeners.TaskCallbackAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Date

class InAppReviewHelper(private val context: Context) {
    private var preferences: SharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private lateinit var mReviewManager: ReviewManager
    private lateinit var mReviewInfo: Task<ReviewInfo>

    fun requestReviewInfo() {
        mReviewManager = ReviewManagerFactory.create(context)
        mReviewInfo = mReviewManager.requestReviewFlow()
    }

    fun attachReviewListeners() {
        mReviewInfo.addOnCompleteListener(CallbackAdapter(this) as OnCompleteListener<ReviewInfo>)
        mReviewInfo.addOnFailureListener(TaskCallback(this))
    }

    companion object ReviewHelperFactory :
        LazyValue<InAppReviewHelper, Context>(::InAppReviewHelper) {

        @JvmStatic
        fun resetReviewPrefs(helper: InAppReviewHelper, it: Task<*>) {
            val now = Date()
            // Records the current time, disables the review flag and zeroes the three usage
            // counters, so counting starts over.
            helper.preferences.edit()
                .putLong("in_app_review_time_stamp", now.time)
                .putBoolean("is_in_app_review_enabled", false)
                .putInt("inbox_message_viewed_count", 0)
                .putInt("call_made_count", 0)
                .putInt("notes_added_count", 0)
                .commit()
        }

        @JvmStatic
        fun launchReviewFlow(helper: InAppReviewHelper, reviewInfoTask: Task<*>) {
            // A failed review-info task is ignored here, so no flow is launched.
            if (reviewInfoTask.isSuccessful) {
                val reviewInfo = reviewInfoTask.result as ReviewInfo
                // The context must be an Activity or this cast throws ClassCastException, so a
                // helper built from an application context cannot launch the flow.
                val flow = helper.mReviewManager.launchReviewFlow(helper.context as Activity, reviewInfo)

                flow.addOnCompleteListener(TaskCallbackAdapter(helper) as OnCompleteListener<Void>)
                flow.addOnFailureListener(
                    MultiCallbackListener(helper, 4)
                )
            }
        }
    }
}
