package com.nordevio.chat_support_sdk.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import chat.support.model.AgentDetails

/** Support agents (staff) seen in the chat. */
class AgentDao(private val database: ChatDatabase) {

    /** Inserts the agent, replacing one with the same user id. */
    fun insert(agent: AgentDetails) {
        val values = ContentValues().apply {
            put("user_id", agent.userId)
            put("email", agent.email)
            put("alias_name", agent.aliasName)
            put("first_name", agent.firstName)
            put("last_name", agent.lastName)
            put("name", agent.name)
            put("photo_url", agent.photoUrl)
        }
        database.writableDatabase.insertWithOnConflict("agent", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
