/*
 * Stores the methods of contacting a contact in contact_method_table and reads them back as
 * ContactMethod objects through a DatabaseHelper. Each method opens a database, does its work and
 * closes the database before returning. saveContactMethods writes a batch in one transaction with
 * replace-on-conflict, getContactMethods reads the active methods of one contact, and
 * deleteContactMethods removes methods by id. Errors are reported to SentryReporting and printed
 * instead of being thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util2.SentryReporting;

import com.dalsanix.anywhereworks.object.ContactMethod;

import java.util.ArrayList;
import java.util.List;

public final class ContactMethodDao {
    DatabaseHelper dbHelper;
    Context context;
    public ContactMethodDao(final Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }


    /**
     * Each delete has its own try block, so a failing id is reported and the loop goes on with the
     * rest. There is no transaction, so deletes that have already run stay in place.
     */
    public final void deleteContactMethods(final ArrayList<String> deletedContactMethodIds) {
        final SQLiteDatabase dbWriter = dbHelper.getWritableDatabase();
        try {
            for (final String contactMethodId : deletedContactMethodIds) {
                String DELETE_EXISTING_METHODS = "DELETE From contact_method_table where id = ?";
                try{
                    dbWriter.execSQL(DELETE_EXISTING_METHODS, new Object[]{String.valueOf(contactMethodId)});
                } catch (Exception e) {
                    int errorCode = SentryReporting.NO_ERROR_CODE;
                    SentryReporting.Companion.reportException(e);
                    e.printStackTrace();
                }
            }
        } finally {
            dbWriter.close();
        }
    }


    /**
     * Only rows with status exactly 'ACTIVE' are returned. Columns are read by position 0–8, so
     * the table's column order must match the order of the setters below. If an error occurs, the
     * rows gathered so far are returned.
     */
    public final ArrayList<ContactMethod> getContactMethods(final String contactId) {
        final ArrayList<ContactMethod> returnList = new ArrayList<>();
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final String query = "Select * from contact_method_table WHERE contact_id = ? " +
                " AND status = 'ACTIVE'";
        final Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(contactId)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    ContactMethod contact = new ContactMethod();
                    contact.setId(cursor.getString(0));
                    contact.setContactId(cursor.getString(1));
                    contact.setType(cursor.getString(2));
                    contact.setValue(cursor.getString(3));
                    contact.setScope(cursor.getString(4));
                    contact.setStatus(cursor.getString(5));
                    contact.setSubType(cursor.getString(6));
                    contact.setSubTypeId(cursor.getString(7));
                    // Boolean.valueOf gives true only for "true" in any case, which is the form
                    // saveContactMethods writes; null or any other text gives false.
                    contact.setIsPrimary(Boolean.valueOf(cursor.getString(8)));
                    // Methods whose sub_type is "callerid" in any case are dropped. Methods with a
                    // null sub_type are kept.
                    if(contact.getSubType() == null || !contact.getSubType().equalsIgnoreCase("callerid"))
                    {
                        returnList.add(contact);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        } finally {
            cursor.close();
            database.close();
            // Returning here also swallows any other Throwable
            return returnList;
        }
    }

    /**
     * The whole list is saved in one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row of the batch. On a constraint conflict, the existing row
     * is replaced.
     */
    public final void saveContactMethods(final List<ContactMethod> contactMethodsList) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (final ContactMethod contactMethod : contactMethodsList) {
                final ContentValues values = new ContentValues();
                values.put("id", contactMethod.getId());
                values.put("contact_id", contactMethod.getContactId());
                values.put("type", contactMethod.getType());
                values.put("value", contactMethod.getValue());
                values.put("scope", contactMethod.getScope());
                values.put("status", contactMethod.getStatus());
                values.put("sub_type", contactMethod.getSubType());
                values.put("type_id", contactMethod.getSubTypeId());
                // The column name is written as "isPrimay" and must match the table's column. The
                // flag is stored as "true"/"false" text so that Boolean.valueOf in
                // getContactMethods reads it back.
                values.put("isPrimay", contactMethod.isPrimary() ? "true": "false");
                database.insertWithOnConflict("contact_method_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
}
