/*
 * Writes a batch of account objects into aw_account_table of the database that DatabaseHelper
 * opens, all inside one transaction. An exception while building or inserting rows is reported
 * through SentryReporting, nothing from the call is committed, and the database is closed before
 * returning.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.AWAccountJDO;

import java.util.Iterator;
import java.util.List;

import app.util2.SentryReporting;

public final class AccountDatabaseWriter {
    DatabaseHelper dbHelper;

    public AccountDatabaseWriter(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    public final void saveAccounts(List list) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // An element that is not an AWAccountJDO throws ClassCastException, which lands in
                // the catch, so the whole batch is rolled back.
                AWAccountJDO aWAccountJDO = (AWAccountJDO) it.next();
                ContentValues contentValues = new ContentValues();
                contentValues.put("account_id", aWAccountJDO.getId());
                contentValues.put("name", aWAccountJDO.getName());
                contentValues.put("subdomain", aWAccountJDO.getSubDomain());
                contentValues.put("created_by", aWAccountJDO.getCreatedBy());
                contentValues.put("status", aWAccountJDO.getStatus());
                contentValues.put("created_At", Long.valueOf(aWAccountJDO.getCreatedAt()));
                contentValues.put("modified_At", Long.valueOf(aWAccountJDO.getModifiedAt()));
                // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
                // throwing, so an account whose account_id is already stored is skipped and the
                // loop goes on.
                writableDatabase.insert("aw_account_table", null, contentValues);
            }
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
