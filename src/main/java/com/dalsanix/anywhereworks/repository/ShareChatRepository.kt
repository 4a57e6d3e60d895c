/*
 * Gives share-chat code access to contacts and streams from two local stores, each created lazily
 * on first use with the stored context.
 */
package com.dalsanix.anywhereworks.repository

import android.content.Context
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO

class ShareChatRepository (var mContext: Context) {

    private val mContactTable: VoiceStorage by lazy { VoiceStorage(mContext) }
    private val mStreamTable: EntityDatabase by lazy { EntityDatabase(mContext) }

    fun fetchContacts(): ArrayList<EntityJDO> {
        return mContactTable.activeNonCustomers
    }

    fun getAWUserByID(senderId: String):EntityJDO {
        val jdo: EntityJDO = mContactTable.getEntity(senderId)
        return jdo
    }

    fun getAllStreams(userID: String): ArrayList<EntityJDO>? {

        // The true flag is passed unchanged to getEntitiesForUser, and the result may be null.
        return mStreamTable.getEntitiesForUser(userID,true)

    }
}
