package com.nordevio.chat_support_sdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The support chat's local store (its own SQLite file): the chat rows (messages and system
 * events, with their delivery status), the agents, and the transactions (socket payloads waiting
 * for the server). One instance per process.
 */
class ChatDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context.applicationContext, "chat_support.db", null, 1) {

    companion object {
        private var instance: ChatDatabase? = null

        @JvmStatic
        @Synchronized
        fun getDatabase(context: Context): ChatDatabase {
            if (instance == null) {
                instance = ChatDatabase(context)
            }
            return instance as ChatDatabase
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE chat_message (message_id TEXT PRIMARY KEY, conversation_id TEXT, message TEXT, " +
                "timestamp INTEGER, message_from TEXT, type TEXT, sender_name TEXT, sender_id TEXT, " +
                "sender_image_url TEXT, status TEXT)"
        )
        db.execSQL(
            "CREATE TABLE agent (user_id TEXT PRIMARY KEY, email TEXT, alias_name TEXT, first_name TEXT, " +
                "last_name TEXT, name TEXT, photo_url TEXT)"
        )
        db.execSQL("CREATE TABLE chat_transaction (id TEXT PRIMARY KEY, payload TEXT, created_at INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the only schema so far.
    }

    fun messageDao(): MessageDao = MessageDao(this)

    fun agentDao(): AgentDao = AgentDao(this)

    fun transactionDao(): TransactionDao = TransactionDao(this)
}
