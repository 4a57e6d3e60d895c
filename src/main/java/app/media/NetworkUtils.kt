/*
 * Detects RIFF-based file types from a header and bundles static helpers for overflow-checked
 * addition, argument and null checks, token-appending URLs, file-id extraction from message text,
 * stepped range alignment and connectivity queries. Every instance connectivity method and every
 * companion alias ends in the companion's isNetworkConnected. The class keeps no state, so each
 * helper works only on its arguments and the Context it is given.
 */
package app.media

import app.filetype.FileType
import app.filetype.FileTypeDetector
import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils : FileTypeDetector {

    /**
     * Reads the 4-byte tag at offset 0 and the 4-byte form type at offset 8, decoding each with
     * the platform default charset, and does not look at bytes 4 to 7.
     */
    override fun detect(bytes: ByteArray): FileType {
        // Callers must pass at least headerLength() bytes, because the String constructors throw
        // IndexOutOfBoundsException on shorter arrays.
        val riff = String(bytes, 0, 4)
        if (riff != "RIFF") {
            return FileType.Unknown
        }

        val formatType = String(bytes, 8, 4)
        // Any other RIFF form maps to the generic Riff type, and the AVI form must end in a space
        // to match.
        return when (formatType) {
            "WAVE" -> FileType.Wav
            "AVI " -> FileType.Avi
            "WEBP" -> FileType.WebP
            else -> FileType.Riff
        }
    }

    /**
     * Covers the 4-byte tag, the 4 skipped bytes and the 4-byte form type read by detect.
     */
    override fun headerLength(): Int = 12

    // Kotlin callers ask through an instance; Java callers use the static forms in the companion,
    // so these keep other JVM names.
    @JvmName("isConnectedNow")
    fun isConnected(context: Context): Boolean = Companion.isNetworkConnected(context)

    @JvmName("isNetworkAvailableNow")
    fun isNetworkAvailable(context: Context): Boolean = Companion.isNetworkConnected(context)

    @JvmName("isNetworkConnectedNow")
    fun isNetworkConnected(context: Context): Boolean = Companion.isNetworkConnected(context)

    @JvmName("isOnlineNow")
    fun isOnline(context: Context): Boolean = Companion.isNetworkConnected(context)

    companion object {

        @JvmStatic
        fun checkedAdd(a: Long, b: Long): Long {
            // Long addition wraps silently, so the sign test below is the only guard. For example,
            // Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, both xors are negative, and it throws.
            val result = a + b

            // Overflow when both operands differ in sign from the result
            if ((a xor result) and (b xor result) < 0) {
                throw ArithmeticException("long overflow adding: $a + $b = $result")
            }
            return result
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            // Throws with no message, unlike checkNotNull below.
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun requireNonNullReturn(contributedValue: Any?) {
            if (contributedValue == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        // A null path gives an empty string. Otherwise the parameter is joined with & when the
        // path already has a ?, and with ? when it does not. For example, a/b?x=1 becomes
        // a/b?x=1&auth_token= followed by the stored token, read from preferences named by the
        // package.
        @JvmStatic
        fun buildAuthUrl(context: Context, path: String?, appType: Int): String {
            var url = ""
            if (path != null) {
                url = path
                url += (if (path.contains("?")) "&" else "?") + "auth_token="
                // Only appType 2 reads file_access_token, and every other value reads
                // branding_file_access_token. A key that is not stored falls back to the empty
                // default.
                url += if (appType == 2) {
                    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                        .getString("file_access_token", "")
                } else {
                    context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                        .getString("branding_file_access_token", "")
                }
            }
            return url
        }

        @JvmStatic
        fun equalsOrNull(a: Any?, b: Any?): Boolean {
            // True for the same reference, including two nulls, and otherwise calls equals only on
            // a non-null a. So null against any non-null value is false.
            return a === b || (a != null && a == b)
        }

        @JvmStatic
        fun extractFileIds(message: String): ArrayList<String>? {
            val fileIds = ArrayList<String>()

            // Splits on single spaces only, so words joined by tabs or line breaks stay one
            // component.
            val messageComponents = message.split(" ").toTypedArray()

            for (eachComponent in messageComponents) {
                if (eachComponent.startsWith("https://storage.example/files/")) {
                    // The id is the text after the first files/ up to the next slash. For a word
                    // ending in files/abc/view, this gives abc.
                    val fileComponents = eachComponent
                        .substring(eachComponent.indexOf("files/") + 6)
                    val fileId = fileComponents.substring(
                        0,
                        fileComponents.indexOf("/")
                    )
                    fileIds.add(fileId)
                }
            }

            // Returns null instead of an empty list when no word matches.
            return if (fileIds.size > 0) {
                fileIds
            } else null
        }

        /**
         * Returns the last value reached when stepping from [first] towards [last] by [step].
         * [step] must not be zero.
         */
        @JvmStatic
        fun alignRange(first: Int, last: Int, step: Int): Int {
            if (step > 0) {
                if (first < last) {
                    val lastRem = last % step
                    // The remainder keeps the dividend's sign, so a negative one is shifted into
                    // 0..step-1. For example, -7 % 3 is -1, which becomes 2.
                    val lastMod = if (lastRem < 0) lastRem + step else lastRem
                    val firstRem = first % step
                    val firstMod = if (firstRem < 0) firstRem + step else firstRem
                    val diff = (lastMod - firstMod) % step
                    // With first 0, last 10 and step 3, lastMod is 1 and firstMod is 0, so diff is
                    // 1 and the result is 9.
                    return last - (if (diff < 0) diff + step else diff)
                }
            } else {
                // Only step values of zero or less reach here, so this test rejects exactly zero.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (first > last) {
                    val modulus = -step
                    val firstRem = first % modulus
                    val firstMod = if (firstRem < 0) firstRem + modulus else firstRem
                    val lastRem = last % modulus
                    val lastMod = if (lastRem < 0) lastRem + modulus else lastRem
                    val diff = (firstMod - lastMod) % modulus
                    // With first 10, last 0 and step -3, firstMod is 1 and lastMod is 0, so diff
                    // is 1 and the result is 1.
                    return last + (if (diff < 0) diff + modulus else diff)
                }
            }
            // When first is already at or past last in the step's direction, last comes back
            // unchanged.
            return last
        }

        @JvmStatic
        fun isNetworkConnected(pContext: Context): Boolean {
            val cm = pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // There is no active network info when no default network exists, and that case counts
            // as disconnected.
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        @JvmStatic
        fun isConnected(pContext: Context): Boolean = isNetworkConnected(pContext)

        @JvmStatic
        fun isNetworkAvailable(pContext: Context): Boolean = isNetworkConnected(pContext)

        @JvmStatic
        fun isOnline(pContext: Context): Boolean = isNetworkConnected(pContext)

        @JvmStatic
        fun isInternetConnectionAvailable(pContext: Context): Boolean = isNetworkConnected(pContext)

        /**
         * False only when the user has turned on Data Saver for this app, which blocks its
         * background network use.
         */
        @JvmStatic
        fun isNetworkAllowed(pContext: Context): Boolean {
            val cm = pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The whitelisted and disabled statuses both count as allowed.
            return cm.restrictBackgroundStatus != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String) {
            // Reports null as IllegalArgumentException with the caller's message, unlike the
            // NullPointerException in requireNonNullReturn.
            if (reference == null) {
                throw IllegalArgumentException(errorMessage)
            }
        }
    }
}
