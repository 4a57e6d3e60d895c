/*
 * Passes a successful Play services Task result, which may be null, straight to the callback.
 */
package app.listeners

import com.google.android.gms.tasks.OnSuccessListener

class TwoFactorAuthSuccessListener(private val callback: (Any?) -> Unit) : OnSuccessListener<Any?> {

    override fun onSuccess(authenticationResult: Any?) {
        callback(authenticationResult)
    }
}
