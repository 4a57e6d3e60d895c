/*
 * Performs one small deferred UI step picked by an integer code. Code 2 collapses or hides the
 * profile header's animated view, and code 3 clears a shared boolean flag held in a
 * Ref.BooleanRef. Any other code does nothing.
 */
package androidx.room

import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import kotlin.jvm.internal.Ref

/**
 * Runs one action chosen by kind and casts target to the type that action needs. If kind and
 * target don't match, run throws ClassCastException.
 */
class ProfileHeaderRunnable(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when(kind) {
            2 -> {
                val viewProfileActivity = target as ViewProfileActivity
                // Only an exact height of 200 starts the collapse animation. Any other height,
                // including a view caught mid-animation, is simply hidden.
                if (viewProfileActivity.activityViewProfileBinding.animatedView.layoutParams.height == 200) {
                    viewProfileActivity.animateHeight(200, 0)
                    val window = viewProfileActivity.window
                    // statusBarColor takes effect only while this window flag is set.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = ContextCompat.getColor(viewProfileActivity, R.color.message_default_bg)
                } else {
                    viewProfileActivity.activityViewProfileBinding.animatedView.visibility = android.view.View.GONE
                }
            }
            3 -> {
                val booleanRef = target as Ref.BooleanRef
                booleanRef.element = false
            }
        }
    }
}
