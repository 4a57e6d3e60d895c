/*
 * Stores chat messages in the SQLite table chat_message_table and rebuilds them as ChatMessageJDO
 * objects. The static createTable and dropTable methods act on a database the caller passes in.
 * Each instance method gets a readable or writable database from its own DatabaseHelper, runs one
 * query or one transaction, and closes it again. Reads that join chat_file_transfer_table go
 * through cursorToMessageWithFile, and plain reads go through cursorToMessage; both read columns
 * by position in the order createTable defines. Failures are reported through SentryReporting and
 * printed, and the methods then return an empty or partial list, null, or false instead of
 * throwing.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import util.ContactClickAction;
import app.util2.SentryReporting;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatMessageDao {

    /**
     * Helper that each instance method asks for a database; the methods close that database (or
     * the helper) before returning, so every call opens a fresh connection.
     */
    DatabaseHelper dbHelper;

    /**
     * Each DAO instance builds its own DatabaseHelper from the given context.
     */
    public ChatMessageDao(final Context context) {
        dbHelper = new DatabaseHelper(context);
        // Reading the static field makes sure ContactClickAction is initialised.
        Object lock = ContactClickAction.LOCK;
    }

    /**
     * Every exception is caught and reported, so a failed drop does not stop the caller.
     */
    public static void dropTable(final SQLiteDatabase sqLiteDatabase) {
        try {
            final String DROP_TABLE_CMD = "DROP TABLE IF EXISTS chat_message_table";
            sqLiteDatabase.execSQL(DROP_TABLE_CMD);
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * The column order here fixes the cursor indexes used by cursorToMessage: message_id is 0,
     * user_stream is 8, edited is 9, and marked is 20. Booleans and flags are kept as the text
     * "true" or "false" because saveMessages writes them that way. Without IF NOT EXISTS, a second
     * call fails and the error is reported rather than thrown.
     */
    public static void createTable(final SQLiteDatabase sqLiteDatabase) {
        try {
            final String CREATE_TABLE_CMD = "CREATE TABLE chat_message_table (message_id TEXT PRIMARY KEY, " +
                    "sender_id TEXT, " +
                    "receiver_id TEXT, " +
                    "message TEXT, " +
                    "dateadded NUMERIC, " +
                    "type TEXT, " +
                    "delivery_status TEXT, " +
                    "conversation_id TEXT, " +
                    "user_stream TEXT, " +
                    "edited TEXT, " +
                    "message_meta TEXT, " +
                    "message_meta_type TEXT, " +
                    "status TEXT, " +
                    "file_id TEXT, " +
                    "reply_source TEXT, " +
                    "message_inbound_id TEXT, " +
                    "to_contact_method TEXT, " +
                    "from_contact_method TEXT, " +
                    "is_message_pinned BOOLEAN, " +
                    "has_reminder BOOLEAN, " +
                    "marked TEXT) ";
            sqLiteDatabase.execSQL(CREATE_TABLE_CMD);
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads by position, so the cursor must be a SELECT * over chat_message_table alone. A
     * user_stream of "user" maps to CONTACT, and any other value maps to COLLAB. The edited flag
     * is compared without regard to case, while the pinned and reminder flags must equal "true"
     * exactly. For aw_link messages it builds a display string: "You" followed by each first_name
     * in meta.attended_participants, so participants Ann and Bo give "You, Ann, Bo". A missing
     * meta, participant array or first_name throws JSONException.
     */
    static ChatMessageJDO cursorToMessage(Cursor cursor) throws JSONException {
        ChatMessageJDO chatMessage = new ChatMessageJDO();
        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        chatMessage.setUserOrStream(cursor.getString(8).equals("user") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB);
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));
        if (chatMessage.getType().equals("aw_link")) {
            JSONObject jsonObject = new JSONObject(chatMessage.getMessageMeta());
            JSONObject metaObject = jsonObject.getJSONObject("meta");
            JSONArray attendedParticipants = metaObject.getJSONArray("attended_participants");
            StringBuilder participants = new StringBuilder("You");
            for (int j = 0; j < attendedParticipants.length(); j++) {
                JSONObject participant = attendedParticipants.getJSONObject(j);
                participants.append(", ").append(participant.getString("first_name"));
            }
            chatMessage.setAwLinkAttendedParticipants(participants.toString());
        }
        return chatMessage;
    }


    /**
     * Uses the same mapping for columns 0–20 and expects the file table's columns at 21–30, as in
     * the joined SELECT * queries below.
     */
    static ChatMessageJDO cursorToMessageWithFile(Cursor cursor) throws JSONException {
        ChatMessageJDO chatMessage = new ChatMessageJDO();
        chatMessage.setMessageID(cursor.getString(0));
        chatMessage.setSenderId(cursor.getString(1));
        chatMessage.setReceiverID(cursor.getString(2));
        chatMessage.setMessage(cursor.getString(3));
        chatMessage.setDateAdded(cursor.getLong(4));
        chatMessage.setType(cursor.getString(5));
        chatMessage.setDeliveryStatus(cursor.getString(6));
        chatMessage.setConversationId(cursor.getString(7));
        chatMessage.setEdited(cursor.getString(9).equalsIgnoreCase("true"));
        chatMessage.setUserOrStream(cursor.getString(8).equals("user") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB);
        chatMessage.setMessageMeta(cursor.getString(10));
        chatMessage.setMessageMetaType(cursor.getString(11));
        chatMessage.setStatus(cursor.getString(12));
        chatMessage.setFileId(cursor.getString(13));
        chatMessage.setReplySource(cursor.getString(14));
        chatMessage.setInboundMessageID(cursor.getString(15));
        chatMessage.setToContactMethod(cursor.getString(16));
        chatMessage.setFromContactMethod(cursor.getString(17));
        chatMessage.setPinnedMessage(cursor.getString(18).equals("true"));
        chatMessage.setReminderMessage(cursor.getString(19).equals("true"));
        chatMessage.setMarked(cursor.getString(20));
        //Condition to add the values from the file table here

        if (chatMessage.getFileId() != null) {
            // The file object is built only when the message row has a file_id. Rows from the LEFT
            // JOIN half with a null file_id skip this, so their null file columns are never read.
            FileTransferMessageJDO files = new FileTransferMessageJDO();
            files.setFileId(cursor.getString(21));
            files.setFileLink(cursor.getString(22));
            files.setFileName(cursor.getString(23));
            files.setFileContentType(cursor.getString(24));
            files.setFileSize(cursor.getLong(25));
            files.setChatMessageObj(cursor.getString(26));
            files.setDownloadLink(cursor.getString(27));
            files.setThumbnail(cursor.getString(28));
            files.setFileInfo(cursor.getString(29));
            files.setFileType(cursor.getString(30));
            chatMessage.setFileJDO(files);
        }
        if (chatMessage.getType().equals("aw_link")) {
            // This path is more lenient than cursorToMessage. Without a "meta" key no participant
            // string is set, and a participant with no first_name adds an empty entry, so Ann plus
            // one unnamed participant give "You, Ann, ".
            JSONObject jsonObject = new JSONObject(chatMessage.getMessageMeta());
            if (jsonObject.has("meta")) {
                JSONObject metaObject = jsonObject.getJSONObject("meta");
                JSONArray attendedParticipants = metaObject.getJSONArray("attended_participants");
                StringBuilder participants = new StringBuilder("You");
                for (int j = 0; j < attendedParticipants.length(); j++) {
                    JSONObject participant = attendedParticipants.getJSONObject(j);
                    String attendedMessage = "";
                    if (participant.has("first_name")) {
                        attendedMessage = participant.getString("first_name");
                    }
                    participants.append(", ").append(attendedMessage);
                }
                chatMessage.setAwLinkAttendedParticipants(participants.toString());
            }
        }
        return chatMessage;
    }

    /** Translate a status string to a numeric code. **/
    public static int statusToCode(final String status) {
        // Ranks the statuses in order: pending 0, sent 1, delivered 2, read 3, deleted 4, failed
        // 5. Matching is case-insensitive, and any other string gives -1. A null status throws on
        // toLowerCase.
        int code = -1;
        switch (status.toLowerCase()) {
            case "failed" -> code = 5;
            case "pending" -> code = 0;
            case "delivered" -> code = 2;
            case "read" -> code = 3;
            case "sent" -> code = 1;
            case "deleted" -> code = 4;
        }
        return code;
    }


    /**
     * Returns true whenever the statement runs without an exception, even if no row had that
     * message_id. The database is closed in finally either way.
     */
    public final boolean deleteMessage(final String messageId)  {
        final SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
        final String DELETE_MESSAGE = "DELETE from chat_message_table where message_id = ?";
        try {
            dbWriter.execSQL(DELETE_MESSAGE, new Object[]{String.valueOf(messageId)});
            return true;
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            dbWriter.close();
        }
        return false;
    }


    /**
     * Removes messages in the conversation that are strictly older than the timestamp, but keeps
     * rows whose delivery_status is 'pending'. The timestamp is written into the SQL text, while
     * conversationId is bound to the single placeholder.
     */
    public final void deleteMessagesBefore(final long timestamp, final String conversationId)  {
        final SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
        final String DELETE_MESSAGE = "DELETE from chat_message_table where dateadded < '" +timestamp+"' AND (conversation_id = ?) AND (delivery_status!= 'pending')";
        try {
            dbWriter.execSQL(DELETE_MESSAGE, new Object[]{String.valueOf(conversationId)});
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        } finally {
            dbWriter.close();
        }
    }


    /**
     * The UNION ALL merges two disjoint sets. The first is messages whose file_id matches a file
     * row (INNER JOIN). The second is messages with a null file_id (LEFT JOIN, so their file
     * columns are null). A message whose file_id has no matching file row appears in neither set.
     * Both placeholders take conversationId, so it is passed twice, and the result is sorted
     * oldest first. If an error occurs, the messages collected so far are returned.
     */
    public final ArrayList getMessagesBefore(final String conversationId, final Long dateAdded) {
        ArrayList chatList = new ArrayList();
        final String selectQuery = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where (conversation_id=?) AND dateadded < "+dateAdded+" " +
                "UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where (conversation_id=?) AND dateadded < "+dateAdded+" AND t1.file_id is NULL ) ORDER BY dateadded ASC";
        final SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        try (Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(conversationId), String.valueOf(conversationId)})) {
            if (cursor.moveToFirst()) {
                do {
                    final ChatMessageJDO chatMessage = cursorToMessageWithFile(cursor);
                    // Messages whose text is exactly "{}" are left out of the returned list.
                    if (!"{}".equalsIgnoreCase(chatMessage.getMessage()))
                        chatList.add(chatMessage);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
            // Returning here also swallows any other Throwable
            return chatList;
        }
    }

    /**
     * Uses the same two-part union keyed on message_id. The loop keeps the last row read, and the
     * method returns null when no row matches or reading fails.
     */
    public final ChatMessageJDO findMessageById(final String messageId) {
        ChatMessageJDO jdo = null;
        final String selectQuery = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where t1.message_id=? UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where t1.message_id=? AND t1.file_id is NULL ) ORDER BY dateadded ASC";
        try(final SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(messageId), String.valueOf(messageId)}))  {
            if (cursor.moveToFirst()) {
                do {
                    jdo = cursorToMessageWithFile(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            dbHelper.close();
            // Returning here also swallows any other Throwable
            return jdo;
        }
    }

    /**
     * Same union and ordering as getMessagesBefore, but with no date bound and no "{}" filter, so
     * every message in the conversation is returned.
     */
    public final ArrayList getConversationMessages(final String conversationId) {
        final ArrayList chatList = new ArrayList();
        final String selectQuery = "Select * from (Select * from chat_message_table t1 INNER JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where conversation_id=? UNION ALL Select * from chat_message_table t1 LEFT JOIN chat_file_transfer_table t2 ON t1.file_id = t2.file_id " +
                "where conversation_id=? AND t1.file_id is NULL ) ORDER BY dateadded ASC";
        try(final SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(conversationId), String.valueOf(conversationId)}))  {
            if (cursor.moveToFirst()) {
                do {
                    final ChatMessageJDO chatMessage = cursorToMessageWithFile(cursor);
                    chatList.add(chatMessage);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            dbHelper.close();
            // Returning here also swallows any other Throwable
            return chatList;
        }
    }

    /**
     * Queries only chat_message_table, so the result never carries a file object. A message whose
     * text is "{}" is treated as absent and gives null.
     */
    public final ChatMessageJDO findPlainMessageById(final String messageId) {
        final SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        final String selectQuery = "Select * from chat_message_table where message_id = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(messageId)});
        ChatMessageJDO jdo = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    jdo = cursorToMessage(cursor);
                    if ("{}".equalsIgnoreCase(jdo.getMessage()))
                        jdo = null;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            cursor.close();
            sqLiteDatabase.close();
            // Returning here also swallows any other Throwable
            return jdo;
        }
    }


    /**
     * All rows go in one transaction. If any insert throws, setTransactionSuccessful is skipped
     * and endTransaction rolls back the whole batch. CONFLICT_REPLACE on the message_id primary
     * key means saving an existing message overwrites its entire row.
     */
    public final void saveMessages(final List<ChatMessageJDO> chatMessages) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (final ChatMessageJDO chatMessage : chatMessages) {
                final ContentValues values = new ContentValues();
                values.put("message_id", chatMessage.getMessageID());
                values.put("sender_id", chatMessage.getSenderId());
                values.put("receiver_id", chatMessage.getReceiverID());
                values.put("message", chatMessage.getMessage());
                values.put("dateadded", chatMessage.getDateAdded());
                values.put("type", chatMessage.getType());
                values.put("delivery_status", chatMessage.getDeliveryStatus());
                values.put("conversation_id", chatMessage.getConversationId());
                values.put("user_stream", chatMessage.getUserOrStream().getValue());
                // String.valueOf on the boolean yields "true" or "false", which cursorToMessage
                // reads back with equalsIgnoreCase.
                values.put("edited", String.valueOf(chatMessage.isEdited()));
                values.put("message_meta", chatMessage.getMessageMeta());
                values.put("message_meta_type", chatMessage.getMessageMetaType());
                values.put("status", chatMessage.getStatus());
                values.put("file_id", chatMessage.getFileId());
                values.put("reply_source", chatMessage.getReplySource());
                values.put("message_inbound_id", chatMessage.getInboundMessageID());
                values.put("to_contact_method", chatMessage.getToContactMethod());
                values.put("from_contact_method", chatMessage.getFromContactMethod());
                // Stored as "true"/"false" text because the readers compare the column with
                // equals("true").
                values.put("is_message_pinned", chatMessage.isPinnedMessage()? "true" : "false");
                values.put("has_reminder", chatMessage.isReminderMessage()?"true" : "false");
                values.put("marked", chatMessage.getMarked());
                database.insertWithOnConflict("chat_message_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        }catch (Exception e){
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        finally {
            database.endTransaction();
            database.close();
        }
    }


    /**
     * Changes the status column, not delivery_status. It returns true even if no row matched the
     * id.
     */
    public final boolean updateStatus(final String id, final String status) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("status", status);
            database.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(id)});
            return true;
        }catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            database.close();
        }
        return false;
    }

    /**
     * Lets delivery_status only move forward in the statusToCode ranking, and returns the value
     * stored after the call. For example, if "read" (3) is stored and "delivered" (2) arrives,
     * nothing is written and "read" is returned. If "sent" (1) is stored and "read" (3) arrives,
     * the row is updated and "read" is returned. When no row exists, the update changes nothing
     * but the new status is still returned.
     */
    public final String updateDeliveryStatus(final String id, final String status) {
        String returnStatus = null;
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final String query = "Select delivery_status from chat_message_table where message_id = ?";
        final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                 returnStatus = cursor.getString(0);
            }
            cursor.close();
        }catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        // An equal rank also keeps the stored value, so a repeat status causes no write. An
        // unrecognised new status (-1) never replaces a stored one, because every stored value
        // ranks at least -1.
        try {
            if (returnStatus != null && statusToCode(returnStatus) >= statusToCode(status))
                return returnStatus;
            ContentValues values = new ContentValues();
            values.put("delivery_status", status);
            database.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(id)});
            returnStatus = status;
        }catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            database.close();
        }
        return returnStatus;
    }

    /**
     * Writes the flag as "true"/"false" text; readers get it back as the raw string through
     * setMarked on the JDO.
     */
    public final void setMarked(final String id, final boolean isMarked) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("marked", isMarked? "true" : "false");
            // The table is chat_message_table (has_reminder is one of its columns, not a table).
            database.update("chat_message_table", values, "message_id = ?", new String[]{String.valueOf(id)});
        }catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }finally {
            database.close();
        }
    }

}
