/*
 * Maps ChatMessage objects to and from the chat_message table of ChatDatabase, opening a readable
 * or writable database on each call. Writes replace by message_id, reads sort by timestamp, and
 * the two deletes differ only in whether CHAT_PENDING rows survive.
 */
package com.nordevio.chat_support_sdk.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import chat.support.model.ChatMessage

/** Chat rows of the support chat. A row still waiting to be sent has status CHAT_PENDING. */
class MessageDao(private val database: ChatDatabase) {

    /** Inserts the row, replacing one with the same message id. */
    fun insert(message: ChatMessage) {
        // Each column takes the field of the same meaning. A null field is stored as SQL NULL.
        val values = ContentValues().apply {
            put("message_id", message.messageId)
            put("conversation_id", message.conversationId)
            put("message", message.message)
            put("timestamp", message.timestamp)
            put("message_from", message.messageFrom)
            put("type", message.type)
            put("sender_name", message.senderName)
            put("sender_id", message.senderId)
            put("sender_image_url", message.senderImageUrl)
            put("status", message.status)
        }
        // A row with an existing message_id replaces the old row whole. To update a status, insert
        // the full message again.
        database.writableDatabase.insertWithOnConflict("chat_message", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The rows not sent yet, oldest first. */
    fun getPendingMessages(): List<ChatMessage> {
        val messages = ArrayList<ChatMessage>()
        // The selection binds PENDING to the placeholder. use closes the cursor even if read
        // throws.
        database.readableDatabase.query(
            "chat_message", null, "status = ?", arrayOf(PENDING), null, null, "timestamp ASC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                messages.add(read(cursor))
            }
        }
        return messages
    }

    /** Every row, oldest first: what the support chat screen lists. */
    fun getMessages(): List<ChatMessage> {
        val messages = ArrayList<ChatMessage>()
        database.readableDatabase.query(
            "chat_message", null, null, null, null, null, "timestamp ASC"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // getMessages reads the same way as getPendingMessages, but without a selection.
                messages.add(read(cursor))
            }
        }
        return messages
    }

    /** Deletes every row. */
    fun clearAll() {
        database.writableDatabase.delete("chat_message", null, null)
    }

    /** Deletes every row except those still waiting to be sent. */
    fun clearPartially() {
        // status != ? alone would never match rows whose status is NULL, because a comparison with
        // NULL is not true in SQL. The IS NULL branch deletes those rows too.
        database.writableDatabase.delete("chat_message", "status IS NULL OR status != ?", arrayOf(PENDING))
    }

    /**
     * Columns are found by name, so their order in the table does not matter. A missing column
     * throws IllegalArgumentException.
     */
    private fun read(cursor: Cursor): ChatMessage = ChatMessage(
        cursor.getString(cursor.getColumnIndexOrThrow("message_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("conversation_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("message")),
        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
        cursor.getString(cursor.getColumnIndexOrThrow("message_from")),
        cursor.getString(cursor.getColumnIndexOrThrow("type")),
        cursor.getString(cursor.getColumnIndexOrThrow("sender_name")),
        cursor.getString(cursor.getColumnIndexOrThrow("sender_id")),
        cursor.getString(cursor.getColumnIndexOrThrow("sender_image_url")),
        cursor.getString(cursor.getColumnIndexOrThrow("status"))
    )

    private companion object {
        // This one constant is used by both getPendingMessages and clearPartially, so the two
        // agree on what pending means.
        const val PENDING = "CHAT_PENDING"
    }
}
