/*
 * Room calls createOpenHelper when the database is first used. RoomOpenHelper then creates the
 * tables on a new file, or checks the stored identity hash, runs the configured migrations up to
 * version 2 and calls onValidateSchema on an existing one. onOpen hands the open database to
 * RoomDatabase and starts change tracking for both tables. Each of the two DAO getters builds its
 * implementation at most once and shares it across threads. clearAllTables empties both tables in
 * one transaction and then compacts the file.
 */
package com.dalsanix.anywhereworks.RoomDatabase;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import assetaccount.db.AssetAccountDao;
import assetaccount.db.AssetAccountDao_Impl;
import dao.RoleDao;
import dao.RoleDao_Impl;

/**
 * The implementation Room's annotation processor would generate for AWRoomDatabase (none runs in
 * this build, and Room.databaseBuilder looks this class up by name). It owns the version 2 schema:
 * asset_accounts_table (time_zone added by MIGRATION_1_2) and role_table.
 */
public final class AWRoomDatabase_Impl extends AWRoomDatabase {
    /** Changes whenever the schema below changes; stored in room_master_table. */
    private static final String IDENTITY_HASH = "aw-room-v2-asset_accounts_table-role_table";

    /**
     * These fields are volatile, so a DAO that one getter sets under the lock is seen fully built
     * by threads that read it without the lock.
     */
    private volatile AssetAccountDao _assetAccountDao;
    private volatile RoleDao _roleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version. A file at a lower version needs a migration path up to 2
        // before onValidateSchema runs.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // time_zone is created directly here, so a fresh install gets the version 2 layout
                // without going through MIGRATION_1_2.
                db.execSQL("CREATE TABLE IF NOT EXISTS `asset_accounts_table` (`asset_account_id` TEXT NOT NULL, `account_no` TEXT, `title` TEXT, `type` TEXT, `is_asset_active` INTEGER NOT NULL, `is_call_record_enabled` INTEGER, `is_primary` INTEGER NOT NULL, `country_code` TEXT, `time_zone` TEXT, PRIMARY KEY(`asset_account_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `role_table` (`id` TEXT NOT NULL, `user_id` TEXT, `type` TEXT, `type_id` TEXT, `role` TEXT, `status` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed row Room reads the hash from. On later opens it is compared
                // with IDENTITY_HASH, and a file whose hash differs is rejected.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Called for a destructive migration. The callbacks are told only after both
                // tables are gone.
                db.execSQL("DROP TABLE IF EXISTS `asset_accounts_table`");
                db.execSQL("DROP TABLE IF EXISTS `role_table`");
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The open database is stored before the tracker is set up and the callbacks run,
                // so both see it as the current database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The migration path (MIGRATION_1_2) must leave the tables this class reads.
                for (String column : new String[]{"asset_account_id", "account_no", "title", "type", "is_asset_active", "time_zone"}) {
                    // Only the names of these columns are checked. For example, a version 1 file
                    // whose migration left out time_zone fails with "asset_accounts_table lacks
                    // time_zone".
                    if (!hasColumn(db, "asset_accounts_table", column)) {
                        return new RoomOpenHelper.ValidationResult(false, "asset_accounts_table lacks " + column);
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    private static boolean hasColumn(SupportSQLiteDatabase db, String table, String column) {
        try (android.database.Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)")) {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are watched for changes. The empty maps mean there are no shadow tables and
        // no views.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "asset_accounts_table", "role_table");
    }

    @Override
    public void clearAllTables() {
        // Deleting every row takes the write lock, so this refuses to run on the main thread.
        assertNotMainThread();
        final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `asset_accounts_table`");
            db.execSQL("DELETE FROM `role_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The full WAL checkpoint moves the deletes into the main file first. VACUUM, which
            // cannot run inside a transaction, then rebuilds the file to give the freed pages
            // back.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> result = new HashMap<>();
        // Each DAO is mapped to the type converters its implementation reports it needs.
        result.put(AssetAccountDao.class, AssetAccountDao_Impl.getRequiredConverters());
        result.put(RoleDao.class, RoleDao_Impl.getRequiredConverters());
        return result;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return new ArrayList<>();
    }

    @Override
    public AssetAccountDao assetAccountDao() {
        // Fast path without the lock. The second null check inside the lock keeps two racing
        // threads from each building a DAO.
        if (_assetAccountDao != null) {
            return _assetAccountDao;
        }
        synchronized (this) {
            if (_assetAccountDao == null) {
                _assetAccountDao = new AssetAccountDao_Impl(this);
            }
            return _assetAccountDao;
        }
    }

    @Override
    public RoleDao roleDao() {
        // Same double-checked pattern as assetAccountDao, with its own field.
        if (_roleDao != null) {
            return _roleDao;
        }
        synchronized (this) {
            if (_roleDao == null) {
                _roleDao = new RoleDao_Impl(this);
            }
            return _roleDao;
        }
    }
}
