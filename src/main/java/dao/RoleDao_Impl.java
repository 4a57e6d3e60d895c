/*
 * Implements RoleDao over a RoomDatabase. Each query acquires a RoomSQLiteQuery, binds its
 * arguments, reads through DBUtil.query and releases the statement in a finally block. Inserts use
 * one EntityInsertionAdapter and the delete uses one SharedSQLiteStatement, both built in the
 * constructor and reused on every call. readAll is the single row mapper for the LiveData list and
 * the single-row lookup. Both writes run inside a transaction.
 */
package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalsanix.anywhereworks.object.RoleJDONew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The implementation Room's annotation processor would generate for RoleDao (none runs in this
 * build). Columns of role_table, as AWRoomDatabase_Impl creates it.
 */
public final class RoleDao_Impl implements RoleDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RoleJDONew> __insertionAdapterOfRoleJDONew;
    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    public RoleDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRoleJDONew = new EntityInsertionAdapter<RoleJDONew>(__db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE matches OnConflictStrategy.REPLACE in RoleDao: a row
                // conflicting on a key of role_table replaces the old one.
                return "INSERT OR REPLACE INTO `role_table` (`id`,`user_id`,`type`,`type_id`,`role`,`status`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, RoleJDONew value) {
                // Placeholders 1 to 6 follow the column order of the INSERT above.
                bindString(stmt, 1, value.getId());
                bindString(stmt, 2, value.getUserId());
                bindString(stmt, 3, value.getType());
                bindString(stmt, 4, value.getTypeId());
                bindString(stmt, 5, value.getRole());
                bindString(stmt, 6, value.getStatus());
            }
        };
        // The DELETE is compiled once and handed out by acquire; each caller must release it.
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM role_table";
            }
        };
    }

    /**
     * A statement's bindString does not take null, so null fields are bound as SQL NULL.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public LiveData<List<RoleJDONew>> getLiveRoleJdoList() {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM role_table", 0);
        // Room re-runs call() whenever role_table is invalidated, for example after insertAll or
        // clearAll. The false flag means the query does not run in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"role_table"}, false, new Callable<List<RoleJDONew>>() {
            @Override
            public List<RoleJDONew> call() {
                return readAll(statement);
            }

            @Override
            protected void finalize() {
                // The query lives as long as the LiveData's Callable, so it is released only when
                // that object is collected.
                statement.release();
            }
        });
    }

    @Override
    public boolean hasAdminAccess(String pAccountId, String pUserId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM role_table WHERE type_id = ? AND user_id = ? AND (UPPER(role) = 'ADMIN' OR UPPER(role) = 'OWNER')", 2);
        statement.bindString(1, pAccountId);
        statement.bindString(2, pUserId);
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // COUNT(*) > 0 always yields one row holding 1 or 0. If moveToFirst finds no row, the
            // answer is false.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void clearAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            // An exception here skips setTransactionSuccessful, so endTransaction rolls the delete
            // back. The statement is still released.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(stmt);
        }
    }

    @Override
    public void deleteTable() {
        // This uses the same DELETE as clearAll.
        clearAll();
    }

    /**
     * Null when the user has no role on the account, as Room returns for a missing row.
     */
    @Override
    public RoleJDONew getAccountRoleByUserId(String pUserId, String pAccountId) {
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM role_table WHERE user_id = ? AND type_id = ? LIMIT 1", 2);
        statement.bindString(1, pUserId);
        statement.bindString(2, pAccountId);
        __db.assertNotSuspendingTransaction();
        try {
            List<RoleJDONew> roles = readAll(statement);
            // LIMIT 1 gives at most one row, so an empty result maps to null.
            return roles.isEmpty() ? null : roles.get(0);
        } finally {
            statement.release();
        }
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void insertAll(List pRoleJdoList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All roles go in one transaction. If one insert throws, none of the list is kept.
            __insertionAdapterOfRoleJDONew.insert((Iterable<RoleJDONew>) pRoleJdoList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private List<RoleJDONew> readAll(RoomSQLiteQuery statement) {
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            // Column indexes are resolved once, before the loop. A missing column throws here.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int typeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type_id");
            final int roleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            // Sized from the cursor's count to avoid regrowing the list.
            final List<RoleJDONew> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final RoleJDONew item = new RoleJDONew();
                item.setId(cursor.getString(idIndex));
                item.setUserId(cursor.getString(userIndex));
                item.setType(cursor.getString(typeIndex));
                item.setTypeId(cursor.getString(typeIdIndex));
                item.setRole(cursor.getString(roleIndex));
                item.setStatus(cursor.getString(statusIndex));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // role_table's columns are all strings, so no type converters are needed.
        return Collections.emptyList();
    }
}
