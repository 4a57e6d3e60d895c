/*
 * Stores and reads AssetAccount rows in asset_accounts_table through Room. Writes go through an
 * insert-or-replace adapter and a shared delete statement, each inside its own transaction. Every
 * read funnels through readAll, which maps each cursor row onto a new AssetAccount, either at once
 * on the calling thread or wrapped in LiveData that reruns the query whenever the table is
 * invalidated. Flags are stored as 0/1 integers; only the call-record flag keeps a NULL.
 */
package assetaccount.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.object.AssetAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The implementation Room's annotation processor would generate for AssetAccountDao (none runs in
 * this build). Columns of asset_accounts_table, as AWRoomDatabase_Impl creates it.
 */
public final class AssetAccountDao_Impl implements AssetAccountDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AssetAccount> __insertionAdapterOfAssetAccount;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AssetAccountDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAssetAccount = new EntityInsertionAdapter<AssetAccount>(__db) {
            @Override
            protected String createQuery() {
                // A row that conflicts with a stored row on a unique constraint replaces it
                // instead of failing the batch, so inserting a fresh download over old rows
                // updates them.
                return "INSERT OR REPLACE INTO `asset_accounts_table` (`asset_account_id`,`account_no`,`title`,`type`,`is_asset_active`,`is_call_record_enabled`,`is_primary`,`country_code`,`time_zone`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, AssetAccount value) {
                // Placeholder indexes are 1-based and must follow the column order of the INSERT
                // text above; changing one without the other silently shifts values into the wrong
                // columns.
                bindString(stmt, 1, value.getAssetAccountId());
                bindString(stmt, 2, value.getAccountNo());
                bindString(stmt, 3, value.getTitle());
                bindString(stmt, 4, value.getType());
                // A null active or primary flag is written as 0 and so reads back as false,
                // whereas a null call-record flag is written as SQL NULL so readAll can leave it
                // unset.
                Boolean active = value.isAssetActive();
                stmt.bindLong(5, active != null && active ? 1 : 0);
                Boolean callRecord = value.isCallRecordEnabled();
                if (callRecord == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, callRecord ? 1 : 0);
                }
                Boolean primary = value.isPrimary();
                stmt.bindLong(7, primary != null && primary ? 1 : 0);
                bindString(stmt, 8, value.getCountryCode());
                bindString(stmt, 9, value.getTimeZone());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                // SQLite table names are case-insensitive, so this upper-case name reaches
                // asset_accounts_table.
                return "DELETE FROM ASSET_ACCOUNTS_TABLE";
            }
        };
    }

    /**
     * Null strings are written as SQL NULL rather than being passed to bindString.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertAll(ArrayList<AssetAccount> assetAccounts) {
        // The whole list goes in one transaction: if any insert throws, endTransaction runs
        // without setTransactionSuccessful and every row of the batch is rolled back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAssetAccount.insert(assetAccounts);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<AssetAccount>> getOtherActiveAssetAccounts(String pAccountTitle) {
        // In SQL, title != NULL is never true, so a null title binds NULL and the LiveData yields
        // an empty list rather than all active accounts.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ASSET_ACCOUNTS_TABLE where title!=? AND is_asset_active = 1 ORDER BY title DESC", 1);
        if (pAccountTitle == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pAccountTitle);
        }
        return liveList(statement);
    }

    @Override
    public LiveData<List<AssetAccount>> getActiveAssetAccounts() {
        return liveList(RoomSQLiteQuery.acquire("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE is_asset_active = 1", 0));
    }

    @Override
    public LiveData<List<AssetAccount>> getAllAssetAccounts() {
        return liveList(RoomSQLiteQuery.acquire("SELECT * FROM ASSET_ACCOUNTS_TABLE", 0));
    }

    @Override
    public ArrayList<AssetAccount> getAllAssetAccountsSync() {
        // Runs on the calling thread; the pooled query is released in finally whether or not
        // reading throws.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ASSET_ACCOUNTS_TABLE", 0);
        __db.assertNotSuspendingTransaction();
        try {
            return readAll(statement);
        } finally {
            statement.release();
        }
    }

    /**
     * True when at least one stored account number matches the LIKE pattern.
     */
    @Override
    public boolean hasAccountNumber(String pAccountNo) {
        // The pattern is bound exactly as given, with no wildcards added, so a plain number
        // matches only a whole equal value; a null binds NULL and matches nothing, giving false.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM ASSET_ACCOUNTS_TABLE WHERE account_no LIKE ?", 1);
        if (pAccountNo == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, pAccountNo);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            return cursor.moveToFirst();
        } finally {
            // The cursor is closed before the query object goes back to the pool.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired once and handed back in finally, so later calls can
        // reuse it even when the delete throws.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public void deleteAllAssets() {
        deleteAll();
    }

    /**
     * The query is not released after a read: it must outlive every rerun, so it is released only
     * in the callable's finalize. The false argument runs each rerun outside a transaction.
     */
    private LiveData<List<AssetAccount>> liveList(final RoomSQLiteQuery statement) {
        return __db.getInvalidationTracker().createLiveData(new String[]{"ASSET_ACCOUNTS_TABLE"}, false, new Callable<List<AssetAccount>>() {
            @Override
            public List<AssetAccount> call() {
                return readAll(statement);
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    private ArrayList<AssetAccount> readAll(RoomSQLiteQuery statement) {
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Indexes are looked up by name once per cursor, so the column order of SELECT * does
            // not matter; a missing column throws instead of reading the wrong one.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "asset_account_id");
            final int accountNoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "account_no");
            final int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_asset_active");
            final int callRecordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_call_record_enabled");
            final int primaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_primary");
            final int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_code");
            final int timeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time_zone");
            // Sized to the row count so the list does not grow while filling.
            final ArrayList<AssetAccount> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final AssetAccount item = new AssetAccount();
                item.setAssetAccountId(cursor.getString(idIndex));
                item.setAccountNo(cursor.getString(accountNoIndex));
                item.setTitle(cursor.getString(titleIndex));
                item.setType(cursor.getString(typeIndex));
                item.setAssetActive(cursor.getInt(activeIndex) != 0);
                // For a NULL column the setter is skipped, so the item keeps whatever value a new
                // AssetAccount holds, matching the NULL that bind writes for a null flag.
                if (!cursor.isNull(callRecordIndex)) {
                    item.setCallRecordEnabled(cursor.getInt(callRecordIndex) != 0);
                }
                item.setPrimary(cursor.getInt(primaryIndex) != 0);
                item.setCountryCode(cursor.getString(countryIndex));
                item.setTimeZone(cursor.getString(timeZoneIndex));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * No type converters are needed: every column maps to a String or an integer flag.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
