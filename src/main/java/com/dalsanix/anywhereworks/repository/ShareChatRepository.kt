package com.dalsanix.anywhereworks.repository

import android.content.Context
import com.dalsanix.anywhereworks.database.ContactDao
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO

class ShareChatRepository (var mContext: Context) {

    /**
     * Both tables are built on first use and keep mContext for this repository's lifetime.
     */
    private val mContactTable: ContactDao by lazy { ContactDao(mContext) }
    private val mStreamTable: EntityDatabase by lazy { EntityDatabase(mContext) }

    fun fetchContacts(): ArrayList<EntityJDO> {
        return mContactTable.activeNonCustomers
    }

    fun getAWUserByID(senderId: String):EntityJDO {
        val jdo: EntityJDO = mContactTable.getAWUserByID(senderId)
        return jdo
    }

    /**
     * May return null as well as an empty list.
     */
    fun getAllStreams(userID: String): ArrayList<EntityJDO>? {

        return mStreamTable.getStreamsByUser(userID,true)

    }
}
