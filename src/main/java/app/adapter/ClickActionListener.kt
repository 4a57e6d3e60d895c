/*
 * Routes a click by the kind code: kind 0 passes the adapter and row holder to
 * WorkingHoursAdapter.toggleSaturday, and any other kind opens the preview URL held in first with
 * an ACTION_VIEW intent started from the feed holder's context.
 */
package app.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.dalsanix.anywhereworks.`object`.PreviewJDO
import kotlin.jvm.internal.Ref

class ClickActionListener(
    val kind: Int,
    val first: Any,
    val second: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> { WorkingHoursAdapter.toggleSaturday(first as WorkingHoursAdapter, second as WorkingHoursAdapter.HourRowHolder)
            }
            else -> {
                try {
                    val url: String? =
                        if ((first as Ref.ObjectRef<PreviewJDO>).element.url.startsWith("http")) (first as Ref.ObjectRef<PreviewJDO>).element.url else "https://" + (first as Ref.ObjectRef<PreviewJDO>).element.url
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    (second as FeedAdapter2.FeedViewHolder).previewLayout.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // With no app to handle the intent, the click is only logged.
                    e.printStackTrace()
                }
            }
        }
    }
}
