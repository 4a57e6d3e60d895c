/*
 * Keeps one shared Room database over the asset account and role tables, at schema version 2.
 * Callers use getDatabase, which forwards to the provider object. The provider builds the database
 * on first use with double-checked locking on the companion's volatile instance field, and
 * registers the 1-to-2 migration. A version 1 file is then upgraded in place by adding a time zone
 * column.
 */
package com.dalsanix.anywhereworks.RoomDatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.RoleJDONew
import assetaccount.db.AssetAccountDao
import dao.RoleDao

@Database(entities = arrayOf(AssetAccount::class,RoleJDONew::class), version = 2)
abstract class AWRoomDatabase : RoomDatabase() {

    abstract fun assetAccountDao(): AssetAccountDao
    abstract fun roleDao(): RoleDao

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Volatile makes a write made under the lock by one thread visible to the unlocked first
         * null check on other threads.
         */
        @Volatile
        private var instance: AWRoomDatabase? = null

        @JvmStatic fun getDatabase(context: Context): AWRoomDatabase = AWRoomDatabaseProvider.getDatabase(context)

        // Adds the time zone column to the asset accounts table.
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE asset_accounts_table ADD COLUMN time_zone TEXT")
            }
        }
    }

    object AWRoomDatabaseProvider {
        @JvmStatic fun getDatabase(context: Context): AWRoomDatabase {
            if (instance == null) {
                // The lock is the AssetAccount class object, so any other code that synchronizes
                // on that class contends with this build.
                synchronized(AssetAccount::class.java) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(
                            context, AWRoomDatabase::class.java,
                            "com.answerconnect.mobileRoom.db"
                        )
                            .addMigrations(MIGRATION_1_2)
                            .build()
                    }
                }
            }
            // The not-null assertion holds because instance is only ever set to a built database.
            return instance!!
        }
    }

}
