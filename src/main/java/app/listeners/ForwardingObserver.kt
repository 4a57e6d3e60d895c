/*
 * Passes every observed LiveData value to the callback unchanged; both branches of kind call it
 * the same way.
 */
package app.listeners

import androidx.lifecycle.Observer

class ForwardingObserver(private val kind: Int, private val callback: (Any?) -> Unit) :
    Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> callback(value)
            else -> callback(value)
        }
    }
}
