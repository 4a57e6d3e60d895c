package chat.support.text

import android.text.Html
import android.text.Spanned

/** Message HTML as styled text, with the legacy (pre-API 24 default) paragraph spacing. */
object HtmlText {
    @JvmStatic
    fun fromHtml(source: String?): Spanned = Html.fromHtml(source ?: "", Html.FROM_HTML_MODE_LEGACY)
}
