/*
 * Opens the app's SQLite database at schema version 20 and defines its tables: onCreate builds
 * every table for a fresh install, and onUpgrade migrates older databases step by step. Most
 * CREATE and DROP statements sit in their own try block, so a failure is reported through
 * SentryReporting and the next table is still handled. The chat message and interaction tables are
 * created and dropped through ChatMessageDao and InteractionDao, and the asset accounts table
 * comes from a shared helper used by both onCreate and onUpgrade. Several table definitions are
 * written out in both onCreate and onUpgrade, and FileTransferStore reads chat_file_transfer_table
 * by column position, so those copies have to match.
 */
package com.dalsanix.anywhereworks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util2.SentryReporting;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the version passed here, 20, with the one stored in the
        // database file: a new file gets onCreate, and a lower stored version gets onUpgrade with
        // that version as oldVersion. Raising this number is what makes a new migration step run.
        super(context, "com.answerconnect.mobile.db", (SQLiteDatabase.CursorFactory) null, 20);
    }

    /**
     * The asset accounts table, as onCreate makes it and onUpgrade rebuilds it in cases 9/10 and
     * 12. A failure is reported and not rethrown.
     */
    private static void createAssetAccountsTable(SQLiteDatabase db) {
        try {
            StringBuilder assetBuilder = new StringBuilder();
            assetBuilder.append("CREATE TABLE asset_accounts_table (asset_account_id TEXT PRIMARY KEY,");
            assetBuilder.append("account_no TEXT, ");
            assetBuilder.append("title TEXT, ");
            assetBuilder.append("type TEXT, ");
            assetBuilder.append("is_primary TEXT, ");
            assetBuilder.append("is_active TEXT, ");
            assetBuilder.append("colliding_period TEXT, ");
            assetBuilder.append("date_added TEXT, ");
            assetBuilder.append("forwarding TEXT, ");
            assetBuilder.append("status TEXT, ");
            assetBuilder.append("taken_by_customer TEXT, ");
            assetBuilder.append("country_code TEXT, ");
            assetBuilder.append("last_customer TEXT, ");
            assetBuilder.append("carrier TEXT, ");
            assetBuilder.append("area_code TEXT, ");
            assetBuilder.append("is_deleted TEXT, ");
            assetBuilder.append("cost TEXT, ");
            assetBuilder.append("is_hippa TEXT,");
            assetBuilder.append("custom_status TEXT, ");
            assetBuilder.append("is_ds_enabled TEXT, ");
            assetBuilder.append("is_call_record_enabled TEXT, ");
            assetBuilder.append("is_super_account TEXT, ");
            assetBuilder.append("is_contact_method_migrated TEXT, ");
            assetBuilder.append("time_zone_id TEXT, ");
            assetBuilder.append("is_not_available TEXT, ");
            assetBuilder.append("is_asset_active TEXT, ");
            assetBuilder.append("business_account_id TEXT, ");
            assetBuilder.append("business_name TEXT) ");
            // There is no IF NOT EXISTS, so when the table is already present this CREATE fails
            // and is only reported, leaving the old table and its rows untouched.
            db.execSQL(assetBuilder.toString());
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Each table gets its own try block, so an SQL error in one CREATE is reported and the
        // following tables are still created.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE contact_method_table (id TEXT PRIMARY KEY, ");
            stringBuilder.append("contact_id TEXT, ");
            stringBuilder.append("type TEXT, ");
            stringBuilder.append("value TEXT, ");
            stringBuilder.append("scope TEXT ");
            // These NOT NULL columns carry a default, so an insert that leaves them out still
            // succeeds, while one that supplies an explicit null fails the constraint.
            stringBuilder.append(" NOT NULL DEFAULT '', ");
            stringBuilder.append("status TEXT ");
            stringBuilder.append(" NOT NULL DEFAULT '', ");
            stringBuilder.append("sub_type TEXT ");
            stringBuilder.append("NOT NULL DEFAULT '', ");
            stringBuilder.append("type_id TEXT, ");
            stringBuilder.append("isPrimay BOOLEAN) ");
            db.execSQL(stringBuilder.toString());
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        try {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("CREATE TABLE aw_account_table (account_id TEXT PRIMARY KEY, ");
            stringBuilder2.append("name TEXT, ");
            stringBuilder2.append("subdomain TEXT, ");
            stringBuilder2.append("created_by TEXT, ");
            stringBuilder2.append("status TEXT, ");
            // AccountDatabaseWriter puts Long values into these two timestamp columns; because the
            // columns have TEXT affinity, SQLite converts such numbers to their text form when
            // storing them.
            stringBuilder2.append("created_At TEXT, ");
            stringBuilder2.append("modified_At TEXT)");
            db.execSQL(stringBuilder2.toString());
        } catch (Exception e2) {
            SentryReporting.SentryEventBuilder.reportException(e2);
            e2.printStackTrace();
        }
        try {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("CREATE TABLE role_table (role_id TEXT PRIMARY KEY, ");
            stringBuilder3.append("userid TEXT, ");
            stringBuilder3.append("type TEXT, ");
            stringBuilder3.append("type_id TEXT, ");
            stringBuilder3.append("role TEXT, ");
            stringBuilder3.append("customprivileges TEXT, ");
            stringBuilder3.append("status TEXT, ");
            stringBuilder3.append("created_At TEXT, ");
            stringBuilder3.append("modified_At TEXT)");
            db.execSQL(stringBuilder3.toString());
        } catch (Exception e3) {
            SentryReporting.SentryEventBuilder.reportException(e3);
            e3.printStackTrace();
        }
        // The chat message table is created through ChatMessageDao between role_table and
        // chat_file_transfer_table; onUpgrade drops and recreates it through the same class.
        ChatMessageDao.createTable(db);
        try {
            StringBuilder stringBuilder4 = new StringBuilder();
            // FileTransferStore reads this table by column index, so this column order, file_id
            // first and message_id last, must stay as it is and must match the copy of this
            // statement under case 13 in onUpgrade.
            stringBuilder4.append("CREATE TABLE chat_file_transfer_table (file_id TEXT PRIMARY KEY, ");
            stringBuilder4.append("file_link TEXT, ");
            stringBuilder4.append("file_name TEXT, ");
            stringBuilder4.append("file_content_type TEXT, ");
            stringBuilder4.append("file_size INTEGER, ");
            stringBuilder4.append("chat_message_obj TEXT, ");
            stringBuilder4.append("download_link TEXT, ");
            stringBuilder4.append("thumbnail TEXT, ");
            stringBuilder4.append("file_info TEXT, ");
            stringBuilder4.append("file_type TEXT, ");
            stringBuilder4.append("message_id TEXT )");
            db.execSQL(stringBuilder4.toString());
        } catch (Exception e4) {
            SentryReporting.SentryEventBuilder.reportException(e4);
            e4.printStackTrace();
        }
        try {
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("CREATE TABLE contact_table (contact_id TEXT PRIMARY KEY, ");
            stringBuilder5.append("first_name TEXT, ");
            stringBuilder5.append("last_name TEXT, ");
            stringBuilder5.append("title TEXT, ");
            stringBuilder5.append("status TEXT, ");
            stringBuilder5.append("login TEXT ");
            stringBuilder5.append(" NOT NULL DEFAULT '', ");
            stringBuilder5.append("photo_id TEXT, ");
            stringBuilder5.append("account_id TEXT, ");
            stringBuilder5.append("user_type TEXT, ");
            stringBuilder5.append("is_verified BOOLEAN, ");
            stringBuilder5.append("scope TEXT) ");
            db.execSQL(stringBuilder5.toString());
        } catch (Exception e5) {
            SentryReporting.SentryEventBuilder.reportException(e5);
            e5.printStackTrace();
        }
        try {
            StringBuilder stringBuilder6 = new StringBuilder();
            stringBuilder6.append("CREATE TABLE stream_table (group_id TEXT PRIMARY KEY, ");
            stringBuilder6.append("account_id TEXT, ");
            stringBuilder6.append(" name TEXT, ");
            stringBuilder6.append("description TEXT, ");
            stringBuilder6.append("status TEXT, ");
            stringBuilder6.append("is_public TEXT, ");
            stringBuilder6.append("photo_id TEXT, ");
            stringBuilder6.append("members TEXT, ");
            stringBuilder6.append("color_code TEXT,");
            stringBuilder6.append("created_At TEXT, ");
            stringBuilder6.append("modified_At TEXT, ");
            stringBuilder6.append("is_guest_stream TEXT)");
            db.execSQL(stringBuilder6.toString());
        } catch (Exception e6) {
            SentryReporting.SentryEventBuilder.reportException(e6);
            e6.printStackTrace();
        }
        // Unlike the other tables, this CREATE has no try block, so an SQL error here is thrown
        // out of onCreate and the statements after it do not run.
        StringBuilder stringBuilder7 = new StringBuilder();
        stringBuilder7.append("CREATE TABLE preview_table(preview_title text,");
        stringBuilder7.append("preview_base_url text,");
        stringBuilder7.append("description text,");
        stringBuilder7.append("filename text,");
        stringBuilder7.append("image text,");
        stringBuilder7.append("type text,");
        // url is the primary key, so two previews with the same url cannot both be stored.
        stringBuilder7.append("url text primary key,");
        stringBuilder7.append("source text,");
        stringBuilder7.append("favicon text,");
        stringBuilder7.append("image_height INTEGER,");
        stringBuilder7.append("image_width INTEGER)");
        db.execSQL(stringBuilder7.toString());
        try {
            StringBuilder stringBuilder8 = new StringBuilder();
            stringBuilder8.append("CREATE TABLE location_table (contact_id TEXT PRIMARY KEY, ");
            stringBuilder8.append("longitude TEXT ");
            // longitude, latitude, city and location_uri are NOT NULL with no default, so an
            // insert has to supply all four or it fails.
            stringBuilder8.append("NOT NULL, latitude TEXT ");
            stringBuilder8.append("NOT NULL, city TEXT ");
            stringBuilder8.append("NOT NULL, zip_code TEXT, ");
            stringBuilder8.append("address TEXT, ");
            stringBuilder8.append("state TEXT, ");
            stringBuilder8.append("country_code TEXT, ");
            stringBuilder8.append("location_uri TEXT ");
            stringBuilder8.append("NOT NULL) ");
            db.execSQL(stringBuilder8.toString());
        } catch (Exception e7) {
            SentryReporting.SentryEventBuilder.reportException(e7);
            e7.printStackTrace();
        }
        try {
            StringBuilder stringBuilder9 = new StringBuilder();
            stringBuilder9.append("CREATE TABLE feeds_table(feed_id TEXT primary key,");
            // long is not one of SQLite's type names. Under its affinity rules, a declared type
            // that contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB gets NUMERIC
            // affinity, which still stores whole-number timestamps as integers.
            stringBuilder9.append("created_at long,");
            stringBuilder9.append("modified_at long,");
            stringBuilder9.append("content TEXT,");
            stringBuilder9.append("user_jdo TEXT,");
            stringBuilder9.append("cheer_list TEXT,");
            stringBuilder9.append("comment_jdo TEXT,");
            stringBuilder9.append("attachment_links TEXT,");
            stringBuilder9.append("src_ap_id TEXT,");
            stringBuilder9.append("api_key TEXT,");
            stringBuilder9.append("action_type TEXT,");
            stringBuilder9.append("type TEXT)");
            db.execSQL(stringBuilder9.toString());
        } catch (Exception e22) {
            SentryReporting.SentryEventBuilder.reportException(e22);
            e22.printStackTrace();
        }
        // Going through the shared helper means this table and the rebuilds in onUpgrade cases
        // 9/10 and 12 produce the same columns.
        createAssetAccountsTable(db);
        InteractionDao.createTable(db);
        try {
            StringBuilder stringBuilder11 = new StringBuilder();
            // This statement and the InteractionNoteTable one below are repeated under case 8 in
            // onUpgrade, and the note table again under case 16. A column change here needs the
            // same change there, or migrated databases will differ from fresh ones.
            stringBuilder11.append("CREATE TABLE InteractionInfoTable(id TEXT PRIMARY KEY,");
            stringBuilder11.append("interaction_id TEXT,");
            stringBuilder11.append("title TEXT,");
            stringBuilder11.append("value TEXT)");
            db.execSQL(stringBuilder11.toString());
        } catch (Exception e2222) {
            SentryReporting.SentryEventBuilder.reportException(e2222);
            e2222.printStackTrace();
        }
        try {
            StringBuilder stringBuilder12 = new StringBuilder();
            stringBuilder12.append("CREATE TABLE InteractionNoteTable(id TEXT PRIMARY KEY,interaction_id TEXT,text TEXT,");
            stringBuilder12.append("title TEXT,");
            stringBuilder12.append("attachments TEXT,");
            stringBuilder12.append("type TEXT,");
            stringBuilder12.append("saved_date INTEGER,");
            stringBuilder12.append("user_contact_id TEXT)");
            db.execSQL(stringBuilder12.toString());
        } catch (Exception e22222) {
            SentryReporting.SentryEventBuilder.reportException(e22222);
            e22222.printStackTrace();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through to the later ones; unknown versions rebuild the whole schema
        switch (oldVersion) {
            // For example, with oldVersion 15 the code rebuilds the interaction and chat message
            // tables, then InteractionNoteTable under 16, then the interaction table again under
            // 17, and returns there. Every start from 8 to 17 ends at that same return.
            case 8:
                // Version 8 databases have all three interaction tables dropped and then
                // recreated. DROP TABLE IF EXISTS does not fail when a table is missing, and any
                // rows held in these tables are lost.
                InteractionDao.dropTable(db);
                try {
                    db.execSQL("DROP TABLE IF EXISTS InteractionInfoTable");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS InteractionNoteTable");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                InteractionDao.createTable(db);
                try {
                    StringBuilder infoBuilder = new StringBuilder();
                    infoBuilder.append("CREATE TABLE InteractionInfoTable(id TEXT PRIMARY KEY,");
                    infoBuilder.append("interaction_id TEXT,");
                    infoBuilder.append("title TEXT,");
                    infoBuilder.append("value TEXT)");
                    db.execSQL(infoBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    StringBuilder noteBuilder = new StringBuilder();
                    noteBuilder.append("CREATE TABLE InteractionNoteTable(id TEXT PRIMARY KEY,interaction_id TEXT,text TEXT,");
                    noteBuilder.append("title TEXT,");
                    noteBuilder.append("attachments TEXT,");
                    noteBuilder.append("type TEXT,");
                    noteBuilder.append("saved_date INTEGER,");
                    noteBuilder.append("user_contact_id TEXT)");
                    db.execSQL(noteBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            // Versions 9 and 10 share one step: the asset accounts table is dropped and built
            // again by the helper, discarding its rows. Case 12 rebuilds it once more, so a
            // database starting at 8 to 10 has it created twice on the way.
            case 9:
            case 10:
                try {
                    StringBuilder dropAssetBuilder = new StringBuilder();
                    dropAssetBuilder.append("DROP TABLE IF EXISTS ");
                    dropAssetBuilder.append("asset_accounts_table");
                    db.execSQL(dropAssetBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                createAssetAccountsTable(db);
            case 11:
                // From 11 on, the chat message table is dropped and recreated through
                // ChatMessageDao. The same pair runs again under 14 and 15, so an older database
                // rebuilds it several times.
                ChatMessageDao.dropTable(db);
                ChatMessageDao.createTable(db);
            case 12:
                // The drop has to come first because the helper issues a plain CREATE TABLE. Case
                // 12 also rebuilds the interaction table through InteractionDao.
                try {
                    StringBuilder dropAssetBuilder2 = new StringBuilder();
                    dropAssetBuilder2.append("DROP TABLE IF EXISTS ");
                    dropAssetBuilder2.append("asset_accounts_table");
                    db.execSQL(dropAssetBuilder2.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                createAssetAccountsTable(db);
                InteractionDao.dropTable(db);
                InteractionDao.createTable(db);
            case 13:
                InteractionDao.dropTable(db);
                InteractionDao.createTable(db);
                try {
                    // chat_file_transfer_table is dropped and recreated with the same eleven
                    // columns as in onCreate, message_id included, so stored transfers are lost
                    // but FileTransferStore's column indexes line up again.
                    StringBuilder dropChatFileBuilder = new StringBuilder();
                    dropChatFileBuilder.append("DROP TABLE IF EXISTS ");
                    dropChatFileBuilder.append("chat_file_transfer_table");
                    db.execSQL(dropChatFileBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    StringBuilder chatFileBuilder = new StringBuilder();
                    chatFileBuilder.append("CREATE TABLE chat_file_transfer_table (file_id TEXT PRIMARY KEY, ");
                    chatFileBuilder.append("file_link TEXT, ");
                    chatFileBuilder.append("file_name TEXT, ");
                    chatFileBuilder.append("file_content_type TEXT, ");
                    chatFileBuilder.append("file_size INTEGER, ");
                    chatFileBuilder.append("chat_message_obj TEXT, ");
                    chatFileBuilder.append("download_link TEXT, ");
                    chatFileBuilder.append("thumbnail TEXT, ");
                    chatFileBuilder.append("file_info TEXT, ");
                    chatFileBuilder.append("file_type TEXT, ");
                    chatFileBuilder.append("message_id TEXT )");
                    db.execSQL(chatFileBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            case 14:
                ChatMessageDao.dropTable(db);
                ChatMessageDao.createTable(db);
            case 15:
                InteractionDao.dropTable(db);
                InteractionDao.createTable(db);
                ChatMessageDao.dropTable(db);
                ChatMessageDao.createTable(db);
            case 16:
                try {
                    // Version 16 only replaces InteractionNoteTable, using the same definition as
                    // onCreate, before falling into 17.
                    StringBuilder dropNoteBuilder = new StringBuilder();
                    dropNoteBuilder.append("DROP TABLE IF EXISTS ");
                    dropNoteBuilder.append("InteractionNoteTable");
                    db.execSQL(dropNoteBuilder.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    StringBuilder noteBuilder2 = new StringBuilder();
                    noteBuilder2.append("CREATE TABLE InteractionNoteTable(id TEXT PRIMARY KEY,interaction_id TEXT,text TEXT,");
                    noteBuilder2.append("title TEXT,");
                    noteBuilder2.append("attachments TEXT,");
                    noteBuilder2.append("type TEXT,");
                    noteBuilder2.append("saved_date INTEGER,");
                    noteBuilder2.append("user_contact_id TEXT)");
                    db.execSQL(noteBuilder2.toString());
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            case 17:
                InteractionDao.dropTable(db);
                InteractionDao.createTable(db);
                // This return ends every path that began at versions 8 to 17, so the ALTER steps
                // under 18 and 19 run only when oldVersion is 18 or 19.
                return;
            case 18:
                try {
                    // SQLite's ADD COLUMN appends the column at the end, so message_id lands at
                    // index 10 as in onCreate, provided the table already holds the other ten
                    // columns in order. If the column already exists, the statement fails and the
                    // error is only reported.
                    db.execSQL("ALTER TABLE chat_file_transfer_table ADD COLUMN message_id TEXT ");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
            case 19:
                // Version 19 adds message_key to InteractionTable and then returns; version 18
                // reaches this step by falling through after its own ALTER.
                try {
                    db.execSQL("ALTER TABLE InteractionTable ADD COLUMN message_key TEXT ");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                return;
            default:
                // Any other oldVersion, such as 7 or lower, drops every table that onCreate makes,
                // in the same order, and then calls onCreate. The database ends up as on a fresh
                // install, with all stored rows discarded.
                try {
                    db.execSQL("DROP TABLE IF EXISTS contact_method_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS aw_account_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS role_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                ChatMessageDao.dropTable(db);
                try {
                    db.execSQL("DROP TABLE IF EXISTS chat_file_transfer_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS contact_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS stream_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS preview_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS location_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS feeds_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS asset_accounts_table");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                InteractionDao.dropTable(db);
                try {
                    db.execSQL("DROP TABLE IF EXISTS InteractionInfoTable");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                try {
                    db.execSQL("DROP TABLE IF EXISTS InteractionNoteTable");
                } catch (Exception e) {
                    SentryReporting.SentryEventBuilder.reportException(e);
                    e.printStackTrace();
                }
                // onCreate runs within this same call, so its preview_table statement, which has
                // no try block, can throw out of onUpgrade as well.
                onCreate(db);
                return;
        }
    }
}
