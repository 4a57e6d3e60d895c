/*
 * Orders byte arrays by handing each pair, with the held ObjectRef, to Cbor.a; a non-ByteArray
 * argument throws ClassCastException.
 */
package cbor

import androidx.credentials.webauthn.Cbor
import java.util.Comparator
import kotlin.jvm.internal.Ref

class CborByteComparator(
    val ref: Ref.ObjectRef<*>
) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return Cbor.a(ref, o1 as ByteArray, o2 as ByteArray)
    }
}
