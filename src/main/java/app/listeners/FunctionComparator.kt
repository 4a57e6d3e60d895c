package app.listeners

import java.util.Comparator

/**
 * Adapts a Kotlin (a, b) -> Int function into a java.util.Comparator.
 */
class FunctionComparator<T>(
    val comparator: (a: T, b: T) -> Int
) : Comparator<T> {
    /**
     * Returns the function's result unchanged, and only its sign decides the order.
     */
    override fun compare(a: T, b: T): Int = comparator(a, b)
}
