/*
 * Progress reporting for long tasks: messages, cancellation polling, and current-of-total counts.
 */
package app.ui.contract

interface StatusCallback {

    fun showMessage(msg: String)

    fun isCancelled(): Boolean


    fun onProgress(current: Int, total: Int)

}
