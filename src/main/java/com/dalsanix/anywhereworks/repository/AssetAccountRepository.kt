/*
 * Wraps the asset-account DAO from the shared Room database. Reads return LiveData straight from
 * the DAO. Inserts run on the IO dispatcher in GlobalScope, so the caller does not wait for them.
 * clearAll, deleteTable and the account-number check run on the calling thread.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import androidx.lifecycle.LiveData
import assetaccount.db.AssetAccountDao
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssetAccountRepository (context: Context) {

    var mAssetAccountDao: AssetAccountDao
    /**
     * Set only by getAllAssetAccounts, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAssetAccountList: LiveData<List<AssetAccount>>
    var mAccountRoomDatabase: AWRoomDatabase

    init {
        mAccountRoomDatabase = AWRoomDatabase.getDatabase(context)
        mAssetAccountDao=mAccountRoomDatabase.assetAccountDao()

    }

    fun clearAll() {
        mAssetAccountDao.deleteAllAssets()
    }

    fun deleteTable() {
        mAssetAccountDao.deleteAll()
    }
    fun getAllActiveAssetAccounts () : LiveData<List<AssetAccount>> {
        return mAssetAccountDao.getActiveAssetAccounts()
    }

    fun getAllAssetAccounts () : LiveData<List<AssetAccount>> {
         mAssetAccountList = mAssetAccountDao.getAllAssetAccounts()
        return mAssetAccountList
    }

    fun insert(pAssetAccount: List<AssetAccount>){
        // The call returns at once, and neither completion nor failure is reported to the caller.
        GlobalScope.launch {
            withContext(Dispatchers.IO){
                // The incoming list is copied into an ArrayList before it is passed to insertAll.
                val arrayList=ArrayList(pAssetAccount)
                mAssetAccountDao.insertAll(arrayList)
            }
        }

    }

    fun isAccountNumberAvailable(pAccountNo: String): Boolean {
        return mAssetAccountDao.hasAccountNumber(pAccountNo)

    }

    fun getAccountExceptDummyAccount(): LiveData<List<AssetAccount>> {
        return mAssetAccountDao.getOtherActiveAssetAccounts("All")
    }
}
