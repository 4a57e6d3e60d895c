package com.nordevio.chat_support_sdk.database

/** Socket payloads of the support chat waiting for the server. */
class TransactionDao(private val database: ChatDatabase) {

    /** Deletes every stored transaction. */
    fun deleteAll() {
        database.writableDatabase.delete("chat_transaction", null, null)
    }
}
