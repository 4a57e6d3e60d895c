/*
 * Adapts a two-argument comparison lambda to Comparator by forwarding each call.
 */
package presenters

class CompareFunctionAdapter<T>(private val compareFn : (T?, T?) -> Int) : Comparator<T> {
    override fun compare(p0: T?, p1: T?): Int {
        return compareFn(p0, p1)
    }

}
