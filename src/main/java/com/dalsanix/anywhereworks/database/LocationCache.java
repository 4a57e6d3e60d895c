package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.LocationJDO;

import app.util2.SentryReporting;

/**
 * The looked-up location of a contact, kept in location_table (one row per contact id) so that
 * ContactProfileActivity can show the cached map image without asking the server again.
 */
public final class LocationCache {

    private final DatabaseHelper dbHelper;

    public LocationCache(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * The stored map URI of the contact, or "" when none is stored or the read fails.
     */
    public String getLocationUri(String contactId) {
        String uri = "";
        if (contactId == null) {
            return uri;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT location_uri FROM location_table WHERE contact_id = ?", new String[]{contactId});
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                uri = cursor.getString(0);
            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return uri;
    }

    /**
     * Stores the location under its contact id, replacing an earlier row. city and location_uri
     * are NOT NULL columns, so a missing value is stored as "".
     */
    public void save(LocationJDO location) {
        ContentValues values = new ContentValues();
        values.put("contact_id", location.getContactID());
        values.put("longitude", String.valueOf(location.getLongitude()));
        values.put("latitude", String.valueOf(location.getLatitude()));
        values.put("city", location.getCity() == null ? "" : location.getCity());
        values.put("state", location.getState());
        values.put("location_uri", location.getLocationUri() == null ? "" : location.getLocationUri());
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.insertWithOnConflict("location_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
