package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository

/** The user's asset accounts (business lines) for the screens that list or pick one. */
class AssetAccountViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = AssetAccountRepository(application)

    /** The active asset accounts, updated by Room whenever the table changes. */
    fun getAccounts(): LiveData<List<AssetAccount>> = repository.getAllActiveAssetAccounts()
}
