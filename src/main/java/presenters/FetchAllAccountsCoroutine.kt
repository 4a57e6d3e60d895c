package presenters

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.global.AWApplication
import kotlinx.coroutines.CoroutineScope

/**
 * Body launched by MessageFragmentPresenter.fetchAccounts: reads the stored asset accounts
 * (off the main thread) into the presenter's account list.
 */
class FetchAllAccountsCoroutine(private val presenter: MessageFragmentPresenter) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stored = AWRoomDatabase.getDatabase(AWApplication.appContext).assetAccountDao().getAllAssetAccountsSync()
            if (stored.isNotEmpty()) presenter.setAccounts(stored)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
