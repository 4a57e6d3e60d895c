/*
 * Message list screen contract driven from outside. It covers account display and live account
 * observation, and the loading, load-more, empty and refreshing states. It also covers the unread
 * count and list updates by inserted range, full refresh or DiffUtil result. Scrolling, keyboard
 * hiding, the message filter, and selected items while editing complete it.
 */
package app.ui.contract

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction

interface MessagesView {
    fun showAccounts(accounts: ArrayList<AssetAccount>)
    fun showError(message: String)
    fun showLoading()
    fun hasMore(): Boolean
    fun setUnreadCount(int: Int)
    fun notifyRangeInserted(i: Int, i1: Int)
    fun refreshList()
    fun clearInput()
    fun applyDiff(result: DiffUtil.DiffResult)
    val selectedItems: ArrayList<Interaction>
    fun scrollToPosition(i: Int)
    val isEditing: Boolean
    fun hideKeyboard()
    fun showEmpty()
    fun setRefreshing(b: Boolean)
    fun getMessageFilter(): MessagesFragmentView.MessageFilter
    fun showAccount(accountToUse: AssetAccount)
    fun observeAccounts(accountList: LiveData<List<AssetAccount>>)
    /** A further page is being loaded (MessageFragmentPresenter.handleUpdateIntent). */
    fun showLoadMore()

}
