package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.List;

import app.util2.SentryReporting;

/**
 * Reads and writes the user's roles in role_table: one row per role, type_id being the account or
 * stream the role applies to.
 */
public final class RoleStore {
    DatabaseHelper dbHelper;

    public RoleStore(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Upserts the roles in one transaction; a failure rolls back the whole batch.
     */
    public final void saveRoles(List<RoleJDONew> roles) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (RoleJDONew role : roles) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("role_id", role.getId());
                contentValues.put("userid", role.getUserId());
                contentValues.put("type", role.getType());
                contentValues.put("type_id", role.getTypeId());
                contentValues.put("role", role.getRole());
                contentValues.put("status", role.getStatus());
                contentValues.put("created_At", String.valueOf(role.getCreatedAt()));
                contentValues.put("modified_At", String.valueOf(role.getModifiedAt()));
                database.insertWithOnConflict("role_table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * True when the user holds an ADMIN or OWNER role (any case) on the given account.
     */
    public final boolean isAdmin(String userId, String accountId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean admin = false;
        try {
            Cursor cursor = database.rawQuery("SELECT role FROM role_table WHERE userid = ? AND type_id = ? AND (UPPER(role) = 'ADMIN' OR UPPER(role) = 'OWNER')", new String[]{String.valueOf(userId), String.valueOf(accountId)});
            admin = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return admin;
    }
}
