/*
 * Read-only list of an enum's constants that also serves as EnumEntries; lookups treat each
 * constant's ordinal as its index, so values must hold the constants in ordinal order, as values()
 * returns them.
 */
package chat.enumlist

import java.io.Serializable
import kotlin.enums.EnumEntries

@OptIn(ExperimentalStdlibApi::class)
internal class EnumEntryList<T : Enum<T>>(private val values: Array<T>) : AbstractList<T>(), EnumEntries<T>,
    Serializable {

    override fun contains(element: T): Boolean =
        element.ordinal.let { ordinal -> values.getOrNull(ordinal) == element }

    override fun get(index: Int): T {
        val size = values.size
        if (index < 0 || index >= size)
            throw IndexOutOfBoundsException("index: $index, size: $size")
        return values[index]
    }

    override val size: Int get() = values.size

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        return if (values.getOrNull(ordinal) == element) ordinal else -1
    }

    /**
     * Ordinals are unique, so each constant appears at most once and the first and last index
     * agree.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)
}
