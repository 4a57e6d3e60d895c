/*
 * Writes calls into one SQLite table and reads them back as ContactInfo objects. Each row holds
 * the call's key, its start time for ordering and the whole record serialized by Jackson. Every
 * method opens the database from the helper and closes it before returning, so no connection is
 * held between calls. Exceptions are swallowed: a failed batch leaves the table as it was, and a
 * failed read returns what was read up to that point.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored call history shown when the server can't be reached: one row per call, keyed by the
 * call's SID (ContactInfo.source), the record kept as JSON and listed newest first.
 */
public final class CallHistoryDao {
    private static final String TABLE = "call_history";
    private final SQLiteOpenHelper helper;
    /**
     * Unknown properties are ignored, so a stored record with keys that ContactInfo does not
     * declare still reads back.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public CallHistoryDao(Context context) {
        helper = new SQLiteOpenHelper(context, "call_history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (source TEXT PRIMARY KEY, timestamp INTEGER, record TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any schema version change drops the table and every stored call with it, then
                // recreates it empty.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /** Adds the call, or replaces the stored row of the same call. */
    public void insert(ContactInfo info) {
        List<ContactInfo> one = new ArrayList<>();
        one.add(info);
        // Going through insertAll gives the single call the same transaction and
        // replace-on-conflict handling.
        insertAll(one);
    }

    public void insertAll(List<ContactInfo> infos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContactInfo info : infos) {
                ContentValues values = new ContentValues();
                // A record without a SID is keyed by its start time.
                values.put("source", info.getSource() != null ? info.getSource() : String.valueOf(info.getTimestamp()));
                values.put("timestamp", info.getTimestamp());
                values.put("record", mapper.writeValueAsString(info));
                // With CONFLICT_REPLACE, a second write with the same source overwrites the row
                // instead of failing; for example, inserting A and then A again keeps one row
                // holding the later record.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // This is reached only if every record serialized; an exception skips it, so
            // endTransaction rolls back the whole batch, not just the failing row.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /** Every stored call, newest first. */
    public ArrayList<ContactInfo> loadHistory() {
        ArrayList<ContactInfo> history = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT record FROM " + TABLE + " ORDER BY timestamp DESC", null)) {
            while (cursor.moveToNext()) {
                // A row whose JSON fails to parse ends the loop, but the rows already read are
                // still returned.
                history.add(mapper.readValue(cursor.getString(0), ContactInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return history;
    }

    public void clearHistory() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }
}
