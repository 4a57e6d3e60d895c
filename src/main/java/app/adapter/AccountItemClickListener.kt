package app.adapter

import android.view.View

/**
 * Click listener of one account row: reports the row's index, fixed when the row was bound,
 * through AccountAdapter.dispatchItemClick.
 */
class AccountItemClickListener(private val index: Int, private val adapter: AccountAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        AccountAdapter.dispatchItemClick(index, adapter)
    }
}
