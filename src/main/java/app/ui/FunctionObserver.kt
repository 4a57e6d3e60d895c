/*
 * Adapts a lambda into a lifecycle Observer that forwards every value.
 */
package app.ui

import androidx.lifecycle.Observer

class FunctionObserver(private val callback: (v: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(v: Any?) {
        callback(v)
    }
}
