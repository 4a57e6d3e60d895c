/*
 * Routes a click by the kind code: kind 0 calls WorkingHoursAdapter.toggleSunday, and any other
 * kind calls FeedAdapter2.copyPreviewUrl, with first and second cast to each call's argument
 * types.
 */
package app.adapter

import android.view.View
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import kotlin.jvm.internal.Ref
import android.view.View.OnClickListener

class ClickDispatchListener(
    val kind: Int,
    val first: Any,
    val second: Any
) : OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> { WorkingHoursAdapter.toggleSunday(first as WorkingHoursAdapter, second as WorkingHoursAdapter.HourRowHolder)
            }
            else -> { FeedAdapter2.copyPreviewUrl(first as Ref.ObjectRef<PreviewJDO?>, second as FeedAdapter2)
            }
        }
    }
}
