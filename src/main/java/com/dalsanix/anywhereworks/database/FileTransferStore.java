/*
 * Stores chat file-transfer records in chat_file_transfer_table: it saves a list in one
 * transaction, looks one up by file_id, and deletes one by file_id. Each method opens the database
 * through this instance's DatabaseHelper and closes it before returning. Errors in the statements
 * run inside each try block are reported through SentryReporting instead of being thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import java.util.Iterator;
import java.util.List;

import app.util2.SentryReporting;

public final class FileTransferStore {
    DatabaseHelper dbHelper;

    public FileTransferStore(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    public final void deleteFileTransfer(String str) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        try {
            // The id is bound as an argument rather than spliced into the SQL. If no row has this
            // file_id, nothing is deleted and no error is raised.
            writableDatabase.execSQL("DELETE from chat_file_transfer_table where file_id = ?", new Object[]{str});
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.close();
        }
    }

    public final FileTransferMessageJDO getFileTransfer(String str) {
        // Stays null unless a row is read, so a missing file_id, or a failure while reading,
        // yields null.
        FileTransferMessageJDO fileTransferMessageJDO = null;
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        // file_id is the table's primary key, so the selection matches at most one row and the
        // do-while runs at most once.
        Cursor query = readableDatabase.query("chat_file_transfer_table", null, "file_id = ?", new String[]{str}, null, null, null, null);
        try {
            if (query.moveToFirst()) {
                do {
                    fileTransferMessageJDO = new FileTransferMessageJDO();
                    // Columns are read by position, which relies on the column order in
                    // DatabaseHelper's CREATE TABLE for this table, from file_id at 0 to
                    // message_id at 10. Reordering the columns there would shift every field here.
                    fileTransferMessageJDO.setFileId(query.getString(0));
                    fileTransferMessageJDO.setFileLink(query.getString(1));
                    fileTransferMessageJDO.setFileName(query.getString(2));
                    fileTransferMessageJDO.setFileContentType(query.getString(3));
                    // file_size is declared INTEGER, so it is read back as a long to match the
                    // Long that saveFileTransfers stores.
                    fileTransferMessageJDO.setFileSize(query.getLong(4));
                    fileTransferMessageJDO.setChatMessageObj(query.getString(5));
                    fileTransferMessageJDO.setDownloadLink(query.getString(6));
                    fileTransferMessageJDO.setThumbnail(query.getString(7));
                    fileTransferMessageJDO.setFileInfo(query.getString(8));
                    fileTransferMessageJDO.setFileType(query.getString(9));
                    fileTransferMessageJDO.setMessageId(query.getString(10));
                } while (query.moveToNext());
            }
            query.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            readableDatabase.close();
        }
        return fileTransferMessageJDO;
    }

    public final void saveFileTransfers(List list) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // An element of any other type throws ClassCastException, which is caught, so no
                // row from this call is committed.
                FileTransferMessageJDO fileTransferMessageJDO = (FileTransferMessageJDO) it.next();
                ContentValues contentValues = new ContentValues();
                contentValues.put("file_id", fileTransferMessageJDO.getFileId());
                contentValues.put("file_link", fileTransferMessageJDO.getFileLink());
                contentValues.put("file_name", fileTransferMessageJDO.getFileName());
                contentValues.put("file_content_type", fileTransferMessageJDO.getFileContentType());
                contentValues.put("file_size", Long.valueOf(fileTransferMessageJDO.getFileSize()));
                contentValues.put("chat_message_obj", fileTransferMessageJDO.getChatMessageObj());
                contentValues.put("download_link", fileTransferMessageJDO.getDownloadLink());
                contentValues.put("thumbnail", fileTransferMessageJDO.getThumbnail());
                contentValues.put("file_info", fileTransferMessageJDO.getFileInfo());
                contentValues.put("file_type", fileTransferMessageJDO.getFileType());
                contentValues.put("message_id", fileTransferMessageJDO.getMessageId());
                // A row with the same file_id is deleted and this one takes its place, so saving a
                // transfer again overwrites it.
                writableDatabase.insertWithOnConflict("chat_file_transfer_table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Success is marked only after every row has been written, so endTransaction commits
            // the whole list, or none of it if anything above threw.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }
}
