/*
 * Stores and reads Interaction records in an SQLite table named InteractionTable, through a
 * DatabaseHelper built from the given Context. toContentValues and cursorToInteraction convert
 * between the object and a row. Booleans are kept as the text "true" or "false", and every query
 * selects all columns and reads them by position. Each instance method opens its own database
 * handle, runs one statement or query, and closes the handle before returning, so calls share no
 * connection state. Failures are reported through SentryReporting and printed rather than thrown,
 * which leaves callers with null, an empty or partial list, or an unchanged table.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.object.Interaction;

import java.util.ArrayList;
import java.util.List;

import app.util2.SentryReporting;
import app.common.AccountIdResolver;

public final class InteractionDao {
    /**
     * Source of database handles; every method below gets a fresh readable or writable database
     * from it and closes that handle itself.
     */
    private DatabaseHelper dbHelper;

    public InteractionDao(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Works on a database supplied by the caller rather than one from dbHelper, so it opens and
     * closes nothing. interaction_id is the primary key, which is what lets saveInteractions
     * replace a row instead of duplicating it. The column order here fixes the positions that
     * cursorToInteraction reads, so a new column must either go at the end or the indexes there
     * must be shifted to match. If CREATE fails, for example because the table already exists, the
     * error is reported and swallowed.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE InteractionTable(" +
                    "interaction_id TEXT PRIMARY KEY," +
                    "account_id TEXT NOT NULL," +
                    "account_number TEXT NOT NULL," +
                    "title TEXT," +
                    "sub_title TEXT," +
                    "time INTEGER NOT NULL," +
                    "answered_time INTEGER NOT NULL," +
                    "taken_time INTEGER," +
                    "saved_time INTEGER," +
                    "read TEXT NOT NULL," +
                    "label_id TEXT NOT NULL," +
                    "is_interaction_deleted TEXT NOT NULL," +
                    "customer_id TEXT NOT NULL," +
                    "customer_name TEXT," +
                    "caller_id TEXT," +
                    "customer_phone_number TEXT," +
                    "agent_id TEXT," +
                    "agent_name TEXT," +
                    "agent_email TEXT," +
                    "agent_notes TEXT," +
                    "delivery_address TEXT," +
                    "call_type TEXT," +
                    "voicemail_url TEXT," +
                    "voicemail_duration TEXT," +
                    "connection_id TEXT," +
                    "record_enabled TEXT NOT NULL," +
                    "interaction_type TEXT," +
                    "has_agent_feedback TEXT," +
                    "reminder_info TEXT," +
                    "call_concluded TEXT NOT NULL," +
                    "call_conclusion_status TEXT," +
                    "message_key TEXT NOT NULL" +
                    ")");
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * IF EXISTS makes this a no-op on a database without InteractionTable; other errors are
     * reported and swallowed as in createTable.
     */
    public static void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS InteractionTable");
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Fills every column of the table from the object. Booleans pass through String.valueOf, so
     * they are stored as "true" or "false", which is the text the read = 'false' filter in
     * getUnreadInteractions compares against. A null interaction type is stored as an empty string
     * rather than as SQL NULL.
     */
    private static ContentValues toContentValues(Interaction interaction) {
        ContentValues values = new ContentValues();
        values.put("interaction_id", interaction.getInteractionId());
        values.put("account_id", interaction.getAccountId());
        values.put("account_number", interaction.getAccountNumber());
        values.put("title", interaction.getTitle());
        values.put("sub_title", interaction.getSubTitle());
        values.put("time", interaction.getTime());
        values.put("answered_time", interaction.getAnsweredTime());
        values.put("taken_time", interaction.getTakenTime());
        values.put("saved_time", interaction.getSavedTime());
        values.put("read", String.valueOf(interaction.isRead()));
        values.put("label_id", interaction.getLabelId());
        values.put("is_interaction_deleted", String.valueOf(interaction.isInteractionDeleted()));
        values.put("customer_id", interaction.getCustomerId());
        values.put("customer_name", interaction.getCustomerName());
        values.put("caller_id", interaction.getCallerId());
        values.put("customer_phone_number", interaction.getCustomerPhoneNumber());
        values.put("agent_id", interaction.getAgentId());
        values.put("agent_name", interaction.getAgentName());
        values.put("agent_email", interaction.getAgentEmail());
        values.put("agent_notes", interaction.getAgentNotes());
        values.put("delivery_address", interaction.getDeliveryAddress());
        values.put("call_type", interaction.getCallType());
        values.put("voicemail_duration", interaction.getVoiceMailDuration());
        values.put("voicemail_url", interaction.getVoiceMailUrl());
        values.put("interaction_type", interaction.getInteractionType() != null ? interaction.getInteractionType().name() : "");
        values.put("connection_id", interaction.getConnectionId());
        values.put("record_enabled", String.valueOf(interaction.isRecordEnabled()));
        values.put("has_agent_feedback", String.valueOf(interaction.isHasAgentFeedback()));
        values.put("reminder_info", interaction.getReminderInfo());
        values.put("call_concluded", String.valueOf(interaction.isCallConcluded()));
        values.put("call_conclusion_status", interaction.getCallConclusionStatus());
        values.put("message_key", interaction.getMessageKey());
        return values;
    }

    /**
     * Reads by column index, which works only with SELECT * and the column order declared in
     * createTable: 0 is interaction_id, 9 is read, 22 is voicemail_url, 26 is interaction_type and
     * 31 is message_key. The setters are not in index order, so check each index against the table
     * rather than against its neighbour. Boolean.valueOf returns true only for the text "true" in
     * any case, so null or any other text becomes false.
     */
    private static Interaction cursorToInteraction(Cursor cursorInteraction) {
        Interaction interaction = new Interaction();
        interaction.setInteractionId(cursorInteraction.getString(0));
        interaction.setAccountId(cursorInteraction.getString(1));
        interaction.setAccountNumber(cursorInteraction.getString(2));
        interaction.setTitle(cursorInteraction.getString(3));
        interaction.setSubTitle(cursorInteraction.getString(4));
        interaction.setTime(cursorInteraction.getLong(5));
        interaction.setAnsweredTime(cursorInteraction.getLong(6));
        interaction.setTakenTime(cursorInteraction.getLong(7));
        interaction.setSavedTime(cursorInteraction.getLong(8));
        interaction.setRead(Boolean.valueOf(cursorInteraction.getString(9)));
        interaction.setLabelId(cursorInteraction.getString(10));
        interaction.setInteractionDeleted(Boolean.valueOf(cursorInteraction.getString(11)));
        interaction.setCustomerId(cursorInteraction.getString(12));
        interaction.setCustomerName(cursorInteraction.getString(13));
        interaction.setCallerId(cursorInteraction.getString(14));
        interaction.setCustomerPhoneNumber(cursorInteraction.getString(15));
        interaction.setAgentId(cursorInteraction.getString(16));
        interaction.setAgentName(cursorInteraction.getString(17));
        interaction.setAgentEmail(cursorInteraction.getString(18));
        interaction.setAgentNotes(cursorInteraction.getString(19));
        interaction.setDeliveryAddress(cursorInteraction.getString(20));
        interaction.setCallType(cursorInteraction.getString(21));
        interaction.setVoiceMailUrl(cursorInteraction.getString(22));
        interaction.setVoiceMailDuration(cursorInteraction.getString(23));
        interaction.setInteractionType(Interaction.InteractionType.convertToInteractionType(cursorInteraction.getString(26)));
        interaction.setConnectionId(cursorInteraction.getString(24));
        interaction.setRecordEnabled(Boolean.valueOf(cursorInteraction.getString(25)));
        interaction.setHasAgentFeedback(Boolean.valueOf(cursorInteraction.getString(27)));
        interaction.setReminderInfo(cursorInteraction.getString(28));
        interaction.setCallConcluded(Boolean.valueOf(cursorInteraction.getString(29)));
        interaction.setCallConclusionStatus(cursorInteraction.getString(30));
        interaction.setMessageKey(cursorInteraction.getString(31));
        return interaction;
    }

    /**
     * Empties the table but keeps its schema, unlike dropTable; if it fails, the rows stay in
     * place after the error is reported.
     */
    public final void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM InteractionTable");
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the rows whose read column holds the text "false" and whose label_id equals one
     * fixed id, in no set order, as a raw ArrayList of Interaction.
     */
    public final ArrayList getUnreadInteractions() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The transaction is marked successful only after the loop finishes. endTransaction and
        // close in the finally block run on every path, and after a caught exception the list
        // returned holds the rows read before it.
        db.beginTransaction();
        String selectSql = "SELECT * FROM InteractionTable WHERE read = 'false' AND label_id = '9bde98a3-b6ab-419b-bae7-06ee85028ead'";
        Cursor cursor = db.rawQuery(selectSql, null);
        ArrayList interactions = new ArrayList();
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Interaction interaction = cursorToInteraction(cursor);
                        interactions.add(interaction);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return interactions;
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Builds an optional WHERE clause from up to four filters joined by AND, then returns at most
     * 20 rows, newest answered_time first. A labelId of "All" in any case skips the label filter,
     * and an accountNumber of "All Accounts" skips the account filter. For example, "All", 1000,
     * null and "12" give: Select * from InteractionTable WHERE time>=1000 AND account_number =
     * '12' ORDER BY answered_time desc LIMIT 20.
     */
    public final ArrayList<Interaction> getInteractions(@NonNull String labelId, @Nullable Long after, @Nullable Long before, @NonNull String accountNumber) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        String where = "";
        // The label is mapped through AccountIdResolver.resolveLabelId before matching. Text
        // values are quoted with DatabaseUtils.sqlEscapeString, while the Long bounds are appended
        // as plain numbers.
        if (!labelId.equalsIgnoreCase("All")) {
            where = where + "label_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(AccountIdResolver.resolveLabelId(labelId)));
        }
        // Both time bounds are inclusive. after is skipped only for null or 0, so a negative value
        // still applies, while before must be positive to apply.
        if (after != null && after != 0) {
            if (!where.equalsIgnoreCase("")) {
                where = where + " AND time>=" + after;
            } else {
                where = where + "time>=" + after;
            }
        }
        if (before != null && before > 0) {
            if (!where.equalsIgnoreCase("")) {
                where = where + " AND time<=" + before;
            } else {
                where = where + "time<=" + before;
            }
        }
        if (!accountNumber.equalsIgnoreCase("All Accounts")) {
            if (!where.equalsIgnoreCase("")) {
                where = where + " AND account_number = " + DatabaseUtils.sqlEscapeString(accountNumber);
            } else {
                where = where + "account_number = " + DatabaseUtils.sqlEscapeString(accountNumber);
            }
        }

        String orderBy =  " ORDER BY answered_time desc";
        String selectSql = "Select * from InteractionTable" +
                (!where.equalsIgnoreCase("") ? (" WHERE " + where) : "")+ orderBy + " LIMIT 20";

        Cursor cursorInteraction = db.rawQuery(selectSql, null);

        try {
            try {
                if (cursorInteraction.moveToFirst()) {
                    do {
                        Interaction interaction = cursorToInteraction(cursorInteraction);
                        interactions.add(interaction);
                    } while (cursorInteraction.moveToNext());
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return interactions;
        } finally {
            cursorInteraction.close();
            // The transaction is marked successful in finally, so it ends the same way whether or
            // not reading failed; it wraps only a SELECT, so no data changes either way.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns the row with the given primary key, or null when none matches or the read fails;
     * because interaction_id is the primary key, the loop runs at most once. String.valueOf turns
     * a null id into the text 'null', which is then looked up as a literal id.
     */
    public final Interaction getInteractionById(String interactionId) {
        Interaction interaction = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectSql = "Select * from InteractionTable WHERE interaction_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(interactionId));
        Cursor cursorInteraction = db.rawQuery(selectSql, null);

        try {
            try {
                if (cursorInteraction.moveToFirst()) {
                    do {
                        interaction = cursorToInteraction(cursorInteraction);
                    } while (cursorInteraction.moveToNext());
                }
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);

                e.printStackTrace();
            }
            return interaction;
        } finally {
            cursorInteraction.close();
            db.close();
        }
    }

    /**
     * Returns every interaction for one customer, newest answered_time first, with no row limit. A
     * null, empty or whitespace-only customerId returns an empty list without opening the
     * database.
     */
    public final ArrayList<Interaction> getInteractionsByCustomerId(String customerId) {
        ArrayList<Interaction> interactions = new ArrayList<>();
        if (customerId != null && !customerId.trim().isEmpty()) {
            SQLiteDatabase db = null;
            Cursor cursorInteraction = null;

            try {
                db = dbHelper.getWritableDatabase();
                String orderBy = " ORDER BY answered_time desc";
                String selectSql = "Select * from InteractionTable WHERE customer_id=" + DatabaseUtils.sqlEscapeString(customerId) + orderBy;
                cursorInteraction = db.rawQuery(selectSql, null);
                if (cursorInteraction.moveToFirst()) {
                    do {
                        Interaction interaction = cursorToInteraction(cursorInteraction);
                        interactions.add(interaction);
                    } while (cursorInteraction.moveToNext());
                }

                return interactions;
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);

                e.printStackTrace();
            } finally {
                if (cursorInteraction != null) {
                    cursorInteraction.close();
                }

                if (db != null) {
                    db.close();
                }

            }

            // Reached only when the query throws, because the try block returns on success; the
            // list then holds the rows read before the failure.
            return interactions;
        } else {
            return interactions;
        }
    }

    /**
     * Looks up many ids with one IN query built from escaped values separated by commas; for ids a
     * and b the clause is interaction_id IN ('a','b'). Ids with no row are absent from the result,
     * an id listed twice still yields its row once, and rows come back in the database's order
     * rather than the order of interactionIds.
     */
    public final ArrayList<Interaction> getInteractionsByIds(@NonNull List<String> interactionIds) {
        ArrayList<Interaction> interactions = new ArrayList();
        SQLiteDatabase db = null;
        Cursor cursorInteraction = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < interactionIds.size(); i++) {
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(interactionIds.get(i))));
            // Adds a comma after every value except the last, so no trailing comma reaches the
            // SQL.
            if (i != interactionIds.size() - 1)
                sb.append(",");
        }
        try {
            db = dbHelper.getWritableDatabase();
            String selectSql = "Select * from InteractionTable WHERE interaction_id IN (" + sb.toString() + ")";
            cursorInteraction = db.rawQuery(selectSql, null);
            if (cursorInteraction.moveToFirst()) {
                do {
                    Interaction interaction = cursorToInteraction(cursorInteraction);
                    interactions.add(interaction);
                } while (cursorInteraction.moveToNext());
            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (cursorInteraction != null) {
                cursorInteraction.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return interactions;
    }

    /**
     * Returns the row with the smallest time for the resolved label, optionally limited to one
     * account and to times at or after oldestDate. It returns null if nothing matches or the query
     * fails. Unlike getInteractions, it gives labelId "All" no special case and passes it to
     * resolveLabelId like any other label.
     */
    public final Interaction getEarliestInteraction(String accountNumber, String labelId, Long oldestDate) {
        Interaction interaction = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String where = " WHERE label_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(AccountIdResolver.resolveLabelId(labelId)));

        if (!accountNumber.equalsIgnoreCase("All Accounts")) {
            if (!where.equalsIgnoreCase("")) {
                where = where + " AND account_number = " + DatabaseUtils.sqlEscapeString(accountNumber);
            } else {
                where = where + "account_number = " + DatabaseUtils.sqlEscapeString(accountNumber);
            }
        }

        // oldestDate has no zero check, unlike after in getInteractions, so 0 still adds time>=0.
        if (oldestDate != null) {
            where = where + " AND time>=" + oldestDate;
        }

        // Ascending time with LIMIT 1 means the loop below runs at most once.
        String orderBy =  " ORDER BY time ASC LIMIT 1";
        String selectSql = "SELECT * FROM InteractionTable" + where + orderBy;
        Cursor cursorInteraction = db.rawQuery(selectSql, null);

        try {
            if (cursorInteraction.moveToFirst()) {
                do {
                    interaction = cursorToInteraction(cursorInteraction);
                } while (cursorInteraction.moveToNext());
            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            cursorInteraction.close();
            db.close();
        }
        return interaction;
    }

    /**
     * Writes every given object inside one transaction. CONFLICT_REPLACE on the interaction_id
     * primary key turns each insert into an upsert, so an existing row with the same id gets the
     * new values in every column. The raw List is cast one element at a time, so an entry that is
     * not an Interaction throws inside the try and stops the loop at that point.
     */
    public final void saveInteractions(List interactions) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < interactions.size(); i++) {
                ContentValues values = toContentValues((Interaction) interactions.get(i));
                db.insertWithOnConflict("InteractionTable", (String) null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            // The transaction is committed even after a failure, keeping the rows inserted so far.
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Overwrites every column of the row whose interaction_id equals the interactionId argument
     * with the object's values. Because toContentValues also sets interaction_id, the row takes
     * the object's id; the argument only picks which row. If no row matches, nothing changes.
     */
    public final void updateInteraction(Interaction interaction, String interactionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.update("InteractionTable", toContentValues(interaction), "interaction_id = ? ", new String[]{interactionId});
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Changes only reminder_info on the matching row and leaves the other columns as stored; a
     * null reminder stores SQL NULL, which that column allows.
     */
    public final void updateReminderInfo(String interactionId, String reminder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("reminder_info", reminder);
            db.update("InteractionTable", values, "interaction_id = ? ", new String[]{interactionId});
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
