/*
 * Groups stateless helpers: audio packet framing, a Sentry transport factory, call-record
 * grouping, hex and unsigned BigInteger byte conversions, base URLs chosen by environment, tagged
 * logging, GLES program setup, and small text and geometry routines. The object holds no fields,
 * so no call depends on an earlier one. The GL helpers chain together: createGlProgram creates the
 * program, compileShader builds and attaches each stage, and checkGlError drains the GL error
 * queue after each step. toFailure and throwIfFailure convert between thrown exceptions and
 * Outcome.Failure values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.opengl.GLES20
import android.opengl.GLU
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import io.sentry.RequestDetails
import io.sentry.ILogger
import io.sentry.ITransportFactory
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.transport.AsyncHttpTransport
import io.sentry.transport.ITransport
import io.sentry.transport.RateLimiter
import org.jose4j.lang.ByteUtil
import app.text.StringChecks
import com.dalsanix.voiceclientsdk.jdos.ContactInfo
import com.dalsanix.voiceclientsdk.jdos.RecordGroup
import results.Outcome
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlin.math.hypot

object MiscUtils : ITransportFactory {

    /**
     * Returns the input unchanged, followed by two 8-byte native-order longs: the computed
     * duration and the fixed value 80,000,000. Input shorter than 12 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    fun buildAudioPackets(data: ByteArray): ArrayList<ByteArray> {
        // Bytes 10-11 hold a little-endian sample count at 48 kHz; it is converted to nanoseconds.
        val sampleCount = ((data[11].toInt() and 0xFF) shl 8 or (data[10].toInt() and 0xFF)).toLong()
        // For example, bytes 10-11 of 0xC0 0x03 give 960 samples, and 960 × 1,000,000,000 / 48,000
        // = 20,000,000 ns. Multiplying before dividing keeps integer precision.
        val durationNs = (sampleCount * 1_000_000_000L) / 48_000L
        return ArrayList<ByteArray>(3).apply {
            add(data)
            add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(durationNs).array())
            add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80_000_000L).array())
        }
    }


    /**
     * Every transport is an AsyncHttpTransport, using a rate limiter built from the same options
     * and the transport gate from those options.
     */
    override fun create(options: SentryOptions, requestDetails: RequestDetails): ITransport {
        return AsyncHttpTransport(options, RateLimiter(options), options.transportGate, requestDetails)
    }


    /**
     * A dot goes between consecutive arguments and a null becomes empty text, so ("a", null, "b")
     * gives "a..b" and no arguments give "".
     */
    fun joinDotted(vararg args: String?): String {
        val sb = StringBuilder()
        for ((i, arg) in args.withIndex()) {
            sb.append(arg ?: "")
            if (i != args.size - 1) {
                sb.append(".")
            }
        }
        return sb.toString()
    }


    /**
     * Input order decides the grouping, because each record is compared only with the one before
     * it. A new group starts at the first record and whenever the day of week (default time zone)
     * changes or the email changes. For one specific email value, a changed avatarUrl also starts
     * a group; for other emails, a changed organization does.
     */
    @JvmStatic
    fun groupCallRecords(callLogs: List<ContactInfo>): ArrayList<RecordGroup> {
        val recordGroups = ArrayList<RecordGroup>()
        var currentInfo: ContactInfo? = null
        var currentDay = 0
        for (callInfo in callLogs) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = callInfo.timestamp
            val day = calendar[Calendar.DAY_OF_WEEK]
            if (currentInfo == null
                || day != currentDay
                || callInfo.email != currentInfo.email
                || (if (callInfo.email == "8b14547d-eb03-4c48-b240-d94e3667b451") callInfo.avatarUrl != currentInfo.avatarUrl
                else callInfo.organization != currentInfo.organization)
            ) {
                val groupItems = ArrayList<ContactInfo>().apply { add(callInfo) }
                // The group takes its second argument from the record that opens it.
                recordGroups.add(RecordGroup(groupItems, callInfo.callerId))
            } else {
                // A group always exists here, because currentInfo is non-null only after the first
                // record has created one.
                recordGroups[recordGroups.size - 1].records.add(callInfo)
            }
            currentInfo = callInfo
            currentDay = day
        }
        return recordGroups
    }

    /**
     * Each byte becomes two lowercase hex characters. Masking with 0xFF turns byte -1 into 255, so
     * it yields "ff" rather than a negative index.
     */
    fun bytesToHex(bytes: ByteArray): String {
        val out = CharArray(bytes.size * 2)
        for (index in bytes.indices) {
            val value = bytes[index].toInt() and 0xFF
            out[index * 2] = "0123456789abcdef"[value / 16]
            out[index * 2 + 1] = "0123456789abcdef"[value % 16]
        }
        return String(out)
    }

    /**
     * Character.digit accepts either letter case. An odd length or a non-hex character throws
     * IllegalArgumentException, and an empty string gives an empty array.
     */
    fun hexToBytes(hex: String): ByteArray {
        if (hex.length % 2 != 0) {
            throw IllegalArgumentException("Expected a string of even length")
        }

        return ByteArray(hex.length / 2) { i ->
            val high = Character.digit(hex[i * 2], 16)
            val low = Character.digit(hex[i * 2 + 1], 16)
            if (high == -1 || low == -1) throw IllegalArgumentException("input is not hexadecimal")
            ((high * 16) + low).toByte()
        }
    }

    // Largest distance from (x, y) to a corner of the rectangle (0, 0)-(width, height).
    fun maxCornerDistance(x: Float, y: Float, width: Float, height: Float): Float {
        val distanceFromOrigin = hypot((0f - x).toDouble(), (0f - y).toDouble()).toFloat()
        val distanceFromTopRight = hypot((width - x).toDouble(), (0f - y).toDouble()).toFloat()
        val distanceFromBottomRight = hypot((width - x).toDouble(), (height - y).toDouble()).toFloat()
        val distanceFromBottomLeft = hypot((0f - x).toDouble(), (height - y).toDouble()).toFloat()
        // The comparisons are strict, so ties fall through to later corners. At the centre (3, 4)
        // of a 6×8 rectangle, all four distances are 5, and distanceFromBottomLeft is returned
        // with that same value.
        return if (
            distanceFromOrigin > distanceFromTopRight &&
            distanceFromOrigin > distanceFromBottomRight &&
            distanceFromOrigin > distanceFromBottomLeft
        ) {
            distanceFromOrigin
        } else if (
            distanceFromTopRight > distanceFromBottomRight &&
            distanceFromTopRight > distanceFromBottomLeft
        ) {
            distanceFromTopRight
        } else if (distanceFromBottomRight > distanceFromBottomLeft) {
            distanceFromBottomRight
        } else {
            distanceFromBottomLeft
        }
    }


    @JvmStatic
    fun getMainApiUrl(isProduction: Boolean): String {

        // Each base URL ends with a slash, so callers can append relative paths directly.
        return if (isProduction) {

            "https://my.callportal.example/"

        } else {

            "https://my.staging.callportal.example/"

        }

    }

    @JvmStatic
    fun getApiUrl(isProduction: Boolean): String {

        return if (isProduction) {

            "https://api.callportal.example/"

        } else {

            "https://api.staging.callportal.example/"

        }

    }


    @JvmStatic
    fun logInfo(key: String, message: String) {
        // Every tag carries the same prefix followed by key.
        Log.i("Voice Client SDK :::: $key", message)
    }

    @JvmStatic
    fun logInfoTagged(key: String, message: String) {
        Log.i("Voice Client SDK :::: $key", message)
    }

    @JvmStatic
    fun logError(key: String, message: String, error: Exception) {
        Log.e("Voice Client SDK :::: $key", message, error)
    }



    @JvmStatic
    fun getOnboardUrl(isProduction: Boolean): String {

        return if (isProduction) {

            "https://onboard.callportal-web.example/"

        } else {

            "https://onboard.staging.callportal-web.example/"

        }

    }

    /**
     * Logs at DEBUG level with the value's canonical class name, or the word Hint when value is
     * null.
     */
    fun logTypeMismatch(logger: ILogger, type: Class<*>, value: Any?) {
        logger.log(
            SentryLevel.DEBUG, "%s is not %s",
            if (value != null) value.javaClass.canonicalName else "Hint",
            type.canonicalName
        )
    }

    /**
     * Allocates 4 bytes per float in native order as a direct buffer, which GLES client arrays
     * require. It then rewinds to position 0, because put leaves the position at the end.
     */
    fun toFloatBuffer(coords: FloatArray): FloatBuffer {
        return ByteBuffer.allocateDirect(coords.size * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(coords).apply { position(0) }
    }


    fun toFailure(exception: Throwable): Outcome.Failure {
        return Outcome.Failure(exception)
    }

    /**
     * Rethrows the exception wrapped in a failure; any other value, including null, is ignored.
     */
    fun throwIfFailure(result: Any?) {

        if (result is Outcome.Failure) {
            throw result.exception
        }
    }


    /**
     * Title-cases the first code point of the string and each code point after a space, and leaves
     * the rest untouched. For example, "hello  world" becomes "Hello  World", because runs of
     * spaces keep capitalizeNext set. Null and empty input come back unchanged.
     */
    @JvmStatic
    fun toTitleCaseWords(value: String?): String? {
        if (StringChecks.isNullOrEmpty(value) || value == null) return value
        val delimiters = HashSet<Int>().apply { add(' '.code) }
        val length = value.length
        // The string's length in chars is an upper bound on its code-point count, since each code
        // point takes at least one char.
        val newCodePoints = IntArray(length)
        var outOffset = 0
        var newCodePointCount = 0
        var capitalizeNext = true
        while (outOffset < length) {
            var codePoint = value.codePointAt(outOffset)
            codePoint = if (delimiters.contains(codePoint)) {
                capitalizeNext = true
                codePoint

            } else if (capitalizeNext) {
                val titleCase = Character.toTitleCase(codePoint)
                capitalizeNext = false
                titleCase

            } else {
                codePoint
            }
            // Steps by one or two chars, so a surrogate pair is handled as a single code point.
            outOffset += Character.charCount(codePoint)
            newCodePoints[newCodePointCount++] = codePoint
        }

        return String(newCodePoints, 0, newCodePointCount)
    }

    fun toUnsignedBytes(integer: BigInteger): ByteArray {
        if (integer.signum() < 0) {
            throw IllegalArgumentException("Cannot convert negative values to an unsigned magnitude byte array: $integer")
        }

        val unsignedBytes = integer.toByteArray()
        // toByteArray is two's complement and adds a leading zero byte when the top bit is set;
        // this branch strips that byte. For example, 255 gives [0x00, 0xFF] with bitLength 8, so
        // the result is [0xFF]. Zero stays [0x00] because size > 1 fails.
        return if (integer.bitLength() % 8 == 0 && unsignedBytes[0].toInt() == 0 && unsignedBytes.size > 1) {
            ByteUtil.subArray(unsignedBytes, 1, unsignedBytes.size - 1)
        } else {
            unsignedBytes
        }
    }

    /**
     * Needs a current GL context on the calling thread. A compile failure is only logged, and the
     * shader is still attached. Deleting right after attaching only marks the shader; GL frees it
     * once no program holds it.
     */
    private fun compileShader(shaderType: Int, program: Int, source: String) {
        val shader = GLES20.glCreateShader(shaderType)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)

        val status = intArrayOf(GLES20.GL_FALSE)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)

        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GlUtil", "${GLES20.glGetShaderInfoLog(shader)}, source: $source")
        }

        GLES20.glAttachShader(program, shader)
        GLES20.glDeleteShader(shader)
        checkGlError()
    }

    /**
     * glGetError returns one queued flag per call, so the loop logs each flag until GL_NO_ERROR
     * comes back.
     */
    fun checkGlError() {
        var errorText: String
        while (true) {
            val error: Int = GLES20.glGetError()
            if (error == GLES20.GL_NO_ERROR) break
            errorText = GLU.gluErrorString(error)
            Log.e("GlUtil", "glError $errorText")
        }
    }

    /**
     * Signum 1 reads the bytes as a big-endian unsigned magnitude, so a leading 0xFF never makes
     * the result negative. For non-negative values, this inverts toUnsignedBytes.
     */
    fun toPositiveBigInteger(bs: ByteArray): BigInteger {
        return BigInteger(1, bs)
    }

    // Returns the next of the modes 0..2 after currentMode; mode 0 is always enabled,
    // modes 1 and 2 only when their bit is set in enabledModes.
    fun nextEnabledMode(currentMode: Int, enabledModes: Int): Int {
        // For example, currentMode 2 with enabledModes 1 tries mode 0 first and returns it;
        // currentMode 0 with enabledModes 2 skips mode 1 and returns 2. Within 0..2, the loop
        // falls through to currentMode only when currentMode is 0 and neither bit is set.
        for (offset in 1..2) {
            val proposedMode = (currentMode + offset) % 3
            val enabled = when (proposedMode) {
                0 -> true
                1 -> (enabledModes and 1) != 0
                2 -> (enabledModes and 2) != 0
                else -> false
            }
            if (enabled) {
                return proposedMode
            }
        }
        return currentMode
    }

    /**
     * The order is fixed: create the program, attach both compiled stages, link, then read the
     * link status. A link failure is only logged, and the handle is returned either way.
     */
    fun createGlProgram(vertexSource: String, fragmentSource: String): Int {
        val program = GLES20.glCreateProgram()
        checkGlError()

        compileShader(GLES20.GL_VERTEX_SHADER, program, vertexSource)
        compileShader(GLES20.GL_FRAGMENT_SHADER, program, fragmentSource)

        GLES20.glLinkProgram(program)
        val status = intArrayOf(GLES20.GL_FALSE)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)

        if (status[0] != GLES20.GL_TRUE) {
            Log.e("GlUtil", "Unable to link shader program: \n${GLES20.glGetProgramInfoLog(program)}")
        }

        checkGlError()
        return program
    }

    fun setUniqueSpan(
        builder: SpannableStringBuilder,
        span: Any,
        start: Int,
        end: Int
    ) {
        // Only spans of the same class as span are examined. Among these, only spans covering
        // exactly start..end with SPAN_EXCLUSIVE_EXCLUSIVE are removed, so repeated calls do not
        // stack duplicates. Matching spans with other flags or ranges stay.
        val spans = builder.getSpans(start, end, span.javaClass)
        spans.forEach { existing ->
            if (builder.getSpanStart(existing) == start &&
                builder.getSpanEnd(existing) == end &&
                builder.getSpanFlags(existing) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ) {
                builder.removeSpan(existing)
            }
        }

        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun addSuppressedSafe(first: Throwable, second: Throwable) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable suppresses
        // itself, so identical references are skipped.
        if (first !== second) {
            first.addSuppressed(second)
        }
    }

}
