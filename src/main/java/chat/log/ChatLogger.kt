package chat.log

import android.util.Log

/** Verbose log lines of the support chat, tagged like its other log lines. */
object ChatLogger {
    @JvmStatic
    fun verbose(tag: String, message: String) {
        Log.v("Chat Support SDK : $tag", message)
    }
}
