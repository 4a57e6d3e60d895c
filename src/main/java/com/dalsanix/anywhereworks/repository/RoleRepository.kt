/*
 * Wraps the role DAO from the shared Room database. The LiveData role list is fetched once in init
 * and returned by every later call. The admin check blocks the caller while the query runs on the
 * IO dispatcher. Inserts are launched in GlobalScope, and the caller does not wait for them.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import androidx.lifecycle.LiveData
import dao.RoleDao
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class RoleRepository(pContext: Context) {
    private val TAG = "RoleRepository"
    var mRoleDao: RoleDao
    private var mRoleRoomDB: AWRoomDatabase
    private var mRoleJdoLiveDataList: LiveData<List<RoleJDONew>>

    init {
        mRoleRoomDB = AWRoomDatabase.getDatabase(pContext)
        mRoleDao = mRoleRoomDB.roleDao()
         // This is read once at construction, so every getter call returns the same LiveData
         // instance.
         mRoleJdoLiveDataList = mRoleDao.liveRoleJdoList
    }

    fun getLiveDataRoleJdoList(): LiveData<List<RoleJDONew>> {
        return mRoleJdoLiveDataList
    }


    fun checkIsUserHaveAdminAccess(pAccountId: String, pUserId: String): Boolean {
        var lIsHavingAdminAccess = false
        // Blocks the calling thread until the query dispatched to IO returns its result.
        runBlocking(Dispatchers.IO) {
            val lBooleanValue = async { mRoleDao.hasAdminAccess(pAccountId = pAccountId, pUserId = pUserId)}
            lIsHavingAdminAccess = lBooleanValue.await()
        }
        return lIsHavingAdminAccess
    }

    fun clearAll() {
        mRoleDao.clearAll()
    }

    fun deleteTable() {
        mRoleDao.deleteTable()
    }

    /**
     * Takes the user id before the account id, the reverse of checkIsUserHaveAdminAccess, and runs
     * on the calling thread.
     */
    fun getAccountRoleByUserId(pUserId: String, pAccountId: String): RoleJDONew{
        return mRoleDao.getAccountRoleByUserId(pUserId, pAccountId)
    }

    fun insert(pRoleJdoList: List<RoleJDONew>) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                mRoleDao.insertAll(pRoleJdoList)
            }
        }

    }


}
