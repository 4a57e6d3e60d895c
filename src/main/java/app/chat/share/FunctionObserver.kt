/*
 * Adapts a lambda to a LiveData Observer, passing each changed value, possibly null, straight to
 * it.
 */
package app.chat.share

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function : (T?) -> Unit) : Observer<T> {
    override fun onChanged(t : T?) {
        function(t)
    }
}
